/*
 * Shows a strip of ChooseWeek days, each row with the weekday name over the date. The row at the
 * stored selection gets the selected colors and every other row the plain ones. The list is the
 * caller's own; a selection change shows only after the list redraws.
 */
package com.brivevex.com.brivevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.bean.ChooseWeek;

import java.util.ArrayList;

/**
 * The 7-day strip of the date screen: weekday name over day of month, the selected day
 * highlighted (the first day until setSeclection).
 */
public class ChooseDateAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ChooseWeek> list;
    /**
     * Compared with the row position; a value outside 0 to count-1 highlights no row.
     */
    private int selection;

    public ChooseDateAdapter(Context context, ArrayList<ChooseWeek> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Only stores the position; the caller must call notifyDataSetChanged for the rows to repaint.
     */
    public void setSeclection(int position) {
        selection = position;
    }

    @Override
    public int getCount() {
        return list.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.items_choose_date, null);
            holder.week = (TextView) convertView.findViewById(R.id.choose_date_week);
            holder.day = (TextView) convertView.findViewById(R.id.choose_date_day);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.week.setText(getItem(position).getWeek());
        holder.day.setText(getItem(position).getDate());
        // Colors are set on both branches because rows are recycled: a view that was the selected
        // row would otherwise keep its highlight. With selection 2, row 2 gets ui_selected_bg and
        // ui_selected_text, and rows 0, 1, 3 and on get the row colors.
        boolean selected = position == selection;
        convertView.setBackgroundColor(context.getResources().getColor(selected ? R.color.ui_selected_bg : R.color.ui_row_bg));
        int text = context.getResources().getColor(selected ? R.color.ui_selected_text : R.color.ui_row_text);
        holder.week.setTextColor(text);
        holder.day.setTextColor(text);
        return convertView;
    }

    class Holder {
        TextView week, day;
    }
}
