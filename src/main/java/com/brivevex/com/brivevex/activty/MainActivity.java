/*
 * Hosts the app's three-tab main screen and the background work started from it. A bottom
 * RadioGroup and a NoScrollViewPager of home, order and settings fragments are kept in step
 * through onCheckedChanged, onPageSelected and onResume, and the static
 * SystemConfig.SHOUYE_STATE_TAB_STYPE records the chosen tab as 1 to 3 so it can be restored. On
 * create it applies a saved background picture and, when online, fetches upgrade data that
 * refreshes the stored background, colours and menu-icon settings. onStart begins a location
 * lookup whose result resolves a city ID over the network, and onStop stops the location service.
 * Token renewal chains checkToken, getSalt and getToken, while getUpdateVersion, isUpdata,
 * ShowUpdateDialog, downLoad, downLoadFile and openFile fetch and hand a new APK under APK_PATH to
 * the installer.
 */
package com.brivevex.com.brivevex.activty;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.adapter.TabPagerAdapter;
import com.brivevex.com.brivevex.config.MyApplication;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.fragment.HomeFagment;
import com.brivevex.com.brivevex.fragment.OrderFragment;
import com.brivevex.com.brivevex.fragment.SettingsFragment;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.util.AES_util;
import com.brivevex.com.brivevex.util.ImgLoadUtil;
import com.brivevex.com.brivevex.util.LocationService;
import com.brivevex.com.brivevex.util.MuneIcon;
import com.brivevex.com.brivevex.util.NetWorkUtils;
import com.brivevex.com.brivevex.util.UHelper;
import com.brivevex.com.brivevex.velloyfailure.Failure;
import com.brivevex.com.brivevex.view.NoScrollViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the RadioGroup listener itself, so the bottom tab bar reports checks straight to
 * onCheckedChanged. The view fields are filled in setView and initFragment during onCreate, which
 * must finish before onResume reads them.
 */
public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
    private NoScrollViewPager mViewpager;
    private RadioGroup rg_bottom;
    private RadioButton rb_home;
    private RadioButton rb_order;
    private RadioButton rb_my;
    /**
     * Index of the page last chosen by a tab click (0 home, 1 order, 2 settings). Only
     * onCheckedChanged writes it, and the order tab reads it to re-check the previous tab when it
     * sends the user to LoginActivity.
     */
    private int tabindex;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. Starting at 0 makes
     * the first press always count as more than two seconds apart.
     */
    private long firstTime = 0;
    private ArrayList<Fragment> fmList;
    private LocationService locationService;
    private LinearLayout ll_background;
    /**
     * Version name and download address from the last version check. isUpdata and downLoad read
     * them, so getUpdateVersion's response must arrive before either runs.
     */
    private String newVersion;
    /**
     * Title text view of the update dialog, which handler later reuses to show download progress.
     * It is null until ShowUpdateDialog has run.
     */
    private TextView tv_show_newvc;
    private String newAddress;
    /**
     * Folder that holds the downloaded installer. isUpdata and the dialog's cancel handler write
     * the same path out literally.
     */
    private static final String APK_PATH = "/sdcard/smlkhd";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Views must be looked up first, because initFragment sets the adapter on mViewpager.
        setView();
        initFragment();//初始化首頁的fragment
        // The upgrade request is queued only when NetWorkUtils reports a connection. Without one,
        // the stored background is still applied on the next line.
        if (NetWorkUtils.isConn(this)) {
            getVersionInfo();
        }
        DynamicSetting();
    }

    /**
     * 根据保存的背景图片设置主界面背景
     */
    @SuppressLint("NewApi")
    private void DynamicSetting() {
        ll_background = (LinearLayout) findViewById(R.id.linear_main);
        // An empty stored value means no background picture has been saved yet, so the layout
        // keeps its default.
        String bg_Pic = MyPreference.getStringValue(SystemConfig.BG_PIC, "");
        if (!TextUtils.isEmpty(bg_Pic)) {
            Drawable d = ImgLoadUtil.getBackgroundPic(bg_Pic);
            if (d != null) {
                // setBackground exists from API 16. This branch uses it only above 16 and falls
                // back to the older setBackgroundDrawable otherwise.
                if (Build.VERSION.SDK_INT > 16) {
                    ll_background.setBackground(d);
                } else {
                    ll_background.setBackgroundDrawable(d);
                }
            }
        }
    }

    /**
     * 初始化控件
     */
    private void setView() {
        rg_bottom = (RadioGroup) findViewById(R.id.rg_bottom);
        mViewpager = (NoScrollViewPager) findViewById(R.id.main_viewpager);
        rb_home = (RadioButton) findViewById(R.id.rb_home);
        rb_order = (RadioButton) findViewById(R.id.rb_order);
        rb_my = (RadioButton) findViewById(R.id.rb_my);
        // The listener is attached before rb_home is checked, so checking it fires
        // onCheckedChanged, which calls setCurrentItem(0) on the pager before it has an adapter.
        rg_bottom.setOnCheckedChangeListener(this);
        rb_home.setChecked(true);
        Log.e("mViewpager", mViewpager.toString());
    }

    /**
     * 初始化底部标签对应的fragment
     */
    private void initFragment() {
        //创建视图Fragment数组

        fmList = new ArrayList<Fragment>();
        // The order in which the fragments are added sets page indices 0, 1 and 2, which
        // onCheckedChanged, onPageSelected and onResume all rely on.
        HomeFagment homeFagment = new HomeFagment();
        OrderFragment orderFragment = new OrderFragment();
        SettingsFragment settingsFragment = new SettingsFragment();
        fmList.add(homeFagment);
        fmList.add(orderFragment);
        fmList.add(settingsFragment);

        //创建适配器
        mViewpager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fmList));
        //设置默认页
        mViewpager.setCurrentItem(0);
        // A limit of 3 with only three pages keeps every fragment alive, so switching tabs never
        // recreates one.
        mViewpager.setOffscreenPageLimit(3);
        //为切换器添加监听事件
        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Mirrors a page change back into the tab bar and records the tab as position plus one
            // in SHOUYE_STATE_TAB_STYPE for onResume. Calling setChecked(true) on a button in the
            // group fires onCheckedChanged again for that button's id.
            @Override
            public void onPageSelected(int position) {
                //手动切换页面的时候，状态也要动态的切换。
                switch (position) {
                    case 0:
                        SystemConfig.SHOUYE_STATE_TAB_STYPE = 1;
                        rb_home.setChecked(true);
                        rb_order.setChecked(false);
                        rb_my.setChecked(false);
                        break;
                    case 1:
                        SystemConfig.SHOUYE_STATE_TAB_STYPE = 2;
                        rb_home.setChecked(false);
                        rb_order.setChecked(true);
                        rb_my.setChecked(false);
                        break;
                    case 2:
                        SystemConfig.SHOUYE_STATE_TAB_STYPE = 3;
                        rb_home.setChecked(false);
                        rb_order.setChecked(false);
                        rb_my.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // i is the id of the newly checked button. Home and settings switch pages directly. The
        // order page is shown only when the stored isdefult flag is true; otherwise the previous
        // tab is re-checked and LoginActivity is started. Example: on home (tabindex 0) with
        // isdefult false, tapping order re-checks rb_home, unchecks rb_order and opens the login
        // screen.
        switch (i) {
            case R.id.rb_home:
                tabindex = 0;
                mViewpager.setCurrentItem(0);
                break;
            case R.id.rb_order:
                if (MyPreference.getBooleanValue("isdefult", false)) {
                    tabindex = 1;
                    mViewpager.setCurrentItem(1);
                } else {
                    // Re-checking the previous button re-enters this listener for that id, which
                    // keeps the pager on its page. When tabindex is 1, neither branch runs.
                    if (tabindex == 2) {
                        rb_my.setChecked(true);
                    } else if (tabindex == 0) {
                        rb_home.setChecked(true);
                    }
                    rb_order.setChecked(false);
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rb_my:
                tabindex = 2;
                mViewpager.setCurrentItem(2);
                break;
        }
    }

    /**
     * 获取版本信息
     */
    private void getVersionInfo() {
        // Fetches the upgrade item list. On State 1, each Data item is matched by its Name:
        // Background items update the stored background and colours, and MuneIcon items update the
        // stored menu-icon version and address.
        StringRequest request = new StringRequest(Request.Method.GET, "http://203.0.113.1/api/Upgrade/GetUpgrade/?type=2", new Response.Listener<String>() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onResponse(String s) {
                if (s != null) {
                    try {
                        // A body that is not JSON, or that lacks State or Data, throws
                        // JSONException, which is only printed.
                        JSONObject json = new JSONObject(s);
                        int state = json.getInt("State");
                        if (state == 1) {
                            JSONArray jarray = json.getJSONArray("Data");
                            for (int i = 0; i < jarray.length(); i++) {
                                JSONObject jItem = jarray.getJSONObject(i);
                                String name = jItem.getString("Name");
                                if (name.equals("SystemUpgrade")) {//app更新

                                }
                                if (name.equals("Background")) {
                                    final String bgVersionCode = jItem.getString("Version");
                                    MyPreference.setStringValue(SystemConfig.BG_VERSION_CODE, bgVersionCode);
                                    String url = jItem.getString("Address");
                                    // The address is split on commas. Part 0 yields the background
                                    // colour, part 1 yields the font colour with its last
                                    // character dropped, and part 2 yields the picture path
                                    // between its first quote and its last character.
                                    String[] strSub = url.split(",");
                                    String bgColor = strSub[0].substring(url.indexOf("\"") + 1);
                                    String fontColor = strSub[1].substring(0, strSub[1].length() - 1);
                                    final String bgPic = strSub[2].substring(strSub[2].indexOf("\"") + 1, strSub[2].length() - 1);
                                    MyPreference.setStringValue(SystemConfig.BG_PIC, bgPic);
                                    // The picture is applied now only if ImgLoadUtil returns a
                                    // drawable for the path. The thread below is still started and
                                    // is handed the full URL and the version.
                                    if (!TextUtils.isEmpty(bgPic)) {
                                        Drawable d = ImgLoadUtil.getBackgroundPic(bgPic);
                                        ll_background = (LinearLayout) findViewById(R.id.linear_main);
                                        if (d != null) {
                                            ll_background.setBackground(d);
                                        }
                                    }
                                    MyPreference.setStringValue(SystemConfig.BG_COLORS, bgColor);
                                    MyPreference.setStringValue(SystemConfig.BG_FONT_COLORS, fontColor);
                                    // Runs on its own thread because Volley delivers this response
                                    // on the UI thread. The call is given a full picture URL,
                                    // built from the server address plus bgPic.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            ImgLoadUtil.getBitmapforVersion("http://203.0.113.1" + bgPic, bgVersionCode);
                                        }
                                    }.start();
                                }
                                if (name.equals("MuneIcon")) {
                                    String version = MyPreference.getStringValue("MuneIconVersion", "");
                                    String MuneIconVersionCode = jItem.getString("Version");
                                    // Cached menu icons are cleared only when the stored version
                                    // and the new version are both non-empty and differ. On a
                                    // first run there is no stored version, so any existing icons
                                    // are kept. The non-short-circuit & evaluates all three tests,
                                    // and none of them has side effects.
                                    if (!TextUtils.isEmpty(version) & !TextUtils.isEmpty(MuneIconVersionCode) & !TextUtils.equals(version, MuneIconVersionCode)) {
                                        MuneIcon.deleteMuneIcon();
                                    }
                                    MyPreference.setStringValue("MuneIconVersion", MuneIconVersionCode);
                                    String MuneIconurl = jItem.getString("Address");
                                    MyPreference.setStringValue(SystemConfig.MUNE_ICON, MuneIconurl);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failure turns the Volley error into a toast, using the application context.
                Failure failure = new Failure(volleyError, MainActivity.this.getApplicationContext());
                failure.toastData(volleyError, MainActivity.this.getApplicationContext());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        // Sets a 5000 ms timeout with zero retries and a backoff multiplier of 1, so a slow server
        // fails once after five seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        // The city lookup reuses this tag, so cancelling the tag on the queue would drop both
        // kinds of request.
        request.setTag("UPDATE_GETUPGRADE");
        MyApplication.getHttpQueue().add(request);
    }

    /**
     * 按返回键退出程序，两次触发
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key up. The first press, or any press more than 2000 ms after the
        // stored one, shows a toast and stores its time. A press within 2000 ms finishes the
        // activity and ends the process. Example: presses at 10 000 and 11 500 ms exit; presses at
        // 10 000 and 12 500 ms only show the toast again.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > 2000) { //如果两次按键时间间隔大于2秒，则不退出
                    Toast.makeText(this, getString(R.string.quits_the_program), Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;//更新firstTime
                    return true;
                } else { // 两次按键小于2秒时，退出应用
                    finish();
                    System.exit(0);
                }
                break;
        }
        // Other keys fall through to the default handling.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStop() {
        // 与 onStart 中的注册对应
        if (locationService != null) {
            // locationService is created in onStart only while no position has been found, so it
            // can be null here.
            locationService.unregisterListener(mListener);
            locationService.stop();
        }
        super.onStop();
    }

    //定位条件监听
    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation != null && bdLocation.getCity() != null) {
                SystemConfig.ISPOSITION = true;
                MyApplication.city = bdLocation.getCity();
                // The city name is URL-encoded with URLEncoder's default charset before it is
                // appended as a query value.
                StringRequest strs = new StringRequest(Request.Method.GET, "http://203.0.113.1/api/City/GetCityByName?City=" + URLEncoder.encode(bdLocation.getCity()), new Response.Listener<String>() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onResponse(String s) {
                        if (s != null) {
                            try {
                                JSONObject json = new JSONObject(s);
                                int state = json.optInt("State");
                                if (state == 1) {
                                    JSONArray jarray = json.getJSONArray("Data");
                                    // When Data lists several cities, each iteration overwrites
                                    // CityID, so the last entry wins. An empty array leaves the
                                    // previous value.
                                    for (int i = 0; i < jarray.length(); i++) {
                                        String CityID = jarray.getJSONObject(i).getString("CityID");
                                        MyApplication.CityID = CityID;
                                    }
                                } else {
                                    // Any State other than 1 shows the server's Message text as a
                                    // toast.
                                    UHelper.showToast(MainActivity.this, json.optString("Message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Failure failure = new Failure(volleyError, MainActivity.this.getApplicationContext());
                        failure.toastData(volleyError, MainActivity.this.getApplicationContext());
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        HashMap<String, String> params = new HashMap<String, String>();
                        return params;
                    }
                };
                strs.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
                strs.setTag("UPDATE_GETUPGRADE");
                MyApplication.getHttpQueue().add(strs);
                // This runs right after city was set from a non-null getCity, so the name is
                // persisted under the key city.
                if (MyApplication.city != null) {
                    MyPreference.setStringValue("city", MyApplication.city);
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Location runs only until a fix with a city has been received. Once ISPOSITION is true,
        // later starts skip it entirely.
        if (!SystemConfig.ISPOSITION) {
            locationService = new LocationService(MainActivity.this);
            locationService.registerListener(mListener);
            // The launching intent's from extra picks the client option. 0 or a missing extra uses
            // the default option, 1 uses getOption, and any other value applies no option before
            // start.
            int type = getIntent().getIntExtra("from", 0);
            if (type == 0) {
                locationService.setLocationOption(locationService.getDefaultLocationClientOption());
            } else if (type == 1) {
                locationService.setLocationOption(locationService.getOption());
            }
            locationService.start();
        }
    }

    @Override
    protected void onResume() {
        // Restores the tab saved in SHOUYE_STATE_TAB_STYPE (1 home, 2 order, 3 settings) without
        // smooth scrolling, which covers changes made while another activity was on top. The three
        // tests are separate, but the values exclude each other, so at most one branch runs. Any
        // other value leaves the pager where it is.
        if (SystemConfig.SHOUYE_STATE_TAB_STYPE == 1) {
            mViewpager.setCurrentItem(0, false);//不使用平滑滚动
            rb_home.setChecked(true);
            rb_order.setChecked(false);
            rb_my.setChecked(false);
        } if (SystemConfig.SHOUYE_STATE_TAB_STYPE == 2) {
            mViewpager.setCurrentItem(1, false);
            rb_home.setChecked(false);
            rb_order.setChecked(true);
            rb_my.setChecked(false);
        }
        if (SystemConfig.SHOUYE_STATE_TAB_STYPE == 3) {
            mViewpager.setCurrentItem(2, false);
            rb_home.setChecked(false);
            rb_order.setChecked(false);
            rb_my.setChecked(true);
        }
        super.onResume();
    }

    /**
     * 判断令牌是否过期,如果过期，重新获取token
     */
    public void checkToken() {
        String token = MyPreference.getStringValue("token", "");
        // Starts the renewal chain checkToken, then getSalt, then getToken. An empty stored token
        // is still sent.
        StringRequest checkToken = new StringRequest(Request.Method.GET, "http://203.0.113.1/api/UserInfo/GetPassToken?token=" + token, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // isdefult is cleared on every delivered response, before the body is read. Until
                // something sets it again, onCheckedChanged sends order-tab taps to LoginActivity.
                MyPreference.setBooleanValue("isdefult", false);
                if (s != null) {
                    try {
                        JSONObject object = new JSONObject(s);
                        int state = object.optInt("State");
                        // State 1 continues with a salt request. Any other state shows the message
                        // and opens LoginActivity.
                        if (state == 1) {
                            getSalt();
                        } else {
                            UHelper.showToast(MainActivity.this, object.optString("Message"));
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Failure failure = new Failure(volleyError, MainActivity.this);
                failure.toastData(volleyError, MainActivity.this);
            }
        });
        // No retry policy is set here, so Volley's default applies to this request and to the salt
        // and token requests.
        checkToken.setTag("GET_PASSTOKEN");
        MyApplication.getHttpQueue().add(checkToken);
    }

    /**
     * 获取盐值
     */
    public void getSalt() {
        String mobile = MyPreference.getStringValue("mobile", "");
        // Requests a salt for the stored mobile number. Only State 1 proceeds, passing Data to
        // getToken as the salt; other states end the chain without a message.
        StringRequest salt = new StringRequest(Request.Method.GET, "http://203.0.113.1/api/Authorize/GetSalt/?mobile=" + mobile, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (s != null) {
                    try {
                        JSONObject object = new JSONObject(s);
                        int state = object.optInt("State");
                        if (state == 1) {
                            String Salt = object.getString("Data");
                            getToken(Salt);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Failure failure = new Failure(volleyError, MainActivity.this);
                failure.toastData(volleyError, MainActivity.this);
            }
        });
        salt.setTag("GET_PASSTOKEN");
        MyApplication.getHttpQueue().add(salt);
    }

    /**
     * 获取Token
     *
     * @param data 盐值
     */
    public void getToken(String data) {
        String mobile = MyPreference.getStringValue("mobile", "");
        String Salt = data;
        String password = MyPreference.getStringValue("password", "");
        String param = null;
        try {
            // The plaintext is mobile, password and salt joined with pipes. If encryption throws,
            // param stays null, and concatenation turns it into the text null in the query.
            param = AES_util.aesEncrypt(mobile + "|" + password + "|" + Salt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringRequest sn = new StringRequest(Request.Method.GET, "http://203.0.113.1/api/Authorize/GetToken/?sn=" + param, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (s != null) {
                    try {
                        JSONObject object = new JSONObject(s);
                        int state = object.optInt("State");
                        // State 1 saves the new token for the next checkToken. Otherwise the
                        // message is shown and LoginActivity is opened for a result with
                        // SystemConfig.REQUEST_CODE.
                        if (state == 1) {
                            String Token = object.getString("Data");
                            MyPreference.setStringValue("token", Token);

                        } else {
                            UHelper.showToast(MainActivity.this, object.optString("Message"));
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            startActivityForResult(intent, SystemConfig.REQUEST_CODE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Failure failure = new Failure(volleyError, MainActivity.this);
                failure.toastData(volleyError, MainActivity.this);
            }
        });
        sn.setTag("GET_PASSTOKEN");
        MyApplication.getHttpQueue().add(sn);

    }

    /**
     * 检查是否有更新版本
     */
    private void getUpdateVersion() {
        // Asks the server for the latest version and its download address. On State 1, both values
        // go into fields before isUpdata compares them with the installed version.
        StringRequest request = new StringRequest(Request.Method.GET, "http://203.0.113.1/api/Upgrade/GetUpgradeBySystemType/?SystemType=2&type=2", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (s != null) {
                    try {
                        JSONObject object = new JSONObject(s);
                        int state = object.optInt("State");
                        if (state == 1) {
                            JSONObject data = object.optJSONObject("Data");
                            newVersion = data.optString("Version");
                            newAddress = data.optString("Address");
                            isUpdata();
                        } else {
                            UHelper.showToast(MainActivity.this, object.optString("Message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Failure failure = new Failure(volleyError, MainActivity.this);
                failure.toastData(volleyError, MainActivity.this);
            }
        });
        request.setTag("GET_UPGRADE_CODE");
        MyApplication.getHttpQueue().add(request);
    }

    /**
     * 判断是否需要更新
     */
    private void isUpdata() {
        // Has three outcomes. If there is no newer version (empty, or equal to the installed
        // versionName), the download folder is cleared. If a newer version exists, a file is
        // already in the folder and the smlkhd flag is set, the installer is reopened. Otherwise
        // any leftovers are cleared and the dialog is shown. Example: installed 1.2, server 1.3,
        // empty folder gives the dialog.
        String currentVersion = getVersion();
        if (TextUtils.isEmpty(newVersion) || currentVersion.equals(newVersion)) {
            deleteFolderFile("/sdcard/smlkhd", true);
        } else {
            if (isHaveApk(APK_PATH)) {
                // openFile sets the smlkhd preference and every deleteFolderFile call clears it,
                // so it marks a download that was already handed to the installer.
                if (MyPreference.getBooleanValue("smlkhd", false)) {
                    String fileName = "smlkhd" + ".apk";
                    File file = new File(APK_PATH + File.separator + fileName);
                    openFile(file);
                } else {
                    deleteFolderFile("/sdcard/smlkhd", true);
                    ShowUpdateDialog(newVersion);
                }
            } else {
                ShowUpdateDialog(newVersion);
            }
        }
    }

    /**
     * 获取当前app客户端版本号
     */
    public String getVersion() {
        // Returns versionName from this app's own PackageInfo. The result is null only when the
        // package lookup throws.
        PackageManager manager = this.getPackageManager();
        String version = null;
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 判断指定文件夹下是否有文件，文件夹不存在时先创建
     */
    public boolean isHaveApk(String filePath) {
        // Reports whether the folder holds any entry, not specifically an APK. A missing folder is
        // created first and then reads as empty. listFiles returns null for a non-directory or on
        // an I/O error, which also yields false.
        boolean isHaveflag = false;
        File[] files;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            files = file.listFiles();
        } catch (Exception e) {
            files = new File[0];
            e.printStackTrace();
        }
        if (files != null && files.length > 0) {
            isHaveflag = true;
        }
        return isHaveflag;
    }

    /**
     * 更新Dialog
     */
    protected void ShowUpdateDialog(String vcode) {
        // Touching outside cannot dismiss the dialog. The title view is kept in tv_show_newvc so
        // handler can later overwrite it with progress.
        final Dialog dialog = new Dialog(this, R.style.myDialogTheme);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_is_updatev, null);
        tv_show_newvc = (TextView) view.findViewById(R.id.tv_show_newvc);
        tv_show_newvc.setText("最新版本" + vcode);
        final LinearLayout mLayout = (LinearLayout) view.findViewById(R.id.layout_update_button);
        Button tvUp = (Button) view.findViewById(R.id.bt_srue_up);
        Button tvnotUp = (Button) view.findViewById(R.id.bt_not_up);
        tvUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On Wi-Fi, the download starts and the button row is hidden so it cannot be
                // started twice. On other networks, showMessage asks first.
                if (UHelper.isWifi(MainActivity.this)) {
                    downLoad();
                    mLayout.setVisibility(View.GONE);
                } else {
                    showMessage();
                }
            }
        });
        tvnotUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining clears the download folder and ends the process with status 1.
                deleteFolderFile("/sdcard/smlkhd", true);
                dialog.dismiss();
                System.exit(1);
            }
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * 联网Dialog
     */
    protected void showMessage() {
        // Confirming starts the same download as the Wi-Fi path. Cancelling only closes this alert
        // and leaves the update dialog open.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(R.string.toast);
        builder.setMessage(R.string.toast_nework);
        builder.setPositiveButton(R.string.dialog_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                downLoad();
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    protected void downLoad() {
        // Download and install run in sequence on one new thread, so openFile receives the file
        // only after downLoadFile returns. An empty address does nothing.
        final String url = newAddress;
        if (!url.equals("")) {
            new Thread() {
                public void run() {
                    File file = downLoadFile(url);
                    openFile(file);
                }
            }.start();
        }
    }

    /**
     * 安装APK
     *
     * @param file 要安装的APK文件
     */
    private void openFile(File file) {
        MyPreference.setBooleanValue("smlkhd", true);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Last percentage computed by downLoadFile and sent to handler.
     */
    private int downloaded = 0;

    /**
     * Created on the main thread, so messages sent from the download thread are handled where the
     * dialog text can be changed. Each message carries the percentage under the key process.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int process = msg.getData().getInt("process");
            tv_show_newvc.setText(getString(R.string.Downloading) + process + "%");
        }
    };

    /**
     * 下载APK
     *
     * @param httpUrl 下载地址
     * @return 下载存放的文件
     */
    protected File downLoadFile(String httpUrl) {
        // Writes the response body to smlkhd.apk under APK_PATH. mkdir creates only the last
        // folder level, and progress is reported after every read.
        File tmpFile = new File(APK_PATH);
        if (!tmpFile.exists()) {
            tmpFile.mkdir();
        }
        //下载存放的位置
        File file = new File(APK_PATH + File.separator + "smlkhd" + ".apk");
        try {
            URL url = new URL(httpUrl);
            try {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                InputStream is = conn.getInputStream();
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buf = new byte[256];
                conn.connect();
                double count = 0;
                if (conn.getResponseCode() >= 400) {
                    Toast.makeText(MainActivity.this, R.string.connection_timed_out, Toast.LENGTH_SHORT).show();
                } else {
                    // getContentLength returns -1 when the server sends no length. In that case
                    // progress stays 0 instead of being divided.
                    long filetotal = conn.getContentLength();
                    int filedownload = 0;
                    while (count <= 100) {
                        if (is != null) {
                            android.os.Message msg = new android.os.Message();
                            Bundle bundle = new Bundle();
                            int numRead = is.read(buf);
                            filedownload += numRead;
                            // Example: 51 200 of 204 800 bytes gives 51 200 * 100 / 204 800 = 25.
                            // The 100L keeps the product in long, so large files do not overflow
                            // int.
                            downloaded = filetotal > 0 ? (int) (filedownload * 100L / filetotal) : 0;
                            bundle.putInt("process", downloaded);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                            // read returns -1 at end of stream. That value is still reported to
                            // handler before the loop breaks, and it is not written.
                            if (numRead <= 0) {
                                break;
                            }
                            fos.write(buf, 0, numRead);
                        } else {
                            break;
                        }
                    }
                }
                conn.disconnect();
                fos.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 删除一个文件或目录 filePath为目录的时候，deleteThisPath表示是否删除这目录，true删除，false不删除
     */
    public void deleteFolderFile(String filePath, boolean deleteThisPath) {
        // Clears the smlkhd flag on every call, including each recursive one. Directories are
        // emptied depth first and then removed only if their listing is empty afterwards. An
        // exception is printed and stops the work at that level. With deleteThisPath false, a
        // directory is emptied but kept.
        MyPreference.setBooleanValue("smlkhd", false);
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                if (file.isDirectory()) {
                    File files[] = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        // Children are always deleted with true, whatever the caller passed for
                        // the top path.
                        deleteFolderFile(files[i].getAbsolutePath(), true);
                    }
                }
                if (deleteThisPath) {//deleteThisPath=true表示删除
                    if (!file.isDirectory()) {
                        file.delete();
                    } else {
                        if (file.listFiles().length == 0) {
                            file.delete();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
