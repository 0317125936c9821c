/*
 * Shows two grids of service categories, one for unlocking and one for locking, and opens a
 * category screen for the cell the user taps. Each grid is built from four string-resource names
 * and remarks plus icon URLs derived from a stored preference. onCreate reads OrderType from the
 * launching intent, then init finds the views and fills the grids. After that, DynamicSetting
 * applies a stored background picture and font colour, getAdvert loads a stored banner into the
 * advert image, and initListener wires the grid taps. init must run first because the other three
 * use the views it finds.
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
import android.view.WindowManager;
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

public class ModuleActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_advert;
    private PopupWindow popwindowcenter;
    private CustomGridView gv_Lock, gv_unlock;
    private FixingOneAdapter unlockAdapter, lockAdapter;
    /**
     * Item lists behind the two adapters; init appends to them once, so both stay empty when no
     * icon preference is stored.
     */
    private ArrayList<FixingOneBean> unlockList = new ArrayList<>();
    private ArrayList<FixingOneBean> lockList = new ArrayList<>();
    private String[] unlockName;
    private String[] lockName;
    private String[] unlockRemarks;
    private String[] lockRemarks;
    /**
     * Icon URLs for the two grids; both are empty arrays when no icon preference is stored, which
     * leaves both grids without cells.
     */
    private String[] unlock;
    private String[] lock;
    /**
     * Order type from the launching intent, 0 when absent. It is forwarded to every category
     * screen opened from either grid, except the third lock cell.
     */
    private int OrderType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modul);
        OrderType = getIntent().getIntExtra("OrderType", 0);
        init();
        DynamicSetting();
        getAdvert();
        initListener();
    }

    private void initListener() {
        //点击事件
        gv_unlock.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlock cell at position p opens channel p+1 with type 1, so the four cells map
                // to channels 1 to 4.
                OpenActivity(unlockName[position], position + 1, 1);
            }
        });
        gv_Lock.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The third lock cell opens the product list with IsSmark set to "1" instead. The
                // other lock cells map position p to channel p+5 with type 2, so positions 0, 1
                // and 3 give channels 5, 6 and 8.
                if (position != 2) {
                    OpenActivity(lockName[position], position + 5, 2);
                } else {
                    Intent intent = new Intent(ModuleActivity.this, CommodityActivity.class);
                    intent.putExtra("IsSmark", "1");
                    startActivity(intent);
                }
            }
        });
    }

    //动态变更
    @SuppressLint("NewApi")
    private void DynamicSetting() {
        LinearLayout ll_background = (LinearLayout) findViewById(R.id.ll_background);
        String bg_Pic = MyPreference.getStringValue(SystemConfig.BG_PIC, "");
        if (!TextUtils.isEmpty(bg_Pic)) {
            Drawable d = ImgLoadUtil.getBackgroundPic(bg_Pic);
            if (d != null) {
                int currentapiVersion = Build.VERSION.SDK_INT;
                // setBackground is used above API 16, setBackgroundDrawable otherwise.
                if (currentapiVersion > 16) {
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
            // The colour preference is read as three pipe-separated integers; for example
            // "255|128|0" gives Color.rgb(255, 128, 0). Fewer than three parts, or a part that is
            // not a number, throws here.
            String[] fontColors = fontColor.split("\\|");
            int colors = Color.rgb(Integer.parseInt(fontColors[0]), Integer.parseInt(fontColors[1]), Integer.parseInt(fontColors[2]));
            tv_lock.setTextColor(colors);
            tv_unlock.setTextColor(colors);
        }
    }

    //广告设置
    private void getAdvert() {
        String response = MyPreference.getStringValue(SystemConfig.GETBANNER_LIST, "");
        if (!TextUtils.isEmpty(response)) {
            // Nothing is loaded when no banner response is stored, and the advert view keeps its
            // layout content.
            DensityUtils.getModule(this, response, iv_advert);
        }
    }

    private void init() {
        unlockName = new String[]{getString(R.string.unlock_name1), getString(R.string.unlock_name2), getString(R.string.unlock_name3), getString(R.string.unlock_name4)};
        unlockRemarks = new String[]{getString(R.string.unlock_remark1), getString(R.string.unlock_remark2), getString(R.string.unlock_remark3), getString(R.string.unlock_remark4)};
        lockName = new String[]{getString(R.string.lock_name1), getString(R.string.lock_name2), getString(R.string.lock_name3), getString(R.string.lock_name4)};
        lockRemarks = new String[]{getString(R.string.lock_remark1), getString(R.string.lock_remark2), getString(R.string.lock_remark3), getString(R.string.lock_remark4)};
        String MuneIconurl = MyPreference.getStringValue(SystemConfig.MUNE_ICON, "");
        if (!TextUtils.isEmpty(MuneIconurl)) {
            // The icon preference is split on '='. The text before the first comma of the second
            // piece, minus its first and last character, becomes the base URL. For k='u/',m=[a,b]
            // the pieces are k, 'u/',m and [a,b], so the base is u/. A value with fewer than two
            // '=' throws here.
            String[] strSub = MuneIconurl.split("=");
            String muneIconurl = strSub[1].split(",")[0].substring(1, strSub[1].split(",")[0].length() - 1);
            // The third piece loses its first and last character and is split on commas; for the
            // example above this yields a and b.
            String[] Mune = strSub[2].substring(1, strSub[2].length() - 1).split(",");
            // Fixed file names are appended to the base URL. The unlock order is AAA, AAC, AAB,
            // AAD, and each file is paired with the name and remark at the same index.
            lock = new String[]{muneIconurl + "ABA.png", muneIconurl + "ABB.png", muneIconurl + "ABC.png", muneIconurl + "Other.png"};
            unlock = new String[]{muneIconurl + "AAA.png", muneIconurl + "AAC.png", muneIconurl + "AAB.png", muneIconurl + "AAD.png"};
        } else {
            lock = new String[0];
            unlock = new String[0];
        }
        popwindowcenter = Popuwincenter.initpoowincenter(this);
        iv_advert = (ImageView) findViewById(R.id.iv_advert);
        gv_unlock = (CustomGridView) findViewById(R.id.gv_unlock);
        gv_Lock = (CustomGridView) findViewById(R.id.gv_lock);
        btnBaseLeftLayout.setOnClickListener(this);
        tvBaseTitle.setText(getIntent().getStringExtra("title"));
        iv_new_information.setOnClickListener(this);
        iv_new_information.setVisibility(View.VISIBLE);
        // Bean i joins icon i with name i and remark i; the name and remark arrays hold four
        // entries each, matching the four icons, so the index stays in range.
        for (int i = 0; i < unlock.length; i++) {
            FixingOneBean bean = new FixingOneBean();
            bean.setImagepath(unlock[i]);
            bean.setName(unlockName[i]);
            bean.setContent(unlockRemarks[i]);
            unlockList.add(bean);
        }
        unlockAdapter = new FixingOneAdapter(this, unlockList);
        gv_unlock.setAdapter(unlockAdapter);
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
            default:
                break;
        }
    }

    private void showCenterpopwin(View view) {

        popwindowcenter.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // The popup is sized to its content and opens below the clicked view, shifted 10 px right
        // and 10 px down.
        popwindowcenter.showAsDropDown(view, 10, 10);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * @param s    商品名称
     * @param i    分类
     * @param type 上锁还是开锁
     */
    private void OpenActivity(String s, int i, int type) {
        Intent intent = new Intent(ModuleActivity.this, ClassifyActivity.class);
        intent.putExtra("One_name", s);
        intent.putExtra("channelId", i);
        intent.putExtra("type", type);
        // OrderType from the launching intent is forwarded unchanged.
        intent.putExtra("OrderType", OrderType);
        startActivity(intent);
    }
}
