/*
 * Shows the price table as a web page loaded into a WebView under the base title bar; the
 * title-bar back button finishes the activity.
 */
package com.brivevex.com.brivevex.activty;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.brivevex.com.brivevex.R;

/**
 * 价格表
 */
public class PriceTableActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_table);
        tvBaseTitle.setText(R.string.price_table_title);
        btnBaseLeftLayout.setOnClickListener(this);

        WebView webview_price = (WebView) findViewById(R.id.webview_price);
        // Loaded once in onCreate; the title-bar button closes the screen rather than navigating
        // inside the WebView.
        webview_price.loadUrl("http://203.0.113.10/Html/PriceTable.html");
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
