/*
 * Shows service modules as cards of image, name and content, each card sized to half the screen
 * width less a 10dp margin. While binding, it derives a channel code from the item's name via
 * DensityUtils.ChannelCode. It then stores the disk-cache path of the item's image under that code
 * in MyPreference. Showing a row therefore writes a preference each time it is bound.
 */
package com.brivevex.com.brivevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.bean.FixingOneBean;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.util.DensityUtils;

import java.util.ArrayList;

//文字展示
public class FixingOneAdapter extends BaseAdapter {

    private ArrayList<FixingOneBean> mlist;

    private Context mContext;

    /**
     * A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
     */
    public FixingOneAdapter(Context mContext, ArrayList<FixingOneBean> mlist) {
        this.mContext = mContext;
        if (mlist != null) {
            this.mlist = mlist;
        } else {
            this.mlist = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return mlist.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_module, null);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.layout_linear = (LinearLayout) convertView.findViewById(R.id.layout_linear);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The code comes from the item's name, so items with the same name share one preference
        // key and the last bound one wins.
        String  ChannelCode= DensityUtils.ChannelCode(mlist.get(position).getName());
        ImageLoader.getInstance().displayImage("http://203.0.113.10" + mlist.get(position).getImagepath(), holder.image);
        // Looks up the cached file for the URL just passed to displayImage and saves its path
        // under ChannelCode, rewriting the value on every bind.
        String path = ImageLoader.getInstance().getDiskCache().get("http://203.0.113.10" + mlist.get(position).getImagepath()).getPath();
        MyPreference.setStringValue(ChannelCode, path);
        int width = DensityUtils.deviceWidthPX(mContext);
        int margin = DensityUtils.dip2px(mContext, 10);
        // Two cards fit across: if dip2px gives 30 for 10dp on a 1080px-wide screen, each card is
        // (1080 - 30) / 2 = 525px; integer division drops any half pixel.
        int itemWidth = (width - margin) / 2;
        // Fresh LayoutParams on every bind, so a recycled card always gets the width for the
        // current screen.
        holder.layout_linear.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        holder.name.setText(mlist.get(position).getName());
        holder.content.setText(mlist.get(position).getContent());
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView name;
        TextView content;
        LinearLayout layout_linear;
    }
}
