/*
 * Lets the user pick a city, either from a list fetched over HTTP or from the device's current
 * location, and hands the choice back to the calling activity. onCreate queues the city request,
 * wires the views, then applies the saved background image and font colour. The response appends
 * CityBean entries to mList, which the adapter displays. onStart creates a LocationService and
 * starts it when a connection exists; its listener writes the city name into tv_city_location, and
 * onStop unregisters and stops it. Choosing a row or the located city sets result code 1 with a
 * "city" extra and finishes.
 */
package com.brivevex.com.brivevex.activty;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.adapter.CityAdapter;
import com.brivevex.com.brivevex.bean.CityBean;
import com.brivevex.com.brivevex.config.MyApplication;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.util.ImgLoadUtil;
import com.brivevex.com.brivevex.util.LocationService;
import com.brivevex.com.brivevex.util.NetWorkUtils;
import com.brivevex.com.brivevex.velloyfailure.Failure;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickLocationMainActivity extends BaseActivity implements AbsListView.OnScrollListener,View.OnClickListener{

    private TextView txtOverlay;
    private ListView listInfo;
    private WindowManager windowManager;
    private DisapearThread disapearThread;
    private int scrollState;
    private Handler handler;
    private CityAdapter mAdapter;
    private Map<String, String> map = new HashMap<String, String>();
    /**
     * Backing list shared with mAdapter by reference: the HTTP callback appends to it and the row
     * click reads from it, so it must stay the same instance after init creates it.
     */
    private ArrayList<CityBean> mList;
    private TextView tv_city_location;
    private LocationService locationService;
    private TextView city;
    private TextView tv_city_dredge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.citylocation_activity);
        // The request is only queued here, and its response listener appends to mList and notifies
        // mAdapter, both of which init creates, so init must run before that listener fires.
        getHttpCity();
        init();
        // Runs after init because it colours the city view that init looks up.
        DynamicSetting();
    }

    /**
     * 设置动态UI
     */
    @SuppressLint("NewApi") private void DynamicSetting(){
        LinearLayout ll_background = (LinearLayout) findViewById(R.id.ll_background_home_fg);
        // An empty default means that, with no saved picture, the layout keeps its XML background.
        String bg_Pic = MyPreference.getStringValue(SystemConfig.BG_PIC, "");
        if (!TextUtils.isEmpty(bg_Pic)) {
            Drawable d = ImgLoadUtil.getBackgroundPic(bg_Pic);
            if(d!= null) {
                // setBackground is used above API level 16, and setBackgroundDrawable on older
                // devices.
                if (Build.VERSION.SDK_INT > 16) {
                    ll_background.setBackground(d);
                } else {
                    ll_background.setBackgroundDrawable(d);
                }
            }
        }

        String fontColor = MyPreference.getStringValue(SystemConfig.BG_FONT_COLORS,"");
        if(!TextUtils.isEmpty(fontColor)) {
            // The colour is stored as three decimal components joined by '|', e.g. "255|128|0"
            // becomes Color.rgb(255, 128, 0); fewer than three parts or a non-numeric part throws.
            String fontColors[] = fontColor.split("\\|");
            int colors = Color.rgb(Integer.parseInt(fontColors[0]), Integer.parseInt(fontColors[1]), Integer.parseInt(fontColors[2]));
            city.setTextColor(colors);
        }
    }

    /**
     * 初始化
     */
    private void init() {
        city = (TextView) findViewById(R.id.city);
        tv_city_dredge = (TextView) findViewById(R.id.tv_city_dredge);
        btnBaseLeftLayout.setOnClickListener(this);
        tvBaseTitle.setText(getString(R.string.choice_city));
        tv_city_location = (TextView) findViewById(R.id.tv_city_location);
        listInfo = (ListView) findViewById(R.id.listInfo);
        mList = new ArrayList<CityBean>();
        mAdapter = new CityAdapter(this);
        mAdapter.setmList(mList);
        listInfo.setAdapter(mAdapter);

        tv_city_location.setOnClickListener(this);
        listInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The row id is cast and used as an index into mList, so it must match the row's
                // position in that list.
                intent.putExtra("city",mList.get((int) id).getCity());
                setResult(1,intent);
                // The chosen city's id goes into a static field of MyApplication, where it stays
                // after this screen finishes.
                MyApplication.CityID = mList.get((int) id).getCityID();
                finish();
            }
        });
    }

    /**
     * 获取城市列表
     */
    private void getHttpCity() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://203.0.113.10/api/City/GetSystemCity/",
                new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // A null body is ignored, with no toast and no list change.
                if (s != null) {
                    try {
                        JSONObject ob = new JSONObject(s);
                        // Only State 1 counts as success; any other value, or a missing key
                        // (optInt gives 0), shows the failure toast.
                        if (ob.optInt("State") == 1) {
                            JSONArray arrayObject = ob.optJSONArray("Data");

                            ArrayList<CityBean> list = new ArrayList<CityBean>();
                            for (int i = 0; i < arrayObject.length(); i++) {
                                JSONObject Ob = arrayObject.optJSONObject(i);
                                CityBean cityBean = new CityBean();
                                // optString yields an empty string for a missing key, so a bean
                                // may hold empty fields rather than null.
                                cityBean.setCity(Ob.optString("City"));
                                cityBean.setCityID(Ob.optString("CityID"));
                                cityBean.setIP(Ob.optString("IP"));
                                cityBean.setDomain(Ob.optString("Domain"));
                                list.add(cityBean);
                            }

                            if (list != null) {
                                // Results are appended, not replacing earlier entries, and the
                                // adapter is told to redraw.
                                mList.addAll(list);
                                mAdapter.notifyDataSetChanged();
                            }

                        } else {
                            toast(QuickLocationMainActivity.this, getString(R.string.my_getdata_faile));
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON lands here and shows the same failure
                        // toast as a non-success State.
                        Log.d("e",""+e);
                        toast(QuickLocationMainActivity.this, getString(R.string.my_getdata_faile));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network and HTTP errors are turned into a toast by Failure.
                Failure  failure = new Failure(volleyError,QuickLocationMainActivity.this);
                failure.toastData(volleyError, QuickLocationMainActivity.this);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String,String> m = new HashMap<String, String>();
                return m;
            }
        };
        // The tag lets this request be cancelled as a group through the queue's cancelAll(tag).
        stringRequest.setTag("CITY_GETSYSTEMCITY");
        MyApplication.getHttpQueue().add(stringRequest);
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if(this.scrollState == ListView.OnScrollListener.SCROLL_STATE_IDLE){
            handler.removeCallbacks(disapearThread);
            handler.postDelayed(disapearThread, 1000);
        }
        else{
            txtOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds an initials string: ASCII characters are copied, characters in the checked range
     * become the first letter of their first pinyin reading, and other non-ASCII characters become
     * '?'. With the default lowercase format, "北京" gives "bj". The result is null if the format is
     * rejected.
     */
    public String converterToPinYin(String chinese) {
        String pinyinString = "";
        char[] charArray = chinese.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        try {
            for (int i = 0; i < charArray.length; i++)
            {
                // Characters up to and including 128 are copied unchanged.
                if (charArray[i] > 128)
                {
                    if (charArray[i] >= 19968 && charArray[i] <= 40869)
                    {
                        pinyinString += PinyinHelper.toHanyuPinyinStringArray(charArray[i], defaultFormat)[0].charAt(0);
                    }
                    else
                    {
                        pinyinString += "?";
                    }
                }
                else
                {
                    pinyinString += charArray[i];
                }
            }
        }
        catch (BadHanyuPinyinOutputFormatCombination e)
        {
            e.printStackTrace();
            pinyinString = null;
        }
        return pinyinString;
    }



    /**
     * Concatenates the decimal code of each character and parses the result, e.g. "AB" gives
     * "6566", so 6566. An empty string, or enough characters to pass the int range, throws
     * NumberFormatException.
     */
    public static int character2ASCII(String str) {
        char[] chars = str.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (char c : chars) {
            int tmp = (int) c;
            sb.append(tmp);
        }
        String temp = sb.toString();
        return Integer.parseInt(temp);
    }

    /**
     * Whitespace-only strings count as empty; a null argument throws NullPointerException.
     */
    private boolean isEmpty(String str) {
        return "".equals(str.trim());
    }

    // 按首字符比较：字母在前，数字在后
    public class MixComparator implements Comparator<String> {
        @Override
        public int compare(String strA, String strB) {
            // Orders blank strings first, then strings starting with a letter, then those starting
            // with a digit. Strings starting with any other character go through the last three
            // branches: for "#" against "7", none of the earlier tests match, so the final else
            // returns 1 and the symbol sorts after the digit.
            if(isEmpty(strA) && isEmpty(strB)) return 0;
            if(isEmpty(strA)) return -1;
            if(isEmpty(strB)) return 1;
            String pA = "", pB = "";
            try {
                // The first character is taken from the untrimmed string, so a leading space
                // becomes pA or pB.
                pA = strA.toUpperCase().substring(0, 1);
                pB = strB.toUpperCase().substring(0, 1);
            } catch (Exception ex) {
                System.out.println("某个str为\" \" 空");

            }
            // Letters are compared after upper-casing, so "beijing" and "Beijing" compare as 0.
            if (isWord(pA) && isWord(pB)) return pA.compareTo(pB);
            else if (isNumeric(pA) && isWord(pB)) return 1;
            else if (isNumeric(pB) && isWord(pA)) return -1;
            else if (isNumeric(pA) && isNumeric(pB)) {
                // Two leading digits compare by value, and equal digits give -1.
                return (Integer.parseInt(pA) > Integer.parseInt(pB)) ? 1 : -1;
            }
            else if (isAllWord(pA) && !isAllWord(pB)) return -1;
            else if (!isAllWord(pA) && isWord(pB)) return 1;
            else return 1;
        }
    }


    public boolean isNumeric(String str) {
        // The '*' also matches an empty string, so isNumeric("") is true.
        Pattern pattern = Pattern.compile("^[0-9]*$");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    public boolean isWord(String str) {
        // Requires one or more ASCII letters; the comparator passes only one character at a time.
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    public boolean isAllWord(String str) {
        Pattern pattern = Pattern.compile("^[A-Za-z0-9]+$");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    @Override
    public void onClick(View view) {
        // The back button closes the screen without setting a result.
        switch(view.getId()){
            case R.id.btnBaseLeftLayout:
                finish();
                break;
            case R.id.tv_city_location:
                Intent intent = new Intent();
                // Without a connection, or before the first fix, the screen closes with no
                // result, so the caller gets RESULT_CANCELED.
                if(NetWorkUtils.isConn(this) && !TextUtils.equals(tv_city_location.getText(), getString(R.string.locationing))) {
                    intent.putExtra("city", tv_city_location.getText().toString().trim());
                    setResult(1, intent);
                }
                finish();
                break;
        }
    }


    private class DisapearThread implements Runnable{

        /**
         * Re-checks scrollState when the delayed task runs, so the overlay hides only if the list
         * is still idle.
         */
        public void run() {
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                txtOverlay.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    protected void onStop() {
        // Undoes the registration made in onStart; each start/stop cycle pairs one listener with
        // one service.
        locationService.unregisterListener(mListener); //注销掉监听
        locationService.stop(); //停止定位服务
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new service is created on every start, so the one stopped in onStop is never reused.
        locationService = new LocationService(this);
        locationService.registerListener(mListener);
        // A missing "from" extra or 0 selects the default client option, 1 selects getOption, and
        // any other value sets no option.
        int type = getIntent().getIntExtra("from",0);
        if(type == 0) {
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        } else if(type == 1) {
            locationService.setLocationOption(locationService.getOption());
        }
        // Offline, the service stays registered but is never started, so no fix can replace the
        // error text until the next onStart.
        if(!NetWorkUtils.isConn(this)){
            tv_city_location.setText(getString(R.string.neterror_again));
            tv_city_location.setTextColor(Color.BLACK);
        }else{
            tv_city_location.setText(getString(R.string.locationing));
            locationService.start();
        }
    }
    /****
     * 定位监听
     */
    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // getCity() may return null, which leaves the text empty, and the same value is copied
            // into MyApplication.city.
            if (location != null) {
                tv_city_location.setText(location.getCity());
                MyApplication.city = location.getCity();
            }
        }
    };
}
