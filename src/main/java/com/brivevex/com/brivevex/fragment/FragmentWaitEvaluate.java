/*
 * Shows a pull-to-refresh list of orders whose state is 4, kept in step with the Subject
 * singleton, with which the fragment registers as a DataListener while its view exists. Pull-down
 * and load-more both wait 500 ms and then ask Subject for data with a flag. Any list that reaches
 * rechangeData is filtered into the adapter's backing list. Tapping a row stores that order's ID
 * and channel name and opens the order detail screen. Each resume shows an error panel with a
 * retry button when there is no network.
 */
package com.brivevex.com.brivevex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.activty.OrderDetailActivity;
import com.brivevex.com.brivevex.adapter.OrderDataAdapter;
import com.brivevex.com.brivevex.bean.OrderDataBean;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.refresh.PullToRefreshLayout;
import com.brivevex.com.brivevex.util.DataListener;
import com.brivevex.com.brivevex.util.NetWorkUtils;
import com.brivevex.com.brivevex.util.Subject;
import com.brivevex.com.brivevex.util.UHelper;

import java.util.ArrayList;

/**
 * 待评价
 */

public class FragmentWaitEvaluate extends Fragment implements PullToRefreshLayout.OnRefreshListener, DataListener {
    OrderDataAdapter mAdapter;
    View view;
    /**
     * Handed to the adapter once in initView; rechangeData clears and refills this same object,
     * then calls notifyDataSetChanged, so the reference must not be replaced.
     */
    private ArrayList<OrderDataBean> mOrderData = new ArrayList<OrderDataBean>();// 数据
    private int pageNum = 1;// 当前加载页数

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_not_finish, container, false);
        PullToRefreshLayout ptrl = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        ptrl.setOnRefreshListener(this);
        // Paired with the removal in onDestroyView, so the listener is registered only while a
        // view exists.
        Subject.getInstance().addDataListener(FragmentWaitEvaluate.this);
        // 初始化listView
        initView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Subject.getInstance().removeDataListener(this);
    }

    /**
     * 初始化ListView
     */
    private void initView() {
        ListView mListView = (ListView) view.findViewById(R.id.fm_show_order_list);
        mAdapter = new OrderDataAdapter(getActivity(), mOrderData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes mOrderData directly. The ID and channel name go both to
                // preferences ("ORDER_ID", "ChannelName") and into the intent as "OrderId" and
                // "ChannelName".
                MyPreference.setStringValue("ORDER_ID", mOrderData.get(position).getOrderID());
                MyPreference.setStringValue("ChannelName", mOrderData.get(position).getChannelName());
                intent.putExtra("OrderId", mOrderData.get(position).getOrderID());
                intent.putExtra("ChannelName", mOrderData.get(position).getChannelName());
                intent.setClass(getContext(), OrderDetailActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * 刷新监听
     *
     * @param pullToRefreshLayout
     */
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        pullToRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Pull-down passes -10 and load-more passes 1. The spinner is closed right after
                // the request is issued, not when data arrives.
                Subject.getInstance().getData(-10);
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
                Subject.getInstance().getData(1);
                pullToRefreshLayout.loadmoreFinish(0);
            }
        }, 500);
    }

    /**
     * Left empty: this fragment reacts only to rechangeData.
     */
    @Override
    public void getData(int flag) {

    }

    @Override
    public void rechangeData(ArrayList<OrderDataBean> mOrderData) {
        this.mOrderData.clear();
        for (int i = 0; i < mOrderData.size(); i++) {
            // State is parsed as an integer and only 4 is kept; incoming states "1", "4", "4"
            // leave two rows.
            if (Integer.parseInt(mOrderData.get(i).getState()) == 4) {
                this.mOrderData.add(mOrderData.get(i));
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connectivity is checked on every resume, so the error panel appears or hides each time
        // the fragment comes back.
        if (!NetWorkUtils.isConn(getActivity())) {
            view.findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_error_load).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry re-checks the network and, if connected, hides the panel and
                    // requests data with -10, like a pull-down; otherwise it only shows a toast.
                    if (NetWorkUtils.isConn(getActivity())) {
                        view.findViewById(R.id.error_layout).setVisibility(View.GONE);
                        Subject.getInstance().getData(-10);
                    } else {
                        UHelper.showToast(getActivity(), getString(R.string.net_error));
                    }
                }
            });
        } else {
            view.findViewById(R.id.error_layout).setVisibility(View.GONE);
        }
    }
}
