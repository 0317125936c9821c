/*
 * Shows an order's name, code and amount from the intent extras. On the WeChat button it sends a
 * WeChat pay request. Before sending, it copies the order ID and pay code into static fields so
 * they outlive this screen.
 */
package com.brivevex.com.brivevex.activty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivevex.com.brivevex.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 订单支付（微信），结果由 wxapi.WXPayEntryActivity 处理
 */
public class OrderPayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The same id is used to create the API, register the app and fill the request.
     */
    private static final String APP_ID = "YOUR_WX_APP_ID";
    // WXPayEntryActivity 更新支付状态时读取
    public static String OrderID;
    public static String payCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        tvBaseTitle.setText(R.string.order_pay_title);
        btnBaseLeftLayout.setOnClickListener(this);

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.tv_pay_name)).setText(intent.getStringExtra("name"));
        ((TextView) findViewById(R.id.tv_pay_order_code)).setText(intent.getStringExtra("OrderCode"));
        ((TextView) findViewById(R.id.tv_pay_amount)).setText(intent.getStringExtra("tobepaid"));
        findViewById(R.id.btn_pay_wechat).setOnClickListener(this);
    }

    private void payByWeChat() {
        // Set before sendReq so they are in place when the payment result comes back.
        OrderID = getIntent().getStringExtra("OrderID");
        payCode = getIntent().getStringExtra("PayCode");

        IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.registerApp(APP_ID);
        PayReq req = new PayReq();
        req.appId = APP_ID;
        // The intent's "PayCode" extra is sent as the prepay id.
        req.prepayId = payCode;
        req.packageValue = "Sign=WXPay";
        api.sendReq(req);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBaseLeftLayout:
                finish();
                break;
            case R.id.btn_pay_wechat:
                payByWeChat();
                break;
        }
    }
}
