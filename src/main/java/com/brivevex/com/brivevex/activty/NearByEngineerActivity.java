/*
 * Lists nearby engineers fetched from the server and hands a list back to the caller as the
 * activity result. onCreate reads the address id and the X and Y coordinates from the launching
 * intent. init then wires the views and binds the adapter, and getHttps requests engineers for the
 * current sort Type, the app's CityID, the channel code and the coordinates. Switching the radio
 * group clears the shown list and fetches again with Type 1 or 3. The recommend button returns an
 * empty list and the confirm button returns the adapter's list, both under RESULT_CODE 17.
 */
package com.brivevex.com.brivevex.activty;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.adapter.NearByEngineerAdapter;
import com.brivevex.com.brivevex.bean.NearByEnginnerBean;
import com.brivevex.com.brivevex.config.MyApplication;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.util.ImgLoadUtil;
import com.brivevex.com.brivevex.util.UHelper;
import com.brivevex.com.brivevex.velloyfailure.Failure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择附近的师傅
 */
public class NearByEngineerActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private RadioGroup radiogroup;
    private RadioButton rbt_star, rbt_service;
    private TextView bt_recommend, bt_confirm;
    private NearByEngineerAdapter mAdapter;
    private ArrayList<NearByEnginnerBean> mList = new ArrayList<NearByEnginnerBean>();
    private String Type = "1";        //获取附件师傅接口的参数 1是按星级   3是按服务次数
    private ListView mListView;
    private String ChanneCode;
    private View mFooterView;
    String address_id;
    /**
     * Coordinates fall back to 0.0 when the caller passes no X or Y extra; they are sent as the X
     * and Y query values.
     */
    private Double longitude, latitude;
    /**
     * One result intent is reused by both finishing buttons; each one sets the list extra again
     * before setResult.
     */
    private Intent intent = new Intent();
    /**
     * Result code the caller receives on both the recommend path and the confirm path.
     */
    public static final int RESULT_CODE = 17;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_engineer);
        address_id = getIntent().getStringExtra("address_id");
        longitude = getIntent().getDoubleExtra("X", 0.0);
        latitude = getIntent().getDoubleExtra("Y", 0.0);
        init();
        DynamicSetting();
        // The first load uses Type 1, sorting by star, before any radio change.
        getHttps();
    }

    //动态变更
    @SuppressLint("NewApi")
    private void DynamicSetting() {
        LinearLayout ll_background = (LinearLayout) findViewById(R.id.ll_background);
        String bg_Pic = MyPreference.getStringValue(SystemConfig.BG_PIC, "");
        if (!TextUtils.isEmpty(bg_Pic)) {
            Drawable d = ImgLoadUtil.getBackgroundPic(bg_Pic);
            if (d != null) {
                int currentapiVersion = Build.VERSION.SDK_INT;
                if (currentapiVersion > 16) {
                    ll_background.setBackground(d);
                } else {
                    ll_background.setBackgroundDrawable(d);
                }
            }
        }
    }

    private void init() {

        btnBaseLeftLayout.setOnClickListener(this);
        tvBaseTitle.setText(getString(R.string.near_engineer));
        ChanneCode = getIntent().getStringExtra("ChanneCode");
        mListView = (ListView) findViewById(R.id.mlistview);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        rbt_star = (RadioButton) findViewById(R.id.rbt_star);
        rbt_service = (RadioButton) findViewById(R.id.rbt_service);
        bt_recommend = (TextView) findViewById(R.id.bt_recommend);
        bt_confirm = (TextView) findViewById(R.id.bt_confirm);
        // The adapter is created with a null list and then given mList through setList before it
        // is attached to the list view.
        mAdapter = new NearByEngineerAdapter(NearByEngineerActivity.this, null);
        mAdapter.setList(mList);
        mListView.setAdapter(mAdapter);
        radiogroup.setOnCheckedChangeListener(this);
        bt_recommend.setOnClickListener(this);
        bt_confirm.setOnClickListener(this);
    }

    private void getHttps() {
        // Each query value is concatenated as it is. A missing ChanneCode extra appears as the
        // text null, and the Double coordinates print in Java's default form, for example 116.3.
        StringRequest request = new StringRequest(Request.Method.GET, "http://203.0.113.7/api/Engineer/GetEngineers/?type=" + Type+   //获取附件师傅
                "&CityID=" + MyApplication.CityID + "&ChannelCode="+ChanneCode+"&X=" + longitude + "&Y=" + latitude, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (s != null) {
                    try {
                        JSONObject object = new JSONObject(s);
                        // On State 1, every element of Data becomes a bean; a missing key falls
                        // back to optInt's 0 or optString's empty string. The new beans then
                        // replace mList's contents rather than being appended to them.
                        if (object.optInt("State") == 1) {
                            JSONArray arrayObject = object.getJSONArray("Data");
                            ArrayList<NearByEnginnerBean> list = new ArrayList<NearByEnginnerBean>();
                            for (int i = 0; i < arrayObject.length(); i++) {
                                JSONObject Ob = arrayObject.optJSONObject(i);
                                NearByEnginnerBean nearByBean = new NearByEnginnerBean();
                                nearByBean.setAge(Ob.optInt("Age"));
                                nearByBean.setDistance(Ob.optString("Distance"));
                                nearByBean.setEID(Ob.optInt("EID"));
                                nearByBean.setName(Ob.optString("Name"));
                                nearByBean.setStar(Ob.optInt("Star"));
                                nearByBean.setMemberShip(Ob.optString("MemberShip"));
                                nearByBean.setPhotoImage(Ob.optString("PhotoImage"));
                                nearByBean.setServiceNumber(Ob.optString("ServiceNumber"));
                                nearByBean.setSex(Ob.optString("Sex"));
                                list.add(nearByBean);
                            }
                            if (list != null) {
                                mList.clear();
                                mList.addAll(list);
                                mAdapter.notifyDataSetChanged();
                            }
                        } else if (object.optInt("State") == 0) {
                            toast(NearByEngineerActivity.this, (object.optString("Message")));
                        } else {
                            toast(NearByEngineerActivity.this, getString(R.string.my_getdata_faile));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast(NearByEngineerActivity.this, getString(R.string.my_getdata_faile));
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Failure failure = new Failure(volleyError, NearByEngineerActivity.this);
                failure.toastData(volleyError, NearByEngineerActivity.this);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Returns an empty map, so no parameters are added beyond those in the URL.
                Map<String, String> m = new HashMap<String, String>();
                return m;
            }
        };
        request.setTag("ENGINNEER_GETENGINEERS");
        MyApplication.getHttpQueue().add(request);
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (i) {
            // Each choice first empties the shown list so old rows disappear while the new request
            // is in flight. It then sets Type, 1 by star and 3 by service count, and fetches
            // again.
            case R.id.rbt_star:   //按星级的
                mAdapter.list.clear();
                mAdapter.notifyDataSetChanged();
                Type = "1";
                getHttps();
                break;
            case R.id.rbt_service:  //按服务的
                mAdapter.list.clear();
                mAdapter.notifyDataSetChanged();
                Type = "3";
                getHttps();
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBaseLeftLayout:
                finish();
                break;
            case R.id.bt_recommend:
                // Recommend returns an empty list rather than no extra, so the caller always finds
                // a list under the list key.
                intent.putExtra("list", new ArrayList<NearByEnginnerBean>());
                setResult(RESULT_CODE,intent);
                finish();
                break;
            case R.id.bt_confirm:
                // Confirm is refused with a toast while the adapter's list is empty, such as
                // before the first response arrives or just after a sort change. Otherwise that
                // whole list is returned.
                if (!(mAdapter.list.size() > 0)){
                    UHelper.showToast(this, getString(R.string.no_choose_engineer));
                    return;
                }
                intent.putExtra("list",mAdapter.list);
                setResult(RESULT_CODE,intent);
                finish();
                break;
            default:
                break;
        }
    }


}
