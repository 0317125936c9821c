/*
 * Shows product review summary rows: a people-count line and a star image picked from a
 * caller-supplied icon array by the review's star text. The icon array maps star "n" to icon[n-1].
 * It therefore needs five drawable ids once any review has star "5", or indexing throws
 * ArrayIndexOutOfBoundsException. The review list may be null, which shows nothing.
 */
package com.brivevex.com.brivevex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.bean.GcsinfoBean;
import com.brivevex.com.brivevex.util.DensityUtils;

import java.util.List;

/**
 * 商品评论
 */
public class GcsinfoAdapter extends BaseAdapter {
    private Context context;
    /**
     * Drawable resource ids in star order, index 0 for one star through index 4 for five.
     */
    private int[] icon;
    /**
     * Kept by reference; null gives a count of 0.
     */
    private List<GcsinfoBean> list;
    public GcsinfoAdapter(Context context, List<GcsinfoBean> list,int[] icon) {
        this.context = context;
        this.list=list;
        this.icon=icon;

    }

    @Override
    public int getCount() {
        return list==null?0:list.size();
    }

    @Override
    public GcsinfoBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The bean is read before the view is prepared, so an invalid position throws before any
        // inflation.
        GcsinfoBean  comm = list.get(position);
        if(convertView==null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.gcsinfo_items,null);
            holder.peoplecount = (TextView) convertView.findViewById(R.id.tv_gcsinfo_people);
            holder.star = (ImageView) convertView.findViewById(R.id.tv_gcsinfo_sta);
            holder.layout_linear = (LinearLayout) convertView.findViewById(R.id.layout_linear);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // The count is followed by the people string, e.g. 8 gives "8" and then that text.
        holder.peoplecount.setText(comm.getPeople()+context.getString(R.string.people));
       int width= DensityUtils.deviceWidthPX(context);
        int margin= DensityUtils.dip2px(context,30);
        int itemWidth=(width-margin)/2;

        // Wrap-content in both directions, set as AbsListView.LayoutParams, the params type an
        // AbsListView uses for its direct children.
        holder.layout_linear.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));

        // Only star texts "1" to "5" show an image. Anything else, such as null, "0" or "4.5",
        // shows none, whatever a recycled row showed before.
        if (TextUtils.equals(comm.getStar(), "1")){
            holder.star.setImageResource(icon[0]);
        }
        else if (TextUtils.equals(comm.getStar(), "2")){
            holder.star.setImageResource(icon[1]);
        }
        else if (TextUtils.equals(comm.getStar(), "3")){
            holder.star.setImageResource(icon[2]);
        }
        else if (TextUtils.equals(comm.getStar(), "4")){
            holder.star.setImageResource(icon[3]);
        }
        else if (TextUtils.equals(comm.getStar(), "5")){
            holder.star.setImageResource(icon[4]);
        }
        else {
            holder.star.setImageDrawable(null);
        }
        return convertView;
    }

    class ViewHolder{
        TextView peoplecount;
        ImageView star;
        LinearLayout layout_linear;
    }


}
