/*
 * Feeds a ListView with the member's saved addresses, each row showing the address and building
 * number of a DefaultAddressBean. It replaces its own initial list with the caller's list in
 * setmList. Row views are reused through a ViewHolder held in the view tag.
 */
package com.brivevex.com.brivevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.bean.DefaultAddressBean;

import java.util.ArrayList;

/**
 * The member's saved addresses, one row each in list order: address and building number.
 * Starts empty.
 */
public class AddressAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Never null: the constructor creates it and setmList ignores null.
     */
    private ArrayList<DefaultAddressBean> mList;

    public AddressAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<DefaultAddressBean>();
    }

    /**
     * Keeps the given list itself (a null one is ignored); the caller calls notifyDataSetChanged.
     */
    public void setmList(ArrayList<DefaultAddressBean> list) {
        if (list != null) {
            mList = list;
        }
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
        // The id is the row position, not a value from the bean.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when the list offers no recycled view; the holder stored in
        // the tag saves the findViewById lookups on reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_address, null);
            holder.address = (TextView) convertView.findViewById(R.id.address_item_address);
            holder.buildNo = (TextView) convertView.findViewById(R.id.address_item_buildno);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both texts are set on every call because a recycled row still shows the previous
        // address.
        holder.address.setText(mList.get(position).getAddress());
        holder.buildNo.setText(mList.get(position).getBuildNo());
        return convertView;
    }

    class ViewHolder {
        TextView address, buildNo;
    }
}
