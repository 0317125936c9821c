/*
 * Shows the service options for one category and lets a logged-in user pick one to order. The
 * category name and channelId arrive in the launching Intent. The name, mapped through
 * DensityUtils.ChannelCode, builds both the GET request that fills the list and the path of the
 * page shown in the WebView. getHttps parses the reply into the list field, which backs both the
 * adapter and the order Intent built on item click, so items can only be clicked after a
 * successful load. When the device is offline at start, an error layout replaces the content and a
 * tap on it retries the request.
 */
package com.brivevex.com.brivevex.activty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.adapter.EconModulAdapter;
import com.brivevex.com.brivevex.bean.PartsnfoBean;
import com.brivevex.com.brivevex.config.MyApplication;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.util.DensityUtils;
import com.brivevex.com.brivevex.util.ImgLoadUtil;
import com.brivevex.com.brivevex.util.LoadingDialog;
import com.brivevex.com.brivevex.util.NetWorkUtils;
import com.brivevex.com.brivevex.util.Popuwincenter;
import com.brivevex.com.brivevex.util.UHelper;
import com.brivevex.com.brivevex.velloyfailure.Failure;
import com.brivevex.com.brivevex.view.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保洁的  列表
 */
public class EconClassifyActivity extends BaseActivity implements View.OnClickListener {
    private CustomListView custom_type;
    private String name;//发过来的名字
    /**
     * Defaults to 0 when the extra is absent, and in that case getHttps sends no request.
     */
    private int channelId;
    private int OrderType;
    /**
     * Stays null until the first successful reply; the adapter and the click handler share it, so
     * click positions index the same items the list shows.
     */
    private ArrayList<PartsnfoBean> list;
    private LoadingDialog dialog;
    private EconModulAdapter mAdapter;
    private TextView tv_Summary;//描述
    /**
     * Passed unchanged to PlaceOrderActivity; EconModuleActivity sends 4 or 5 here.
     */
    private int type;
    private LinearLayout error;//联网失败时显示
    private LinearLayout two_content;//联网成功显示
    private WebView wvProduct;
    private PopupWindow popwindowcenter;
    private ImageView iv_advert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_econclassify);
        // OrderType defaults to 0 and is only forwarded to PlaceOrderActivity.
        OrderType = getIntent().getIntExtra("OrderType", 0);
        // init must run before initListener, because the listener is attached to custom_type,
        // which init looks up.
        init();
        DynamicSetting();
        initListener();
    }

    private void initListener() {
        custom_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The isdefult flag, false by default, gates ordering: without it the user is sent
                // to LoginActivity and the selection is dropped.
                if (!MyPreference.getBooleanValue("isdefult", false)) {
                    startActivity(new Intent(EconClassifyActivity.this, LoginActivity.class));
                } else {
                    Intent intent = new Intent(EconClassifyActivity.this, PlaceOrderActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("ChannID", list.get(position).getChannelID());
                    intent.putExtra("TotalPrice", list.get(position).getPrice());
                    intent.putExtra("ChannelName", list.get(position).getChannelName());
                    intent.putExtra("ChanneCode", list.get(position).getChanneCode());
                    intent.putExtra("TimeDuration", list.get(position).getTimeDuration());
                    intent.putExtra("OrderType", OrderType);
                    intent.putExtra("recentlyUse", name);
                    intent.putExtra("recentlyUseid", channelId);
                    // The whole list goes as a Serializable ArrayList extra, so every PartsnfoBean
                    // in it must serialize at runtime.
                    intent.putExtra("list", list);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Suppresses the lint warning for setBackground, which the SDK check below guards.
     */
    @SuppressLint("NewApi")
    private void DynamicSetting() {
        LinearLayout ll_background = (LinearLayout) findViewById(R.id.ll_background);
        String bg_Pic = MyPreference.getStringValue(SystemConfig.BG_PIC, "");
        if (!TextUtils.isEmpty(bg_Pic)) {
            Drawable d = ImgLoadUtil.getBackgroundPic(bg_Pic);
            if (d != null) {
                // Above API 16 it uses setBackground; API 16 and below fall back to
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT > 16) {
                    ll_background.setBackground(d);
                } else {
                    ll_background.setBackgroundDrawable(d);
                }
            }
        }
        String fontColor = MyPreference.getStringValue(SystemConfig.BG_FONT_COLORS, "");
        if (!TextUtils.isEmpty(fontColor)) {
            // The stored colour is three decimal parts split on '|', e.g. "255|128|0" gives
            // Color.rgb(255, 128, 0); fewer parts or non-numeric parts throw here.
            String[] fontColors = fontColor.split("\\|");
            int colors = Color.rgb(Integer.parseInt(fontColors[0]), Integer.parseInt(fontColors[1]), Integer.parseInt(fontColors[2]));
            TextView tv_classify_type = (TextView) findViewById(R.id.tv_classify_type);
            tv_classify_type.setTextColor(colors);
        }
    }

    private void init() {
        dialog = new LoadingDialog(this, getString(R.string.loding_network));
        //启动弹出窗口
        popwindowcenter = Popuwincenter.initpoowincenter(this);
        //标题栏
        btnBaseLeftLayout.setOnClickListener(this);
        // A missing extra leaves name null, and that null then reaches the title,
        // DensityUtils.ChannelCode and the order extras.
        name = getIntent().getStringExtra("One_name");
        tvBaseTitle.setText(name);
        //弹出标题栏
        iv_new_information.setOnClickListener(this);
        iv_new_information.setVisibility(View.VISIBLE);
        channelId = getIntent().getIntExtra("channelId", 0);
        type = getIntent().getIntExtra("type", 0);
        error = (LinearLayout) findViewById(R.id.error);
        two_content = (LinearLayout) findViewById(R.id.two_content);
        custom_type = (CustomListView) findViewById(R.id.custom_type);
        iv_advert= (ImageView) findViewById(R.id.iv_advert);
        custom_type.setDivider(null);
        TextView tv_error_load = (TextView) findViewById(R.id.tv_error_load);
        tv_Summary = (TextView) findViewById(R.id.tv_Summary);
        tv_error_load.setOnClickListener(this);
        // The connectivity check picks the first view: offline shows the error layout and skips
        // the request until tv_error_load is tapped.
        if (!NetWorkUtils.isConn(this)) {
            two_content.setVisibility(View.GONE);
            error.setVisibility(View.VISIBLE);
        } else {
            // getHttps is asynchronous: the content layout is shown at once and the list fills in
            // when the reply arrives.
            getHttps();
            two_content.setVisibility(View.VISIBLE);
            error.setVisibility(View.GONE);
        }
        wvProduct = (WebView) findViewById(R.id.webview_pro);
        // 设置背景颜色 透明
        wvProduct.setBackgroundColor(Color.TRANSPARENT);
        // The page path uses the same channel code that getHttps sends as the ChannelCode query
        // value; the page is requested whether or not the device is online.
        wvProduct.loadUrl("http://203.0.113.10/Html/" + DensityUtils.ChannelCode(name) + ".html");
        WebSettings webSettings = wvProduct.getSettings();
        //支持DOM storage API
        webSettings.setDomStorageEnabled(true);
        // 配置webView的缓存
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getApplicationContext().getDir("cache",
                Context.MODE_PRIVATE).getPath();// 缓存的路径
        webSettings.setAppCachePath(appCachePath);// 设置缓存路径
        webSettings.setAllowFileAccess(false);// 不允许访问文件
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 得到最合适的缓存
        // This later call replaces LOAD_DEFAULT, so the mode in effect is LOAD_NO_CACHE.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
        webSettings.setJavaScriptEnabled(true);//支持JS脚本
        wvProduct.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {// 在点击请求的是链接是才会调用，重写此方法返回true表面点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边

                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);


            }
        });
        // The banner comes only from the stored GETBANNER_LIST preference; an empty value leaves
        // iv_advert as laid out.
        getAdvert();

    }

    private void getAdvert() {
        String response=MyPreference.getStringValue(SystemConfig.GETBANNER_LIST, "");
        if (!TextUtils.isEmpty(response)){
            DensityUtils.getEconClassify(this, response, iv_advert);
        }
    }

    /***
     * 网络请求
     */
    private void getHttps() {
        // channelId 0 sends no request, so the dialog never shows and list stays null.
        if (channelId == 0) {
        } else {
            dialog.show();
            // ChannelCode and CityID travel in the query string; MyApplication.CityID is read at
            // the moment the request is built.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://203.0.113.10/api/channel/GetChannelsByCode/" + "?ChannelCode=" + (DensityUtils.ChannelCode(name)) + "&CityID=" + MyApplication.CityID, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The dialog is cancelled before parsing, so it closes on every reply,
                    // including replies whose State is not 1.
                    dialog.cancel();
                    if (response != null) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // Only State 1 counts as success; any other value shows the server's
                            // Message and keeps the previous list and adapter.
                            if (object.optInt("State") == 1) {
                                JSONArray arrayObject = object.optJSONObject("Data").optJSONArray("Channel");
                                String Summary = object.optJSONObject("Data").optString("Summary");
                                // An empty Summary hides the description view; a non-empty one
                                // only sets its text.
                                if (Summary == null || TextUtils.equals(Summary, "")) {
                                    tv_Summary.setVisibility(View.GONE);
                                } else {
                                    tv_Summary.setText(Summary);
                                }
                                // Each success builds a fresh list and a new adapter on it, so
                                // click positions always index the list the adapter shows.
                                list = new ArrayList<>();
                                for (int i = 0; i < arrayObject.length(); i++) {
                                    JSONObject Ob = arrayObject.optJSONObject(i);
                                    PartsnfoBean partsnfoBean = new PartsnfoBean();
                                    // optString yields an empty string for a missing key, so
                                    // absent fields become "" rather than null.
                                    partsnfoBean.setChanneCode(Ob.optString("ChanneCode"));
                                    partsnfoBean.setChannelID(Ob.optString("ChannelID"));
                                    partsnfoBean.setChannelName(Ob.optString("ChannelName"));
                                    partsnfoBean.setDescription(Ob.optString("Description"));
                                    partsnfoBean.setPrice(Ob.optString("Price"));
                                    partsnfoBean.setPriceUnit(Ob.optString("PriceUnit"));
                                    partsnfoBean.setTimeDuration(Ob.optString("TimeDuration"));
                                    list.add(partsnfoBean);
                                }
                                mAdapter = new EconModulAdapter(EconClassifyActivity.this, list);
                                custom_type.setAdapter(mAdapter);
                            } else {
                                toast(EconClassifyActivity.this,object.optString("Message"));
                            }
                        } catch (JSONException e) {
                            // A malformed body is logged and reported with a generic failure
                            // message, and the screen keeps what it showed before.
                            Log.d("e", "" + e);
                            toast(EconClassifyActivity.this,getString(R.string.my_getdata_faile));
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.cancel();
                    Failure failure = new Failure(error, EconClassifyActivity.this);
                    failure.toastData(error, EconClassifyActivity.this);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    return map;
                }
            };
            // 5000 ms timeout, 0 retries, backoff 1.0: a slow server fails once after five
            // seconds.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
            // The tag lets the shared Volley queue cancel this request through cancelAll with the
            // same tag.
            stringRequest.setTag("CHANNER_GETCHANNELSBYCODE");
            MyApplication.getHttpQueue().add(stringRequest);
        }
    }

    private void showCenterpopwin(View view) {
        popwindowcenter.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the popup at the anchor's lower-left corner, shifted 10 px right and 10 px down.
        popwindowcenter.showAsDropDown(view, 10, 10);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBaseLeftLayout:
                finish();
                break;
            case R.id.iv_have_new_information:
                showCenterpopwin(v);
                break;
            case R.id.tv_error_load:
                // The retry checks connectivity again; if still offline, only a toast shows and
                // the error layout stays.
                if (!NetWorkUtils.isConn(EconClassifyActivity.this)) {
                    UHelper.showToast(EconClassifyActivity.this, getString(R.string.net_error));
                } else {
                    two_content.setVisibility(View.VISIBLE);
                    error.setVisibility(View.GONE);
                    getHttps();
                }
                break;
        }
    }
}
