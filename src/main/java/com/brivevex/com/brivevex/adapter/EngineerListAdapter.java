/*
 * Lists engineers, each row showing name, a recent-service sentence, a star rating and a photo.
 * The photo is loaded through Universal Image Loader from a fixed host prefix joined with the
 * engineer's photo path. The engineer list is passed in the constructor and kept by reference.
 */
package com.brivevex.com.brivevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.bean.EngineerBean;

import java.util.List;

public class EngineerListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Must be non-null, because getCount calls size on it; the caller's later changes appear after
     * notifyDataSetChanged.
     */
    private List<EngineerBean> mList;

    public EngineerListAdapter(Context mContext, List<EngineerBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated only when no recycled view is offered; the ViewHolder in the tag
        // carries the four views between binds.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_engineer_data, null);
            holder.mEngineerName = (TextView) convertView.findViewById(R.id.item_engineer_name);
            holder.mEngineerServiceNo = (TextView) convertView.findViewById(R.id.item_engineer_servicenum);
            holder.mEngineerImage = (ImageView) convertView.findViewById(R.id.item_engineer_image);
            holder.mEngineerRating = (RatingBar) convertView.findViewById(R.id.item_engineer_rating);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mEngineerName.setText(mList.get(position).getName());
        // The service number sits between two resource strings: with getServiceNumber "12" the
        // text is recent_service, then "12", then recent_number.
        holder.mEngineerServiceNo.setText(mContext.getString(R.string.recent_service) + mList.get(position).getServiceNumber() + mContext.getString(R.string.recent_number));
        // Integer.parseInt needs whole-number text: "4" gives four stars, while "4.5", empty text
        // or null throws NumberFormatException.
        holder.mEngineerRating.setRating(Integer.parseInt(mList.get(position).getStar()));

        ImageLoader.getInstance().displayImage("http://203.0.113.10" + mList.get(position).getPhotoImage(), holder.mEngineerImage);
        return convertView;
    }

    class ViewHolder {
        TextView mEngineerName, mEngineerServiceNo;
        ImageView mEngineerImage;
        RatingBar mEngineerRating;
    }
}
