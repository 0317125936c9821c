/*
 * Binds ChooseWeek entries to rows showing weekday text and date, greying out entries that are
 * full and showing a "full" label on them. An interval-time section is shown only when the channel
 * name given at construction equals the daily_cleaning string. That name is fixed for the
 * adapter's life, so every row shows or hides the section alike.
 */
package com.brivevex.com.brivevex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.bean.ChooseWeek;

import java.util.ArrayList;

/**
 * 选择时间日历界面
 */
public class ChooseTimeAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference; a null list is allowed and gives zero items.
     */
    private ArrayList<ChooseWeek> list;
    //选择渠道
    private String ChannelName;

    /**
     * ChannelName is compared with a localized resource string, so it must be taken from the same
     * string resource for the interval section to appear.
     */
    public ChooseTimeAdapter(Context context, ArrayList<ChooseWeek> list,String ChannelName) {
        this.context = context;
        this.list = list;
        this.ChannelName = ChannelName;
    }

    @Override
    public int getCount() {
        // With a null list the count is 0, so getItem and getView are never asked for a position.
        return list == null ? 0 : list.size();
    }

    @Override
    public ChooseWeek getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.items_choose_time, null);
            holder.tv_time_start = (TextView) convertView.findViewById(R.id.tv_time_start);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_time_full = (TextView) convertView.findViewById(R.id.tv_time_full);
            holder.linear_choose = (LinearLayout) convertView.findViewById(R.id.linear_choose);
            holder.linear_interval_time = (LinearLayout) convertView.findViewById(R.id.linear_interval_time);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ChooseWeek chooseWeek = getItem(position);

        // TextUtils.equals accepts null, so a null channel name takes the hiding branch; both
        // branches set visibility, so a recycled row never keeps the other setting.
        if (TextUtils.equals(ChannelName, context.getString(R.string.daily_cleaning))) {//判断该页面是否未日常清洗
            holder.linear_interval_time.setVisibility(View.VISIBLE);//显示时间间隔
        }else{
            holder.linear_interval_time.setVisibility(View.GONE);//隐藏时间间隔
        }
        // Both branches reset label and background, so a recycled row that was full turns white
        // again; INVISIBLE rather than GONE keeps the label's space, giving full and open rows the
        // same height.
        if (chooseWeek.isFull()) {
            holder.tv_time_full.setVisibility(View.VISIBLE);
            holder.linear_choose.setBackgroundColor(context.getResources().getColor(R.color.text_color_gray5));
        } else {
            holder.tv_time_full.setVisibility(View.INVISIBLE);
            holder.linear_choose.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        holder.tv_time_start.setText(chooseWeek.getWeek());
        holder.tv_date.setText(chooseWeek.getDate());
        return convertView;
    }

    class Holder {
        TextView tv_time_start, tv_time_full, tv_date;
        LinearLayout linear_choose, linear_interval_time;
    }
}
