/*
 * Collects the details of one service order, then posts it to one of three order endpoints chosen
 * by the intent's type. onCreate runs init first, which reads intent extras, binds views and
 * listeners, and picks which rows to show from recentlyUse. It then loads the member's default
 * address and saved address list when the user is logged in, and applies stored theme colours. The
 * address pickers, engineer picker and date picker return through onActivityResult and write into
 * shared fields (address, longitude, latitude, ChooseEngineer, positionAppoint), which each
 * request's getParams reads when it is sent. On a successful submit the order ID is stored in
 * preferences, the result screen opens, a local per-channel usage counter is incremented and the
 * activity finishes.
 */
package com.brivevex.com.brivevex.activty;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.adapter.AddressAdapter;
import com.brivevex.com.brivevex.bean.DefaultAddressBean;
import com.brivevex.com.brivevex.bean.NearByEnginnerBean;
import com.brivevex.com.brivevex.bean.PartsnfoBean;
import com.brivevex.com.brivevex.config.MyApplication;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.db.Dbhelper;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.util.DensityUtils;
import com.brivevex.com.brivevex.util.ImgLoadUtil;
import com.brivevex.com.brivevex.util.LoadingDialog;
import com.brivevex.com.brivevex.util.NetWorkUtils;
import com.brivevex.com.brivevex.util.Popuwincenter;
import com.brivevex.com.brivevex.util.UHelper;
import com.brivevex.com.brivevex.velloyfailure.Failure;
import com.brivevex.com.brivevex.view.PopupHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared fields carry the user's choices from the pickers and async callbacks to the submit
 * requests, which read them only when Volley calls getParams.
 */
public class PlaceOrderActivity extends BaseActivity implements OnClickListener {
    private PopupWindow popwindowcenter;
    private EditText five_tel, et_place_baiduno;
    private TextView meAdress, tv_add, showTime;
    /**
     * Address text sent as the Address parameter; written by the default-address load, the
     * saved-address dialog and the map picker result.
     */
    private String address;
    private TextView tv_address;
    private AddressAdapter addressAdapter;
    /**
     * Saved addresses from GetAddressList; stays null until that request succeeds, and the address
     * button checks it before opening the dialog.
     */
    private ArrayList<DefaultAddressBean> list;
    private TextView tv_recommend_engineer;
    private TextView tv_choose_time;
    /**
     * Read from the intent with default 0 and sent unchanged as OrderType with every order.
     */
    private int OrderType;
    private String ChannelName;
    /**
     * The "position" extra returned by DateActivity; sent as AppointmentDate by the lock and
     * homemaking orders, while the readable date only goes into tv_choose_time.
     */
    private String positionAppoint;
    private LoadingDialog loadingDialog;
    /**
     * Sent as TotalPrice only by the general order, because onClick routes types 2, 4 and 5 to the
     * other two requests.
     */
    private String TotalPrice;
    /**
     * Selects the submit path in onClick: 4 or 5 for the homemaking order, 2 for the lock order,
     * any other value for the general order.
     */
    private int type;
    /**
     * Only appears in the address-list query; no shown code changes it, so page 1 is the page
     * requested.
     */
    private int PageIndex = 1;
    /**
     * Comma-separated engineer IDs built in onActivityResult, or empty when none are picked.
     */
    private String ChooseEngineer = "";//工程师
    private EditText tv_add_message;
    /**
     * Starts as the intent's channel code; for daily cleaning, getChanneCode swaps it for the code
     * that matches the chosen length.
     */
    private String ChanneCode;
    private String TimeDuration;
    private int recentlyUseid;
    /**
     * Compared with string resources in init to choose the layout, and used as the key of the
     * local usage counter after an order succeeds.
     */
    private String recentlyUse;
    /**
     * Service length in hours. For daily cleaning it moves in 0.5 steps between 2 and 4; otherwise
     * it stays 0 and is sent as TimeSize "0.0".
     */
    double time = 0;
    private TextView minTime, addTime;
    /**
     * Mirrors check_choose_cleaner, starting true; only the lock and homemaking orders send it.
     */
    private boolean IsSelectSMLTool = true;
    /**
     * Product list from the intent, set only when type is 4 or 5; getChanneCode indexes it by
     * service length.
     */
    private ArrayList<PartsnfoBean> econList;
    private double longitude;
    private double latitude;
    /**
     * RGB text colour built by DynamicSetting from preferences, reused for the address dialog
     * title.
     */
    private int colors;
    /**
     * Set only by the default-address response; passed to the engineer search as address_id.
     */
    private String AddressID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run first: it creates loadingDialog and binds tv_address, et_place_baiduno and
        // tv_add, which the address callbacks and DynamicSetting use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.placeorder_activity);
        init();
        getDefaultAddress();
        DynamicSetting();
        GetAddressList();
    }

    /**
     * 获取地址列表
     */
    private void GetAddressList() {
        // Skipped entirely when the user is not logged in, so list stays null and the
        // saved-address button reports no data.
        boolean isdefult = MyPreference.getBooleanValue("isdefult", false);
        if (isdefult) {
            final String id = String.valueOf(MyPreference.getIntValue("memberid", 0));
            // The member ID falls back to 0 when none is stored; the query carries only the member
            // ID and page number.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://203.0.113.10/api/Address/GetAddressList/?MemberID=" + id + "&PageIndex=" + PageIndex,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            if (s != null) {
                                try {
                                    JSONObject jsonobject = new JSONObject(s);
                                    // State 1 is success; State 0 is ignored silently, and any
                                    // other state shows a generic failure toast.
                                    if (jsonobject.optInt("State") == 1) {
                                        JSONArray arrayObject = jsonobject.optJSONArray("Data");
                                        // A new list replaces the old one, and the adapter gets
                                        // that same object, so a position clicked in the dialog
                                        // indexes the entry that was displayed.
                                        list = new ArrayList<>();
                                        for (int i = 0; i < arrayObject.length(); i++) {
                                            JSONObject Obj = arrayObject.optJSONObject(i);
                                            DefaultAddressBean addressBean = new DefaultAddressBean();
                                            addressBean.setY(Obj.optString("Y"));
                                            addressBean.setX(Obj.optString("X"));
                                            addressBean.setAddress(Obj.optString("Address"));
                                            addressBean.setAddressID(Obj.optString("AddressID"));
                                            addressBean.setMemberID(Obj.optString("MemberID"));
                                            addressBean.setContactTel(Obj.optString("ContactTel"));
                                            addressBean.setBuildNo(Obj.optString("BuildNo"));
                                            list.add(addressBean);
                                        }
                                        addressAdapter.setmList(list);
                                        addressAdapter.notifyDataSetChanged();
                                    } else if (jsonobject.optInt("State") != 0) {
                                        toast(PlaceOrderActivity.this, getString(R.string.my_getdata_faile));
                                    }
                                } catch (JSONException e) {
                                    // Malformed JSON is only logged; the previous list and adapter
                                    // contents stay as they were.
                                    Log.d("e", "" + e);
                                }


                            }


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Failure turns the Volley error into a user-facing toast.
                    Failure failure = new Failure(volleyError, PlaceOrderActivity.this);
                    failure.toastData(volleyError, PlaceOrderActivity.this);

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Adds nothing to what the base request supplies; the query string already
                    // carries every value for this GET.
                    Map<String, String> params = super.getParams();


                    return params;
                }
            };
            // The tag lets the shared queue identify this request by name.
            stringRequest.setTag("ADDRESS_GETADDRESS");
            MyApplication.getHttpQueue().add(stringRequest);
        }
    }


    /**
     * 动态设置
     */
    @SuppressLint("NewApi")
    private void DynamicSetting() {
        TextView tv_clean = (TextView) findViewById(R.id.tv_clean);
        TextView tv_time = (TextView) findViewById(R.id.tv_time);
        TextView tv_service_length = (TextView) findViewById(R.id.tv_service_length);
        LinearLayout ll_background = (LinearLayout) findViewById(R.id.ll_background);
        // A background image is applied only when a stored value exists and ImgLoadUtil turns it
        // into a non-null drawable.
        String bg_Pic = MyPreference.getStringValue(SystemConfig.BG_PIC, "");
        if (!TextUtils.isEmpty(bg_Pic)) {
            Drawable drawable = ImgLoadUtil.getBackgroundPic(bg_Pic);
            if (drawable != null) {
                // API 17 and above use setBackground; older devices fall back to the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT > 16) {
                    ll_background.setBackground(drawable);
                } else {
                    ll_background.setBackgroundDrawable(drawable);
                }
            }
        }
        String FontColor = MyPreference.getStringValue(SystemConfig.BG_FONT_COLORS, "");
        if (!TextUtils.isEmpty(FontColor)) {
            // The stored colour is "r|g|b"; the pipe is escaped because split takes a regex. For
            // example "255|128|0" gives Color.rgb(255, 128, 0). At least three integer parts are
            // needed or parsing throws.
            String[] fontColor = FontColor.split("\\|");
            colors = Color.rgb(Integer.parseInt(fontColor[0]), Integer.parseInt(fontColor[1]), Integer.parseInt(fontColor[2]));
            TextView tv_fix_gcs = (TextView) findViewById(R.id.tv_fix_gcs);
            TextView tv_relation = (TextView) findViewById(R.id.tv_relation);
            TextView tv_detail_meAdress = (TextView) findViewById(R.id.tv_detail_meAdress);
            TextView tv_meAdress = (TextView) findViewById(R.id.tv_meAdress);
            // tv_add is bound in init, which is why onCreate calls DynamicSetting after init.
            tv_add.setTextColor(colors);
            tv_fix_gcs.setTextColor(colors);
            tv_relation.setTextColor(colors);
            tv_detail_meAdress.setTextColor(colors);
            tv_meAdress.setTextColor(colors);
            tv_clean.setTextColor(colors);
            tv_time.setTextColor(colors);
            tv_service_length.setTextColor(colors);

        }
    }

    /**
     * Shows the saved addresses in a dialog; picking one copies its address, coordinates and
     * building number into the form.
     */
    private void loginoutDialog() {

        final Dialog dialog = new Dialog(this, R.style.myDialogTheme);

        View viewExit = LayoutInflater.from(this).inflate(R.layout.dialog_placeorder, null);
        PopupHistory lv_dia_fix = (PopupHistory) viewExit.findViewById(R.id.lv_dia_fix);
        LinearLayout iv_dia_fix = (LinearLayout) viewExit.findViewById(R.id.iv_dia_fix);
        TextView tv_fix_address = (TextView) viewExit.findViewById(R.id.tv_fix_address);
        // Uses the colour from DynamicSetting, which stays at its default 0 when no font colour is
        // stored.
        tv_fix_address.setTextColor(colors);

        // Shares the adapter that GetAddressList fills, so the rows match list by position.
        lv_dia_fix.setAdapter(addressAdapter);
        iv_dia_fix.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        lv_dia_fix.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                address = list.get(position).getAddress();
                // An empty X or Y becomes 0; otherwise the text is parsed as a double, and
                // non-numeric text throws NumberFormatException.
                longitude = TextUtils.isEmpty(list.get(position).getX()) ? 0 : Double.valueOf(list.get(position).getX());
                latitude = TextUtils.isEmpty(list.get(position).getY()) ? 0 : Double.valueOf(list.get(position).getY());
                tv_address.setText(list.get(position).getAddress());
                // The building number follows the picked address so the two stay consistent.
                et_place_baiduno.setText(list.get(position).getBuildNo());
                dialog.dismiss();
            }
        });
        dialog.setContentView(viewExit);
        // Widen the dialog to the screen; by default it wraps its content.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dialog.show();
    }


    /**
     * 根据类型设置显示界面
     */
    private void init() {
        // Sets a global tab-state flag that other screens read.
        SystemConfig.SHOUYE_STATE_TAB_STYPE = 1;
        loadingDialog = new LoadingDialog(PlaceOrderActivity.this, getString(R.string.loding_network));
        popwindowcenter = Popuwincenter.initpoowincenter(PlaceOrderActivity.this);
        // Missing int extras default to 0 and missing string extras to null, so a caller must
        // supply the ones its type needs.
        OrderType = getIntent().getIntExtra("OrderType", 0);
        recentlyUseid = getIntent().getIntExtra("recentlyUseid", 0);
        recentlyUse = getIntent().getStringExtra("recentlyUse");
        type = getIntent().getIntExtra("type", 0);
        ChannelName = getIntent().getStringExtra("ChannelName");
        TotalPrice = getIntent().getStringExtra("TotalPrice");
        ChanneCode = getIntent().getStringExtra("ChanneCode");
        TimeDuration = getIntent().getStringExtra("TimeDuration");
        LinearLayout linear_choose_time = (LinearLayout) findViewById(R.id.linear_choose_time);
        LinearLayout linear_engineer = (LinearLayout) findViewById(R.id.linear_engineer);
        btnBaseLeftLayout.setOnClickListener(this);
        // Types 4 and 5 bring the product list used for duration codes; type 2 shows the date row
        // and hides the engineer row.
        if (type == 4 || type == 5) {
            econList = (ArrayList<PartsnfoBean>) getIntent().getSerializableExtra("list");

        } else if (type == 2) {
            linear_choose_time.setVisibility(View.VISIBLE);
            linear_engineer.setVisibility(View.GONE);
        }
        // The title bar shows the channel name passed in.
        tvBaseTitle.setText(ChannelName);

        iv_new_information.setOnClickListener(this);
        iv_new_information.setVisibility(View.VISIBLE);
        addressAdapter = new AddressAdapter(PlaceOrderActivity.this);

        five_tel = (EditText) findViewById(R.id.five_tel);
        // Logged-in users get the stored mobile number prefilled as contact phone.
        if (MyPreference.getBooleanValue("isdefult", false)) {

            five_tel.setText(MyPreference.getStringValue("mobile", ""));
        }
        CheckBox five_check = (CheckBox) findViewById(R.id.five_check);
        meAdress = (TextView) findViewById(R.id.meAdress);
        meAdress.setOnClickListener(this);
        tv_recommend_engineer = (TextView) findViewById(R.id.tv_recommend_engineer);
        tv_recommend_engineer.setOnClickListener(this);
        tv_address = (TextView) findViewById(R.id.tv_address);
        TextView bt_placeorder_submit = (TextView) findViewById(R.id.bt_placeorder_submit);
        bt_placeorder_submit.setOnClickListener(this);
        LinearLayout ll_order_address = (LinearLayout) findViewById(R.id.ll_order_address);
        ll_order_address.setOnClickListener(this);
        et_place_baiduno = (EditText) findViewById(R.id.et_place_baiduno);

        tv_add_message = (EditText) findViewById(R.id.tv_add_message);
        tv_add = (TextView) findViewById(R.id.tv_add_message1);
        // Checking the box fills the phone field with the stored mobile number and unchecking
        // clears it, so a typed number is lost on either toggle.
        five_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    five_tel.setText(MyPreference.getStringValue("mobile", ""));
                } else {
                    five_tel.setText("");
                }
            }
        });
        LinearLayout linear_choose_cleaner = (LinearLayout) findViewById(R.id.linear_choose_cleaner);
        minTime = (TextView) findViewById(R.id.tv_time_min);
        addTime = (TextView) findViewById(R.id.tv_time_add);
        // Daily cleaning needs TimeDuration as a numeric string; it becomes the starting length
        // and turns on the length stepper.
        if (TextUtils.equals(recentlyUse, getString(R.string.daily_cleaning))) {
            time = Double.valueOf(TimeDuration);
            // Grey out whichever stepper button is already at its limit, 2 or 4 hours.
            if (time == 2) {
                minTime.setBackgroundResource(R.mipmap.img_not_min);
            } else if (time == 4) {
                addTime.setBackgroundResource(R.mipmap.img_not_add);
            }
            linear_choose_cleaner.setVisibility(View.VISIBLE);
            linear_choose_time.setVisibility(View.VISIBLE);
            linear_engineer.setVisibility(View.GONE);
            // Daily cleaning hides the engineer label and shows the service-length block instead.
            findViewById(R.id.tv_fix_gcs).setVisibility(View.GONE);
            findViewById(R.id.inc_service_len).setVisibility(View.VISIBLE);
            showTime = (TextView) findViewById(R.id.tv_show_time);

            // A double prints with one decimal, so 2 shows as "2.0小时"; getChanneCode matches on
            // exactly this text.
            showTime.setText(time + "小时");
            minTime.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the service length cannot go below 2 hours
                    if (!(time <= 2)) {
                        // Steps of 0.5 are exact in binary floating point, so the == 2 and == 4
                        // checks here and in the add button stay reliable.
                        time -= 0.5;
                        if (time == 2) {
                            minTime.setBackgroundResource(R.mipmap.img_not_min);
                        }
                        // Any length below 4 leaves room to grow, so the add button gets its
                        // active icon back.
                        if (time < 4) {
                            addTime.setBackgroundResource(R.mipmap.img_add);
                        }
                        showTime.setText(time + "小时");
                        // Resets the chosen date to the placeholder, so for types 4 and 5 submit
                        // refuses until a date is picked again for the new length.
                        tv_choose_time.setText(getString(R.string.placeorder_service_choosetime));
                        // Relies on econList, which init fills only when type is 4 or 5.
                        getChanneCode();

                    }
                }
            });

            addTime.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the service length cannot go above 4 hours
                    if (!(time >= 4)) {
                        // Example: from 2.0 a tap gives 2.5, which is not 4 but is above 2, so the
                        // minus button becomes active again.
                        time += 0.5;
                        if (time == 4) {
                            addTime.setBackgroundResource(R.mipmap.img_not_add);
                        } else if (time > 2) {
                            minTime.setBackgroundResource(R.mipmap.img_min);
                        }
                        showTime.setText(time + "小时");
                        tv_choose_time.setText(getString(R.string.placeorder_service_choosetime));
                        getChanneCode();

                    }
                }
            });
        } else if (TextUtils.equals(recentlyUse, getString(R.string.sassafras_glass))) {
            linear_choose_time.setVisibility(View.VISIBLE);
            linear_engineer.setVisibility(View.GONE);
        } else if (TextUtils.equals(recentlyUse, getString(R.string.household_cleaning))) {
            linear_engineer.setVisibility(View.GONE);
            linear_choose_time.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(recentlyUse, getString(R.string.cooker_cleaning))) {
            linear_engineer.setVisibility(View.GONE);
            linear_choose_time.setVisibility(View.VISIBLE);
        }
        // tv_choose_time is bound after the stepper listeners are created; they only read it on a
        // click, by which time init has finished.
        tv_choose_time = (TextView) findViewById(R.id.tv_choose_time);
        CheckBox check_choose_cleaner = (CheckBox) findViewById(R.id.check_choose_cleaner);
        tv_choose_time.setOnClickListener(this);
        // The checkbox state is only stored; it reaches the server when a lock or homemaking order
        // is built.
        check_choose_cleaner.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                IsSelectSMLTool = isChecked;
            }
        });
    }


    /**
     * 收索默认地址
     */
    private void getDefaultAddress() {
        boolean isdefult = MyPreference.getBooleanValue("isdefult", false);
        // A user who is not logged in gets a toast asking them to log in, and no request is sent.
        if (!isdefult) {
            toast(this, getString(R.string.placeorder_login));
        } else {
            // The loading dialog is cancelled when a non-null response arrives or when the request
            // fails.
            loadingDialog.show();
            String mobile = MyPreference.getStringValue("mobile", "");
            // The default address is looked up by the stored mobile number, which is empty when
            // none is stored.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://203.0.113.10/api/Address/GetDefaultAddress/?mobile=" + mobile,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {

                            if (s != null) {
                                loadingDialog.cancel();
                                try {
                                    JSONObject jsonobject = new JSONObject(s);
                                    if (jsonobject.optInt("State") == 1) {
                                        JSONObject ob = jsonobject.optJSONObject("Data");
                                        if (ob != null) {
                                            // This is the only place AddressID is set; later
                                            // address picks change the address text and
                                            // coordinates but not this ID.
                                            AddressID = ob.optString("AddressID");
                                            address = ob.optString("Address");
                                            et_place_baiduno.setText(ob.optString("BuildNo"));
                                            // The label changes only for a non-empty address, so
                                            // an empty default leaves it blank and submit keeps
                                            // asking for an address.
                                            if (!TextUtils.isEmpty(address)) {
                                                tv_address.setText(address);
                                            }
                                            // optDouble returns 0 when X or Y is missing or not a
                                            // number.
                                            longitude = ob.optDouble("X", 0);
                                            latitude = ob.optDouble("Y", 0);

                                        }
                                    } else if (jsonobject.optInt("State") != 0) {
                                        toast(PlaceOrderActivity.this, getString(R.string.my_getdata_faile));
                                    }
                                } catch (JSONException e) {
                                    Log.d("e", "" + e);
                                }
                            }


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    loadingDialog.cancel();
                    Failure failure = new Failure(volleyError, PlaceOrderActivity.this);
                    failure.toastData(volleyError, PlaceOrderActivity.this);


                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = super.getParams();


                    return params;
                }
            };
            stringRequest.setTag("ADDRESS_GETDEAFAULADDRESS");
            MyApplication.getHttpQueue().add(stringRequest);
        }
    }

    /**
     * Shows the shared menu popup just below the anchor view, offset by 10 pixels each way.
     */
    private void showCenterpopwin(View view) {
        popwindowcenter.setWidth(LayoutParams.WRAP_CONTENT);
        popwindowcenter.showAsDropDown(view, 10, 10);

    }

    @Override
    public void onClick(View v) {
        // Handles the back button, menu, address pickers, engineer and date pickers, and submit.
        switch (v.getId()) {
            case R.id.btnBaseLeftLayout:
                finish();
                break;

            case R.id.iv_have_new_information:// 菜单
                showCenterpopwin(v);
                break;

            case R.id.meAdress:
                // The saved-address dialog opens only with a network connection and at least one
                // loaded address.
                if (NetWorkUtils.isConn(PlaceOrderActivity.this)) {
                    if (list != null) {
                        if (list.size() > 0) {
                            loginoutDialog();
                        } else {
                            toast(this, getString(R.string.no_data));
                        }
                    } else {
                        toast(this, getString(R.string.no_data));

                    }

                } else {
                    UHelper.showToast(PlaceOrderActivity.this, getString(R.string.net_error));
                }

                break;
            case R.id.ll_order_address:
                // Not logged in sends the user to log in; otherwise the map picker opens and
                // returns its address through onActivityResult.
                boolean isdefult = MyPreference.getBooleanValue("isdefult", false);
                if (!isdefult) {
                    Intent intent = new Intent(PlaceOrderActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent inent = new Intent(this, BaiDuMapActivity.class);
                    startActivityForResult(inent, SystemConfig.REQUEST_CODE);
                }
                break;
            case R.id.tv_recommend_engineer:
                // Engineer search needs an address, and sends the address ID, channel code and
                // coordinates.
                if (TextUtils.isEmpty(tv_address.getText().toString().trim())) {
                    toast(PlaceOrderActivity.this, getString(R.string.placeorder_address));
                } else {
                    Intent intent = new Intent(PlaceOrderActivity.this, NearByEngineerActivity.class);
                    intent.putExtra("address_id", AddressID);
                    intent.putExtra("ChanneCode", ChanneCode);
                    intent.putExtra("X", longitude);
                    intent.putExtra("Y", latitude);
                    startActivityForResult(intent, SystemConfig.REQUEST_CODE);
                }
                break;
            case R.id.tv_choose_time:
                // The date picker gets the current length, channel name, code and type, and its
                // answer returns through onActivityResult.
                Intent inent = new Intent(this, DateActivity.class);
                inent.putExtra("time", time);
                inent.putExtra("ChannelName", recentlyUse);
                inent.putExtra("ChanneCode", ChanneCode);
                inent.putExtra("Type", type);
                startActivityForResult(inent, SystemConfig.REQUEST_CODE);
                break;
            case R.id.bt_placeorder_submit:
                // Checks run in order: address present, phone valid per DensityUtils.isMobileNO,
                // network up, then the type decides which request is sent.
                if (TextUtils.isEmpty(tv_address.getText().toString().trim())) {
                    toast(PlaceOrderActivity.this, getString(R.string.placeorder_address));
                } else if (!DensityUtils.isMobileNO(five_tel.getText().toString().trim())) {
                    UHelper.showToast(PlaceOrderActivity.this, getString(R.string.phone_error));
                } else {
                    if (NetWorkUtils.isConn(PlaceOrderActivity.this)) {
                        if (type == 4 || type == 5) {
                            // A date counts as chosen when the label is neither empty nor the
                            // placeholder that the stepper buttons reset it to.
                            if (!TextUtils.equals(tv_choose_time.getText().toString(), "") && !TextUtils.equals(tv_choose_time.getText().toString(), getString(R.string.placeorder_service_choosetime))) {
                                loadingDialog.show();
                                getCreateHomemakOrder();
                            } else {
                                toast(PlaceOrderActivity.this, getString(R.string.placeorder_choose_time));
                            }
                        } else if (type == 2) {
                            if (!TextUtils.equals(tv_choose_time.getText().toString(), "") && !TextUtils.equals(tv_choose_time.getText().toString(), getString(R.string.placeorder_service_choosetime))) {
                                PostReplaceLockOrder();
                            } else {
                                toast(PlaceOrderActivity.this, getString(R.string.placeorder_choose_time));
                            }
                        } else {
                            // Every other type goes to the general order, which needs no date.
                            loadingDialog.show();
                            getCreatePrder();
                        }
                    } else {
                        toast(PlaceOrderActivity.this, getString(R.string.net_error));
                    }
                }
                break;
            default:
                break;
        }

    }

    /***
     * 擦锁下单
     */
    private void PostReplaceLockOrder() {
        // Repeats the address check, so the method also refuses to send when called without an
        // address.
        if (TextUtils.isEmpty(tv_address.getText().toString().trim())) {
            toast(PlaceOrderActivity.this, getString(R.string.placeorder_address));
        } else {
            // Sent as a form POST; getParams is read by Volley when the request is sent, so it
            // sees the field values current at that moment.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/api/Order/PostReplaceLockOrder/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            if (s != null) {
                                loadingDialog.dismiss();
                                try {
                                    JSONObject jsonobject = new JSONObject(s);
                                    // On State 1 each non-null entry in Data is handled as a
                                    // created order; the first one leads to finish.
                                    if (jsonobject.optInt("State") == 1) {
                                        JSONArray arrayObject = jsonobject.optJSONArray("Data");

                                        for (int i = 0; i < arrayObject.length(); i++) {
                                            JSONObject Obj = arrayObject.optJSONObject(i);
                                            if (Obj != null) {
                                                Obj.optString("OrderID");
                                                // The order ID and channel name are saved to
                                                // preferences for OrderResultActivity.
                                                MyPreference.setStringValue("ORDER_ID", Obj.optString("OrderID"));
                                                MyPreference.setStringValue("ChannelName", ChannelName);
                                                Intent intent = new Intent(PlaceOrderActivity.this, OrderResultActivity.class);
                                                startActivity(intent);
                                                toast(PlaceOrderActivity.this, getString(R.string.placeorder));
                                                // Bumps the local usage counter for this channel:
                                                // read its count, add one, write it back, for
                                                // example 3 becomes 4.
                                                Dbhelper dbHelper = new Dbhelper(PlaceOrderActivity.this, "brivevex.db", null, 1);
                                                dbHelper.creatdb(PlaceOrderActivity.this);
                                                int queryOnePerson = dbHelper.queryOnePerson(PlaceOrderActivity.this, recentlyUse);
                                                queryOnePerson++;
                                                dbHelper.update(PlaceOrderActivity.this, recentlyUse, queryOnePerson);
                                                PlaceOrderActivity.this.finish();
                                            }
                                        }
                                    } else {
                                        // Any state other than 1 shows the server's Message text.
                                        loadingDialog.dismiss();
                                        toast(PlaceOrderActivity.this, jsonobject.optString("Message"));
                                    }
                                } catch (JSONException e) {
                                    loadingDialog.dismiss();
                                    Log.d("e", "" + e);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    loadingDialog.dismiss();
                    Failure failure = new Failure(volleyError, PlaceOrderActivity.this);
                    failure.toastData(volleyError, PlaceOrderActivity.this);

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // Identifies the member by stored member ID, defaulting to "0"; the general
                    // order sends the mobile number instead.
                    params.put("MemberID", String.valueOf(MyPreference.getIntValue("memberid", 0)));
                    params.put("ChannelCode", ChanneCode);
                    // City is always sent as "1".
                    params.put("CityID", "1");
                    params.put("MoreDetail", tv_add_message.getText().toString());
                    params.put("Address", address);
                    params.put("Type", String.valueOf(type));
                    params.put("ChooseEngineer", ChooseEngineer);
                    params.put("OrderType", String.valueOf(OrderType));
                    params.put("BuildNo", et_place_baiduno.getText().toString());
                    params.put("ContactTel", five_tel.getText().toString());
                    // Sends the picker's position value rather than the displayed date text.
                    params.put("AppointmentDate", positionAppoint);
                    // Sends the length as a double string, for example "2.5", or "0.0" when no
                    // stepper was used.
                    params.put("TimeSize", String.valueOf(time));
                    // Sent as "true" or "false".
                    params.put("IsSelectSMLTool", String.valueOf(IsSelectSMLTool));
                    params.put("X", String.valueOf(longitude));
                    params.put("Y", String.valueOf(latitude));
                    // onClick calls this method only for type 2, so TotalPrice here is always "0".
                    if (type == 2 || type == 4 || type == 5) {
                        params.put("TotalPrice", "0");
                    } else {
                        params.put("TotalPrice", TotalPrice);

                    }
                    params.put("Count", "1");
                    // The stored session token goes with the order, or an empty string when none
                    // is stored.
                    params.put("token", MyPreference.getStringValue("token", ""));
                    return params;
                }
            };
            stringRequest.setTag("ADDRESS_POSTPLACELOCKORDER");
            MyApplication.getHttpQueue().add(stringRequest);
        }
    }

    /**
     * 创建普通下单
     */
    private void getCreatePrder() {
        // Same address guard as the other order methods.
        if (TextUtils.isEmpty(tv_address.getText().toString().trim())) {
            toast(PlaceOrderActivity.this, getString(R.string.placeorder_address));
        } else {
            // General order endpoint, used for every type except 2, 4 and 5.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/api/Order/PostOrder/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            if (s != null) {
                                loadingDialog.dismiss();
                                try {
                                    JSONObject jsonobject = new JSONObject(s);
                                    // Success handling matches the lock order except for the
                                    // counter condition below.
                                    if (jsonobject.optInt("State") == 1) {
                                        JSONArray arrayObject = jsonobject.optJSONArray("Data");

                                        for (int i = 0; i < arrayObject.length(); i++) {
                                            JSONObject Obj = arrayObject.optJSONObject(i);
                                            if (Obj != null) {
                                                Obj.optString("OrderID");
                                                MyPreference.setStringValue("ORDER_ID", Obj.optString("OrderID"));
                                                MyPreference.setStringValue("ChannelName", ChannelName);
                                                Intent intent = new Intent(PlaceOrderActivity.this, OrderResultActivity.class);
                                                startActivity(intent);
                                                toast(PlaceOrderActivity.this, getString(R.string.placeorder));
                                                // The usage counter is skipped only when IS_SMARK is
                                                // stored as "0"; a missing value defaults to "1" and
                                                // counts.
                                                if (!MyPreference.getStringValue(SystemConfig.IS_SMARK, "1").equals("0")) {
                                                    Dbhelper dbHelper = new Dbhelper(PlaceOrderActivity.this, "brivevex.db", null, 1);
                                                    dbHelper.creatdb(PlaceOrderActivity.this);
                                                    int queryOnePerson = dbHelper.queryOnePerson(PlaceOrderActivity.this, recentlyUse);
                                                    queryOnePerson++;
                                                    dbHelper.update(PlaceOrderActivity.this, recentlyUse, queryOnePerson);
                                                }
                                                PlaceOrderActivity.this.finish();
                                            }
                                        }
                                    } else {
                                        loadingDialog.dismiss();
                                        toast(PlaceOrderActivity.this, jsonobject.optString("Message"));
                                    }
                                } catch (JSONException e) {
                                    loadingDialog.dismiss();
                                    Log.d("e", "" + e);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    loadingDialog.dismiss();
                    Failure failure = new Failure(volleyError, PlaceOrderActivity.this);
                    failure.toastData(volleyError, PlaceOrderActivity.this);

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // Identifies the member by stored mobile number, and sends no appointment
                    // date, length or tool flag.
                    params.put("mobile", MyPreference.getStringValue("mobile", ""));
                    params.put("ChannelCode", ChanneCode);
                    params.put("CityID", "1");
                    params.put("MoreDetail", tv_add_message.getText().toString());
                    params.put("Address", address);
                    params.put("Type", String.valueOf(type));
                    params.put("ChooseEngineer", ChooseEngineer);
                    params.put("OrderType", String.valueOf(OrderType));
                    params.put("BuildNo", et_place_baiduno.getText().toString());
                    params.put("ContactTel", five_tel.getText().toString());
                    params.put("X", String.valueOf(longitude));
                    params.put("Y", String.valueOf(latitude));
                    // onClick reaches this method only for types other than 2, 4 and 5, so the
                    // intent's TotalPrice is what gets sent.
                    if (type == 2 || type == 4 || type == 5) {
                        params.put("TotalPrice", "0");
                    } else {
                        params.put("TotalPrice", TotalPrice);

                    }
                    params.put("Count", "1");
                    params.put("token", MyPreference.getStringValue("token", ""));
                    return params;
                }
            };
            stringRequest.setTag("ADDRESS_POSTORDER");
            MyApplication.getHttpQueue().add(stringRequest);
        }
    }

    /**
     * 创建保姆下单
     */
    private void getCreateHomemakOrder() {
        if (TextUtils.isEmpty(tv_address.getText().toString().trim())) {
            toast(PlaceOrderActivity.this, getString(R.string.placeorder_address));
        } else {
            // Homemaking order endpoint for types 4 and 5; its parameters match the lock order's.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/api/Order/PostHOrder/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            if (s != null) {
                                loadingDialog.dismiss();
                                try {
                                    JSONObject jsonobject = new JSONObject(s);
                                    // On success each non-null Data entry stores the order ID,
                                    // opens the result screen, bumps the counter and finishes.
                                    if (jsonobject.optInt("State") == 1) {
                                        JSONArray arrayObject = jsonobject.optJSONArray("Data");
                                        for (int i = 0; i < arrayObject.length(); i++) {
                                            JSONObject Obj = arrayObject.optJSONObject(i);
                                            if (Obj != null) {
                                                Obj.optString("OrderID");
                                                MyPreference.setStringValue("ORDER_ID", Obj.optString("OrderID"));
                                                MyPreference.setStringValue("ChannelName", ChannelName);
                                                Intent intent = new Intent(PlaceOrderActivity.this, OrderResultActivity.class);
                                                startActivity(intent);
                                                toast(PlaceOrderActivity.this, getString(R.string.placeorder));
                                                Dbhelper dbHelper = new Dbhelper(PlaceOrderActivity.this, "brivevex.db", null, 1);
                                                dbHelper.creatdb(PlaceOrderActivity.this);
                                                int queryOnePerson = dbHelper.queryOnePerson(PlaceOrderActivity.this, recentlyUse);
                                                queryOnePerson++;
                                                dbHelper.update(PlaceOrderActivity.this, recentlyUse, queryOnePerson);
                                                PlaceOrderActivity.this.finish();
                                            }
                                        }
                                    } else {
                                        loadingDialog.dismiss();
                                        toast(PlaceOrderActivity.this, jsonobject.optString("Message"));
                                    }

                                } catch (JSONException e) {
                                    loadingDialog.dismiss();
                                    Log.d("e", "" + e);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    loadingDialog.dismiss();
                    Failure failure = new Failure(volleyError, PlaceOrderActivity.this);
                    failure.toastData(volleyError, PlaceOrderActivity.this);

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("MemberID", String.valueOf(MyPreference.getIntValue("memberid", 0)));
                    params.put("ChannelCode", ChanneCode);
                    params.put("CityID", "1");
                    params.put("MoreDetail", tv_add_message.getText().toString());
                    params.put("Address", address);
                    params.put("Type", String.valueOf(type));
                    params.put("ChooseEngineer", ChooseEngineer);
                    params.put("OrderType", String.valueOf(OrderType));
                    params.put("BuildNo", et_place_baiduno.getText().toString());
                    params.put("ContactTel", five_tel.getText().toString());
                    // For daily cleaning the position and TimeSize must both match the chosen
                    // length, which is why changing the length clears the date.
                    params.put("AppointmentDate", positionAppoint);
                    params.put("TimeSize", String.valueOf(time));
                    params.put("IsSelectSMLTool", String.valueOf(IsSelectSMLTool));
                    params.put("X", String.valueOf(longitude));
                    params.put("Y", String.valueOf(latitude));
                    // Only types 4 and 5 reach this method, so TotalPrice is always "0" here.
                    if (type == 2 || type == 4 || type == 5) {
                        params.put("TotalPrice", "0");
                    } else {
                        params.put("TotalPrice", TotalPrice);

                    }
                    params.put("Count", "1");
                    params.put("token", MyPreference.getStringValue("token", ""));
                    return params;
                }
            };
            // Uses the same tag as the general order request.
            stringRequest.setTag("ADDRESS_POSTORDER");
            MyApplication.getHttpQueue().add(stringRequest);
        }
    }


    /**
     * All three pickers use the same request code, and the result code tells which one replied.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SystemConfig.REQUEST_CODE) {

            // The map picker supplies address text and coordinates; the building number is cleared
            // because it belonged to the previous address.
            if (resultCode == BaiDuMapActivity.RESULT_ADDRESS) {
                String Address = data.getStringExtra("address");
                address = Address;
                latitude = data.getDoubleExtra("latitude", 0);
                longitude = data.getDoubleExtra("longitude", 0);
                et_place_baiduno.setText("");
                tv_address.setText(Address);
            } else if (resultCode == NearByEngineerActivity.RESULT_CODE) {
                // Engineer names are joined with spaces for display, and EIDs with commas for the
                // ChooseEngineer parameter.
                List<NearByEnginnerBean> engineers = (ArrayList<NearByEnginnerBean>) data.getSerializableExtra("list");
                if (engineers != null && engineers.size() != 0) {
                    StringBuffer buffer = new StringBuffer();
                    StringBuffer engineerIds = new StringBuffer();
                    for (int i = 0; i < engineers.size(); i++) {
                        String name = engineers.get(i).getName();
                        buffer.append(name + " ");
                        engineerIds.append(engineers.get(i).getEID() + ",");
                    }

                    if (!TextUtils.isEmpty(buffer)) {
                        tv_recommend_engineer.setText(buffer);
                    } else {
                        tv_recommend_engineer.setText(getString(R.string.placeorder_recom_engineer));
                    }
                    // Drops the trailing comma, so EIDs 7 and 9 give "7,9," then "7,9".
                    ChooseEngineer = engineerIds.substring(0, engineerIds.length() - 1);
                } else {
                    // An empty or missing selection resets the label and clears the chosen
                    // engineers.
                    tv_recommend_engineer.setText(getString(R.string.placeorder_recom_engineer));
                    ChooseEngineer = "";
                }
            } else if (resultCode == DateActivity.RESULT_CODE) {
                String AppointmentDate = data.getStringExtra("AppointmentDate");
                // The readable date goes to the label and the position value is kept for
                // submission.
                positionAppoint = data.getStringExtra("position");
                tv_choose_time.setText(AppointmentDate);
            }
        }
    }

    /**
     * 点击清洗时长后得到商品code
     */
    public void getChanneCode() {
        // Maps the displayed length to an econList index: 2.0 to 0, 2.5 to 1, 3.0 to 2, 3.5 to 3,
        // 4.0 to 4. econList needs at least five entries in that order, and any other text leaves
        // ChanneCode unchanged.
        if (TextUtils.equals(showTime.getText().toString(), "2.0小时") || TextUtils.equals(tv_choose_time.getText().toString(), "2.0小时")) {

            ChanneCode = econList.get(0).getChanneCode();
        } else if (TextUtils.equals(showTime.getText().toString(), "2.5小时")) {
            ChanneCode = econList.get(1).getChanneCode();
        } else if (TextUtils.equals(showTime.getText().toString(), "3.0小时")) {
            ChanneCode = econList.get(2).getChanneCode();
        } else if (TextUtils.equals(showTime.getText().toString(), "3.5小时")) {
            ChanneCode = econList.get(3).getChanneCode();
        } else if (TextUtils.equals(showTime.getText().toString(), "4.0小时")) {
            ChanneCode = econList.get(4).getChanneCode();
        }
    }
}
