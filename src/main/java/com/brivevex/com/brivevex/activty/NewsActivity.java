/*
 * Shows the member's messages in one list split into two tabs picked by a radio group, backed by a
 * local SQLite table named brivevex. On create it registers for delete notifications, builds the
 * views and applies the stored background. It then either fetches messages from the server, when
 * the static MyApplication.flag is 0, or reads the local table directly. The network path writes
 * the parsed rows into the database and then calls SearchMsg, which rebuilds myList (type 1) and
 * dataList (other types) from the table and copies the active one into alllist, the list the
 * adapter holds. flag remembers the visible tab so every reload keeps it.
 */
package com.brivevex.com.brivevex.activty;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.adapter.NewsAdaper;
import com.brivevex.com.brivevex.bean.NewBean;
import com.brivevex.com.brivevex.config.MyApplication;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.db.Dbhelper;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.util.DeleteListener;
import com.brivevex.com.brivevex.util.ImgLoadUtil;
import com.brivevex.com.brivevex.util.SubjectDelete;
import com.brivevex.com.brivevex.velloyfailure.Failure;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//消息页面
public class NewsActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, DeleteListener {


    /**
     * Built over alllist in init, so list changes must be made in place on alllist and followed by
     * notifyDataSetChanged; assigning a new list to the field would leave the adapter showing the
     * old one.
     */
    private NewsAdaper newsAdaper;

    private ListView mlistview;
    private RadioGroup radiogroup;


    private RadioButton rbt_star;
    private RadioButton rbt_service;
    private List<Fragment> fmList;


    /**
     * Messages whose stored msgType is 1, shown when rbt_star is checked.
     */
    private ArrayList<NewBean> myList = new ArrayList<>();
    /**
     * Messages of every other msgType, shown when rbt_service is checked.
     */
    private ArrayList<NewBean> dataList = new ArrayList<>();
    /**
     * The list the adapter renders, holding a copy of myList or dataList; getHttps also uses it
     * briefly to stage parsed server rows before SearchMsg clears and refills it.
     */
    private ArrayList<NewBean> alllist = new ArrayList<>();
    /**
     * 0 for the star tab and 1 for the service tab; SearchMsg reads it to choose which list to
     * copy into alllist.
     */
    int flag = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity);
        // Paired with the removal in onDestroy, so getDelete reloads the list only while this
        // activity exists.
        SubjectDelete.getInstance().addDeleteListener(this);
        // Must run before loading, because SearchMsg calls notifyDataSetChanged on the adapter
        // created here.
        init();
        DynamicSetting();
        // MyApplication.flag is set to 1 inside the first server response, so later openings in
        // the same process read the cached table instead of calling the server.
        if (MyApplication.flag == 0) {
            getHttps();
        } else {
            SearchMsg();
        }
    }

    /**
     * 设置背景
     */
    @SuppressLint("NewApi")
    private void DynamicSetting() {
        LinearLayout ll_background = (LinearLayout) findViewById(R.id.ll_background);
        // 得到储存的背景图片
        String bg_Pic = MyPreference.getStringValue(SystemConfig.BG_PIC, "");
        if (!TextUtils.isEmpty(bg_Pic)) {
            Drawable d = ImgLoadUtil.getBackgroundPic(bg_Pic);
            if (d != null) {
                // setBackground exists from API 16, but this check sends API 16 and below to the
                // older setBackgroundDrawable call.
                if (Build.VERSION.SDK_INT > 16) {
                    ll_background.setBackground(d);
                } else {
                    ll_background.setBackgroundDrawable(d);
                }
            }
        }
    }

    /**
     * 初始化控件
     */
    private void init() {
        btnBaseLeftLayout.setOnClickListener(this);
        tvBaseTitle.setText(R.string.my_news);
        mlistview = (ListView) findViewById(R.id.mlistview);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        rbt_star = (RadioButton) findViewById(R.id.rbt_star);
        rbt_service = (RadioButton) findViewById(R.id.rbt_service);
        radiogroup.setOnCheckedChangeListener(this);
        rbt_star.setChecked(true);
        newsAdaper = new NewsAdaper(alllist, this);
        mlistview.setAdapter(newsAdaper);

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The checked id is compared with both buttons; an id matching neither leaves the list
        // empty.
        alllist.clear();
        if (rbt_star.getId() == i) {
            alllist.addAll(myList);
            flag = 0;
        } else if (rbt_service.getId() == i) {
            alllist.addAll(dataList);
            flag = 1;
        }
        newsAdaper.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBaseLeftLayout:
                finish();
                break;
        }
    }

    private void getHttps() {
        myList.clear();
        dataList.clear();
        alllist.clear();
        // Falls back to -1 when no member id is stored, and that value is still sent in the query
        // string.
        int MemberID = MyPreference.getIntValue("memberid", -1);
        StringRequest request = new StringRequest(Request.Method.GET, "http://203.0.113.7/api/UserInfo/GetUserMsg/" + "?MemberID=" + MemberID, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response != null) {
                    try {
                        // Set before parsing, so any non-null response, even one that fails to
                        // parse or reports a bad State, makes later visits skip the network.
                        MyApplication.flag = 1;
                        JSONObject object = new JSONObject(response);
                        if (object.optInt("State") == 1) {
                            // When the server returns its "no messages" text nothing is stored,
                            // but SearchMsg still runs to show whatever the table already holds.
                            if (!object.optString("Message").equals("暂无消息")) {
                                JSONArray jsonArray = object.optJSONArray("Data");
                                // Each array item becomes a NewBean whose numeric MsgID is turned
                                // into a string; missing fields fall back to the opt defaults of
                                // empty string or 0.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    NewBean newBean = new NewBean();
                                    JSONObject object1 = jsonArray.optJSONObject(i);
                                    newBean.setTime(object1.optString("MsgDate"));
                                    newBean.setContext(object1.optString("Content"));
                                    newBean.setMsgId(object1.optInt("MsgID") + "");
                                    newBean.setMsgType(object1.optInt("MsgType"));
                                    alllist.add(newBean);

                                }
                                // The helper is only opened and written when at least one row was
                                // parsed.
                                if (alllist.size() > 0) {
                                    Dbhelper dbHelper = new Dbhelper(NewsActivity.this, "brivevex.db", null, 1);
                                    dbHelper.creatdb(NewsActivity.this);
                                    dbHelper.insertdb(NewsActivity.this, alllist);
                                }
                            }
                            // Reloading from the table replaces the staged server rows in alllist
                            // with the split, tab-filtered view.
                            SearchMsg();

                        } else {
                            // A State other than 1 shows the server's Message text and leaves the
                            // current lists unchanged.
                            BaseActivity.toast(NewsActivity.this, object.optString("Message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Failure failure = new Failure(volleyError, NewsActivity.this);
                failure.toastData(volleyError, NewsActivity.this);
            }
        });
        // The tag lets Volley cancel this request as a group through the queue's cancelAll.
        request.setTag("GETUSERMSG");
        MyApplication.getHttpQueue().add(request);
    }

    /**
     * Rebuilds both tab lists from every row of the table. Each row goes to myList when msgType is
     * 1 and to dataList otherwise, inserted at index 0, so the order is reversed: rows A, B, C of
     * type 1 display as C, B, A. The tab named by flag is then copied into alllist. Any exception
     * is printed, and the lists stay as far as they were filled.
     */
    private void SearchMsg() {
        try {
            Dbhelper dbhelper = new Dbhelper(NewsActivity.this, "brivevex.db", null, 1);
            NewBean bean1 = new NewBean();
            dbhelper.querydb(NewsActivity.this, bean1);
            SQLiteDatabase db = dbhelper.getReadableDatabase();
            Cursor cursor = db.query("brivevex", null, null, null, null, null, null);
            alllist.clear();
            myList.clear();
            dataList.clear();
            if (cursor.moveToFirst()) {
                do {
                    NewBean bean = new NewBean();
                    bean.setMsgId(cursor.getString(cursor.getColumnIndex("msgId")));
                    bean.setTime(cursor.getString(cursor.getColumnIndex("time")));
                    bean.setContext(cursor.getString(cursor.getColumnIndex("message")));
                    int type = cursor.getInt(cursor.getColumnIndex("msgType"));
                    if (type == 1) {
                        myList.add(0, bean);
                    } else {
                        dataList.add(0, bean);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();

            // Notifies while the lists are still empty after the clears above; the list is filled
            // and notified again below.
            newsAdaper.notifyDataSetChanged();
            if (flag == 0) {
                alllist.addAll(myList);
            } else {
                alllist.addAll(dataList);
            }
            newsAdaper.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getDelete() {
        SearchMsg();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SubjectDelete.getInstance().removeDeleteListener(this);
    }
}
