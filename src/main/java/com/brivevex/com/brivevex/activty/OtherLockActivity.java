/*
 * Lists extra products attached to an order and lets the user confirm adding them or cancel single
 * items. The order id and the product list come from the intent extras "order_id" and "key", and
 * the inner adapter reads proList directly. Confirming sends a GET that adds the products to the
 * cart and closes the screen when the reply's State is 1. Each row's cancel link sends a GET that
 * cancels that product for the order, removes it from proList on success, and closes the screen
 * once the list is empty. Both requests use the shared Volley queue, and network errors are shown
 * through Failure.
 */
package com.brivevex.com.brivevex.activty;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.bean.ProductinfoBean;
import com.brivevex.com.brivevex.config.MyApplication;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.util.ImgLoadUtil;
import com.brivevex.com.brivevex.util.NetWorkUtils;
import com.brivevex.com.brivevex.util.Popuwincenter;
import com.brivevex.com.brivevex.util.UHelper;
import com.brivevex.com.brivevex.velloyfailure.Failure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多品类产品
 */
public class OtherLockActivity extends BaseActivity implements View.OnClickListener {
    private ListView lvLock;
    private LockAdapter mAdapter;//适配器
    /**
     * Appended to both request URLs; a missing extra leaves it null and it is concatenated as the
     * text "null".
     */
    private String orderId;
    /**
     * Read by the adapter on every layout pass, so the "key" extra must be present: getCount calls
     * size() on it.
     */
    private ArrayList<ProductinfoBean> proList;
    private TextView btBayPro;
    private PopupWindow popwindowcenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_lock);
        orderId = getIntent().getStringExtra("order_id");
        proList= (ArrayList<ProductinfoBean>) getIntent().getSerializableExtra("key");
        DynamicSetting();
        initView();
    }
    /**
     * 设置背景
     */
    @SuppressLint("NewApi")
    private void DynamicSetting() {
        LinearLayout ll_background = (LinearLayout) findViewById(R.id.ll_bg_other_lock);
        //得到储存的背景图片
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

    /**
     * 初始化控件
     */
    @SuppressWarnings("unused")
    private void initView() {
        btnBaseLeftLayout.setOnClickListener(this);
        tvBaseTitle.setText(getString(R.string.add_ser));
        iv_new_information.setOnClickListener(this);
        iv_new_information.setVisibility(View.VISIBLE);
        // The popup is built once here and reused on every tap of the information icon.
        popwindowcenter= Popuwincenter.initpoowincenter(this);
        lvLock = (ListView) findViewById(R.id.lv_other_lock);
        mAdapter = new LockAdapter();
        lvLock.setAdapter(mAdapter);
        btBayPro = (TextView) findViewById(R.id.bt_sure_chose);
        btBayPro.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_sure_chose:
                if (NetWorkUtils.isConn(this)) {
                    BayNewProduct();
                } else {
                    UHelper.showToast(OtherLockActivity.this, getString(R.string.net_error));
                }
                break;
            case R.id.btnBaseLeftLayout:
                finish();
                break;
            // Shows the popup anchored below the tapped view.
            case R.id.iv_have_new_information:
                showCenterpopwin(v);
                break;
            default:
                break;
        }
    }

    /**
     * 弹出正中间pop
     */
    private void showCenterpopwin(View v) {
        popwindowcenter.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 10, 10 offsets shift the popup right and down from the anchor's bottom-left corner,
        // in pixels.
        popwindowcenter.showAsDropDown(v, 10, 10);

    }

    /**
     * Asks the server to add the order's extra products to the shopping cart, with the order id in
     * the query string.
     */
    private void BayNewProduct() {
        StringRequest request = new StringRequest(Request.Method.GET, "http://203.0.113.7/api/ShoppingCar/GetAddProductShoppingCar/"+ "?OrderID=" +orderId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject object=new JSONObject(response);
                                int state = object.optInt("State");
                                // Only State 1 counts as success; it toasts and closes, and any
                                // other State shows a generic failure toast.
                                if (state==1){
                                    toast(OtherLockActivity.this,getString(R.string.add_success));
                                    finish();
                                }else {
                                    toast(OtherLockActivity.this,getString(R.string.my_getdata_faile));
                                }
                            } catch (JSONException e) {
                                // A reply that is not valid JSON is only logged, so the user sees
                                // no message.
                                Log.d("e",""+e);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Failure failure = new Failure(volleyError, OtherLockActivity.this);
                failure.toastData(volleyError, OtherLockActivity.this);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String,String> m = new HashMap<String, String>();
                return m;
            }
        };
        request.setTag("GET_ADD_SHOPPINGFCAR");
        MyApplication.getHttpQueue().add(request);
    }

    public class LockAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Gives the number of products to list; a null proList would throw here.
            return proList.size()!= 0 ? proList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the bean; the rows read proList directly instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are reused: a fresh row is inflated and its views cached in a ViewHolder only
            // when there is none to recycle, otherwise the holder comes from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_other_lock, null);
                holder.ivhead = (ImageView) convertView.findViewById(R.id.iv_other_lock);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_lock_name);
                holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_lock_price);
                holder.tvConcel= (TextView) convertView.findViewById(R.id.tv_other_lock_concer);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The bean's image path is appended to the server base address, so it is expected to
            // begin with a slash.
            ImageLoader.getInstance().displayImage("http://203.0.113.7"+proList.get(position).getImage(),holder.ivhead);
            holder.tvName.setText(proList.get(position).getProductName());
            holder.tvPrice.setText("￥"+proList.get(position).getPrice());
            // Captured for the click listener; the listener is replaced on every bind, so a
            // recycled row always cancels its current product.
            final  String proId=proList.get(position).getProductID();
            holder.tvConcel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelService(proId,proList.get(position));
                }
            });
            return convertView;
        }

        /**
         * 取消服务
         */
        private void cancelService(String pId, final ProductinfoBean product){
            StringRequest request = new StringRequest(Request.Method.GET, "http://203.0.113.7/api/Product/GetCancelProductByPID/"+ "?ProductID=" +pId+"&OrderID="+orderId,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (response != null) {
                                try {
                                    JSONObject object=new JSONObject(response);
                                    int state = object.optInt("State");
                                    if (state==1){
                                        // Removes by equals on the bean captured at click time, so
                                        // the right item goes even if positions shifted since the
                                        // row was bound.
                                        proList.remove(product);
                                        mAdapter.notifyDataSetChanged();
                                        if (proList.size()==0){
                                            finish();
                                        }
                                    }else {
                                        toast(OtherLockActivity.this,getString(R.string.my_getdata_faile));
                                    }
                                } catch (JSONException e) {
                                    Log.d("e",""+e);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Failure failure = new Failure(volleyError, OtherLockActivity.this);
                    failure.toastData(volleyError, OtherLockActivity.this);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String,String> m = new HashMap<String, String>();
                    return m;
                }
            };
            request.setTag("GET_CANCEL_PRODUCT");
            MyApplication.getHttpQueue().add(request);
        }
    }

    /**
     * Caches a row's views so getView skips findViewById on recycled rows.
     */
    class ViewHolder {
        ImageView ivhead;
        TextView tvName, tvPrice,tvConcel;
    }
}
