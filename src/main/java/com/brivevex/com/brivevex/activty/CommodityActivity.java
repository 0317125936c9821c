/*
 * Lists products for the current city, fetched from the server, with the IsSmark intent extra
 * choosing both the product set requested and the title. onCreate applies the stored background,
 * binds views, sends the request and fills the advert image from cached banner JSON. The response
 * is mapped into CommodityBean objects and shown through a new CommodityAdapter. Header clicks
 * either close the screen or show the shared popup.
 */
package com.brivevex.com.brivevex.activty;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.adapter.CommodityAdapter;
import com.brivevex.com.brivevex.bean.CommodityBean;
import com.brivevex.com.brivevex.config.MyApplication;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.util.DensityUtils;
import com.brivevex.com.brivevex.util.ImgLoadUtil;
import com.brivevex.com.brivevex.util.Popuwincenter;
import com.brivevex.com.brivevex.velloyfailure.Failure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表页
 */
public class CommodityActivity extends BaseActivity implements View.OnClickListener {
	private ListView lv_product_info;
	private PopupWindow popwindowcenter;
	/**
	 * The "0" default is overwritten in onCreate; getStringExtra returns null when the extra is
	 * absent, which then shows the non-"1" title and puts "null" in the query.
	 */
	private String IsSmark = "0";
	private ImageView lvProAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commodity_activity);
		IsSmark = getIntent().getStringExtra("IsSmark");
		DynamicSetting();//动态设置
		// initView must come before initData and getProAdd, which use lv_product_info and
		// lvProAdd.
		initView();
		initData();
		getProAdd();
	}

	private void getProAdd() {
		String response = MyPreference.getStringValue(SystemConfig.GETBANNER_LIST,"");
		if(!TextUtils.isEmpty(response)){
			DensityUtils.getAdvert(this,response,lvProAdd);
		}
	}

	private void initData() {
		// CityID and IsSmart go in the query string; no loading dialog is shown for this request.
		StringRequest request = new StringRequest(Request.Method.GET,"http://203.0.113.10/api/Product/GetSMLProductByChannel?"
				+"CityID="+MyApplication.CityID+"&IsSmart="+IsSmark, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject object = new JSONObject(response);
						// On a State other than 1, the generic failure text is shown, not the
						// server message.
						if (object.optInt("State") == 1) {
							JSONArray arrayObject =  object.optJSONArray("Data");
							ArrayList<CommodityBean> list = new ArrayList<CommodityBean>();
							for(int i =0;i<arrayObject.length();i++){
								JSONObject Ob = arrayObject.optJSONObject(i);
								CommodityBean commodityBean = new CommodityBean();
								commodityBean.setChannelCode(Ob.optString("ChannelCode"));
								commodityBean.setChannelID(Ob.optString("ChannelID"));
								// The bean's norms field holds the server's Description value, and
								// its price and image fields come from Price and Image.
								commodityBean.setCommoditynorms(Ob.optString("Description"));
								commodityBean.setCommodityprice(Ob.optString("Price"));
								commodityBean.setCount(Ob.optString("Count"));
								commodityBean.setProductProperty(Ob.optString("ProductProperty"));
								commodityBean.setCommodityimage(Ob.optString("Image"));
								commodityBean.setProductID(Ob.optString("ProductID"));
								commodityBean.setCommodityname(Ob.optString("ProductName"));
								list.add(commodityBean);
							}
							CommodityAdapter adapter = new CommodityAdapter(CommodityActivity.this, list);
							// Each response builds a new adapter, so the previous rows are
							// replaced.
							lv_product_info.setAdapter(adapter);

						} else {
							toast(CommodityActivity.this,getString(R.string.my_getdata_faile));
						}
					} catch (JSONException e) {
						Log.d("e", "" + e);
						toast(CommodityActivity.this,getString(R.string.my_getdata_faile));
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Failure turns the Volley error into a user message.
				Failure failure = new Failure(error,CommodityActivity.this);
				failure.toastData(error, CommodityActivity.this);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> m = new HashMap<String, String>();
				// Volley sends these only as a request body, so for this GET the server sees the
				// query-string values, not this fixed CityID.
				m.put("CityID", "1");
				m.put("IsSmart",IsSmark);
				return m;
			}

		};
		// No retry policy is set, so the queue's default timeout and retries apply.
		request.setTag("ADVENT_GETSMLPRODUCT");
		MyApplication.getHttpQueue().add(request);
	}

	private void initView() {
		btnBaseLeftLayout.setOnClickListener(this);
		// IsSmark "1" selects the lock_name3 title; any other value, null included, selects
		// home_new_advert.
		if(TextUtils.equals(IsSmark,"1")){
			tvBaseTitle.setText(getString(R.string.lock_name3));
		}else{
			tvBaseTitle.setText(getString(R.string.home_new_advert));
		}
		iv_new_information.setOnClickListener(this);
		iv_new_information.setVisibility(View.VISIBLE);
		popwindowcenter = Popuwincenter.initpoowincenter(this);
		lv_product_info = (ListView) findViewById(R.id.lv_product_info);
		lvProAdd = (ImageView) findViewById(R.id.iv_pro_info_add);
	}
	@SuppressLint("NewApi")
	private void DynamicSetting() {
		// Uses this screen's own background container and, unlike ClassifyActivity, sets no font
		// colour.
		LinearLayout ll_background = (LinearLayout) findViewById(R.id.ll_background_pro_info);
		String bg_Pic = MyPreference.getStringValue(SystemConfig.BG_PIC,"");
		if(!TextUtils.isEmpty(bg_Pic)){
			Drawable d = ImgLoadUtil.getBackgroundPic(bg_Pic);
			if(d!=null)
				if(android.os.Build.VERSION.SDK_INT  > 16)
					ll_background.setBackground(d);
				else
					ll_background.setBackgroundDrawable(d);
		}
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
		}
	}
	private void showCenterpopwin(View view) {
		// Anchored below the tapped icon, offset 10 pixels right and down.
		popwindowcenter.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popwindowcenter.showAsDropDown(view, 10, 10);

	}

}
