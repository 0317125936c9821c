/*
 * Binds Baidu map search results (PoiInfo) to list rows, showing each result's name and address in
 * two text views. Rows are recycled: a ViewHold stored in each row's tag keeps its two text views,
 * so they are looked up only once per inflated row.
 */
package com.brivevex.com.brivevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.brivevex.com.brivevex.R;

import java.util.List;

public class BaiDuAddressAdapter extends BaseAdapter {
    private LayoutInflater mLi;
    private Context context;
    /**
     * Kept by reference and not copied, so it must be non-null (getCount calls size on it); later
     * changes show only after the caller calls notifyDataSetChanged.
     */
    private List<PoiInfo> all = null;
    /**
     * One field shared by every getView call, so it only ever holds the holder of the row
     * currently being bound.
     */
    ViewHold vh = null;

    public BaiDuAddressAdapter(Context context, List<PoiInfo> all) {
        this.context = context;
        this.all = all;
        mLi = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return all.size();
    }

    @Override
    public Object getItem(int position) {
        return all.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PoiInfo bean = all.get(position);

        // A row is inflated only when the list offers no recycled view; otherwise the holder in
        // the view's tag supplies the text views, which are then overwritten with this position's
        // name and address.
        if (convertView == null) {
            convertView = mLi.inflate(R.layout.baidu_address_item, null);
            vh = new ViewHold();
            vh.mLogo = (TextView) convertView.findViewById(R.id.tv_logo);
            vh.mAdd = (TextView) convertView.findViewById(R.id.tv_address);
            convertView.setTag(vh);
        } else {
            vh = (ViewHold) convertView.getTag();
        }

        String poiname = bean.name;
        String poiadd = bean.address;

        vh.mLogo.setText(poiname);
        vh.mAdd.setText(poiadd);

        return convertView;
    }

    private class ViewHold {
        private TextView mLogo;
        private TextView mAdd;
    }
}
