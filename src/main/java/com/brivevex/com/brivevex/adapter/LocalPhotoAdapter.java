package com.brivevex.com.brivevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.bean.LocalPhotoBean;
import com.brivevex.com.brivevex.config.DisplayImageOptionsUtils;
import com.brivevex.com.brivevex.util.DensityUtils;

import java.util.ArrayList;

public class LocalPhotoAdapter extends BaseAdapter {
    private ArrayList<LocalPhotoBean> mList;
    private Context mContext;

    /**
     * Starts with an empty list, so the adapter shows nothing until setList supplies photos.
     */
    public LocalPhotoAdapter(Context mContext) {
        this.mContext = mContext;
        mList = new ArrayList<>();
    }

    /**
     * A null argument is ignored, keeping the current list; a non-null one is stored by reference
     * and the caller calls notifyDataSetChanged to show it.
     */
    public void setList(ArrayList<LocalPhotoBean> list) {
        if (list != null) {
            mList = list;
        }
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.yw_checkedimageview, null);
            holder.prantimage = (ImageView) convertView.findViewById(R.id.prantimage);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // CENTER_CROP fills the square cell and trims the longer side of non-square photos.
        holder.prantimage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int width = DensityUtils.deviceWidthPX(mContext);
        int margin = DensityUtils.dip2px(mContext, 10);
        // Four cells per row: with 1080px width and a 30px margin, each side is (1080 - 30) / 4 =
        // 262px, as integer division drops the .5.
        int size = (width - margin) / 4;
        // Changes the params the thumbnail already has from inflation, then sets them back so the
        // view lays itself out again at the new size.
        ViewGroup.LayoutParams lp = holder.prantimage.getLayoutParams();
        lp.width = size;
        lp.height = size;
        holder.prantimage.setLayoutParams(lp);
        ImageLoader.getInstance().displayImage("file://" + mList.get(position).getImagePath(), holder.prantimage, DisplayImageOptionsUtils.buildDefaultOptions());
        // Both branches set the mark, so a recycled cell shows this photo's own selection state.
        if (mList.get(position).isSelect())
            holder.image.setImageResource(R.mipmap.b1);
        else
            holder.image.setImageResource(R.mipmap.image_no_select);
        // The listener is replaced on each bind and captures this call's position, so a recycled
        // cell reports the photo it now shows.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a callback has been set.
                if (selectImageViewCallBack != null) {
                    selectImageViewCallBack.onCallBack(position);
                }
            }
        });
        return convertView;
    }


    /**
     * Holds one callback; each call to the setter replaces the previous one.
     */
    private SelectImageViewCallBack selectImageViewCallBack;

    public void setSelectImageViewCallBack(SelectImageViewCallBack selectImageViewSelect) {
        selectImageViewCallBack = selectImageViewSelect;
    }

    public interface SelectImageViewCallBack {
        /**
         * index is the adapter position, i.e. an index into the list last given to setList.
         */
        void onCallBack(int index);
    }


    class ViewHolder {
        ImageView prantimage;
        ImageView image;
        RelativeLayout layout;
    }
}
