package com.brivevex.com.brivevex.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevex.com.brivevex.R;

public class LoadingDialog extends Dialog {
	private String str;
	/**
	 * One dialog is shared process-wide. It is bound to the Context and text of the getInstance
	 * call that made it.
	 */
	private static LoadingDialog instance;
	private Context mContext;
	private TextView tv;

	public LoadingDialog(Context context, String str) {
		super(context, R.style.loadingDialogStyle);
		this.str = str;
		mContext = context;
	}

	public static LoadingDialog getInstance(Context context, String str) {
		// A call with another context or text makes a new dialog for them.
		if (instance == null || instance.mContext != context || !TextUtils.equals(instance.str, str)) {
			instance = new LoadingDialog(context, str);
		}
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);
		tv = (TextView) findViewById(R.id.tv_dialog);
		// onCreate runs once per dialog, so the text is fixed at first show.
		tv.setText(str);
		ImageView mImage = (ImageView) findViewById(R.id.imageView);
		// 加载动画
		Animation operatingAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.layout);
		LinearInterpolator lin = new LinearInterpolator();
		// Linear timing keeps the animation at a constant speed with no easing at the ends.
		operatingAnim.setInterpolator(lin);
		mImage.startAnimation(operatingAnim);
	}
}
