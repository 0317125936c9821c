/*
 * Lets the user send a text feedback message. A tap on the submit button checks connectivity, then
 * subResponseData validates the trimmed text, shows a loading dialog and sends the text with the
 * stored mobile number through the shared Volley queue. Both the success and error callbacks
 * dismiss the dialog. A reply whose State is 1 shows a success toast and closes the screen. Any
 * other State, or JSON that fails to parse, shows a failure toast and keeps the typed text for
 * another try.
 */
package com.brivevex.com.brivevex.activty;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.config.MyApplication;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.util.ImgLoadUtil;
import com.brivevex.com.brivevex.util.LoadingDialog;
import com.brivevex.com.brivevex.util.NetWorkUtils;
import com.brivevex.com.brivevex.velloyfailure.Failure;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的意见反馈
 */
public class MyResponseActivity extends BaseActivity implements View.OnClickListener {
    private TextView response_btn;
    private EditText response_content;
    /**
     * Created once in init and shown before each request; both Volley callbacks cancel it.
     */
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back);
        init();
        DynamicSetting();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void DynamicSetting() {
        LinearLayout ll_background = (LinearLayout) findViewById(R.id.ll_background);
        String bg_Pic = MyPreference.getStringValue(SystemConfig.BG_PIC, "");
        if (!TextUtils.isEmpty(bg_Pic)) {
            Drawable d = ImgLoadUtil.getBackgroundPic(bg_Pic);
            if (d != null) {
                int currentapiVersion = Build.VERSION.SDK_INT;
                if (currentapiVersion > 16) {
                    ll_background.setBackground(d);
                } else {
                    ll_background.setBackgroundDrawable(d);
                }
            }
        }
    }

    private void init() {
        loadingDialog = new LoadingDialog(MyResponseActivity.this, getString(R.string.loding_network));
        btnBaseLeftLayout.setOnClickListener(this);
        tvBaseTitle.setText(R.string.my_response_title);
        response_btn = (TextView) findViewById(R.id.response_btn);
        response_content = (EditText) findViewById(R.id.response_content);
        response_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBaseLeftLayout:
                finish();
                break;
            case R.id.response_btn:
                // Without a connection only a toast is shown and no request is built.
                if (NetWorkUtils.isConn(this)) {
                    subResponseData();
                } else {
                    toast(this, getResources().getString(R.string.net_error));
                }
                break;
            default:
                break;
        }
    }

    private void subResponseData() {
        // Whitespace-only text counts as empty, so it is rejected with a prompt instead of being
        // sent.
        if (TextUtils.isEmpty(response_content.getText().toString().trim())) {
            toast(this, getString(R.string.my_response_body));
        } else {
            loadingDialog.show();
            // The trimmed text is URI-encoded into the query string. The mobile value comes from
            // the mobile preference and is empty when none is stored.
            StringRequest request = new StringRequest(Request.Method.GET, "http://203.0.113.7/api/FeedBack/GetUserFeedBack/?content=" + Uri.encode(response_content.getText().toString().trim()) + "&mobile=" + MyPreference.getStringValue("mobile", ""), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    loadingDialog.cancel();
                    // A null body leaves the screen as it is once the dialog is dismissed.
                    if (response != null) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int state = object.optInt("State");
                            // Only State 1 counts as success; optInt gives 0 when State is
                            // missing, which falls into the failure branch.
                            if (state == 1) {
                                toast(MyResponseActivity.this, getString(R.string.my_rsepone_success));
                                finish();
                            } else {
                                toast(MyResponseActivity.this, getString(R.string.my_subrespone_faile));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(MyResponseActivity.this, getString(R.string.my_subrespone_faile));
                        }

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The dialog is dismissed before the error is reported, so a failed request
                    // never leaves it spinning.
                    loadingDialog.cancel();
                    Failure failure = new Failure(error, MyResponseActivity.this);
                    failure.toastData(error, MyResponseActivity.this);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    map.put("content", response_content.getText().toString().trim());
                    map.put("mobile", MyPreference.getStringValue("mobile", ""));
                    return map;
                }
            };
            // The tag names this request in the shared queue, so it can be cancelled by that tag.
            request.setTag("FEEDBACK_GETUSERFEEDBACK");
            MyApplication.getHttpQueue().add(request);
        }
    }
}
