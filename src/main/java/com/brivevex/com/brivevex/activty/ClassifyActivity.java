/*
 * Shows the sub-items of one category named in the launching intent, fetched from the server, and
 * opens the order screen for a tapped item. onCreate reads OrderType. init then reads the category
 * name, channelId and type, sets up the web view, and either shows the error panel when offline or
 * calls getHttps. DynamicSetting applies a stored background and title colour, and initListener
 * wires item taps. getHttps fills the shared list field and builds the adapter from that same
 * list, so a tap position indexes the matching bean. The error label reruns getHttps once a
 * connection exists.
 */
package com.brivevex.com.brivevex.activty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.brivevex.com.brivevex.adapter.FixingTwoAdapter;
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
 * 各分类
 */
public class ClassifyActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Rows come from the adapter built in getHttps, so the list is empty until a successful
	 * response arrives.
	 */
	private CustomListView custom_type;
	private LoadingDialog dialog;
	private PopupWindow popwindowcenter;
	private LinearLayout error, two_content;
	private String name;//栏目名字
	/**
	 * channelId of 0, the default when the extra is missing, stops getHttps from sending a
	 * request; type and OrderType are only forwarded to PlaceOrderActivity.
	 */
	private int channelId, type,OrderType;
	/**
	 * Replaced with a new list on each successful response; positions match the adapter rows used
	 * by the click handler.
	 */
	private ArrayList<PartsnfoBean> list;
	private FixingTwoAdapter mAdapter;
	private ImageView iv_advert;
	private WebView wvProduct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classify);
		OrderType = getIntent().getIntExtra("OrderType",0);
		// initListener must run after init, because custom_type is only assigned there.
		init();
		DynamicSetting();//动态设置
		initListener();
	}

	private void initListener(){
		custom_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// When the login flag is unset it reads as false, so the user goes to
				// LoginActivity instead of the order screen.
				if(!MyPreference.getBooleanValue("isdefult", false)){
					ClassifyActivity.this.startActivity(new Intent(ClassifyActivity.this, LoginActivity.class));
				}else{
					Intent intent = new Intent(ClassifyActivity.this,PlaceOrderActivity.class);
					intent.putExtra("type", type);//从前面页面带过来的
					// The tap position i indexes the same list the adapter was built from, so the
					// extras describe the tapped row.
					intent.putExtra("ChannID",list.get(i).getChannelID());//一级栏目ID
					intent.putExtra("TotalPrice",list.get(i).getPrice());//总价格
					intent.putExtra("ChannelName",list.get(i).getChannelName());//名字
					intent.putExtra("ChanneCode",list.get(i).getChanneCode());//编号
					intent.putExtra("OrderType",OrderType);//订单类型
					// The current category's name and channelId travel along as the recently used
					// entry.
					intent.putExtra("recentlyUse",name);//最近使用
					intent.putExtra("recentlyUseid",channelId);//最近使用ID
					ClassifyActivity.this.startActivity(intent);
				}
			}
		});
	}

	@SuppressLint("NewApi")
	private void DynamicSetting() {
		LinearLayout ll_background = (LinearLayout) findViewById(R.id.ll_background);
		String bg_Pic = MyPreference.getStringValue(SystemConfig.BG_PIC,"");
		// With no stored picture, the layout keeps its own background; a null drawable is also
		// ignored.
		if(!TextUtils.isEmpty(bg_Pic)){
			Drawable d = ImgLoadUtil.getBackgroundPic(bg_Pic);
			if(d!=null)
				if(android.os.Build.VERSION.SDK_INT  > 16)
					ll_background.setBackground(d);
				else
					ll_background.setBackgroundDrawable(d);
		}
		String fontColor = MyPreference.getStringValue(SystemConfig.BG_FONT_COLORS,"");
		if(!TextUtils.isEmpty(fontColor)){
			// The stored value is pipe-separated decimal components, escaped because split takes a
			// regex; e.g. "255|0|0" gives Color.rgb(255,0,0). It needs at least three numeric
			// parts.
			String[] fontColors = fontColor.split("\\|");
			int colors  = Color.rgb(Integer.parseInt(fontColors[0]),Integer.parseInt(fontColors[1]),Integer.parseInt(fontColors[2]));
			TextView tv_classify_type = (TextView) findViewById(R.id.tv_classify_type);
			tv_classify_type.setTextColor(colors);
		}
	}

	private void init() {
		// Shown in getHttps and cancelled in both the success and error callbacks.
		dialog = new LoadingDialog(this, getString(R.string.loding_network));
		popwindowcenter = Popuwincenter.initpoowincenter(this);
		btnBaseLeftLayout.setOnClickListener(this);
		// The name is used as the title, turned into the channel code for the request, and
		// forwarded as recentlyUse.
		name = getIntent().getStringExtra("One_name");
		tvBaseTitle.setText(name);
		iv_new_information.setOnClickListener(this);
		iv_new_information.setVisibility(View.VISIBLE);
		channelId = getIntent().getIntExtra("channelId", 0);
		type = getIntent().getIntExtra("type", 0);
		error = (LinearLayout) findViewById(R.id.error);
		two_content = (LinearLayout) findViewById(R.id.two_content);
		custom_type = (CustomListView) findViewById(R.id.custom_type);
		iv_advert = (ImageView) findViewById(R.id.iv_advert);
		custom_type.setDivider(null);
		TextView tv_error_load = (TextView) findViewById(R.id.tv_error_load);
		tv_error_load.setOnClickListener(this);
		wvProduct = (WebView) findViewById(R.id.webview_pro);
		// Transparency lets ll_background show through the page.
		wvProduct.setBackgroundColor(Color.TRANSPARENT); // 透明背景,加这一句
		wvProduct.loadUrl("http://203.0.113.10/Html/A.html");
		WebSettings webSettings = wvProduct.getSettings();
		//获取WebView设置对象
		webSettings.setDomStorageEnabled(true);
		//允许Web页面使用DOMStorage
		webSettings.setAppCacheMaxSize(1024*1024*8);
		// 设置缓存的大小
		String appCachePath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(appCachePath);
		webSettings.setAllowFileAccess(false);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// This second setCacheMode call replaces LOAD_DEFAULT, so the page loads with
		// LOAD_NO_CACHE.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		wvProduct.setWebViewClient(new WebViewClient() {         //设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading keeps followed links inside this web view.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

			}
		});
		// The connection is checked only here and on the retry label; offline, the list area is
		// hidden and the error panel shown.
		if(!NetWorkUtils.isConn(this)){
			two_content.setVisibility(View.GONE);
			error.setVisibility(View.VISIBLE);
		}else{
			getHttps();
			two_content.setVisibility(View.VISIBLE);
			error.setVisibility(View.GONE);
		}
		// Runs whether or not there is a connection, because it reads cached banner JSON from
		// preferences.
		getAdvert();
	}
	private void getAdvert() {
		String response = MyPreference.getStringValue(SystemConfig.GETBANNER_LIST,"");
		if(!TextUtils.isEmpty(response)){
			DensityUtils.getClassify(this,response,iv_advert);
		}
	}

	private void getHttps() {
		// With channelId 0, only a log line is written; no dialog appears and the list stays
		// empty.
		if(channelId==0){
			Log.d("channelId","channelId="+channelId);
		}else{
			dialog.show();
			// The channel code is derived from the category name and combined with the global
			// CityID in the query string.
			StringRequest request = new StringRequest(Request.Method.GET, "http://203.0.113.10/api/channel/GetChannelsByCode/?ChannelCode="+ DensityUtils.ChannelCode(name)+"&CityID="+ MyApplication.CityID, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					dialog.cancel();
					if (response != null) {
						try {
							JSONObject object = new JSONObject(response);
							// State 1 means success, and rows come from Data.Channel. Any other
							// state shows the server's Message text.
							if (object.optInt("State") == 1) {
								JSONArray arrayObject =  object.optJSONObject("Data").optJSONArray("Channel");
								list = new ArrayList<PartsnfoBean>();
								for(int i =0;i<arrayObject.length();i++){
									JSONObject Ob = arrayObject.optJSONObject(i);
									PartsnfoBean partsnfoBean = new PartsnfoBean();
									// optString gives an empty string for a missing key, so absent
									// fields become blanks rather than errors.
									partsnfoBean.setChanneCode(Ob.optString("ChanneCode"));
									partsnfoBean.setChannelID(Ob.optString("ChannelID"));
									partsnfoBean.setChannelName(Ob.optString("ChannelName"));
									partsnfoBean.setDescription(Ob.optString("Description"));
									partsnfoBean.setPrice(Ob.optString("Price"));
									partsnfoBean.setPriceUnit(Ob.optString("PriceUnit"));
									list.add(partsnfoBean);
								}
							mAdapter = new FixingTwoAdapter(ClassifyActivity.this, list);
							custom_type.setAdapter(mAdapter);
							} else {
								toast(ClassifyActivity.this, object.optString("Message"));
							}
						} catch (JSONException e) {
							// Malformed JSON is logged and reported with the generic load-failure
							// text.
							Log.d("e", "" + e);
							toast(ClassifyActivity.this, getString(R.string.my_getdata_faile));
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					dialog.cancel();
					// Failure turns the Volley error into a user message.
					Failure failure = new Failure(error,ClassifyActivity.this);
					failure.toastData(error, ClassifyActivity.this);
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// Volley sends getParams only as a request body, so this empty map adds
					// nothing to the GET.
					HashMap<String, String> m = new HashMap<String, String>();
					return m;
				}

			};
			// A 5-second timeout with zero retries gives exactly one attempt.
			request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
			// The tag lets queued requests be cancelled by name.
			request.setTag("CHANNER_GETCHANNELSTYPS");
			MyApplication.getHttpQueue().add(request);
		}

	}

	private void showCenterpopwin(View view) {
		// Anchored below the tapped icon, offset 10 pixels right and down.
		popwindowcenter.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popwindowcenter.showAsDropDown(view, 10, 10);

	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnBaseLeftLayout:
				finish();
				break;
			case R.id.iv_have_new_information:
				showCenterpopwin(view);
				break;
			// The retry label only hides the error panel and requests again when a connection
			// exists; otherwise it shows a network toast.
			case R.id.tv_error_load:
				if(!NetWorkUtils.isConn(this)){
					UHelper.showToast(this,getString(R.string.net_error));
				}else{
					two_content.setVisibility(View.VISIBLE);
					error.setVisibility(View.GONE);
					getHttps();
				}
				break;

		}
	}
}
