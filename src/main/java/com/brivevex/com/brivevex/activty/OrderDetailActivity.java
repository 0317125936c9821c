/*
 * Shows one service order and lets the user pay, confirm the engineer, evaluate or cancel it.
 * onCreate reads the order id and channel name from MyPreference, binds the views, and then
 * getThisPageData requests the order. The parsed OrderDetailBean fills three lists that are shared
 * with their adapters, and settingButtonShow picks which buttons appear from the order state. Each
 * button starts its own request or activity. Scan confirmation returns through onActivityResult
 * and ensureEngineerMessage, which reloads the page. onResume and pull-to-refresh also call
 * getThisPageData, so the latest response always replaces what is on screen.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.adapter.CostDetailAdapter;
import com.brivevex.com.brivevex.adapter.EngineerListAdapter;
import com.brivevex.com.brivevex.adapter.ProcessAdapter;
import com.brivevex.com.brivevex.bean.EngineerBean;
import com.brivevex.com.brivevex.bean.OrderDetailBean;
import com.brivevex.com.brivevex.bean.ProcessBean;
import com.brivevex.com.brivevex.bean.ProductinfoBean;
import com.brivevex.com.brivevex.bean.ShoppingCarBean;
import com.brivevex.com.brivevex.config.MyApplication;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.refresh.PullToRefreshLayout;
import com.brivevex.com.brivevex.util.ImgLoadUtil;
import com.brivevex.com.brivevex.util.LoadingDialog;
import com.brivevex.com.brivevex.util.NetWorkUtils;
import com.brivevex.com.brivevex.util.Popuwincenter;
import com.brivevex.com.brivevex.util.UHelper;
import com.brivevex.com.brivevex.velloyfailure.Failure;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情页面
 */
public class OrderDetailActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {
    /**
     * Top picture for the order state; its containing layout mStartLayout is resized to the aspect
     * ratio sent with the order.
     */
    private ImageView mOrderStateImg;
    private LinearLayout mStartLayout;
    private TextView mOrderNumber;//订单编号
    private TextView tv_order_num;//订单编号key
    private TextView tv_wxgc;//维修工程师
    /**
     * Pay button; clicking it leads to GetPayCode unless the unpaid amount is exactly "0".
     */
    private TextView mEnsurePay;
    private TextView mPayOver;//已支付
    private TextView mWaitPay;//未支付
    private TextView mAddress;//地址
    /**
     * Multi-purpose action button whose label and visibility depend on the order state: security
     * certificate (scan) in state 2, evaluation in state 5 when no comment exists yet.
     */
    private TextView mSafeEnsure;
    private TextView mCancelOrder;
    /**
     * Block that shows the unpaid amount; hidden once the order reaches state 5.
     */
    private LinearLayout mWaitPayLayout;
    private ListView mCostDetail;
    private ListView mEngineerList;
    private ListView mServiceProcess;
    private CostDetailAdapter mCostAdapter;
    private EngineerListAdapter mEngineerAdapter;
    private ProcessAdapter mProcessAdapter;
    /**
     * Null until the first successful detail response. getThisPageData uses that null to detect
     * the first load, and the click handler for mSafeEnsure reads its state.
     */
    private OrderDetailBean bean;
    private String OrderId;
    /**
     * Unpaid amount kept as the raw string from the server. The pay button compares it textually
     * with "0", so "0" blocks payment but "0.00" does not.
     */
    private String tobepaid;
    /**
     * Created in initViews. initViews must therefore run before getThisPageData, which calls
     * dialog.show() first thing.
     */
    private LoadingDialog dialog;
    private String ChannelName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order in onCreate matters: initViews creates the dialog and adapters that
        // getThisPageData uses, and DynamicSetting colours tv_order_num, which only exists after
        // initViews.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // The order to show is passed through shared preferences, not through the Intent; an empty
        // default produces a request with an empty orderID.
        OrderId = MyPreference.getStringValue("ORDER_ID", "");
        ChannelName = MyPreference.getStringValue("ChannelName", "");
        PullToRefreshLayout ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        ptrl.setOnRefreshListener(this);
        initViews();
        addListener();
        // onResume runs right after onCreate and calls getThisPageData again, so a fresh screen
        // normally sends two detail requests.
        getThisPageData();
        DynamicSetting();
    }

    /**
     * 动态设置背景，字体颜色
     */
    @SuppressLint("NewApi")
    private void DynamicSetting() {
        // Applies a stored background picture and a stored title colour, both optional; when a
        // preference is empty the layout keeps its default look.
        LinearLayout ll_background = (LinearLayout) findViewById(R.id.ll_background_detail);
        String bg_Pic = MyPreference.getStringValue(SystemConfig.BG_PIC, "");
        if (!TextUtils.isEmpty(bg_Pic)) {
            Drawable d = ImgLoadUtil.getBackgroundPic(bg_Pic);
            if (d != null) {
                // 4.2
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    ll_background.setBackground(d);
                } else {
                    ll_background.setBackgroundDrawable(d);
                }
            }
        }
        String fontColor = MyPreference.getStringValue(SystemConfig.BG_FONT_COLORS, "");
        if (!TextUtils.isEmpty(fontColor)) {
            // The colour is stored as three decimal channels joined by pipes. The pipe is escaped
            // because split takes a regex, where an unescaped pipe means alternation. For example
            // "255|128|0" gives Color.rgb(255, 128, 0). Fewer than three parts, or a non-number,
            // throws at runtime.
            String[] fontColors = fontColor.split("\\|");
            int colors = Color.rgb(Integer.parseInt(fontColors[0]), Integer.parseInt(fontColors[1]), Integer.parseInt(fontColors[2]));
            TextView tv_wxgcs = (TextView) findViewById(R.id.tv_wxgcs);
            TextView tv_costdetails = (TextView) findViewById(R.id.tv_costdetails);
            TextView tv_service_flow = (TextView) findViewById(R.id.tv_service_flow);
            tv_wxgcs.setTextColor(colors);
            tv_order_num.setTextColor(colors);
            tv_service_flow.setTextColor(colors);
            tv_costdetails.setTextColor(colors);
        }
    }

    /**
     * These three lists are the same objects held by the cost, engineer and process adapters. They
     * must be changed in place with clear and addAll, never reassigned, or the adapters would keep
     * showing the old lists.
     */
    private List<ShoppingCarBean> ShoppingCar = new ArrayList<ShoppingCarBean>();
    private List<EngineerBean> EngineerData = new ArrayList<EngineerBean>();
    private List<ProcessBean> ProcessData = new ArrayList<ProcessBean>();

    /**
     * 得到详情页面的数据
     */
    private void getThisPageData() {
        // Fetches the order by id and rebuilds the whole page from the response. Volley delivers
        // both callbacks on the main thread, so views are updated directly there. The loading
        // dialog is cancelled in both the success and the error path.
        dialog.show();
        StringBuilder params = new StringBuilder();
        params.append("orderID").append("=").append(OrderId);
        String url = "http://203.0.113.10/api/Order/GetOrderByID?" + params.toString();
        StringRequest getDetailRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.cancel();
                // Only State 1 updates the page; any other state, or an empty body, leaves the
                // previous content on screen.
                if (!response.isEmpty()) {
                    try {
                        JSONObject allData = new JSONObject(response);
                        if (allData.optInt("State") == 1) {
                            JSONObject Data = allData.optJSONObject("Data");
                            Gson gson = new Gson();
                            // Captured before bean is overwritten, so it is true only for the
                            // first parsed response. The two requests sent on a fresh screen
                            // therefore trigger isAddService at most once per activity.
                            boolean first = bean == null;
                            bean = gson.fromJson(Data.toString(), OrderDetailBean.class);
                            // AspectRatio arrives as "width:height". For example "16:9" passes 16
                            // and 9 to UHelper.getHeightWidth for the state picture's container. A
                            // value without a colon or with non-numbers throws before the rest of
                            // the page is filled.
                            String[] wh = bean.getAspectRatio().split(":");
                            mStartLayout.setLayoutParams(UHelper.getHeightWidth(OrderDetailActivity.this, mStartLayout, Integer.parseInt(wh[0]), Integer.parseInt(wh[1])));
                            // Images holds a server-relative path that is appended to the host to
                            // form the picture URL.
                            ImageLoader.getInstance().displayImage("http://203.0.113.10" + bean.getImages(), mOrderStateImg);
                            mOrderNumber.setText(bean.getOrderCode());
                            mAddress.setText(bean.getAddress());
                            tvBaseTitle.setText(bean.getChannelName());
//                            名称价格右下角
                            mPayOver.setText("¥ " + bean.getPayPrice());
//                          支付清单
                            if (bean.getShoppingCar() != null) {
                                mCostDetail.setVisibility(View.VISIBLE);
                                ShoppingCar.clear();
                                ShoppingCar.addAll(bean.getShoppingCar());
                                mCostAdapter.notifyDataSetChanged();
                            } else {
                                mCostDetail.setVisibility(View.GONE);
                            }
//                          待支付
                            tobepaid = bean.getUnPayPrice();
                            mWaitPay.setText("￥" + tobepaid);
                            // Made visible before settingButtonShow, which then hides it for
                            // states 3 to 5; states 1 and 2 keep it.
                            mCancelOrder.setVisibility(View.VISIBLE);
                            settingButtonShow(bean);
                            // In states 2 and 3 the first load also looks for extra products for
                            // this order, and may open OtherLockActivity.
                            if (first && (TextUtils.equals(bean.getState(), "2") || TextUtils.equals(bean.getState(), "3"))) {
                                isAddService();
                            }
                            ShoppingCar.clear();
                            EngineerData.clear();
                            ProcessData.clear();

                            // A present engineer list shows the list and hides the tv_wxgc
                            // placeholder; a missing one does the reverse.
                            if (bean.getEngineer() != null) {
                                EngineerData.addAll(bean.getEngineer());
                                tv_wxgc.setVisibility(View.GONE);
                                mEngineerList.setVisibility(View.VISIBLE);
                                mEngineerAdapter.notifyDataSetChanged();
                            } else {
                                mEngineerList.setVisibility(View.GONE);
                                tv_wxgc.setVisibility(View.VISIBLE);
                            }

                            // Also covers an engineer array that is present but empty: in that
                            // case the placeholder is shown even though the branch above made the
                            // list visible.
                            if (EngineerData == null || EngineerData.size() == 0) {
                                mEngineerList.setVisibility(View.GONE);
                                tv_wxgc.setVisibility(View.VISIBLE);
                            }
                            if (bean.getShoppingCar() != null) {
                                ShoppingCar.addAll(bean.getShoppingCar());
                            }
                            // The process steps are read without a null check, so the response is
                            // expected to always contain a Process array.
                            ProcessData.addAll(bean.getProcess());

                            mCostAdapter.notifyDataSetChanged();
                            mProcessAdapter.notifyDataSetChanged();
                            // Heights are recomputed after notifyDataSetChanged so UHelper
                            // measures the refreshed rows of each list.
                            mCostDetail.setLayoutParams(UHelper.setListViewHeightBasedOnChildren(mCostDetail));
                            mEngineerList.setLayoutParams(UHelper.setListViewHeightBasedOnChildren(mEngineerList));
                            mServiceProcess.setLayoutParams(UHelper.setListViewHeightBasedOnChildren(mServiceProcess));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.cancel();
                // Failure turns the Volley error into a toast; the page keeps whatever it showed
                // before.
                Failure failure = new Failure(error, OrderDetailActivity.this);
                failure.toastData(error, OrderDetailActivity.this);
            }

        });
        // The tag marks this request in the shared application queue, so it can be found or
        // cancelled by tag there.
        getDetailRequest.setTag("GET_ORDER_DETAIL");
        MyApplication.getHttpQueue().add(getDetailRequest);
    }

    /**
     * @param bean 根据订单状态设置按钮的显示
     */
    private void settingButtonShow(OrderDetailBean bean) {
        // The state is a numeric string. A non-numeric value throws NumberFormatException, which
        // the JSONException handler in the caller does not catch. States outside 1 to 5 change no
        // button.
        switch (Integer.parseInt(bean.getState())) {
            case 1:
                mCancelOrder.setVisibility(View.VISIBLE);
                mSafeEnsure.setVisibility(View.VISIBLE);
                break;
            case 2:
                mSafeEnsure.setVisibility(View.VISIBLE);
                // State 2 relabels the action button so it starts the scanner for the security
                // certificate.
                mSafeEnsure.setText(getString(R.string.security_certificate));
                break;
            case 3:
                mSafeEnsure.setVisibility(View.GONE);
                mCancelOrder.setVisibility(View.GONE);
                break;
            case 4:
                mSafeEnsure.setVisibility(View.GONE);
                mCancelOrder.setVisibility(View.GONE);
                break;
            case 5:
                // State 5 is treated as finished: payment, cancel and the unpaid block all
                // disappear, and only an evaluation prompt may remain.
                mEnsurePay.setVisibility(View.GONE);
                mCancelOrder.setVisibility(View.GONE);
                mWaitPayLayout.setVisibility(View.GONE);//待支付这个布局隐藏
                isNotEnvalutate(bean.getIsComment());
                break;
        }
    }

    /**
     * flag 0 means no comment exists yet, so the action button becomes an evaluation entry. Any
     * other value hides it.
     */
    private void isNotEnvalutate(int flag) {
        if (flag == 0) {
            mSafeEnsure.setVisibility(View.VISIBLE);
            mSafeEnsure.setText(getString(R.string.order_appraise));
        } else {
            mSafeEnsure.setVisibility(View.GONE);
        }

    }


    /**
     * Popup anchored under the message icon by showCenterpopwin; built once in initViews.
     */
    private PopupWindow popwindowcenter;

    private void initViews() {
        popwindowcenter = Popuwincenter.initpoowincenter(this);
        dialog = new LoadingDialog(this, getString(R.string.loding_network));
        // Shows the channel name from preferences until the detail response replaces it with the
        // one from the bean.
        tvBaseTitle.setText(ChannelName);
        mOrderStateImg = (ImageView) findViewById(R.id.iv_order_state_pic);
        mStartLayout = (LinearLayout) findViewById(R.id.layout_state_pic);
        mOrderNumber = (TextView) findViewById(R.id.tv_order_number);
        tv_order_num = (TextView) findViewById(R.id.tv_order_num);
        tv_wxgc = (TextView) findViewById(R.id.tv_wxgc);
        mEnsurePay = (TextView) findViewById(R.id.tv_ensure_pay);
        mPayOver = (TextView) findViewById(R.id.tv_pay_over);
        mWaitPay = (TextView) findViewById(R.id.tv_wait_pay);
        mAddress = (TextView) findViewById(R.id.tv_address);
        mSafeEnsure = (TextView) findViewById(R.id.tv_safe_ensure);
        mCancelOrder = (TextView) findViewById(R.id.tv_cancel_order);
        mWaitPayLayout = (LinearLayout) findViewById(R.id.linear_order_daizhifu);
        mCostDetail = (ListView) findViewById(R.id.lv_cost_detail);
        // Each adapter receives the shared list field it displays. Later updates only change those
        // lists and call notifyDataSetChanged.
        mCostAdapter = new CostDetailAdapter(this, ShoppingCar);
        mCostDetail.setAdapter(mCostAdapter);
        // The cost and process lists are disabled and act as static read-only listings; the
        // engineer list stays clickable.
        mCostDetail.setEnabled(false);
        mEngineerList = (ListView) findViewById(R.id.lv_fix_engineer);
        mEngineerAdapter = new EngineerListAdapter(this, EngineerData);
        mEngineerList.setAdapter(mEngineerAdapter);
        mServiceProcess = (ListView) findViewById(R.id.lv_service_process);
        mProcessAdapter = new ProcessAdapter(this, ProcessData);
        mServiceProcess.setAdapter(mProcessAdapter);
        mServiceProcess.setEnabled(false);
    }

    private void addListener() {

        btnBaseLeftLayout.setOnClickListener(clickListener);
        mEnsurePay.setOnClickListener(clickListener);//确认支付
        mSafeEnsure.setOnClickListener(clickListener);
        mCancelOrder.setOnClickListener(clickListener);
        iv_new_information.setOnClickListener(clickListener);
        // The message icon is shown here and opens the centre popup through the shared click
        // listener.
        iv_new_information.setVisibility(View.VISIBLE);

        mEngineerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Opens the engineer's detail page with the EID of the tapped row. The position
                // indexes EngineerData, which is the list backing the adapter.
                intent.putExtra("EID", EngineerData.get(position).getEID().toString());
                intent.setClass(OrderDetailActivity.this, EngineerDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 点击事件
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves all buttons. Every network action first checks connectivity and
            // shows a toast instead of sending a request when offline.
            switch (v.getId()) {
                case R.id.tv_ensure_pay://确认支付
                    if (NetWorkUtils.isConn(OrderDetailActivity.this)) {
                        if (!TextUtils.equals(tobepaid, "0")) {
                            GetPayCode();//获取支付码
                        } else {
                            UHelper.showToast(OrderDetailActivity.this, getString(R.string.tobepaid));
                        }
                    } else {
                        UHelper.showToast(OrderDetailActivity.this, getString(R.string.net_error));
                    }
                    break;
                case R.id.tv_safe_ensure://安全认证
                    if (NetWorkUtils.isConn(OrderDetailActivity.this)) {
                        // States 4 and 5 pass the whole order bean as a Serializable to
                        // EvaluateActivity. Other states open the QR scanner with request code 1,
                        // which onActivityResult matches. The parseInt here depends on bean having
                        // been loaded.
                        if (Integer.parseInt(bean.getState()) == 4 || Integer.parseInt(bean.getState()) == 5) {
                            Intent intent = new Intent();
                            Bundle mBundle = new Bundle();
                            mBundle.putSerializable("orderBean", bean);
                            intent.putExtras(mBundle);
                            intent.setClass(OrderDetailActivity.this, EvaluateActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(OrderDetailActivity.this, MipcaActivityCapture.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(intent, 1);
                        }
                    } else {
                        UHelper.showToast(OrderDetailActivity.this, getString(R.string.net_error));
                    }
                    break;
                case R.id.tv_cancel_order://取消订单
                    if (NetWorkUtils.isConn(OrderDetailActivity.this)) {
                        CancelOrNot();//是否取消此订单
                    } else {
                        UHelper.showToast(OrderDetailActivity.this, getString(R.string.net_error));
                    }
                    break;
                case R.id.btnBaseLeftLayout:// 返回
                    finish();
                    break;
                case R.id.iv_have_new_information:
                    showCenterpopwin(v);
                    break;
            }
        }
    };

    /**
     * 获取支付码
     */
    private void GetPayCode() {
        // Asks the server for a payment code and, on State 1, opens OrderPayActivity with the
        // order id, unpaid amount, order code, code and channel name. No loading dialog is shown,
        // and nothing opens if the order has not been loaded yet.
        StringRequest payCodeRequest = new StringRequest(
                Request.Method.GET, "http://203.0.113.10/api/Payment/GetPayCode/",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            if (bean != null) {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    if (object.optInt("State") == 1) {
                                        // getString, unlike optString, throws JSONException when
                                        // Data is missing; the catch below swallows it and no
                                        // payment screen opens.
                                        String payCode = object.getString("Data");
                                        Intent intent = new Intent();
                                        intent.putExtra("OrderID", OrderId);
                                        intent.putExtra("tobepaid", tobepaid);
                                        intent.putExtra("OrderCode", bean.getOrderCode());
                                        intent.putExtra("PayCode", payCode);
                                        intent.putExtra("name", bean.getChannelName());
                                        intent.setClass(OrderDetailActivity.this, OrderPayActivity.class);
                                        startActivity(intent);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Failure failure = new Failure(error, OrderDetailActivity.this);
                failure.toastData(error, OrderDetailActivity.this);
            }
        });

        payCodeRequest.setTag("GET_PAY_CODE");
        MyApplication.getHttpQueue().add(payCodeRequest);
    }

    /**
     * 获取加钟项目
     */
    private void isAddService() {
        // Requests the products linked to this order. The query key is spelled OrdeID in the URL
        // and is sent as written.
        StringBuilder params = new StringBuilder();
        params.append("OrdeID").append("=").append(OrderId);
        String url = "http://203.0.113.10/api/Product/GetProductByOID?" + params.toString();
        StringRequest addService = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.optInt("State") == 1) {
                            // Each product object is copied field by field into a ProductinfoBean;
                            // missing fields become empty strings through optString.
                            JSONArray arrayObject = object.optJSONArray("Data");
                            ArrayList<ProductinfoBean> list = new ArrayList<ProductinfoBean>();
                            for (int i = 0; i < arrayObject.length(); i++) {
                                JSONObject Ob = arrayObject.optJSONObject(i);
                                ProductinfoBean productinfo = new ProductinfoBean();
                                productinfo.setChannelID(Ob.optString("ChannelID"));
                                productinfo.setPrice(Ob.optString("Price"));
                                productinfo.setCount(Ob.optString("Count"));
                                productinfo.setImage(Ob.optString("Image"));
                                productinfo.setProductName(Ob.optString("ProductName"));
                                productinfo.setProductID(Ob.optString("ProductID"));
                                list.add(productinfo);
                            }
                            // The product list travels as an ArrayList extra under "key", together
                            // with the order id. OtherLockActivity opens even when the list is
                            // empty.
                            Intent intent = new Intent(OrderDetailActivity.this, OtherLockActivity.class);
                            intent.putExtra("order_id", OrderId);
                            intent.putExtra("key", list);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The body is parsed a second time only to report failures: State 0 shows the
                // server's Message, and State 1 has already been handled above.
                if (!response.isEmpty()) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        if (jo.optInt("State") == 1) {

                        } else if (jo.optInt("State") == 0) {
                            toast(OrderDetailActivity.this, jo.optString("Message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Failure failure = new Failure(error, OrderDetailActivity.this);
                failure.toastData(error, OrderDetailActivity.this);
            }
        });
        addService.setTag("ADD_SERVICE");
        MyApplication.getHttpQueue().add(addService);
    }

    private void CancelOrNot() {
        // Builds a yes/no dialog from the shared dialog_erweima layout; only the confirm button
        // triggers CancelOrder.
        final Dialog dialog = new Dialog(this, R.style.myDialogTheme);
        View viewExit = LayoutInflater.from(this).inflate(R.layout.dialog_erweima,
                null);
        TextView tvConcel = (TextView) viewExit.findViewById(R.id.tv_exit_concel);
        TextView tvSure = (TextView) viewExit.findViewById(R.id.tv_exit_sure);
        TextView tv_dialog_title = (TextView) viewExit.findViewById(R.id.tv_dialog_title);
        tvConcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelOrder();//取消此订单
                dialog.dismiss();
            }
        });
        tv_dialog_title.setText(getString(R.string.cancel_order));
        dialog.setContentView(viewExit);
        // Without widening the window after setContentView, the dialog would take its theme's
        // default width instead of the full screen width.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * 取消订单
     */
    private void CancelOrder() {
        // The order id, mobile and token from preferences are joined into the query string without
        // URL encoding, so values must not contain characters such as & or =.
        StringBuilder params = new StringBuilder();
        params.append("orderID").append("=").append(OrderId).append("&")
                .append("mobile").append("=").append(MyPreference.getStringValue("mobile", "")).append("&")
                .append("token").append("=").append(MyPreference.getStringValue("token", ""));
        String url = "http://203.0.113.10/api/RepairLockEngineer/GetCancelUserOrder?" + params.toString();
        StringRequest cancelRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!response.isEmpty()) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // On success the activity closes before the toast is shown; the toast uses
                        // the application window, so it still appears after finish.
                        if (object.optInt("State") == 1) {
                            finish();
                            toast(OrderDetailActivity.this, getString(R.string.order_cancel));
                        } else {
                            toast(OrderDetailActivity.this, getString(R.string.order_cancel_error));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Failure failure = new Failure(error, OrderDetailActivity.this);
                failure.toastData(error, OrderDetailActivity.this);
            }
        });
        cancelRequest.setTag("CANCEL_ORDER");
        MyApplication.getHttpQueue().add(cancelRequest);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the scanner result for request code 1. The scanned text is trimmed and split on
        // pipes, and only a result of exactly three parts is accepted. For example "a|AB 12|b"
        // puts "AB12" (spaces removed) into the confirmation title. Any other shape shows the
        // not-found toast.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String result = data.getStringExtra("result").trim();
                    String src[] = result.split("\\|");
                    final Dialog dialog = new Dialog(this, R.style.myDialogTheme);
                    View viewExit = LayoutInflater.from(this).inflate(R.layout.dialog_erweima,
                            null);
                    TextView tvConcel = (TextView) viewExit.findViewById(R.id.tv_exit_concel);
                    TextView tvSure = (TextView) viewExit.findViewById(R.id.tv_exit_sure);
                    TextView tv_dialog_title = (TextView) viewExit.findViewById(R.id.tv_dialog_title);
                    tvConcel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    tvSure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming sends the safety check for this order; the scanned parts
                            // are used only for the title and are not sent.
                            ensureEngineerMessage();
                            dialog.dismiss();
                        }
                    });
                    if (src.length == 3) {
                        tv_dialog_title.setText(getString(R.string.order_page_engineer) + src[1].replace(" ", "") + getString(R.string.to_home_service));
                        dialog.setContentView(viewExit);
                        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        dialog.show();
                    } else {
                        toast(this, getString(R.string.not_have_this_engineer));
                    }

                }
            }
        }
    }

    /**
     * Sends the safety check for this order. A true Data value reloads the page so the new state
     * and buttons appear; false, or a missing Data, shows an authentication failure toast. The
     * State field is not consulted here.
     */
    private void ensureEngineerMessage() {
        StringBuilder params = new StringBuilder();
        params.append("orderID").append("=").append(OrderId);
        final String url = "http://203.0.113.10/api/RepairLockEngineer/GetSafeOrder?" + params.toString();
        StringRequest ensureEngMsg = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    boolean Data = object.optBoolean("Data");
                    if (Data) {
                        getThisPageData();
                    } else {
                        toast(OrderDetailActivity.this, getString(R.string.authentication_failure));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Failure failure = new Failure(error, OrderDetailActivity.this);
                failure.toastData(error, OrderDetailActivity.this);
            }
        });
        ensureEngMsg.setTag("ENSURE_ENGINEER_MSG");
        MyApplication.getHttpQueue().add(ensureEngMsg);
    }

    public void onResume() {
        super.onResume();
        // Each return to the screen reloads the order when online. When offline, the error layout
        // is shown and its retry button reloads once a connection exists.
        if (!NetWorkUtils.isConn(OrderDetailActivity.this)) {
            findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_error_load).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetWorkUtils.isConn(OrderDetailActivity.this)) {
                        findViewById(R.id.error_layout).setVisibility(View.GONE);
                        getThisPageData();
                    } else {
                        toast(OrderDetailActivity.this, getString(R.string.network_not_connected));
                    }
                }
            });
        } else {
            getThisPageData();
            findViewById(R.id.error_layout).setVisibility(View.GONE);
        }
    }

    /**
     * The popup opens below the tapped icon, offset 10 pixels right and 10 pixels down, with a
     * width that wraps its content.
     */
    private void showCenterpopwin(View view) {
        popwindowcenter.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popwindowcenter.showAsDropDown(view, 10, 10);
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        pullToRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 千万别忘了告诉控件刷新完毕了哦！
                getThisPageData();
                // The refresh indicator is closed right after the request is queued, without
                // waiting for the response; the page updates later when getThisPageData's callback
                // runs.
                pullToRefreshLayout.refreshFinish(0);
            }
        }, 500);
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // 加载操作
        pullToRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 千万别忘了告诉控件加载完毕了哦！
                pullToRefreshLayout.loadmoreFinish(0);
            }
        }, 500);
    }


}
