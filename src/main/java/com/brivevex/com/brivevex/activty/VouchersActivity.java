/*
 * Lists the user's coupons fetched by mobile number and can act as a coupon picker for a caller.
 * With the "use_coupon" extra set, tapping a coupon returns it with RESULT_CODE, and the
 * "bushiyong" view returns RESULT_CODE_NO_USE. Without it, the list is read-only and llHideDjq is
 * hidden. Every onResume clears the list and reloads it when the "isdefult" flag is set, or else
 * opens LoginActivity. When that login returns with the flag still unset, the page finishes.
 */
package com.brivevex.com.brivevex.activty;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.adapter.VouchersAdapter;
import com.brivevex.com.brivevex.bean.VouchersBean;
import com.brivevex.com.brivevex.config.MyApplication;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.util.DensityUtils;
import com.brivevex.com.brivevex.util.ImgLoadUtil;
import com.brivevex.com.brivevex.util.LoadingDialog;
import com.brivevex.com.brivevex.velloyfailure.Failure;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*优惠券*/
public class VouchersActivity extends BaseActivity implements View.OnClickListener {
    private ListView listview;
    private ImageView back_left;
    private TextView bushiyong;
    private TextView title;
    LoadingDialog loadingDialog;
    private VouchersAdapter mAdapter;
    private ArrayList<VouchersBean> mList;
    private ImageView iv_pro_info_add;
    /**
     * Order the coupons are queried for, taken from the "OrderID" extra. getVouchersData replaces
     * it with "0" outside picker mode.
     */
    private String OrderID;
    /**
     * Picker mode flag from the "use_coupon" extra. It controls the item-click result and the
     * OrderID that is sent.
     */
    private boolean isuse =false;
    private TextView tvUseRule;
    private LinearLayout llHideDjq;
    /**
     * Result codes for the caller: 0x12 (18) carries the chosen coupon, 0x13 (19) means no coupon
     * is used.
     */
    public static final int RESULT_CODE = 0x12;
    public static final int RESULT_CODE_NO_USE = 0x13;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vouchers);
        isuse = getIntent().getBooleanExtra("use_coupon", false);
        OrderID =getIntent().getStringExtra("OrderID");
        init();
        DynamicSetting();
        getProAdd();
    }

    /**
     * Uses the cached banner response (GETBANNER_LIST) to fill iv_pro_info_add through
     * DensityUtils.getCouponbg. An empty cache leaves the image untouched.
     */
    private void getProAdd() {
        String response = MyPreference.getStringValue(SystemConfig.GETBANNER_LIST, "");
        if (!TextUtils.isEmpty(response)) {
            DensityUtils.getCouponbg(this,response,iv_pro_info_add);
        }
    }

    @Override
    protected void onResume() {
        // The list is emptied before each reload so that returning to this screen does not
        // duplicate coupons.
        mList.clear();
        // The "isdefult" preference is what this page treats as being logged in.
        if (MyPreference.getBooleanValue("isdefult",false)) {
            getVouchersData();
        }else{
            Intent intent=new  Intent(this, LoginActivity.class);
            startActivityForResult(intent, SystemConfig.REQUEST_CODE);
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 未登录就从登录页返回时关闭本页，不再打开登录页
        if (requestCode == SystemConfig.REQUEST_CODE && !MyPreference.getBooleanValue("isdefult", false)) {
            finish();
        }
    }

    @SuppressLint("NewApi")
    private void DynamicSetting() {
        LinearLayout ll_background = (LinearLayout) findViewById(R.id.rl_background_djq);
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

    private void init() {
        loadingDialog = new LoadingDialog(this, getString(R.string.loding_network));
        tvBaseTitle.setText(R.string.vouchers_title);
        btnBaseLeftLayout.setOnClickListener(this);
        llHideDjq = (LinearLayout) findViewById(R.id.ll_hide_djq);
        bushiyong = (TextView) findViewById(R.id.bushiyong);
        tvUseRule = (TextView) findViewById(R.id.shiyongguize);
        tvUseRule.setOnClickListener(this);
        iv_pro_info_add = (ImageView) findViewById(R.id.iv_pro_info_add);
        listview = (ListView) findViewById(R.id.listview);
        listview.setDivider(null);
        mAdapter = new VouchersAdapter(this);
        mList = new ArrayList<VouchersBean>();
        mAdapter.setmList(mList);
        listview.setAdapter(mAdapter);
        bushiyong.setOnClickListener(this);
        // Only picker mode shows the "bushiyong" option and makes list items selectable.
        if (isuse) {
            bushiyong.setVisibility(View.VISIBLE);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The coupon at the clicked item's id is returned as the "coupon" extra along
                    // with RESULT_CODE, then the page closes.
                    setResult(RESULT_CODE, new Intent().putExtra("coupon",mList.get((int)id)));
                    finish();
                }
            });
        }else{
            llHideDjq.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bushiyong:
                setResult(RESULT_CODE_NO_USE);
                finish();
                break;
            case R.id.shiyongguize:
                Intent intent = new Intent(this, VouchersRuleActivity.class);
                startActivity(intent);;
                break;
            case R.id.btnBaseLeftLayout:
                VouchersActivity.this.finish();
                break;
        }
    }

    private void getVouchersData() {
        // Outside picker mode no order is involved, so OrderID "0" is sent.
        if (!isuse) {
            OrderID = "0";
        }
        // The mobile stored at login identifies whose coupons are fetched; it is empty if none is
        // stored.
        String mobile = MyPreference.getStringValue("mobile", "");
        loadingDialog.show();
        // The fixed query values OUTOrderType=0, ISPay=0 and ChanneCode=0 are sent on every
        // request alongside mobile and OrderID.
        StringRequest request = new StringRequest(Request.Method.GET,
                "http://203.0.113.10/api/Voucherp/GetVoucherpByMobile/?OUTOrderType=0&mobile=" + mobile +
                        "&ISPay=0&OrderID=" + OrderID + "&ChanneCode=0", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The loading dialog is cancelled in both callbacks so a failed request does not
                // leave it showing.
                loadingDialog.cancel();
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // Only State 1 fills the list; other states leave it empty without a
                        // message. Data is read with getJSONArray, so a missing Data throws and
                        // shows my_getdata_faile.
                        if (object.optInt("State") == 1) {
                            JSONArray data = object.getJSONArray("Data");
                            for (int i = 0; i < data.length(); i++) {
                                VouchersBean vouchersBean = new VouchersBean();
                                JSONObject object1 = data.optJSONObject(i);
                                vouchersBean.setCreateDate(object1.optString("CreateDate"));
                                vouchersBean.setEndDate(object1.optString("EndDate"));
                                vouchersBean.setPrice(object1.optString("Price"));
                                vouchersBean.setVoucherp(object1.optString("Voucherp"));
                                vouchersBean.setOUTOrderType(object1.optString("OUTOrderType"));
                                vouchersBean.setVoucherpName(object1.optString("VoucherpName"));
                                vouchersBean.setDescrption(object1.optString("Descrption"));
                                vouchersBean.setVouDescrption(object1.optString("VouDescrption"));
                                mList.add(vouchersBean);
                            }
                            // The adapter is notified once after all coupons are added, since
                            // mList is the same list the adapter was given in init.
                            mAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast(VouchersActivity.this, getString(R.string.my_getdata_faile));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.cancel();
                Failure failure = new Failure(error, VouchersActivity.this);
                failure.toastData(error, VouchersActivity.this);
            }
        });
        request.setTag("VOUCHERP_GETVOUCHERPBYMOBILE");
        MyApplication.getHttpQueue().add(request);
    }
}
