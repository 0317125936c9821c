/*
 * Feeds the filter popup's list with the names of the caller's OrderTypeBean items, one text row
 * per type.
 */
package com.brivevex.com.brivevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.bean.OrderTypeBean;

import java.util.List;

/**
 * The order types of the filter popup, one name per row.
 */
public class OrderTypeAdapter extends BaseAdapter {
    private Context mContext;
    private List<OrderTypeBean> mList;

    public OrderTypeAdapter(Context mContext, List<OrderTypeBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids; the bean's own fields are not used.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout's root must be a TextView: the row is cast directly to set the name, so
            // no holder is kept.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_type, null);
        }
        ((TextView) convertView).setText(mList.get(position).getChannelName());
        return convertView;
    }
}
