/*
 * Feeds a ListView of CommodityBean products, each row with picture, name, description and price,
 * read straight from the caller's list. Rows are recycled through a ViewHolder kept in the view
 * tag. Pictures are fetched by the shared ImageLoader instance.
 */
package com.brivevex.com.brivevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.bean.CommodityBean;

import java.util.ArrayList;

/**
 * The products of a channel: picture, name, description and price.
 */
public class CommodityAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<CommodityBean> mList;

    public CommodityAdapter(Context mContext, ArrayList<CommodityBean> mList) {
        this.mContext = mContext;
        // Keeps the caller's list itself; changes to it appear after notifyDataSetChanged.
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_commodity, null);
            holder.image = (ImageView) convertView.findViewById(R.id.commodity_item_image);
            holder.name = (TextView) convertView.findViewById(R.id.commodity_item_name);
            holder.norms = (TextView) convertView.findViewById(R.id.commodity_item_norms);
            holder.price = (TextView) convertView.findViewById(R.id.commodity_item_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommodityBean bean = mList.get(position);
        // The bean holds a path that is appended to a fixed server prefix; ImageLoader then fills
        // the view asynchronously.
        ImageLoader.getInstance().displayImage("http://203.0.113.10" + bean.getCommodityimage(), holder.image);
        holder.name.setText(bean.getCommodityname());
        holder.norms.setText(bean.getCommoditynorms());
        // The price is shown as given with a yen sign in front, so "12.5" becomes "￥12.5"; no
        // formatting or rounding happens here.
        holder.price.setText("￥" + bean.getCommodityprice());
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView name, norms, price;
    }
}
