/*
 * Shows one of two static web pages in a WebView under the base title bar, chosen by the
 * "Agreement" string extra; the title-bar back button only finishes the activity.
 */
package com.brivevex.com.brivevex.activty;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.brivevex.com.brivevex.R;

/**
 * 用户协议（Agreement = "1"）/ 隐私声明（Agreement = "0"）
 */
public class AgreementActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        btnBaseLeftLayout.setOnClickListener(this);

        WebView webview_agreement = (WebView) findViewById(R.id.webview_agreement);
        // Only the exact string "1" picks the user agreement; "0", any other value or a missing
        // extra falls through to the privacy page.
        if ("1".equals(getIntent().getStringExtra("Agreement"))) {
            tvBaseTitle.setText(R.string.agreement_title_user);
            webview_agreement.loadUrl("http://203.0.113.10/Html/UserAgreement.html");
        } else {
            tvBaseTitle.setText(R.string.agreement_title_privacy);
            webview_agreement.loadUrl("http://203.0.113.10/Html/Privacy.html");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBaseLeftLayout:
                finish();
                break;
        }
    }
}
