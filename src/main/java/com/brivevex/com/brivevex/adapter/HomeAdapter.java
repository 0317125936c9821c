/*
 * Shows the home menu tiles from two parallel arrays of drawable ids: icon2 supplies each tile's
 * main image and icon a second image. The number of tiles is the length of icon2. Each tile is
 * sized to half the screen width less a 30dp margin.
 */
package com.brivevex.com.brivevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.util.DensityUtils;

import java.util.ArrayList;

public class HomeAdapter extends BaseAdapter {
    private int[] icon;
    private int[] icon2;
    private Context mContext;
    private ArrayList<String> mlist;
    /**
     * The constructor takes icon2 before icon, the reverse of the field order, so swapping the
     * arguments swaps the two images on every tile.
     */
    public HomeAdapter(Context context,int[] icon2, int[] icon) {
        this.icon = icon;
        this.icon2 = icon2;
        this.mContext=context;
    }
    @Override
    public int getCount() {
        // Only icon2 sets the count, so icon must be at least as long or icon[position] throws
        // ArrayIndexOutOfBoundsException.
        return icon2.length;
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
        if(convertView==null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.homeadapter_item,null);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.imagezi= (ImageView) convertView.findViewById(R.id.imagezi);
            holder.layout_linear= (LinearLayout) convertView.findViewById(R.id.layout_linear);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        int width= DensityUtils.deviceWidthPX(mContext);
        int margin=DensityUtils.dip2px(mContext,30);
        // If dip2px gives 90 for 30dp on a 1080px-wide screen, each tile is (1080 - 90) / 2 =
        // 495px wide.
        int itemWidth= (width-margin)/2;
        holder.layout_linear.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Both images are set on every bind, so a recycled tile never shows the previous
        // position's drawables.
        holder.image.setImageResource(icon2[position]);
        holder.imagezi.setImageResource(icon[position]);
        return convertView;
    }


    class ViewHolder{
        ImageView image;
        ImageView imagezi;
        LinearLayout layout_linear;
    }

}
