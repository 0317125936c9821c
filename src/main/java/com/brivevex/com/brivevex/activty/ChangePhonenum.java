/*
 * Screen that changes the user's phone number through a two-step server exchange. The user enters
 * a new number and asks for an SMS code; the number is checked against a mobile pattern, then a
 * GET request runs, and on success a 60-second countdown keeps the send button disabled.
 * Confirming first checks the local image code drawn by CheckView, then validates the SMS code,
 * number and image code again and sends them with the stored member id and token. On success the
 * new number replaces the stored "mobile" preference, which BaseActivity's token renewal reads. A
 * popup from the title bar's right button jumps to tabs of MainActivity or places a help call.
 */
package com.brivevex.com.brivevex.activty;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.config.MyApplication;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.util.CheckUtil;
import com.brivevex.com.brivevex.util.ImgLoadUtil;
import com.brivevex.com.brivevex.util.LoadingDialog;
import com.brivevex.com.brivevex.util.NetWorkUtils;
import com.brivevex.com.brivevex.velloyfailure.Failure;
import com.brivevex.com.brivevex.view.CheckView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhonenum extends BaseActivity implements View.OnClickListener {

    private EditText input_phonenum,input_authcode,input_imagecode;
    private TextView send_authcode,maketrue,shouye,wode,dingdan,oneKey;
    private PopupWindow popwindowcenter;
    private View popviewcenter;
    private CheckView check;
    private TimerTask task;
    private int i=60;
    private Timer timer;
    private Handler handler;
    private Intent intent;
    private String mobile;
    private ImageView image_right;
    private RelativeLayout layout_right;
    /**
     * Shown before each request and cancelled in both its success and error listeners, so it never
     * outlives a reply.
     */
    LoadingDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before init, since the base class binds the title-bar fields
        // that init uses only inside that call.
        setContentView(R.layout.changephone_activity);
        init();
        DynamicSetting();
        initpoowincenter();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void DynamicSetting() {
        // Uses a custom background picture only when one is stored and loads to a non-null
        // drawable; otherwise the layout's own background stays.
        LinearLayout ll_background = (LinearLayout) findViewById(R.id.ll_background_change_phone);
        String bg_Pic = MyPreference.getStringValue(SystemConfig.BG_PIC, "");
        if (!TextUtils.isEmpty(bg_Pic)) {
            Drawable d = ImgLoadUtil.getBackgroundPic(bg_Pic);
            if (d != null) {
                // setBackground exists from API 16 on; older versions fall back to the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    ll_background.setBackground(d);
                } else {
                    ll_background.setBackgroundDrawable(d);
                }
            }
        }
    }

    private void init() {
        //提示框
        loadingDialog = new LoadingDialog(this,getString(R.string.loding_network));
        // One Intent is reused by the popup's three tab buttons, each setting its class and flags
        // before starting.
        intent = new Intent();
        send_authcode = (TextView) findViewById(R.id.send_authcode);
        maketrue = (TextView) findViewById(R.id.maketrue);
        btnBaseLeftLayout.setOnClickListener(this);
        tvBaseTitle.setText(getString(R.string.change_phone));
        input_phonenum = (EditText) findViewById(R.id.input_phonenum);
        input_authcode = (EditText) findViewById(R.id.input_authcode);
        input_imagecode = (EditText) findViewById(R.id.input_imagecode);
        check = (CheckView) findViewById(R.id.check);
        // The image check starts with a fresh number from CheckUtil; tapping the view or failing a
        // check replaces it the same way.
        check.setCheckNum(CheckUtil.getCheckNum());
        check.invaliChenkNum();
        // The right title button is hidden by default in the shared layout, as far as this screen
        // is concerned, and shown here to open the popup.
        btnBaseRight.setVisibility(View.VISIBLE);
        btnBaseRight.setOnClickListener(this);
        btnBaseRightLayout.setOnClickListener(this);
        maketrue.setOnClickListener(this);
        send_authcode.setOnClickListener(this);
        check.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBaseLeftLayout:
                finish();
                break;
            case R.id.btnBaseRightLayout:
                showCenterpopwin(v);
                break;
            case R.id.send_authcode:
                if(!NetWorkUtils.isConn(this)){
                    BaseActivity.toast(this, getString(R.string.net_error));
                }else{
                    sendAuthCode();
                }
                break;
            case R.id.check:
                check.setCheckNum(CheckUtil.getCheckNum());
                check.invaliChenkNum();
                break;
            case R.id.maketrue:
                if(!NetWorkUtils.isConn(this)){
                    BaseActivity.toast(this, getString(R.string.net_error));
                }else{
                    // A wrong image code regenerates the number, so each failed attempt must be
                    // retried against a new code.
                    if (!CheckUtil.checkNum(input_imagecode.getText().toString().trim(),
                            check.getCheckNum())) {
                        BaseActivity.toast(ChangePhonenum.this,getString(R.string.Dynamic_error));
                        check.setCheckNum(CheckUtil.getCheckNum());
                        check.invaliChenkNum();
                    } else {
                        updataphonenum();
                    }
                }

                break;
            default:
                break;
        }
    }

    private void DownTime() {
        // Timer ticks run on a background thread, so each tick only posts a message and the
        // Handler changes the button on the thread that created it.
        timer = new Timer();
        final Handler handler = new Handler() {
            // Worked count: tick k (1 to 60) shows 61-k, then leaves i at 60-k; on tick 60 the
            // text "1" is overwritten at once by the reset text, so the user sees 60 down to 2 and
            // the button is re-enabled about 59 seconds after the start.
            int i = 60;

            @Override
            public void handleMessage(Message msg) {
                send_authcode.setText(i-- + getString(R.string.login_retry));
                // Reaching zero cancels the timer and re-enables the button; every earlier tick
                // keeps it disabled.
                if (i == 0) {
                    send_authcode
                            .setText(getString(R.string.login_verification_code));
                    timer.cancel();
                    send_authcode.setEnabled(true);
                } else {
                    send_authcode.setEnabled(false);
                }
            }
        };

        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                handler.sendMessage(msg);
            }
        };
        // No initial delay, so the first value appears at once, then one tick per second.
        timer.schedule(task, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        // 离开本页时停止倒计时
        if (timer != null) {
            // Stops the countdown when leaving, so no ticks reach views of a destroyed screen.
            timer.cancel();
        }
        super.onDestroy();
    }

    private void sendAuthCode(){
        mobile = input_phonenum.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            BaseActivity.toast(this, getString(R.string.login_phone));
        } else {
            // Accepts 11 digits starting 13x, 15x except 154, or 18x; for example 13812345678
            // passes while 15412345678 and 12345678901 fail.
            Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
            Matcher m = p.matcher(mobile);
            boolean ok = m.matches();
            if (ok == false) {
                BaseActivity.toast(this, getString(R.string.login_phone_legitimate));
            } else {
                loadingDialog.show();
                String url = "http://203.0.113.10/api/" + "UserInfo/GetSendUser/?"+
                        "Mobile=" + mobile;
                StringRequest stringRequest = new StringRequest(
                        Request.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                loadingDialog.cancel();
                                if (response != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // Only State 1 starts the countdown; otherwise the
                                        // server's Message is shown and the button stays usable.
                                        if (jsonObject.optInt("State") == 1) {
                                            BaseActivity.toast(ChangePhonenum.this, getString(R.string.phone_sended));
                                            DownTime();
                                        } else{
                                            BaseActivity.toast(ChangePhonenum.this, jsonObject.optString("Message"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        loadingDialog.cancel();
                        Failure failure = new Failure(volleyError, ChangePhonenum.this);
                        failure.toastData(volleyError, ChangePhonenum.this);
                    }
                });
                stringRequest.setTag("USERINFO_GETSENDUSER");
                MyApplication.getHttpQueue().add(stringRequest);
            }
        }
    }

    private void updataphonenum(){
        // Checks run in order (SMS code, number, image code present, image code matches) and only
        // the first failure is reported.
        if(TextUtils.isEmpty(input_authcode.getText().toString().trim())){
            BaseActivity.toast(ChangePhonenum.this, getString(R.string.identifying));
        }else {
            String authcode = input_authcode.getText().toString().trim();
            if(TextUtils.isEmpty(input_phonenum.getText().toString().trim())){
                BaseActivity.toast(ChangePhonenum.this,getString(R.string.phone_isnull));
            }else if(TextUtils.isEmpty(input_imagecode.getText().toString().trim())) {
                BaseActivity.toast(ChangePhonenum.this,getString(R.string.check_isnull));
            }else if(!CheckUtil.checkNum(input_imagecode.getText().toString().trim(),
                    check.getCheckNum())){
                BaseActivity.toast(ChangePhonenum.this,getString(R.string.identifying_error));
            }else {
                mobile = input_phonenum.getText().toString().trim();
                // memberid falls back to 0 when none is stored, and that value is still sent.
                String MemberID = MyPreference.getIntValue("memberid", 0)+"";
                String token = MyPreference.getStringValue("token", "");
                String url = "http://203.0.113.10/api/"+"UserInfo/GetEditUserMobile/?"+
                        "MemberID="+MemberID+"&NewMobile="+mobile+
                        "&NewCode="+authcode+"&token="+token;
                loadingDialog.show();
                StringRequest stringRequest = new StringRequest(
                        Request.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                loadingDialog.cancel();
                                if (response != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        if (jsonObject.optInt("State") == 1) {
                                            BaseActivity.toast(ChangePhonenum.this,getString(R.string.phone_change_sucess));
                                            // Saving the new number keeps the stored mobile in
                                            // step with the server, since salt and token requests
                                            // read this key.
                                            MyPreference.setStringValue("mobile",mobile);
                                            finish();
                                        } else{
                                            BaseActivity.toast(ChangePhonenum.this, jsonObject.optString("Message"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        loadingDialog.cancel();
                        Failure failure = new Failure(volleyError, ChangePhonenum.this);
                        failure.toastData(volleyError, ChangePhonenum.this);
                    }
                });
                stringRequest.setTag("USERINFO_GETEDITUSERMOBILE");
                MyApplication.getHttpQueue().add(stringRequest);
            }}
    }

    private void showCenterpopwin(View v){
        popwindowcenter.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup drops below the tapped right button, offset 10 pixels in each direction.
        popwindowcenter.showAsDropDown(v, 10, 10);
    }

    private void initpoowincenter() {
        popviewcenter = LayoutInflater.from(this).inflate(R.layout.fixingone_pop,null);
        // Focusable and outside-touchable with a background set, the combination older platform
        // versions need before a touch outside dismisses it.
        popwindowcenter = new PopupWindow(popviewcenter,ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popwindowcenter.setOutsideTouchable(true);
        popwindowcenter.setBackgroundDrawable(new BitmapDrawable());
        shouye = (TextView) popviewcenter.findViewById(R.id.shouye);
        wode = (TextView) popviewcenter.findViewById(R.id.wode);
        dingdan = (TextView) popviewcenter.findViewById(R.id.dingdan);
        oneKey = (TextView) popviewcenter.findViewById(R.id.onekey_makeorder);

        shouye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static tab value (1 here, 3 for wode, 2 for dingdan) is set before
                // MainActivity starts, and CLEAR_TOP removes screens above an existing
                // MainActivity.
                SystemConfig.SHOUYE_STATE_TAB_STYPE = 1;
                intent.setClass(ChangePhonenum.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ChangePhonenum.this.startActivity(intent);
            }
        });
        wode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemConfig.SHOUYE_STATE_TAB_STYPE = 3;
                intent.setClass(ChangePhonenum.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ChangePhonenum.this.startActivity(intent);
            }
        });
        dingdan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemConfig.SHOUYE_STATE_TAB_STYPE = 2;
                intent.setClass(ChangePhonenum.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ChangePhonenum.this.startActivity(intent);
            }
        });

        oneKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                // Dashes are stripped from the help number string, so "12-34" dials "1234";
                // ACTION_CALL dials directly rather than opening the dialer.
                intent.setData(Uri.parse("tel:" + getResources().getString(R.string.help_phone).replace("-", "")));
                startActivity(intent);
            }
        });

    }
}
