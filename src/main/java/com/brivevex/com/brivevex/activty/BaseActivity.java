/*
 * Keeps every screen in portrait and binds the shared title-bar views each time a subclass sets
 * its layout, and can silently renew the login token first. Renewal runs only when the stored
 * "isdefult" flag is true. It is a chain of three GET requests: checkToken tests the stored token,
 * and on success getSalt fetches a salt, which getToken combines with the stored credentials to
 * obtain and save a new token. Each step starts the next only from its success listener, so the
 * order is fixed. The chain shares state with the rest of the app only through MyPreference keys.
 */
package com.brivevex.com.brivevex.activty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.config.MyApplication;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.util.AES_util;
import com.brivevex.com.brivevex.util.ActivityManager;
import com.brivevex.com.brivevex.util.NetWorkUtils;
import com.brivevex.com.brivevex.util.UHelper;
import com.brivevex.com.brivevex.velloyfailure.Failure;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这里的主要用来，用来做各个界面的基础属性的加载
 * 
 */
public class BaseActivity extends Activity {

	/**
	 * Title-bar views shared by subclasses; they stay null until setContentView runs, and
	 * findViewById leaves any of them null when the layout lacks that id.
	 */
	protected TextView tvBaseTitle;
	protected TextView btnBaseRight;
	protected ImageView btnBaseLeft;
	protected LinearLayout btnBaseLeftLayout;
	protected LinearLayout btnBaseRightLayout;
	protected ImageView iv_new_information;

	/**
	 * 当你重写setcontentview时，我们会自动执行后面的操作
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// 执行竖屏显示
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// The flag gates token renewal; checkToken's rejection branch sets it back to false, so
		// later screens skip the check until something sets it again.
		boolean isdefult = MyPreference.getBooleanValue("isdefult", false);
		if(isdefult){
			//请求网络，检测
			checkToken();
		}
		// 找控件
		findTitleBarViews();
	}

	/**
	 * 找到当前界面的共有属性
	 */
	private void findTitleBarViews() {
		// Runs after super.setContentView, so the layout's views already exist when they are
		// looked up here.
		btnBaseLeft = (ImageView) findViewById(R.id.btnBaseLeft);
		iv_new_information = (ImageView) findViewById(R.id.iv_have_new_information);
	    btnBaseRight = (TextView) findViewById(R.id.btnBaseRight);
		btnBaseLeftLayout = (LinearLayout) findViewById(R.id.btnBaseLeftLayout);
		btnBaseRightLayout = (LinearLayout) findViewById(R.id.btnBaseRightLayout);
		tvBaseTitle = (TextView) findViewById(R.id.tvBaseTitle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here pairs with the removal in onDestroy, so each activity is held only for
		// its own lifetime.
		ActivityManager.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.remove(this);
	}

	protected static void toast(Context c, String msg) {
		UHelper.showToast(c, msg);
	}

	/**
	 * 检测token有效性
	 */
	public void checkToken(){
		// Without a connection only a toast is shown and no request is made, so the whole renewal
		// chain is skipped.
		if(!NetWorkUtils.isConn(this)){
			UHelper.showToast(this, getString(R.string.net_error));
		}else{
			String token = MyPreference.getStringValue("token",
					"");
			// An empty string is sent when no token is stored.
			String url = "http://203.0.113.10/api/" + "UserInfo/GetPassToken?" + "token=" + token;

			StringRequest stringRequest = new StringRequest(
					Request.Method.GET, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (response != null) {
								try {
									JSONObject jsonObject = new JSONObject(response);
									// State 1 continues with getSalt; any other value shows the
									// server's Message, clears the flag and opens the login
									// screen.
									if(jsonObject.optInt("State")==1){
										//验证成功，执行下一步
										getSalt();
									}else{
										UHelper.showToast(BaseActivity.this, jsonObject.optString("Message"));
										MyPreference.setBooleanValue("isdefult", false);
										Intent intent = new Intent(BaseActivity.this,LoginActivity.class);
										startActivity(intent);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							Failure failure = new Failure(volleyError, BaseActivity.this);
							failure.toastData(volleyError, BaseActivity.this);
						}
					});
			// All three requests carry the same tag, so cancelling by that tag on the shared queue
			// stops whichever step is pending.
			stringRequest.setTag("GET_PASSTOKEN");
			MyApplication.getHttpQueue().add(stringRequest);
		}
	}

	//获取加密因子
	public void getSalt(){
		String mobile = MyPreference.getStringValue("mobile", "");
		// The salt is requested for the mobile number in preferences, the same value getToken
		// later puts into the signed string.
		String url = "http://203.0.113.10/api/" + "Authorize/GetSalt/?" +
				"mobile=" + mobile;

		StringRequest stringRequest = new StringRequest(
				Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								// A State other than 1 ends the chain silently, with no toast or
								// redirect.
								if(jsonObject.optInt("State")==1){
									//获取salt成功，取出解析
									String salt = jsonObject.getString("Data");
									getToken(salt);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Failure failure = new Failure(volleyError, BaseActivity.this);
				failure.toastData(volleyError, BaseActivity.this);
			}
		});
		stringRequest.setTag("GET_PASSTOKEN");
		MyApplication.getHttpQueue().add(stringRequest);
	}

	/**
	 * 此接口为登录验证接口，salt为每次登录变化的参数
	 * 账号密码也为动态获取
	 * @param salt
	 */
	public void getToken(String salt){
		String mobile = MyPreference.getStringValue("mobile","");
		String code = salt;
		String paw = MyPreference.getStringValue("password","");
		String password = null;
		try {
			String aPaw = AES_util.aesDecrypt(paw);
			// split takes a regex, so the bar is escaped; a stored value decrypting to "x|abc"
			// yields "abc" at index 1.
			String[] split = aPaw.split("\\|");
			String apaw = split[1];

			// The plain password is rebuilt as mobile|password|salt before encryption; with the
			// example above this is the mobile, then "abc", then the fresh salt, joined by bars.
			password = AES_util.aesEncrypt(mobile + "|" + apaw + "|" + code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = "http://203.0.113.10/api/" + "Authorize/GetToken/?"+
				"sn=" + password;
		StringRequest stringRequest = new StringRequest(
				Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								if(jsonObject.optInt("State")==1){
									//获取token成功，取出解析,存储token后续操作
									String token = jsonObject.getString("Data");
									// The new token is saved under the key that checkToken reads
									// on the next renewal.
									MyPreference.setStringValue("token", token);
								} else {
									UHelper.showToast(BaseActivity.this,jsonObject.optString("Message"));
									Intent intent = new Intent(BaseActivity.this,LoginActivity.class);
									// Unlike checkToken, the login screen is opened for a result
									// with SystemConfig.REQUEST_CODE.
									startActivityForResult(intent,SystemConfig.REQUEST_CODE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Failure failure = new Failure(volleyError, BaseActivity.this);
				failure.toastData(volleyError, BaseActivity.this);
			}
		});
		stringRequest.setTag("GET_PASSTOKEN");
		MyApplication.getHttpQueue().add(stringRequest);
	}


}
