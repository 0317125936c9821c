/*
 * Shows campaign banner images, one ImageView per CampaginBean, loading each image through
 * Universal Image Loader from a fixed host prefix joined with the bean's description image path.
 * The list starts empty and is replaced through setmList, after which the caller must call
 * notifyDataSetChanged. Tapping a banner opens CommodityActivity only when the bean's type is "1".
 */
package com.brivevex.com.brivevex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.activty.CommodityActivity;
import com.brivevex.com.brivevex.bean.CampaginBean;
import com.brivevex.com.brivevex.util.DensityUtils;

import java.util.ArrayList;

//活动页面
public class CampaignAdapter extends BaseAdapter {
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 循环返回下标
     */
    private int index = 1;
    private LayoutInflater mInflater;
    private ArrayList<CampaginBean> mList;
    ViewHold vh = null;
    private ImageView imageview;


    public CampaignAdapter(Context mContext) {
        this.mContext = mContext;
        mList = new ArrayList<>();
        mInflater = LayoutInflater.from(this.mContext);
    }

    /**
     * A null argument is ignored, so the adapter keeps its previous list instead of clearing it; a
     * non-null list is stored by reference.
     */
    public void setmList(ArrayList<CampaginBean> mList) {
        if (mList != null) {
            this.mList = mList;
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
        final CampaginBean bean=mList.get(position);
        // A recycled row brings its ViewHold in the tag, so only a new row needs inflating and its
        // ImageView looked up.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_campaign, null);
            vh = new ViewHold();
            vh.mAdd = (ImageView) convertView.findViewById(R.id.imageview);
            convertView.setTag(vh);
        } else {
            vh = (ViewHold) convertView.getTag();
        }

        // The same full URL is built three times: to display the image, to pass with the home_new
        // string to DensityUtils.Database, and to look up the disk cache.
        ImageLoader.getInstance().displayImage("http://203.0.113.10" +bean.getDescImage(), vh.mAdd);
        index++;
        DensityUtils.Database("http://203.0.113.10" +bean.getDescImage(),mContext,mContext.getString(R.string.home_new));
        // Asks the disk cache for the file of this URL straight after the display request has been
        // made.
        String path=ImageLoader.getInstance().getDiskCache().get("http://203.0.113.10" +bean.getDescImage()).getPath();

        // A new listener replaces the one set for the row's previous bean, so a recycled view
        // opens according to the bean now at this position.
        vh.mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing the literal first keeps a null type from throwing; a tap on any type
                // other than "1" does nothing.
                if ("1".equals(bean.getType())){
                    Intent intent=new Intent(mContext, CommodityActivity.class);
                    intent.putExtra("IsSmark", "0");
                    mContext.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    private class ViewHold {

        private ImageView mAdd;
    }
}
