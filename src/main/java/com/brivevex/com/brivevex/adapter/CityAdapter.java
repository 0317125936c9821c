package com.brivevex.com.brivevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.bean.CityBean;

import java.util.ArrayList;

/**
 * The cities served, one name per row. Item ids are positions: the caller indexes its list by id.
 */
public class CityAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<CityBean> mList;

    public CityAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<CityBean>();
    }

    /**
     * Keeps the given list itself (a null one is ignored); the caller calls notifyDataSetChanged.
     */
    public void setmList(ArrayList<CityBean> list) {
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
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_city, null);
        }
        ((TextView) convertView).setText(mList.get(position).getCity());
        return convertView;
    }
}
