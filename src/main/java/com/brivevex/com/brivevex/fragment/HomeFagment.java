/*
 * Builds the home screen: a banner carousel and a newest-campaign image from a banner response
 * cached in preferences, an optional background image and label colour, a four-entry service grid,
 * a recently-used grid from a local database, and a city selector in the title. onCreateView runs
 * init first, because the setup steps after it use the views init looks up. Tapping the city
 * snapshots MyApplication.city and CityID and opens the city picker. Its result updates the title
 * and city at once and then asks the server for the city's ID over Volley, restoring the snapshot
 * when the call or parsing fails. Until the "is_data" preference is true, init seeds the database
 * with service category names.
 */
package com.brivevex.com.brivevex.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.activty.ClassifyActivity;
import com.brivevex.com.brivevex.activty.CommodityActivity;
import com.brivevex.com.brivevex.activty.EconClassifyActivity;
import com.brivevex.com.brivevex.activty.EconModuleActivity;
import com.brivevex.com.brivevex.activty.ModuleActivity;
import com.brivevex.com.brivevex.activty.QuickLocationMainActivity;
import com.brivevex.com.brivevex.adapter.CampaignAdapter;
import com.brivevex.com.brivevex.adapter.HomeAdapter;
import com.brivevex.com.brivevex.adapter.RecentlyAdapter;
import com.brivevex.com.brivevex.bean.ADInfo;
import com.brivevex.com.brivevex.bean.Recentuse;
import com.brivevex.com.brivevex.config.MyApplication;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.db.Dbhelper;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.util.DensityUtils;
import com.brivevex.com.brivevex.util.ImgLoadUtil;
import com.brivevex.com.brivevex.util.UHelper;
import com.brivevex.com.brivevex.velloyfailure.Failure;
import com.brivevex.com.brivevex.view.CustomGridView;
import com.brivevex.com.brivevex.view.CycleImageView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFagment extends BaseFragment implements View.OnClickListener {

    private View mView;
    private CycleImageView cycle_view;
    private CustomGridView custom_view, recently_custom_view;
    private HomeAdapter homeAdapter;
    private int index = 0, id;
    private LinearLayout btnBaseLeftLayout, layout_late, layout_scrollview;
    private TextView tvBaseTitle, title_left, recently_use, tv_recently_use, tv_newCampaign;
    private CampaignAdapter camAdapter;
    /**
     * Passed to DensityUtils.getAdverInfo. Banner clicks do nothing, and each image is loaded
     * through the Universal Image Loader singleton.
     */
    private CycleImageView.ImageCycleViewListener mAdCycleViewListener = new CycleImageView.ImageCycleViewListener() {

        @Override
        public void onImageClick(ADInfo info, int postion, View imageView) {

        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            ImageLoader.getInstance().displayImage(imageURL, imageView);// HTTP加载图片
        }

    };
    private ImageView ima_newCampaign;
    // 打开城市列表前的城市和城市ID；城市列表页定位和选城市时会直接改它们
    private String cityBeforePick = MyApplication.city, cityIDBeforePick = MyApplication.CityID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: init assigns the views that DynamicSetting, initrecently, getAdverInfo
        // and getNewCampaign use.
        mView = inflater.inflate(R.layout.homefragment, container, false);
        init();
        DynamicSetting();
        initrecently();
        getAdverInfo();
        getNewCampaign();
        return mView;
    }

    private void initrecently() {
        // Same database name and version as the seeding in init.
        Dbhelper dbhelper = new Dbhelper(getActivity(), "brivevex.db", null, 1);
        ArrayList<Recentuse> mList = dbhelper.query(getActivity());
        // With no rows the grid gets no adapter and stays empty.
        if (mList == null || mList.size() == 0) {
        } else {
            RecentlyAdapter adapter = new RecentlyAdapter(getActivity(), mList);
            recently_custom_view.setAdapter(adapter);
        }
        SystemConfig.HOME_RECENTLY_USE = false;
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * The lint suppression covers setBackground, which runs only behind the SDK check below.
     */
    @SuppressLint("NewApi")
    private void DynamicSetting() {
        LinearLayout ll_background = (LinearLayout) mView.findViewById(R.id.ll_background_home_fg);
        String bg_Pic = MyPreference.getStringValue(SystemConfig.BG_PIC, "");
        if (!TextUtils.isEmpty(bg_Pic)) {
            Drawable d = ImgLoadUtil.getBackgroundPic(bg_Pic);
            if (d != null) {
                // View.setBackground exists from API 16. With "> 16" it is used from 17 up, and
                // older versions fall back to setBackgroundDrawable.
                if (Build.VERSION.SDK_INT > 16) {
                    ll_background.setBackground(d);
                } else {
                    ll_background.setBackgroundDrawable(d);
                }
            }
        }

        String fontColor = MyPreference.getStringValue(SystemConfig.BG_FONT_COLORS, "");
        if (!TextUtils.isEmpty(fontColor)) {
            // The colour is stored as decimal "r|g|b", and the pipe is escaped for the regex
            // split; "255|0|0" gives Color.rgb(255, 0, 0), red.
            String[] fontColors = fontColor.split("\\|");
            int colors = Color.rgb(Integer.parseInt(fontColors[0]), Integer.parseInt(fontColors[1]), Integer.parseInt(fontColors[2]));
            tv_newCampaign.setTextColor(colors);
            recently_use.setTextColor(colors);
        }
    }

    private void getNewCampaign() {
        // Reads the same cached GETBANNER_LIST string as getAdverInfo. When it is empty, the
        // campaign header keeps its layout visibility and no image is set.
        String response = MyPreference.getStringValue(SystemConfig.GETBANNER_LIST, "");
        if (!TextUtils.isEmpty(response)) {
            tv_newCampaign.setVisibility(View.VISIBLE);
            DensityUtils.getNewCampaign(getActivity(), response, ima_newCampaign);
        }
    }

    private void getAdverInfo() {
        String response = MyPreference.getStringValue(SystemConfig.GETBANNER_LIST, "");
        if (!TextUtils.isEmpty(response)) {
            DensityUtils.getAdverInfo(getActivity(), response, cycle_view, mAdCycleViewListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init() {
        layout_scrollview = (LinearLayout) mView.findViewById(R.id.layout_scrollview);
        layout_scrollview.setFocusable(true);
        layout_scrollview.setFocusableInTouchMode(true);
        layout_scrollview.requestFocus();
        cycle_view = (CycleImageView) mView.findViewById(R.id.cycle_view);
        tv_newCampaign = (TextView) mView.findViewById(R.id.tv_newCampaign);
        ima_newCampaign = (ImageView) mView.findViewById(R.id.ima_newCampaign);
        ima_newCampaign.setOnClickListener(this);
        camAdapter = new CampaignAdapter(getActivity());
        btnBaseLeftLayout = (LinearLayout) mView.findViewById(R.id.btnBaseLeftLayout);
        btnBaseLeftLayout.setVisibility(View.GONE);
        tvBaseTitle = (TextView) mView.findViewById(R.id.tvBaseTitle);
        tvBaseTitle.setText(getString(R.string.door));
        tvBaseTitle.getPaint().setFakeBoldText(true);
        tvBaseTitle.setTextColor(getResources().getColor(R.color.text_color_red));
        title_left = (TextView) mView.findViewById(R.id.title_left);
        title_left.setVisibility(View.VISIBLE);
        title_left.setOnClickListener(this);
        // An empty stored city falls back to MyApplication.city and persists it. The picker result
        // below changes the title and MyApplication.city but not this preference.
        String city = MyPreference.getStringValue("city", "");
        if (TextUtils.equals("", city)) {
            title_left.setText(MyApplication.city);
            MyPreference.setStringValue("city", MyApplication.city);
        } else {
            title_left.setText(MyPreference.getStringValue("city", ""));
        }
        tv_recently_use = (TextView) mView.findViewById(R.id.tv_recently_use);
        recently_use = (TextView) mView.findViewById(R.id.recently_use);
        tv_recently_use.setOnClickListener(this);
        layout_late = (LinearLayout) mView.findViewById(R.id.layout_late);
        custom_view = (CustomGridView) mView.findViewById(R.id.custom_view);
        recently_custom_view = (CustomGridView) mView.findViewById(R.id.recently_custom_view);
        // Two parallel arrays of four drawables each, one entry per grid position 0 to 3.
        homeAdapter = new HomeAdapter(getActivity(),
                new int[]{R.mipmap.home_101, R.mipmap.home_121, R.mipmap.home_171, R.mipmap.home191},
                new int[]{R.mipmap.home_10, R.mipmap.home_12, R.mipmap.home_17, R.mipmap.home19});
        custom_view.setAdapter(homeAdapter);
        custom_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent;
                // Only positions 0 and 2 open screens, both with OrderType 1. Position 1, position
                // 3 and any other position show the look-forward toast.
                switch (i) {
                    case 0:
                        intent = new Intent(getActivity(), ModuleActivity.class);
                        intent.putExtra("OrderType", 1);
                        intent.putExtra("title", getString(R.string.openlock));
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(getActivity(), EconModuleActivity.class);
                        intent.putExtra("OrderType", 1);
                        intent.putExtra("title", getString(R.string.homemaking));
                        startActivity(intent);
                        break;
                    default:
                        UHelper.showToast(getActivity(), getString(R.string.please_look_forward));
                        break;
                }
            }
        });

        // First-run seeding: creates the tables and inserts the twelve names below, each with null
        // as the third argument. This method does not set "is_data".
        if (!MyPreference.getBooleanValue("is_data", false)) {
            Dbhelper dbHelper = new Dbhelper(getActivity(), "brivevex.db", null, 1);
            dbHelper.creatdb(getActivity());
            ArrayList<String> list = new ArrayList<String>();
            list.add("民用锁开锁");
            list.add("保险柜开锁");
            list.add("汽车开锁");
            list.add("金融开锁");
            list.add("锁芯");
            list.add("防盗门锁");
            list.add("智能锁");
            list.add("其他");
            list.add("日常保洁");
            list.add("擦玻璃");
            list.add("冰箱清洗");
            list.add("油烟机清洗");
            for (int i = 0; i < list.size(); i++) {
                dbHelper.insert(getActivity(), list.get(i), null);
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the city picker result with resultCode 1 is handled, and data is read without a
        // null check. The title and MyApplication.city change before the server answers, and go
        // back to the previous city, with its ID, when the city's ID can't be had.
        if (requestCode == SystemConfig.REQUEST_CODE && resultCode == 1) {
            String city = data.getStringExtra("city");
            // Captured before the title is overwritten, so both callbacks can put it back.
            final CharSequence oldTitle = title_left.getText();
            title_left.setText(city);
            MyApplication.city = city;
            // The single-argument URLEncoder.encode uses the platform default charset to escape
            // the city name in the query.
            StringRequest request = new StringRequest(StringRequest.Method.GET, "http://203.0.113.10/api/City/GetCityByName?City=" + URLEncoder.encode(city), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    if (response != null) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // State 1 means success. Each element of Data overwrites
                            // MyApplication.CityID, so the last entry's ID is kept, and an empty
                            // array leaves CityID as it was.
                            if (json.optInt("State") == 1) {
                                JSONArray jarray = json.getJSONArray("Data");
                                for (int i = 0; i < jarray.length(); i++) {
                                    String CityID = jarray.getJSONObject(i).getString("CityID");
                                    MyApplication.CityID = CityID;
                                }
                            } else {
                                // A non-1 state only shows the server's Message; the new title and
                                // city stay.
                                UHelper.showToast(getActivity(), json.optString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed body restores the title and the city and ID snapshot
                            // taken in onClick.
                            title_left.setText(oldTitle);
                            MyApplication.city = cityBeforePick;
                            MyApplication.CityID = cityIDBeforePick;
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or HTTP error restores the same values and shows the error through
                    // Failure.
                    title_left.setText(oldTitle);
                    MyApplication.city = cityBeforePick;
                    MyApplication.CityID = cityIDBeforePick;
                    Failure failure = new Failure(error, getActivity());
                    failure.toastData(error, getActivity());
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> m = new HashMap<String, String>();
                    return m;
                }
            };

            // The tag lets the queue cancel this request by name.
            request.setTag("GET_CITYBYNAME");
            MyApplication.getHttpQueue().add(request);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                Intent intent = new Intent(getActivity(), QuickLocationMainActivity.class);
                // This snapshot is what the failure paths in onActivityResult restore.
                cityBeforePick = MyApplication.city;
                cityIDBeforePick = MyApplication.CityID;
                startActivityForResult(intent, SystemConfig.REQUEST_CODE);
                break;
            case R.id.tv_recently_use:
                // RECENT_TYPE defaults to 1. Types 4 and 5 open EconClassifyActivity with that
                // type; any other value, for example 3, opens ClassifyActivity with type forced to
                // 1. channelId comes from the id field.
                int type = MyPreference.getIntValue(SystemConfig.RECENT_TYPE, 1);
                if (type == 4 || type == 5) {
                    startActivity(new Intent(getActivity(), EconClassifyActivity.class).putExtra("channelId", id).putExtra("One_name", tv_recently_use.getText().toString().trim()).putExtra("type", type));
                } else {
                    startActivity(new Intent(getActivity(), ClassifyActivity.class).putExtra("channelId", id).putExtra("One_name", tv_recently_use.getText().toString().trim()).putExtra("type", 1));
                }
                break;
            case R.id.ima_newCampaign://点击最新活动
                // IS_SMARK is set to "0" in preferences and also passed as the "IsSmark" extra.
                MyPreference.setStringValue(SystemConfig.IS_SMARK, "0");
                Intent intent1 = new Intent(getActivity(), CommodityActivity.class);
                intent1.putExtra("IsSmark", "0");
                startActivity(intent1);
                break;
        }
    }
}
