/*
 * Fetches the user's orders page by page, shows them in a list, and publishes each loaded list to
 * the shared Subject. Pull-to-refresh, load-more and the retry button send Subject.getData a flag
 * of -10 or 1. This fragment's getData turns such a flag into a page reset, a ModuleID switch or
 * the next page, then calls getThisPageData. Each successful response replaces or extends
 * mOrderData, refreshes the adapter and passes the whole list to Subject.rechangeData;
 * FragmentFinish and FragmentNotFinish implement rechangeData to filter such a list by State.
 * pageNum tracks the next page to request, and Subject registration lasts from onCreateView to
 * onDestroyView.
 */
package com.brivevex.com.brivevex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.activty.OrderDetailActivity;
import com.brivevex.com.brivevex.adapter.OrderDataAdapter;
import com.brivevex.com.brivevex.bean.OrderDataBean;
import com.brivevex.com.brivevex.config.MyApplication;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.refresh.PullToRefreshLayout;
import com.brivevex.com.brivevex.util.DataListener;
import com.brivevex.com.brivevex.util.NetWorkUtils;
import com.brivevex.com.brivevex.util.Subject;
import com.brivevex.com.brivevex.util.UHelper;
import com.brivevex.com.brivevex.velloyfailure.Failure;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAll extends Fragment implements PullToRefreshLayout.OnRefreshListener, DataListener {
    /**
     * Orders shown by the adapter; the adapter holds this same list, so it is cleared and refilled
     * but never reassigned.
     */
    private ArrayList<OrderDataBean> mOrderData=new ArrayList<>();
    /**
     * Page index for the next request; getThisPageData advances it while building the URL, and
     * empty later pages or failures step it back.
     */
    private int pageNum=1;
    View view;
    OrderDataAdapter mAdapter;
    //存储当前类型
    int ModuleID=0;
    //维护上下文
    private Context context;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.fragment_not_finish,container,false);
        //下拉刷新
        PullToRefreshLayout ptrl = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        ptrl.setOnRefreshListener(this);
        //注册事件 观察者模式
        Subject.getInstance().addDataListener(this);
        // initView must run before the fetch so mAdapter exists when the response calls
        // notifyDataSetChanged.
        initView();
        //从服务器获取当前页数据
        getThisPageData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering with the view stops Subject from calling back into a fragment whose list
        // is gone.
        Subject.getInstance().removeDataListener(this);
    }

    private void initView() {
        ListView mListView=(ListView)view.findViewById(R.id.fm_show_order_list);
        mAdapter=new OrderDataAdapter(getActivity(),mOrderData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent=new Intent();
                // The chosen order's id and channel go both to preferences and to extras, so the
                // detail screen can read either.
                MyPreference.setStringValue("ORDER_ID",mOrderData.get(i).getOrderID());
                MyPreference.setStringValue("ChannelName",mOrderData.get(i).getChannelName());
                intent.putExtra("OrderId",mOrderData.get(i).getOrderID());
                intent.putExtra("ChannelName",mOrderData.get(i).getChannelName());
                intent.setClass(getContext(), OrderDetailActivity.class);
                startActivity(intent);
            }
        });
    }
    /**
     * 从服务器分页获取订单数据
     */
    private void getThisPageData() {
        // The query fixes State at 4 and sends memberid (0 if unset), ModuleID, the stored token
        // and pageNum; the post-increment means asking for page 3 leaves pageNum at 4.
        final String params= TextUtils.concat("memberID=",
                String.valueOf(MyPreference.getIntValue("memberid",0)), "&State=","4",
                "&ModuleID=",String.valueOf(ModuleID),
                "&Token=",MyPreference.getStringValue("token",""),
                "&PageIndex=",String.valueOf(pageNum++)).toString();
        final StringRequest request=new StringRequest(Request.Method.GET, TextUtils.concat("http://203.0.113.10/api/RepairLockOrder/GetUserOrderByState?",params).toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try{
                    // An empty body is ignored, leaving the list and pageNum as they were.
                    if(!s.isEmpty()){
                        JSONObject jo=new JSONObject(s);
                        if(jo.optInt("State")==1){
                            JSONArray ja=jo.optJSONArray("Data");
                            int length=ja.length();
                            // pageNum 2 means page 1 was requested: the old list is cleared
                            // whether or not the page is empty, so a refresh returning nothing
                            // shows an empty list.
                            if(pageNum==2 && length==0){
                                //清空原先数据
                                mOrderData.clear();
                            }else if(pageNum==2){
                                mOrderData.clear();
                            }else if(length==0){
                                pageNum--;
                                return;
                            }
                            // Each JSON item is copied field by field into a bean; optString turns
                            // a missing field into an empty string.
                            for(int i=0;i<length;i++){
                                OrderDataBean o=new OrderDataBean();
                                o.setOrderID(ja.optJSONObject(i).optString("OrderID"));
                                o.setCreateDate(ja.optJSONObject(i).optString("CreateDate"));
                                o.setChannelName(ja.optJSONObject(i).optString("ChannelName"));
                                o.setTotalPrice(ja.optJSONObject(i).optString("TotalPrice"));
                                o.setState(ja.optJSONObject(i).optString("State"));
                                o.setStateName(ja.optJSONObject(i).optString("StateName"));
                                o.setOrderCode(ja.optJSONObject(i).optString("OrderCode"));
                                o.setAddress(ja.optJSONObject(i).optString("Address"));
                                mOrderData.add(o);
                            }
                            //更新当前显示信息
                            mAdapter.notifyDataSetChanged();
                            //更改观察者信号
                            Subject.getInstance().rechangeData(mOrderData);
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //请求失败 则pageNum--
                if(pageNum>1){
                    // Undoes the post-increment so the failed page is asked for again, e.g. a
                    // failed page 1 moves pageNum from 2 back to 1; the guard keeps it from
                    // dropping below 1.
                    pageNum--;
                }
                Failure failure=new Failure(error,context);
                failure.toastData(error,context);
            }
        });
        request.setTag("DIFFERENT_YTPE_DATA");
        MyApplication.getHttpQueue().add(request);
    }
    @Override
    public void onAttach(Activity activity) {
        this.context=activity;
        super.onAttach(activity);
    }
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // After 500 ms the reload is queued and the refresh animation ends at once, without
        // waiting for the response.
        pullToRefreshLayout.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        //-10刷新当前数据
                        Subject.getInstance().getData(-10);
                        pullToRefreshLayout.refreshFinish(0);
                    }
                }, 500);
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // Same pattern: loadmoreFinish(0) runs right after the next page is queued, before it
        // arrives.
        pullToRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                //1加载下一页数据
                Subject.getInstance().getData(1);
                pullToRefreshLayout.loadmoreFinish(0);
            }
        }, 500);

    }

    /**
     * @param flag 为负数时从第一页重新加载，-9到-1时同时切换类型ModuleID=flag+9
     */
    @Override
    public void getData(int flag) {
        // Any negative flag restarts at page 1; -9 to -1 also picks ModuleID 0 to 8 (-7 gives 2),
        // while -10 keeps the current ModuleID; positive flags fetch the page pageNum already
        // points at.
        if(flag<0){
            pageNum=1;
            //存储当前类型ID
            if(flag>=-9){
                ModuleID=flag+9;
            }
        }
        getThisPageData();
    }

    /**
     * Left empty because this fragment produces the list that it hands to Subject.rechangeData.
     */
    @Override
    public void rechangeData(ArrayList<OrderDataBean> mOrderData) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume; with no connection the fallback layout stays up until the retry
        // button finds one.
        if (!NetWorkUtils.isConn(getActivity())) {
            //让缺省页显示
            view.findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_error_load).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //确认网络连接状态
                    if (NetWorkUtils.isConn(getActivity())) {
                        view.findViewById(R.id.error_layout).setVisibility(View.GONE);
                        //-10刷新当前数据
                        Subject.getInstance().getData(-10);
                    } else {
                        UHelper.showToast(getActivity(), getString(R.string.net_error));
                    }

                }
            });
        } else {
            //让缺省页隐藏
            view.findViewById(R.id.error_layout).setVisibility(View.GONE);
            //刷新请求一次数据
            Subject.getInstance().getData(-10);
        }

    }
}
