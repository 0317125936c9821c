/*
 * Shows the account screen, switching between a logged-in panel filled from saved preferences and
 * a login prompt over a banner image. It also routes each menu tap to the matching activity.
 * onCreateView binds the views and click handlers, loads the cached banner into the prompt's image
 * and applies the saved background. onResume re-reads the login flag each time the fragment comes
 * back, so a login finished in LoginActivity shows on return. While that flag is false, taps on
 * vouchers and news open LoginActivity instead.
 */
package com.brivevex.com.brivevex.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.activty.HelpActivity;
import com.brivevex.com.brivevex.activty.LoginActivity;
import com.brivevex.com.brivevex.activty.MyAboutActivity;
import com.brivevex.com.brivevex.activty.NewsActivity;
import com.brivevex.com.brivevex.activty.PersonalCenterActivity;
import com.brivevex.com.brivevex.activty.PriceTableActivity;
import com.brivevex.com.brivevex.activty.SettingActivity;
import com.brivevex.com.brivevex.activty.VouchersActivity;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.util.DensityUtils;
import com.brivevex.com.brivevex.util.ImgLoadUtil;
import com.brivevex.com.brivevex.view.CircleImageView;

/**
 * 我的界面
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {
    View view;
    private TextView tvVoucher;
    private TextView tvSetting;
    private TextView tvHelp;
    private TextView tvAboutUs;
    private CircleImageView userimage;
    private String hyperlink;
    private TextView tvPhone;
    private TextView tvBalance;
    private TextView tvNickName;
    private LinearLayout layout_login;
    private TextView tv_login;
    private LinearLayout linear_login;
    private ImageView image_login_bg;
    private FrameLayout frame_login_bg;
    private TextView tv_news;
    private TextView tv_price;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.settingfragment, container, false);
        init();
        GetUserLockCenterBanner();
        DynamicSetting();

        return view;
    }

    @Override
    public void onResume() {
        // The stored "isdefult" flag serves as the logged-in state; its default of false means
        // that without a saved value the login prompt and banner are shown.
        if (MyPreference.getBooleanValue("isdefult", false)) {
            tv_login.setVisibility(View.GONE);
            layout_login.setVisibility(View.VISIBLE);
            image_login_bg.setVisibility(View.GONE);
            frame_login_bg.setVisibility(View.GONE);
            // The nickname falls back to the saved mobile number when no member name is stored.
            if (TextUtils.equals(MyPreference.getStringValue("membername", ""), ""))
                tvNickName.setText(MyPreference.getStringValue("mobile", ""));
            else
                tvNickName.setText(MyPreference.getStringValue("membername", ""));
            tvPhone.setText(MyPreference.getStringValue("mobile", ""));
            // The integer balance is joined with the R.string.chief text, e.g. a saved 25 shows as
            // "25" followed by that text.
            tvBalance.setText(MyPreference.getIntValue("account", 0) + getString(R.string.chief));
            // The saved photo path is appended to a fixed host prefix, and ImageLoader fetches the
            // result asynchronously into the circular view.
            ImageLoader.getInstance().displayImage("http://203.0.113.10" + MyPreference.getStringValue("photoimage", ""), userimage);
        } else {
            tv_login.setVisibility(View.VISIBLE);
            layout_login.setVisibility(View.GONE);
            image_login_bg.setVisibility(View.VISIBLE);
            frame_login_bg.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    @Override
    protected void lazyLoad() {

    }

    private void init() {
        tvVoucher = (TextView) view.findViewById(R.id.tv_voucher);
        tvSetting = (TextView) view.findViewById(R.id.tv_setting);
        tvHelp = (TextView) view.findViewById(R.id.tv_help);
        tvAboutUs = (TextView) view.findViewById(R.id.tv_about_us);
        tvVoucher.setOnClickListener(this);
        tvSetting.setOnClickListener(this);
        tvHelp.setOnClickListener(this);
        tvAboutUs.setOnClickListener(this);

        tvPhone = (TextView) view.findViewById(R.id.tv_user_phone);
        tvNickName = (TextView) view.findViewById(R.id.tv_user_name);
        tvBalance = (TextView) view.findViewById(R.id.tv_user_balance);

        layout_login = (LinearLayout) view.findViewById(R.id.layout_login);
        linear_login = (LinearLayout) view.findViewById(R.id.linear_login);
        frame_login_bg = (FrameLayout) view.findViewById(R.id.frame_login_bg);
        image_login_bg = (ImageView) view.findViewById(R.id.image_login_bg);
        userimage = (CircleImageView) view.findViewById(R.id.userimage);
        tv_login = (TextView) view.findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);
        layout_login.setOnClickListener(this);
        tv_news = (TextView) view.findViewById(R.id.tv_news);
        tv_price = (TextView) view.findViewById(R.id.tv_price);
        tv_news.setOnClickListener(this);
        tv_price.setOnClickListener(this);
    }

    /**
     * Same background logic as the order screen; TargetApi lets lint accept setBackground behind
     * the SDK level check.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void DynamicSetting() {
        LinearLayout ll_background = (LinearLayout) view.findViewById(R.id.layout_background);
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
    }

    private void GetUserLockCenterBanner() {
        // 获取登录界面轮播
        String response = MyPreference.getStringValue(SystemConfig.GETBANNER_LIST, "");
        // Only a non-empty cached banner string is handed to DensityUtils together with the login
        // background view; otherwise the image is left as the layout defines it.
        if (!TextUtils.isEmpty(response)) {
            DensityUtils.getLoginbg(getActivity(), response, image_login_bg);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.tv_login:
                // Login opens only while logged out, and it is started for a result with
                // SystemConfig.REQUEST_CODE.
                if (!MyPreference.getBooleanValue("isdefult", false)) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, SystemConfig.REQUEST_CODE);
                }
                break;
            // This panel is visible only after onResume has seen the logged-in flag, so the tap
            // opens the personal center without checking the flag again.
            case R.id.layout_login:
                intent = new Intent(getActivity(), PersonalCenterActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_voucher:
                if (!MyPreference.getBooleanValue("isdefult", false)) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, SystemConfig.REQUEST_CODE);
                    // This break skips the vouchers screen, so a tap while logged out only starts
                    // login.
                    break;
                }
                intent = new Intent(getActivity(), VouchersActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_setting:
                // Settings, help, about and the price table open with no login check.
                intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_help:
                intent = new Intent(getActivity(), HelpActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_about_us:
                intent = new Intent(getActivity(), MyAboutActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_news:
                // News follows the vouchers rule: open it when logged in, otherwise start login
                // for a result.
                if (MyPreference.getBooleanValue("isdefult", false)) {
                    intent = new Intent(getActivity(), NewsActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, SystemConfig.REQUEST_CODE);
                }

                break;
            case R.id.tv_price:
                intent = new Intent(getActivity(), PriceTableActivity.class);
                startActivity(intent);
                break;
        }
    }


}
