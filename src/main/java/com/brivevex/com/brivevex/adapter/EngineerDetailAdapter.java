/*
 * Lists the evaluations on an engineer's page: for each EngineerEvaluate it shows the mobile
 * number, the comment and a RatingBar filled from the star text. Rows are recycled through a
 * ViewHolder in each row's tag, and every bound field is rewritten on each bind.
 */
package com.brivevex.com.brivevex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.bean.EngineerEvaluate;

import java.util.List;

/**
 * 技师个人主页评价
 */
public class EngineerDetailAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Kept by reference and must be non-null, because getCount calls size on it.
     */
    private List<EngineerEvaluate> mList;

    public EngineerDetailAdapter(Context mContext, List<EngineerEvaluate> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public EngineerEvaluate getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated and their three views looked up once; recycled rows take the
        // holder from their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_engineer_evaluate, null);
            holder.gcsinfo_items_mobile = (TextView) convertView.findViewById(R.id.gcsinfo_items_mobile);
            holder.gcsinfo_items_comment = (TextView) convertView.findViewById(R.id.gcsinfo_items_comment);
            holder.gcsinfo_items_rating = (RatingBar) convertView.findViewById(R.id.gcsinfo_items_rating);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.gcsinfo_items_mobile.setText(mList.get(position).getMobile());
        holder.gcsinfo_items_comment.setText(mList.get(position).getComment());
        // The star can be the literal text "null". Then the bar shows no stars, whatever a
        // recycled row showed before.
        if (!TextUtils.equals("null", mList.get(position).getStar())) {
            // Any star other than the literal "null" must be numeric text: "4.5" sets a rating of
            // 4.5, while non-numeric text makes Float.valueOf throw NumberFormatException.
            holder.gcsinfo_items_rating.setRating(Float.valueOf(mList.get(position).getStar()));
        } else {
            holder.gcsinfo_items_rating.setRating(0);
        }
        return convertView;
    }

    class ViewHolder {
        TextView gcsinfo_items_mobile, gcsinfo_items_comment;
        RatingBar gcsinfo_items_rating;
    }
}
