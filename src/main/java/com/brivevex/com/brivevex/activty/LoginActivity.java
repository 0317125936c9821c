/*
 * Signs the user in with a mobile number and an SMS code. After init wires the views, the user
 * enters an 11-digit number and taps the code button; sendAuthCode then asks the server to send a
 * code and, on success, starts the DownTime countdown. Tapping login makes Logining send the
 * number and code to the server. A successful login writes the returned account fields into
 * MyPreference and closes the screen; failures appear as toasts, either the server's Message or a
 * text built by Failure. Both requests go through the shared Volley queue from MyApplication, with
 * a loading dialog shown while they run.
 */
package com.brivevex.com.brivevex.activty;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.config.MyApplication;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.util.ImgLoadUtil;
import com.brivevex.com.brivevex.util.LoadingDialog;
import com.brivevex.com.brivevex.velloyfailure.Failure;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_login, tv_declare;//标题，说明
    private EditText login_tel, login_mima;//电话，验证码
    private TextView userAgreement, hideAgreement;//用户协议，隐私信息
    private Button login_yanzh, login_dele;//验证码，删除内容
    private TextView login_ok;//登陆
    /**
     * These hold the last values read from the input fields; InviteCode stores the SMS code, which
     * is sent as the InviteCode query parameter.
     */
    private String InviteCode = "", Mobile = "";
    private LoadingDialog loadingDialog;
    /**
     * Serves as the loop index in Logining's response handler; the countdown keeps its own counter
     * inside its Handler.
     */
    private int i = 60;
    /**
     * DownTime sets this timer; it is cancelled when the countdown reaches zero or in onDestroy.
     */
    private Timer timer = null;
    private TimerTask task = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //根据id决定加载哪个内容布局文件
        setContentView(R.layout.activity_login);
        //初始化
        init();
    }


    //背景、字体颜色本地化
    @SuppressLint("NewApi")
    private void DynamicSetting() {
        //背景
        LinearLayout ll_background = (LinearLayout) findViewById(R.id.ll_background);
        // An empty value means no background has been saved, so the layout's own background stays;
        // a null drawable is skipped as well.
        String bg_Pic = MyPreference.getStringValue(SystemConfig.BG_PIC, "");
        if (!TextUtils.isEmpty(bg_Pic)) {
            Drawable d = ImgLoadUtil.getBackgroundPic(bg_Pic);
            if (d != null) {
                if (Build.VERSION.SDK_INT > 16) {
                    ll_background.setBackground(d);
                } else {
                    ll_background.setBackgroundDrawable(d);
                }
            }
        }
        //字体颜色
        String FontColor = MyPreference.getStringValue(SystemConfig.BG_FONT_COLORS, "");
        if (!TextUtils.isEmpty(FontColor)) {
            // split takes a regex, so the pipe is escaped. A stored value such as "255|128|0"
            // yields Color.rgb(255, 128, 0). The value is expected to hold at least three integer
            // parts, each in the 0–255 range.
            String[] FontColors = FontColor.split("\\|");
            int font_color = Color.rgb(Integer.parseInt(FontColors[0]), Integer.parseInt(FontColors[1]),
                    Integer.parseInt(FontColors[2]));
            tv_login.setTextColor(font_color);
            tv_declare.setTextColor(font_color);
        }
    }

    //初始化
    private void init() {
        // Created once here and reused; each request shows it before sending and cancels it in
        // both its success and its error callback.
        loadingDialog = new LoadingDialog(this, getResources().getString(R.string.loding_network));

        tvBaseTitle.setText(R.string.login_activity_title);
        // The login screen hides the base title bar's left control, so the back key handled in
        // onKeyUp is the way out.
        btnBaseLeftLayout.setVisibility(View.INVISIBLE);
        //标题、说明
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_declare = (TextView) findViewById(R.id.tv_declare);
        //手机号
        login_tel = (EditText) findViewById(R.id.login_tel);
        //协议
        userAgreement = (TextView) findViewById(R.id.userAgreement);
        hideAgreement = (TextView) findViewById(R.id.hideAgreement);

        //验证按钮
        login_yanzh = (Button) findViewById(R.id.login_yanzh);
        //删除
        login_dele = (Button) findViewById(R.id.login_dele);
        //验证码
        login_mima = (EditText) findViewById(R.id.login_mima);
        //登陆
        login_ok = (TextView) findViewById(R.id.login_ok);

       //事件监听器
        tv_login.setOnClickListener(this);
        tv_declare.setOnClickListener(this);
        login_tel.setOnClickListener(this);
        userAgreement.setOnClickListener(this);
        hideAgreement.setOnClickListener(this);
        login_yanzh.setOnClickListener(this);
        login_mima.setOnClickListener(this);
        login_ok.setOnClickListener(this);
        login_dele.setOnClickListener(this);

        // Only the code field gets this listener, which hides its hint while the field is being
        // edited.
        login_mima.setOnFocusChangeListener(mOnFocusChangeListener);

       //编辑框监听器
        login_tel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            //根据内容改变布局
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The delete button appears once more than two characters are typed. Typing never
                // hides it again; only the delete click or sending a code does.
                if (login_tel.getText().toString().trim().length() > 2) {
                    login_dele.setVisibility(View.VISIBLE);
                }
            }
            //根据电话号码长度来改变布局
            @Override
            public void afterTextChanged(Editable s) {
                // Exactly 11 characters, the length the number pattern accepts, switch both
                // buttons to the pink shape; any other length restores the default shape. The
                // pattern is still checked again when a button is tapped.
                if (login_tel.getText().toString().trim().length() == 11) {
                    login_yanzh.setBackgroundResource(R.drawable.login_pink_shape);
                    login_ok.setBackgroundResource(R.drawable.login_pink_shape);
                } else {
                    login_yanzh.setBackgroundResource(R.drawable.login_btn_shape);
                    login_ok.setBackgroundResource(R.drawable.login_btn_shape);
                }
            }
        });
        DynamicSetting();
    }

    //验证码编辑框获取焦点的时候，把提示文字隐藏
    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The hint text is parked in the view's tag while the field has focus and restored
            // when focus is lost. This relies on the field having a hint set in the layout, and on
            // focus being gained before it is lost so that the tag is set before it is read.
            EditText textView = (EditText) v;
            if (hasFocus) {
                String hint = textView.getHint().toString();
                textView.setTag(hint);
                textView.setHint("");
            } else {
                String hint = textView.getTag().toString();
                textView.setHint(hint);
            }
        }
    };

    //事件监听器
    @Override
    public void onClick(View v) {
        // Clicks on the title, the declaration text and the two input fields are registered but
        // match no case, so they do nothing.
        switch (v.getId()) {
            case R.id.login_dele://删除输入内容
                login_tel.setText("");
                login_dele.setVisibility(View.INVISIBLE);
                break;
            case R.id.login_yanzh://发送短信验证码
                sendAuthCode();
                break;
            case R.id.userAgreement://点击跳转用户协议
                // The Agreement extra selects the page: "1" for the user agreement and "0" for the
                // privacy information.
                startActivity(new Intent(this, AgreementActivity.class).putExtra("Agreement", "1"));
                break;
            case R.id.hideAgreement://点击跳转隐私信息
                startActivity(new Intent(this, AgreementActivity.class).putExtra("Agreement", "0"));
                break;
            case R.id.login_ok://登陆
                Logining();
                break;
        }
    }

    //发短信验证码
    private void sendAuthCode() {
        Mobile = login_tel.getText().toString().trim();
        if (TextUtils.isEmpty(Mobile)) {
            toast(LoginActivity.this, getString(R.string.login_phone));
        } else {
            // Accepts exactly 11 digits starting with 13, 15 (third digit not 4), 17 or 18. For
            // example, 13812345678 passes and 15412345678 is rejected. The class [^4,\\D] excludes
            // 4, the comma and any non-digit.
            Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$");
            Matcher m = p.matcher(Mobile);
            boolean ok = m.matches();
            if (!ok) {
                toast(LoginActivity.this, getString(R.string.login_phone_legitimate));
            } else {
                //隐藏删除按钮
                login_dele.setVisibility(View.INVISIBLE);
                //显示转圈圈
                loadingDialog.show();
                // Mobile is appended without encoding; it has already matched the all-digit
                // pattern.
                final StringRequest getSendUser = new StringRequest(Request.Method.GET,
                        "http://203.0.113.10/api/UserInfo/GetSendUser/?Mobile=" + Mobile, new Response.Listener<String>() {
                    @SuppressWarnings("ResultOfMethodCallIgnored")
                    @Override
                    public void onResponse(String s) {
                        loadingDialog.cancel();
                        if (s != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                int State = jsonObject.optInt("State");
                                // State 1 means the code was sent, which starts the countdown; any
                                // other value shows the server's Message text.
                                if (State == 1) {
                                    toast(LoginActivity.this, getString(R.string.phone_sended));
                                    DownTime();
                                } else {
                                    toast(LoginActivity.this, jsonObject.optString("Message"));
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
                        Failure failure = new Failure(volleyError, LoginActivity.this);
                        failure.toastData(volleyError, LoginActivity.this);
                    }
                });
                // The tag names the request in the queue so it can be cancelled by tag.
                getSendUser.setTag("USERINFO_GETSENDUSER");
                MyApplication.getHttpQueue().add(getSendUser);
            }
        }
    }

    //短信验证码倒计时
    private void DownTime() {
        // Each call creates a new Timer and assigns it to the field, which onDestroy cancels.
        timer = new Timer();
        // Created on the main thread, because DownTime runs from Volley's response callback, which
        // Volley delivers there; this lets handleMessage update the button.
        final Handler handler = new Handler() {
            int i = 60;

            @Override
            public void handleMessage(Message msg) {
                // Trace: tick 1 shows 60 and leaves i at 59. Tick 60 shows 1 and leaves i at 0,
                // and the same call then replaces the text with the original label, stops the
                // timer and re-enables the button. The button stays disabled between those ticks.
                login_yanzh.setText(String.valueOf(i--) + LoginActivity.this.getString(R.string.login_retry));
                if (i == 0) {
                    login_yanzh.setText(LoginActivity.this.getString(R.string.login_verification_code));
                    timer.cancel();
                    login_yanzh.setEnabled(true);
                } else {
                    login_yanzh.setEnabled(false);
                }
            }
        };
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = handler.obtainMessage();
                handler.sendMessage(message);
            }
        };
        // The first tick runs at once and the rest follow once per second, so about 59 seconds
        // pass before the button works again.
        timer.schedule(task, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        // 离开本页时停止倒计时
        if (timer != null) {
            // Stops the ticks so that no more messages reach the handler after the screen is gone.
            timer.cancel();
        }
        super.onDestroy();
    }

    //登陆
    private void Logining() {
        Mobile = login_tel.getText().toString().trim();
        if (TextUtils.isEmpty(Mobile)) {
            toast(LoginActivity.this, getString(R.string.login_phone));
        } else {
            Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$");
            Matcher m = p.matcher(Mobile);
            boolean ok = m.matches();
            if (!ok) {
                toast(LoginActivity.this, getString(R.string.login_phone_legitimate));
            } else {
                InviteCode = login_mima.getText().toString().trim();
                // The SMS code is checked only after the number passes, so each toast reports the
                // first failing field.
                if (TextUtils.isEmpty(InviteCode)) {
                    toast(LoginActivity.this, getString(R.string.login_please_code));
                } else {
                    loadingDialog.show();
                    // The code is URL-encoded with Uri.encode because it is free text, while the
                    // number is already restricted to digits.
                    final StringRequest userInfoGetUserLoginByMobile = new StringRequest(Request.Method.GET,
                            "http://203.0.113.10/api/UserInfo/GetUserLoginByMobile/?Mobile=" + Mobile + "&InviteCode=" + Uri.encode(InviteCode),
                            new Response.Listener<String>() {
                                @SuppressWarnings({"ResultOfMethodCallIgnored", "deprecation"})
                                @Override
                                public void onResponse(final String response) {
                                    loadingDialog.cancel();
                                    if (response != null) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            int state = jsonObject.optInt("State");
                                            if (state == 1) {
                                                JSONArray Data = jsonObject.optJSONArray("Data");
                                                // Each element's fields are written to MyPreference
                                                // under the same keys, so if Data holds several
                                                // entries, the last one is what is kept.
                                                for (i = 0; i < Data.length(); i++) {
                                                    JSONObject object = Data.optJSONObject(i);
                                                    //存储数据
                                                    MyPreference.setBooleanValue("isdefult", true);
                                                    MyPreference.setIntValue("account", object.optInt("Account"));
                                                    MyPreference.setIntValue("memberid", object.optInt("memberID"));
                                                    MyPreference.setStringValue("mobile", object.optString("Mobile"));
                                                    MyPreference.setStringValue("token", object.optString("token"));
                                                    //保存加密的密码，刷新token时解密后按“|”分割，第二段为密码
                                                    MyPreference.setStringValue("password", object.optString("PassWord"));
                                                    MyPreference.setStringValue("photoimage", object.optString("PhotoImage"));
                                                    MyPreference.setStringValue("membername", object.optString("MemberName"));
                                                }
                                                toast(LoginActivity.this, getString(R.string.login_succse));
                                                // Closing the screen returns to whatever started it;
                                                // no result is set.
                                                finish();
                                            } else {
                                                toast(LoginActivity.this, jsonObject.optString("Message"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            loadingDialog.cancel();
                            Failure failure = new Failure(volleyError, LoginActivity.this);
                            failure.toastData(volleyError, LoginActivity.this);
                        }
                    }) {
                        @Override
                        protected Response<String> parseNetworkResponse(NetworkResponse response) {
                            String string = null;
                            try {
                                string = new String(response.data, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // If decoding fails, the string stays null and that null is delivered,
                            // which onResponse skips.
                            return Response.success(string, HttpHeaderParser.parseCacheHeaders(response));
                        }
                    };
                    // The tag names the login request in the queue so it can be cancelled by tag.
                    userInfoGetUserLoginByMobile.setTag("USERINFO_GETUSERLOGINBYMOBILE");
                    MyApplication.getHttpQueue().add(userInfoGetUserLoginByMobile);
                }
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key closes the screen, because init hides the title bar's left control.
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;

            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }
}
