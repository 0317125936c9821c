/*
 * Shows the member's head picture, name and mobile, read from stored preferences, and opens the
 * head-picture and change-phone screens. Views are looked up once in onCreate and filled in
 * onResume.
 */
package com.brivevex.com.brivevex.activty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 个人中心：头像、昵称、手机号，进入设置头像与更换手机号
 */
public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bound in onCreate and given values on every resume, never in onCreate itself.
     */
    private ImageView iv_personal_head;
    private TextView tv_personal_name;
    private TextView tv_personal_mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        tvBaseTitle.setText(R.string.personal_center_title);
        btnBaseLeftLayout.setOnClickListener(this);

        iv_personal_head = (ImageView) findViewById(R.id.iv_personal_head);
        tv_personal_name = (TextView) findViewById(R.id.tv_personal_name);
        tv_personal_mobile = (TextView) findViewById(R.id.tv_personal_mobile);
        findViewById(R.id.tv_personal_set_head).setOnClickListener(this);
        findViewById(R.id.tv_personal_change_phone).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从设置头像、更换手机号返回时刷新
        ImageLoader.getInstance().displayImage("http://203.0.113.10" + MyPreference.getStringValue("photoimage", ""), iv_personal_head);
        // Missing keys default to an empty string, so a member without stored values shows an
        // empty name and mobile.
        tv_personal_name.setText(MyPreference.getStringValue("membername", ""));
        tv_personal_mobile.setText(MyPreference.getStringValue("mobile", ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBaseLeftLayout:
                finish();
                break;
            case R.id.tv_personal_set_head:
                // Both screens are started without expecting a result; onResume picks up what they
                // saved.
                startActivity(new Intent(this, SettingUserheadImage.class));
                break;
            case R.id.tv_personal_change_phone:
                startActivity(new Intent(this, ChangePhonenum.class));
                break;
        }
    }
}
