/*
 * Feeds a ListView with an order's cost lines, one ShoppingCarBean per row showing product name,
 * count and price. It reads the caller's list directly and recycles rows through a ViewHolder held
 * in the view tag.
 */
package com.brivevex.com.brivevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.bean.ShoppingCarBean;

import java.util.List;

/**
 * The cost lines of an order: product name, count and price.
 */
public class CostDetailAdapter extends BaseAdapter {
    private Context mContext;
    private List<ShoppingCarBean> mList;

    public CostDetailAdapter(Context mContext, List<ShoppingCarBean> mList) {
        this.mContext = mContext;
        // The list is kept, not copied; the caller notifies after changing it.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cost_detail, null);
            holder.name = (TextView) convertView.findViewById(R.id.cost_item_name);
            holder.count = (TextView) convertView.findViewById(R.id.cost_item_count);
            holder.price = (TextView) convertView.findViewById(R.id.cost_item_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // All three texts are rewritten on each call, as recycled rows still hold another line's
        // values.
        ShoppingCarBean bean = mList.get(position);
        holder.name.setText(bean.getProductName());
        // Count and price only get prefixes: count 3 and price 20 give "x3" and "￥20"; the price
        // is not multiplied by the count here.
        holder.count.setText("x" + bean.getCount());
        holder.price.setText("￥" + bean.getPrice());
        return convertView;
    }

    class ViewHolder {
        TextView name, count, price;
    }
}
