/*
 * Shows the about screen, which applies the stored background picture and lets the user call the
 * service number shown on screen. Its right title button opens feedback, or the login screen
 * first. onCreate runs init, which wires the title buttons and the phone row, and then
 * DynamicSetting, which needs the layout set just before it.
 */
package com.brivevex.com.brivevex.activty;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.util.ImgLoadUtil;

/**
 * 我的关于
 */
public class MyAboutActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout layout_service_tell;
    private TextView tv_service_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_about);
        init();
        DynamicSetting();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void DynamicSetting() {
        LinearLayout ll_background = (LinearLayout) findViewById(R.id.layout_background);
        String bg_Pic = MyPreference.getStringValue(SystemConfig.BG_PIC, "");
        if (!TextUtils.isEmpty(bg_Pic)) {
            Drawable d = ImgLoadUtil.getBackgroundPic(bg_Pic);
            if (d != null) {
                int currentapiVersion = Build.VERSION.SDK_INT;
                // Same API split as the other screens: setBackground above 16,
                // setBackgroundDrawable otherwise.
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
        tvBaseTitle.setText(R.string.my_about_title);
        btnBaseRight.setText(R.string.my_suggestions);
        btnBaseRight.setVisibility(View.VISIBLE);
        btnBaseRight.setTextColor(getResources().getColor(R.color.blue));
        btnBaseRightLayout.setOnClickListener(this);
        // The whole row is clickable, and the number it calls is read from the text view inside it
        // at the moment of the tap.
        layout_service_tell = (LinearLayout) findViewById(R.id.layout_service_tell);
        layout_service_tell.setOnClickListener(this);
        tv_service_phone = (TextView) findViewById(R.id.tv_service_phone);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBaseLeftLayout:
                finish();
                break;
            case R.id.layout_service_tell:
                Intent intent = new Intent();
                // ACTION_CALL places the call directly rather than opening the dialer. The number
                // is the displayed text with hyphens removed; for example 12-34 becomes tel:1234.
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + tv_service_phone.getText().toString().replace("-", "")));
                Log.d("tv_service_phone", "" + Uri.parse("tel:" + tv_service_phone.getText().toString().replace("-", "")));
                startActivity(intent);
                break;
            case R.id.btnBaseRightLayout:
                // The boolean preference isdefult, false when absent, decides the route. When
                // true, the feedback screen opens. Otherwise the login screen is started for a
                // result under SystemConfig.REQUEST_CODE.
                if (MyPreference.getBooleanValue("isdefult", false)) {
                    Intent intents = new Intent(MyAboutActivity.this, MyResponseActivity.class);
                    startActivity(intents);
                } else {
                    Intent intents = new Intent(MyAboutActivity.this, LoginActivity.class);
                    startActivityForResult(intents, SystemConfig.REQUEST_CODE);
                }
                break;
            default:
                break;
        }
    }
}
