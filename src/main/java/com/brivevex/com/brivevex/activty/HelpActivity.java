/*
 * Shows the app's usage-help page in a WebView below the title bar inherited from BaseActivity.
 * onCreate inflates the layout before it calls init and DynamicSetting, because both look up views
 * by id. init wires the back control, sets the title, then configures and loads the WebView.
 * DynamicSetting swaps in a saved background picture when one is stored.
 */
package com.brivevex.com.brivevex.activty;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.util.ImgLoadUtil;

public class HelpActivity extends BaseActivity implements View.OnClickListener {
    private WebView webview_pro;
    private TextView customer_service_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        init();
        DynamicSetting();
    }

    //背景本地化
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void DynamicSetting() {
        //背景
        LinearLayout ll_background = (LinearLayout) findViewById(R.id.layout_background);
        // An empty default means no background has been saved, so the layout's own background is
        // kept; it is also kept when ImgLoadUtil returns null.
        String bg_Pic = MyPreference.getStringValue(SystemConfig.BG_PIC, "");
        if (!TextUtils.isEmpty(bg_Pic)) {
            Drawable d = ImgLoadUtil.getBackgroundPic(bg_Pic);
            if (d != null) {
                // API levels above 16 use setBackground; older levels fall back to the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT > 16) {
                    ll_background.setBackground(d);
                } else {
                    ll_background.setBackgroundDrawable(d);
                }
            }
        }
    }

    private void init() {
        btnBaseLeftLayout.setOnClickListener(this);
        tvBaseTitle.setText(R.string.help_title_messages);

        //加载webview
        webview_pro = (WebView) findViewById(R.id.webview_pro);
        //获取webview的设置
        WebSettings webseting = webview_pro.getSettings();
        //设置是否可以使用本地存储
        webseting.setDomStorageEnabled(true);
        //设置应用程序缓存空间大小为8M
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        //获取配置应用程序缓存路径：
        String appCacheDir = this.getApplicationContext()
                .getDir("cache", Context.MODE_PRIVATE).getPath();
        //设置应用缓存文件路径：
        webseting.setAppCachePath(appCacheDir);
        //设置是否可以使用文件访问
        webseting.setAllowFileAccess(true);
        //设置是否可以使用应用缓存
        webseting.setAppCacheEnabled(true);
        //使用默认缓存模式
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // DOM storage, the app cache in the private "cache" directory and the default cache mode
        // are all set above before this load, so they apply to this page and its resources.
        String path = "http://203.0.113.10/Html/UseHelp.html";
        webview_pro.loadUrl(path);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the base title bar's left layout is handled here; any other id falls through
            // and does nothing.
            case R.id.btnBaseLeftLayout:
                finish();
                break;
            default:
                break;
        }
    }

}
