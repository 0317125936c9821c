/*
 * Confirms a placed order: sets the title, applies the stored background image and offers a button
 * that opens the order details. That button starts OrderDetailActivity only when
 * NetWorkUtils.isConn reports a connection; otherwise it shows a network-error toast and stays on
 * this screen.
 */
package com.brivevex.com.brivevex.activty;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.util.ImgLoadUtil;
import com.brivevex.com.brivevex.util.NetWorkUtils;
import com.brivevex.com.brivevex.util.UHelper;

/**
 * 下单成功
 */
public class OrderResultActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderresult);
        initView();
        DynamicSetting();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        TextView bt_order_look = (TextView) findViewById(R.id.bt_order_look);
        bt_order_look.setOnClickListener(this);
        btnBaseLeftLayout.setOnClickListener(this);
        tvBaseTitle.setText(getString(R.string.order_result));
    }

    /**
     * 设置背景
     */
    @SuppressLint("NewApi")
    private void DynamicSetting() {
        // This screen's root uses the ll_background_pro_info id; when no image is stored or it
        // fails to load, the layout's own background stays.
        LinearLayout ll_background = (LinearLayout) findViewById(R.id.ll_background_pro_info);
        //得到储存的背景图片
        String bg_Pic = MyPreference.getStringValue(SystemConfig.BG_PIC, "");
        if (!TextUtils.isEmpty(bg_Pic)) {
            Drawable d = ImgLoadUtil.getBackgroundPic(bg_Pic);
            if (d != null) {
                // API 16 and below take the older setBackgroundDrawable branch.
                if (Build.VERSION.SDK_INT > 16) {
                    ll_background.setBackground(d);
                } else {
                    ll_background.setBackgroundDrawable(d);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_order_look:
                // Without a connection the screen is kept open so the user can try again.
                if (NetWorkUtils.isConn(this)) {
                    Intent intent = new Intent(OrderResultActivity.this, OrderDetailActivity.class);
                    startActivity(intent);
                    // Closing after starting the details means going back from them skips this
                    // confirmation screen.
                    finish();
                } else {
                    UHelper.showToast(OrderResultActivity.this, getString(R.string.net_error));
                }
                break;
            case R.id.btnBaseLeftLayout:
                finish();
                break;
            default:
                break;
        }
    }
}
