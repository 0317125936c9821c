/*
 * Feeds a ListView with the services of a category, one PartsnfoBean per row. Each row shows the
 * name, the price with its unit, the description and an optional duration line. EconModulAdapter
 * extends it without changes. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.brivevex.com.brivevex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.bean.PartsnfoBean;

import java.util.ArrayList;

/**
 * The services of a category, one row each: name, price with its unit, description, and the
 * service duration when the bean has one.
 */
public class FixingTwoAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<PartsnfoBean> mList;

    public FixingTwoAdapter(Context mContext, ArrayList<PartsnfoBean> mList) {
        this.mContext = mContext;
        // A null list becomes an empty one, so getCount and getView always have a list to read.
        if (mList != null) {
            this.mList = mList;
        } else {
            this.mList = new ArrayList<>();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fixing_two, null);
            holder.name = (TextView) convertView.findViewById(R.id.fixing_item_name);
            holder.price = (TextView) convertView.findViewById(R.id.fixing_item_price);
            holder.description = (TextView) convertView.findViewById(R.id.fixing_item_description);
            holder.duration = (TextView) convertView.findViewById(R.id.fixing_item_duration);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PartsnfoBean bean = mList.get(position);
        holder.name.setText(bean.getChannelName());
        // Price and unit are joined as they come: price "80" and unit "/h" give "￥80/h".
        holder.price.setText("￥" + bean.getPrice() + bean.getPriceUnit());
        holder.description.setText(bean.getDescription());
        // The duration line is hidden when the bean's value is null, empty or "0";
        // TextUtils.isEmpty treats null as empty.
        if (TextUtils.isEmpty(bean.getTimeDuration()) || "0".equals(bean.getTimeDuration())) {
            holder.duration.setVisibility(View.GONE);
        } else {
            // Visibility is set back to VISIBLE explicitly because a recycled row may have been
            // hidden for an earlier bean; with duration "2" the text is the ui_time_duration
            // format with "2" filled in.
            holder.duration.setVisibility(View.VISIBLE);
            holder.duration.setText(mContext.getString(R.string.ui_time_duration, bean.getTimeDuration()));
        }
        return convertView;
    }

    class ViewHolder {
        TextView name, price, description, duration;
    }
}
