/*
 * Shows two fixed grids of cleaning services with two entries each, and opens EconClassifyActivity
 * for the tapped entry. Names and remarks come from string resources, while image URLs are built
 * from a base path parsed out of the MUNE_ICON preference. When that preference is empty, no
 * images are built and both grids stay empty. A grid position is turned into a channel id and a
 * type: the first grid gives ids 1–2 with type 4, the second gives ids 5–6 with type 5. OrderType
 * from the launching Intent is passed on unchanged.
 */
package com.brivevex.com.brivevex.activty;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.adapter.FixingOneAdapter;
import com.brivevex.com.brivevex.bean.FixingOneBean;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.util.DensityUtils;
import com.brivevex.com.brivevex.util.ImgLoadUtil;
import com.brivevex.com.brivevex.util.Popuwincenter;
import com.brivevex.com.brivevex.view.CustomGridView;

import java.util.ArrayList;

/**
 * 首页保洁两个超链接 执行类
 */
public class EconModuleActivity extends BaseActivity implements View.OnClickListener {
    private CustomGridView gv_unlock;
    private String[] unlockName;//名称
    private String[] unlockRemarks;//备注
    /**
     * Built once in init from the parallel name, remark and image arrays; each list backs one
     * adapter.
     */
    private ArrayList<FixingOneBean> unlockList = new ArrayList<>();
    private ArrayList<FixingOneBean> lockList = new ArrayList<>();
    private String[] unlock;//图片
    private String[] lockName;//名称
    private String[] lockRemarks;//备注
    private String[] lock;//图片
    private CustomGridView gv_Lock;
    private FixingOneAdapter unlockAdapter;
    private FixingOneAdapter lockAdapter;
    /**
     * Read from the launching Intent (0 if absent) and forwarded by OpenActivity.
     */
    private int OrderType;
    private PopupWindow popwindowcenter;
    private ImageView iv_advert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_econmodule);
        OrderType = getIntent().getIntExtra("OrderType", 0);
        init();
        DynamicSetting();
        getAdvert();
        initListener();
    }

    private void initListener() {
        gv_unlock.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 or 1 becomes channelId 1 or 2 with type 4; the name is taken from
                // unlockName by the same position.
                OpenActivity(unlockName[position], position + 1, 4);
            }
        });
        gv_Lock.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Offset 5 maps positions 0 and 1 to channelId 5 and 6, with type 5.
                OpenActivity(lockName[position], position + 5, 5);
            }
        });
    }

    @SuppressLint("NewApi")
    private void DynamicSetting() {
        LinearLayout ll_background = (LinearLayout) findViewById(R.id.ll_background);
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
        String fontColor = MyPreference.getStringValue(SystemConfig.BG_FONT_COLORS, "");
        if (!TextUtils.isEmpty(fontColor)) {
            TextView tv_lock = (TextView) findViewById(R.id.tv_lock);
            TextView tv_unlock = (TextView) findViewById(R.id.tv_unlock);
            String[] fontColors = fontColor.split("\\|");
            // Same "r|g|b" decimal format as in EconClassifyActivity, e.g. "0|0|255" colours both
            // headings blue.
            int colors = Color.rgb(Integer.parseInt(fontColors[0]), Integer.parseInt(fontColors[1]), Integer.parseInt(fontColors[2]));
            tv_lock.setTextColor(colors);
            tv_unlock.setTextColor(colors);
        }
    }

    private void getAdvert() {
        String response = MyPreference.getStringValue(SystemConfig.GETBANNER_LIST, "");
        if (!TextUtils.isEmpty(response)) {
            DensityUtils.getEconModule(this, response, iv_advert);
        }
    }

    private void init() {
        // Each name and remark array has two entries, matching the two image URLs built below; the
        // loops index names by image position, so the lengths must agree.
        unlockName = new String[]{getString(R.string.daily_cleaning), getString(R.string.sassafras_glass)};
        unlockRemarks = new String[]{getString(R.string.daily_remark1), getString(R.string.daily_remark2)};
        lockName = new String[]{getString(R.string.household_cleaning), getString(R.string.cooker_cleaning)};
        lockRemarks = new String[]{getString(R.string.household_remark1), getString(R.string.cooker_remark1)};
        String MuneIconurl = MyPreference.getStringValue(SystemConfig.MUNE_ICON, "");
        if (!TextUtils.isEmpty(MuneIconurl)) {
            // The value needs at least two '=' signs or strSub[2] throws. Worked example: for
            // k="base/",m="x", strSub[1] is "base/",m; its first comma piece "base/" loses its
            // first and last characters, giving base/.
            String[] strSub = MuneIconurl.split("=");
            String muneIconurl = strSub[1].split(",")[0].substring(1, strSub[1].split(",")[0].length() - 1);
            String str = strSub[2].substring(1, strSub[2].length() - 1);
            String[] str1 = str.split(",");
            // Each image URL is the base path plus a fixed file name, so any separator must
            // already end the base path.
            unlock = new String[]{muneIconurl + "HAA.png", muneIconurl + "HAB.png",};
            lock = new String[]{muneIconurl + "HBA.png", muneIconurl + "HBB.png",};
        } else {
            // Empty arrays mean the loops below add nothing and both adapters start with no items.
            lock = new String[]{};
            unlock = new String[]{};
        }
        //启动弹出窗口
        popwindowcenter = Popuwincenter.initpoowincenter(this);
        iv_advert = (ImageView) findViewById(R.id.iv_advert);
        gv_unlock = (CustomGridView) findViewById(R.id.gv_unlock);
        gv_Lock = (CustomGridView) findViewById(R.id.gv_lock);
        //标题栏
        btnBaseLeftLayout.setOnClickListener(this);
        tvBaseTitle.setText(getIntent().getStringExtra("title"));
        //弹出标题栏
        iv_new_information.setOnClickListener(this);
        iv_new_information.setVisibility(View.VISIBLE);
        // The count comes from the image array rather than the names, so an empty MUNE_ICON gives
        // empty grids even though names exist.
        for (int i = 0; i < unlock.length; i++) {
            FixingOneBean bean = new FixingOneBean();
            bean.setImagepath(unlock[i]);
            bean.setName(unlockName[i]);
            bean.setContent(unlockRemarks[i]);
            unlockList.add(bean);
        }
        unlockAdapter = new FixingOneAdapter(this, unlockList);
        gv_unlock.setAdapter(unlockAdapter);
        //锁住的
        for (int i = 0; i < lock.length; i++) {
            FixingOneBean bean = new FixingOneBean();
            bean.setImagepath(lock[i]);
            bean.setName(lockName[i]);
            bean.setContent(lockRemarks[i]);
            lockList.add(bean);
        }
        lockAdapter = new FixingOneAdapter(this, lockList);
        gv_Lock.setAdapter(lockAdapter);
        tvBaseTitle.setText(getIntent().getStringExtra("title"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBaseLeftLayout:
                finish();
                break;
            case R.id.iv_have_new_information:
                showCenterpopwin(v);
                break;
        }
    }

    private void showCenterpopwin(View view) {
        popwindowcenter.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Uses the same 10 px right and 10 px down offset from the anchor as EconClassifyActivity.
        popwindowcenter.showAsDropDown(view, 10, 10);
    }

    /**
     * Packs the extras that EconClassifyActivity reads in onCreate and init: One_name, channelId,
     * type and OrderType.
     */
    private void OpenActivity(String name, int channelId, int type) {
        Intent classifyIntentts = new Intent(this, EconClassifyActivity.class);
        classifyIntentts.putExtra("One_name", name);//名字
        classifyIntentts.putExtra("channelId", channelId);
        classifyIntentts.putExtra("type", type);
        classifyIntentts.putExtra("OrderType", OrderType);
        startActivity(classifyIntentts);
    }
}
