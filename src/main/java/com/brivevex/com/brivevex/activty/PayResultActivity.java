/*
 * Shows the result of a payment. It reads the extras "pay", "orderMoney", "orderName" and
 * "PayCode", fills in the order name and amount, and applies the stored background image. The
 * "pay" value chooses which panel shows: "succse" shows the success panel and "shibai" the failure
 * panel, while any other value leaves both as the layout defines them. Each of the three buttons
 * closes the screen.
 */
package com.brivevex.com.brivevex.activty;

import android.annotation.SuppressLint;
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
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 支付结果界面
 */
public class PayResultActivity extends BaseActivity implements View.OnClickListener {

    private TextView pay_succse_btn;
    private LinearLayout pay_eeor;
    private LinearLayout pay_succse;
    private String isdefult;
    private TextView back_btn;
    private String orderMoney;
    private String orderName;
    private String PayCode;
    private boolean issucess;
    private IWXAPI api;
    private String AppState;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_result);
        // Must be present: init calls equals on it and would throw on null.
        isdefult = getIntent().getStringExtra("pay");
        orderMoney = getIntent().getStringExtra("orderMoney");
        orderName = getIntent().getStringExtra("orderName");
        PayCode = getIntent().getStringExtra("PayCode");
        init();
        DynamicSetting();
    }


    @SuppressLint("NewApi")
	private void DynamicSetting()//设置背景
    {
        // When no image is stored or it fails to load, the layout's own background stays.
        LinearLayout ll_background = (LinearLayout)findViewById(R.id.ll_background_pro_info); //得到储存的背景图片
        String bg_Pic = MyPreference.getStringValue(SystemConfig.BG_PIC, "");
        if(!TextUtils.isEmpty(bg_Pic))
        {
            Drawable d = ImgLoadUtil.getBackgroundPic(bg_Pic);
            if(d != null)
            {

                // API 16 and below take the older setBackgroundDrawable branch.
                if (Build.VERSION.SDK_INT>16) {
                    ll_background.setBackground(d);
                } else {
                    ll_background.setBackgroundDrawable(d);
                }
            }
        }
    }

    private void init() {

        pay_succse_btn = (TextView) findViewById(R.id.pay_succse_btn);
        back_btn = (TextView) findViewById(R.id.back_btn);
        pay_succse_btn.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        pay_eeor = (LinearLayout) findViewById(R.id.pay_eeor);
        pay_succse = (LinearLayout) findViewById(R.id.pay_succse);
        btnBaseLeftLayout.setOnClickListener(this);
        tvBaseTitle.setText(getString(R.string.pay_result));
        TextView tv_pay_orderMoney = (TextView) findViewById(R.id.tv_pay_orderMoney);
        TextView tv_pay_ordername = (TextView) findViewById(R.id.tv_pay_ordername);
        // Null extras set empty text, since setText accepts null.
        tv_pay_ordername.setText(orderName);
        tv_pay_orderMoney.setText(orderMoney);
        // Exactly one of the two panels is made visible for the two known values.
        if (isdefult.equals("succse"))//展示
        {
            pay_succse.setVisibility(View.VISIBLE);
            pay_eeor.setVisibility(View.GONE);
        } else if (isdefult.equals("shibai")) {
            pay_succse.setVisibility(View.GONE);
            pay_eeor.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The success button runs the back handling and then finishes, so the screen closes
            // either way.
            case R.id.pay_succse_btn:
               onBackPressed();
               finish();
                break;
            case R.id.back_btn:
                //重新购买操作
                finish();
                break;
            // The title bar's left button simply closes this result screen.
            case R.id.btnBaseLeftLayout:
                finish();
                break;
            default:
                break;
        }

    }


}
