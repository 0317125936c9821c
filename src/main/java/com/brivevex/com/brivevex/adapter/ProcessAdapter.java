/*
 * Fills a ListView with one row per ProcessBean, showing the step's name and time. getView
 * inflates item_service_process only when the list offers no recycled row. It caches that row's
 * two TextViews in a ViewHolder stored as the view's tag, then refills both from mList on every
 * call. The adapter reads the caller's list directly, so a caller that changes the list must call
 * notifyDataSetChanged for the rows to follow.
 */
package com.brivevex.com.brivevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.bean.ProcessBean;

import java.util.List;

/**
 * The steps of an order's service, one row per step: its name and time.
 */
public class ProcessAdapter extends BaseAdapter {
    private Context mContext;
    private List<ProcessBean> mList;

    public ProcessAdapter(Context mContext, List<ProcessBean> mList) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the layout root's own layout parameters are
            // dropped, and the list assigns its default ones.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_service_process, null);
            holder.name = (TextView) convertView.findViewById(R.id.process_item_name);
            holder.time = (TextView) convertView.findViewById(R.id.process_item_time);
            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder that was attached when it was first inflated, so
            // no findViewById runs again.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(mList.get(position).getProcessName());
        holder.time.setText(mList.get(position).getProcessTime());
        return convertView;
    }

    class ViewHolder {
        TextView name, time;
    }
}
