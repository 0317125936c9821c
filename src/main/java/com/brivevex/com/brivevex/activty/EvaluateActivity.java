/*
 * Lets the user rate and comment on an order whose OrderDetailBean arrives as the "orderBean"
 * extra. onCreate fills the order fields from the bean, wires the click and rating listeners, then
 * requests the engineer assigned to the order. The submit button stays disabled until that request
 * succeeds and supplies the engineer id. Submitting sends the comment, star value, order id and
 * stored mobile number as a GET query, closes the screen on success and re-enables the button
 * otherwise.
 */
package com.brivevex.com.brivevex.activty;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.bean.EngineerBean;
import com.brivevex.com.brivevex.bean.OrderDetailBean;
import com.brivevex.com.brivevex.config.MyApplication;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.util.ImgLoadUtil;
import com.brivevex.com.brivevex.velloyfailure.Failure;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价订单界面
 * 
 */
public class EvaluateActivity extends BaseActivity {

	private TextView mOrderName, mOrderTime, mUserName, mServiceNo,
			mOrderAddress;
	/**
	 * mRating shows the engineer's current star rating from the server; mGaveRating takes the
	 * user's own rating.
	 */
	private RatingBar mRating, mGaveRating;
	private EditText mEvaluateContent;
	private TextView mOrderDistance, mSubmitEvaluate;
	/**
	 * Star value sent on submit; it stays "5" unless the user moves mGaveRating.
	 */
	private String mStar = "5";
	private OrderDetailBean bean;
	private String mEid;
	private EngineerBean engineerBean;
	private ImageView userimage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_envaluate);
		bean = (OrderDetailBean) getIntent().getSerializableExtra("orderBean");
		initViews();
		settingData();
		addListener();
		getEngineerMsg();
		DynamicSetting();
	}
	@SuppressLint("NewApi") private void DynamicSetting(){
		LinearLayout ll_background = (LinearLayout) findViewById(R.id.ll_background);
		String bg_Pic=MyPreference.getStringValue(SystemConfig.BG_PIC, "");
		if(!TextUtils.isEmpty(bg_Pic)){
			Drawable d= ImgLoadUtil.getBackgroundPic(bg_Pic);
			if(d!=null){
				if ((Build.VERSION.SDK_INT > 16)) {
					ll_background.setBackground(d);
				 } else {
					ll_background.setBackgroundDrawable(d);
				 }
			}
		}
	}


	/**
	 * init views
	 */
	private void initViews() {
		userimage = (ImageView) findViewById(R.id.userimage);
		mOrderName = (TextView) findViewById(R.id.tv_envaluate_order_name);
		mOrderTime = (TextView) findViewById(R.id.tv_envaluate_order_time);
		mUserName = (TextView) findViewById(R.id.tv_envaluate_user_name);
		mServiceNo = (TextView) findViewById(R.id.servicenum);
		mOrderAddress = (TextView) findViewById(R.id.tv_envaluate_order_address);
		mOrderDistance = (TextView) findViewById(R.id.tv_envaluate_order_distance);
		mSubmitEvaluate = (TextView) findViewById(R.id.tv_envaluate_submit_envaluate);
		mEvaluateContent = (EditText) findViewById(R.id.et_what_envaluate_content);
		mRating = (RatingBar) findViewById(R.id.rating);
		mGaveRating = (RatingBar) findViewById(R.id.rating2);

	}

	/**
	 * 添加数据
	 */
	private void settingData() {
		tvBaseTitle.setText(getString(R.string.evaluate_title));
		mOrderName.setText(bean.getChannelName());
		// The order time comes from the first process entry, so the bean must carry at least one.
		mOrderTime.setText(bean.getProcess().get(0).getProcessTime());
		mOrderAddress.setText(bean.getAddress());
	}

	/**
	 * 点击监听
	 */
	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// An empty comment blocks submission with a toast; whitespace-only text passes because
			// only isEmpty is checked.
			case R.id.tv_envaluate_submit_envaluate:
				String str=mEvaluateContent.getText().toString();
				if(str.isEmpty()){
					toast(EvaluateActivity.this, getString(R.string.evaluate_enter_content));
					return;
				}else{
					// 提交评论
					SubmitEvaluate();
				}
				break;
			case R.id.btnBaseLeftLayout:
				EvaluateActivity.this.finish();
				break;

			default:
				break;
			}
		}
	};

	private void addListener() {
		btnBaseLeftLayout.setOnClickListener(clickListener);
		mSubmitEvaluate.setOnClickListener(clickListener);
		// 工程师信息返回前不能提交
		mSubmitEvaluate.setEnabled(false);
		mGaveRating.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// The float rating is truncated, e.g. 3.5 becomes "3".
				mStar = String.valueOf((int)rating);
			}
		});

	}

	private void getEngineerMsg() {
		String param = TextUtils.concat("OrderID=",
				bean.getOrderID().toString()).toString();
		StringRequest getEngineerMsg = new StringRequest(Method.GET, TextUtils
				.concat("http://203.0.113.10/api/", "Engineer/GetEngineersOrder?", param)
				.toString(), new Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (!response.isEmpty()) {
					try {
						final JSONObject jsonObject = new JSONObject(response);
						// Only State 1 fills the engineer fields, read from the first element of
						// Data. A missing Data array or first element makes getJSONArray or
						// getJSONObject throw, which shows the load-failure toast and leaves
						// submit disabled.
						if (jsonObject.optInt("State") == 1) {
							JSONArray ja = jsonObject.getJSONArray("Data");
							mUserName.setText(ja.getJSONObject(0).optString("Name"));
							mOrderDistance.setText(ja.optJSONObject(0).optString("Distance"));
							mServiceNo.setText(getString(R.string.service_number)
											+ " "
											+ ja.optJSONObject(0).optString("ServiceNumber"));
							mRating.setRating(ja.optJSONObject(0).optInt("Star"));
							mEid = ja.optJSONObject(0).optString("EID");
							// Enabled only after mEid is set, so a submission always carries an
							// engineer id.
							mSubmitEvaluate.setEnabled(true);
							ImageLoader.getInstance().displayImage("http://203.0.113.10" + ja.optJSONObject(0).optString("PhotoImage"), userimage);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						toast(EvaluateActivity.this, getString(R.string.my_getdata_faile));
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Failure failure = new Failure(volleyError, EvaluateActivity.this);
				failure.toastData(volleyError, EvaluateActivity.this);
			}
		});
		getEngineerMsg.setTag("GET_ENGINEER_MSG");
		MyApplication.getHttpQueue().add(getEngineerMsg);
	}

	/**
	 * 提交评论
	 */
	private void SubmitEvaluate() {
		// Disabled while the request is in flight so repeated taps do not send it twice.
		mSubmitEvaluate.setEnabled(false);
		// Only the comment is URI-encoded; mEid, star, order id and mobile are inserted as they
		// are, and OrderType and Question are fixed at 1 and 0.
		StringRequest submitRequest = new StringRequest(Method.GET,"http://203.0.113.10/api/"
				+ "Evaluation/GetAddEvaluation?EID=" + mEid
				+ "&Comment=" + Uri.encode(mEvaluateContent.getText().toString()) + "&Star="
				+ mStar + "&OrderID=" + bean.getOrderID().toString()
				+ "&OrderType=1&mobile=" + MyPreference.getStringValue("mobile", "") + "&Question=0",
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							// On success the screen closes, and the return skips re-enabling the
							// button.
							if (object.optInt("State") == 1) {
								toast(EvaluateActivity.this,
										getString(R.string.envaluate_submit_success));
								EvaluateActivity.this.finish();
								return;
							}
							// A non-success state shows the server's Message; this path and a JSON
							// parse failure both fall through to re-enable the button.
							toast(EvaluateActivity.this, object.optString("Message"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mSubmitEvaluate.setEnabled(true);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors also re-enable the button so the user can try again.
						mSubmitEvaluate.setEnabled(true);
						Failure failure = new Failure(error,
								EvaluateActivity.this);
						failure.toastData(error, EvaluateActivity.this);
					}
				});
		submitRequest.setTag("SUBMIT_EVALUATE");
		MyApplication.getHttpQueue().add(submitRequest);
	}

}
