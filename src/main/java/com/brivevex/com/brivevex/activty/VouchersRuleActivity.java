/*
 * Displays the voucher rules screen. onCreate inflates the layout, and initView sets the inherited
 * title, makes the inherited back button close the screen and loads a remote HTML page into the
 * WebView. DynamicSetting then paints the root layout with the background picture that
 * WelcomeActivity saved under SystemConfig.BG_PIC.
 */
package com.brivevex.com.brivevex.activty;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.util.ImgLoadUtil;

/**
 * 优惠券 规则
 */
public class VouchersRuleActivity extends BaseActivity implements
		View.OnClickListener {

	private WebView webview_pro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vouchers_rule);
		initView();
		// DynamicSetting must come after setContentView because it looks up main_layout in the
		// inflated layout.
		DynamicSetting();
	}
	
	@SuppressLint("NewApi")
	private void DynamicSetting(){
		
		LinearLayout ll_background = (LinearLayout) findViewById(R.id.main_layout);
		//获取本地保存的背景
		String bg_Pic = MyPreference.getStringValue(SystemConfig.BG_PIC, "");
		
		// A missing preference falls back to "", which leaves the layout's own background
		// untouched; a null Drawable from ImgLoadUtil does the same.
		if (!TextUtils.isEmpty(bg_Pic)) {
			
			//转化本地保存的Bitmap
			Drawable background = ImgLoadUtil.getBackgroundPic(bg_Pic);
			if (background != null) {
				//如果当前安卓版本大于16，setBackgroundDrawable被弃用
				if (Build.VERSION.SDK_INT > 16) {
					//设置背景
					ll_background.setBackground(background);
				} else {
					// Devices at API level 16 or lower take this deprecated call, while newer ones
					// use setBackground, which the method's @SuppressLint covers.
					ll_background.setBackgroundDrawable(background);
				}
			}
			
		}
		
	}
	

	private void initView() {
		tvBaseTitle.setText(R.string.vouchers_rule_title);
		btnBaseLeftLayout.setOnClickListener(this);

		webview_pro = (WebView) findViewById(R.id.webview_pro);
		webview_pro.loadUrl("http://203.0.113.10/Html/VoucherRules.html");
	}

	@Override
	public void onClick(View v) {
		// Only the inherited left button is handled, and it finishes this activity.
		switch (v.getId()) {
		case R.id.btnBaseLeftLayout:
			finish();
			break;
		}
	}
}
