/*
 * Shows only the orders whose State is below 4, taken from lists handed to rechangeData rather
 * than fetched here. rechangeData rebuilds the local list from each list it receives and refreshes
 * the adapter. Pull-to-refresh, load-more and the retry button only send -10 or 1 to the shared
 * Subject; of these fragments, only FragmentAll's getData acts on such flags. Registration with
 * Subject lasts from onCreateView to onDestroyView.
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

public class FragmentNotFinish extends Fragment implements PullToRefreshLayout.OnRefreshListener,DataListener {
    /**
     * Filtered orders shown by the adapter; rechangeData clears and refills this same object so
     * the adapter built in initView keeps seeing current data.
     */
    private ArrayList<OrderDataBean> mOrderData =new ArrayList<>();
    private int pageNum=1;
    View view;
    OrderDataAdapter mAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.fragment_not_finish,container,false);
        //下拉刷新
        PullToRefreshLayout ptrl = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        ptrl.setOnRefreshListener(this);
        //注册事件
        Subject.getInstance().addDataListener(this);
        initView();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering with the view stops rechangeData from being called on an adapter whose
        // list is gone.
        Subject.getInstance().removeDataListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A connected resume only hides the fallback layout and requests nothing; new rows arrive
        // only through rechangeData.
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
        }

    }
    private void initView() {
        ListView mListView=(ListView)view.findViewById(R.id.fm_show_order_list);
        mAdapter=new OrderDataAdapter(getActivity(), mOrderData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent=new Intent();
                // The chosen order's id and channel go both to preferences and to extras for the
                // detail screen.
                MyPreference.setStringValue("ORDER_ID", mOrderData.get(i).getOrderID());
                MyPreference.setStringValue("ChannelName", mOrderData.get(i).getChannelName());
                intent.putExtra("OrderId", mOrderData.get(i).getOrderID());
                intent.putExtra("ChannelName", mOrderData.get(i).getChannelName());
                intent.setClass(getActivity(), OrderDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // After 500 ms the reload flag goes to Subject and the refresh animation ends right away,
        // not when filtered data arrives.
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
        // loadmoreFinish(0) runs right after the flag is sent, before any new page is filtered in.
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
     * Empty: this tab never fetches, so reload and next-page flags do nothing here.
     */
    @Override
    public void getData(int flag) {

    }

    @Override
    public void rechangeData(ArrayList<OrderDataBean> mOrderData) {
        // The incoming list is only read; copying matching items keeps this tab's list separate
        // from the sender's.
        this.mOrderData.clear();
        for (int i=0;i<mOrderData.size();i++){
            // State must parse as an int or Integer.parseInt throws; with States 3, 4 and 5 this
            // tab keeps only 3, and 4 appears in neither this tab nor FragmentFinish.
            if(Integer.parseInt(mOrderData.get(i).getState())<4)
                this.mOrderData.add(mOrderData.get(i));
        }
        mAdapter.notifyDataSetChanged();

    }
}
