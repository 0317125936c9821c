/*
 * Receives the WeChat SDK payment result and routes the user onward. onCreate and onNewIntent pass
 * the launching intent to the IWXAPI, which calls back onResp on this activity. A successful
 * payment triggers a GET that asks the server to update the order, using the order ID and pay code
 * held in static fields of OrderPayActivity; a true result opens OrderDetailActivity. Any non-zero
 * pay result opens PayResultActivity instead. The background is taken from a saved preference
 * image when one exists.
 */
package com.brivevex.com.brivevex.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.activty.OrderDetailActivity;
import com.brivevex.com.brivevex.activty.OrderPayActivity;
import com.brivevex.com.brivevex.activty.PayResultActivity;
import com.brivevex.com.brivevex.config.MyApplication;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.util.ImgLoadUtil;
import com.brivevex.com.brivevex.velloyfailure.Failure;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回调类
 *
 *
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
    String ss;
    private static final int SUCCESS = 0;
    private IWXAPI api;
    private TextView tv_result;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wx_pay_result);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // Must run after createWXAPI; the SDK parses the intent and calls onReq or onResp on this
        // handler.
        api.handleIntent(getIntent(), this);
        DynamicSetting();//动态设置背景图
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step when this activity is reused for a new payment result.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        tv_result = (TextView)findViewById(R.id.tv_result);
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

        // Responses of any other type are ignored and the activity stays open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Zero means the payment succeeded; any other code, such as a user cancel or error,
            // goes to the result screen with the "shibai" extra.
            if(resp.errCode == SUCCESS){
                // Only reached with errCode 0, so AppState is always sent as "0".
                GetUpdatePayment(String.valueOf(resp.errCode));
            }
            else{
                Intent intent_pay = new Intent(WXPayEntryActivity.this,PayResultActivity.class);
                intent_pay.putExtra("pay", "shibai");
                startActivity(intent_pay);
                finish();
            }
        }
    }

    /**
     * 动态设置
     */
    @SuppressLint("NewApi")
    private void DynamicSetting(){
        RelativeLayout ll_background = (RelativeLayout) findViewById(R.id.re_background);
        // The empty default means that when no picture is saved the layout's own background is
        // left unchanged.
        String bg_Pic = MyPreference.getStringValue(SystemConfig.BG_PIC, "");
        if (!TextUtils.isEmpty(bg_Pic)) {
            Drawable d = ImgLoadUtil.getBackgroundPic(bg_Pic);
            if (d != null) {
                // Above API 16 setBackground is used; API 16 and lower fall back to the older
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT > 16) {
                    ll_background.setBackground(d);
                } else {
                    ll_background.setBackgroundDrawable(d);
                }
            }
        }
    }

    private void GetUpdatePayment(String AppState){
        // OrderPayActivity.OrderID and payCode are read at request time and concatenated into the
        // query string, so they must already hold the current order's values; e.g. OrderID=42 and
        // PayCode=7 give ...?OrderID=42&AppState=0&PayCode=7.
        StringRequest pay = new StringRequest(Request.Method.GET, "http://203.0.113.10/api/Payment/GetUpdatePayment/?OrderID=" + OrderPayActivity.OrderID + "&AppState=" + AppState + "&PayCode=" + OrderPayActivity.payCode,new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (s != null) {
                    try {
                        JSONObject meObject = new JSONObject(s);
                        // Navigation happens only when State is 1 and Data is true; any other
                        // reply, or unparsable JSON, leaves the activity open with no message.
                        if(meObject.optInt("State")==1){
                            Boolean result = meObject.optBoolean("Data");
                            if (result) {//通过逻辑判断更新订单支付状态标识成功
                                Intent intent_pay = new Intent(WXPayEntryActivity.this, OrderDetailActivity.class);
                                // CLEAR_TOP removes any activities above an existing
                                // OrderDetailActivity in the task instead of stacking a new copy
                                // on top.
                                intent_pay.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent_pay);
                                finish();
                            }
                        }
                    } catch (JSONException e) {
                        Log.d("e", "" + e);
                    }
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Request failures become a toast; the activity is not finished.
                Failure failure = new Failure(volleyError, WXPayEntryActivity.this);
                failure.toastData(volleyError, WXPayEntryActivity.this);
            }
        }){
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> m = new HashMap<String, String>();
                return m;
            }
        };
        // The tag lets the shared queue cancel this request with cancelAll("GET_ADDPAYMENT").
        pay.setTag("GET_ADDPAYMENT");
        MyApplication.getHttpQueue().add(pay);
    }

    private void failtimeOver(){
        Timer timer=new Timer();
        TimerTask task=new TimerTask() {

            @Override
            public void run() {
                finish();
            }
        };
        timer.schedule(task,2000);
    }

    private void successtimeOver(){
        Timer timer=new Timer();
        TimerTask task=new TimerTask() {

            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(WXPayEntryActivity.this, OrderPayActivity.class);
                startActivity(intent);
                finish();
            }
        };
        timer.schedule(task,2000);
    }

    /**
     * 系统事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back press finishes the activity and is consumed by returning true; every other key also
        // finishes it, then falls through to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        } else {
            finish();
            return super.onKeyDown(keyCode, event);
        }
        return true;

    }
}
