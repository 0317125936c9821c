/*
 * Feeds the order list with OrderDataBean items; each row shows service name, state, order number,
 * creation date, address and total price. Rows are recycled through a ViewHolder stored in the
 * view tag. Every text is rewritten on each getView call, so no value from a previous order stays
 * on a reused row.
 */
package com.brivevex.com.brivevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.bean.OrderDataBean;

import java.util.ArrayList;

/**
 * One row per order: service, state, order number, date, address and price. It shows the
 * caller's list itself, so the caller refills that list and calls notifyDataSetChanged.
 */
public class OrderDataAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<OrderDataBean> mList;

    public OrderDataAdapter(Context mContext, ArrayList<OrderDataBean> mList) {
        this.mContext = mContext;
        // Null is not replaced with an empty list here, so the caller must pass one.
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
        // The id is the row position; it does not carry the order's own id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_data, null);
            holder.channel = (TextView) convertView.findViewById(R.id.order_item_channel);
            holder.state = (TextView) convertView.findViewById(R.id.order_item_state);
            holder.code = (TextView) convertView.findViewById(R.id.order_item_code);
            holder.date = (TextView) convertView.findViewById(R.id.order_item_date);
            holder.address = (TextView) convertView.findViewById(R.id.order_item_address);
            holder.price = (TextView) convertView.findViewById(R.id.order_item_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrderDataBean bean = mList.get(position);
        holder.channel.setText(bean.getChannelName());
        holder.state.setText(bean.getStateName());
        // The order code is inserted into the ui_order_code format string, so the wording around
        // it comes from resources.
        holder.code.setText(mContext.getString(R.string.ui_order_code, bean.getOrderCode()));
        holder.date.setText(bean.getCreateDate());
        holder.address.setText(bean.getAddress());
        // The total is shown as received with a yen sign in front, so "99" gives "￥99".
        holder.price.setText("￥" + bean.getTotalPrice());
        return convertView;
    }

    class ViewHolder {
        TextView channel, state, code, date, address, price;
    }
}
