package com.brivevex.com.brivevex.adapter;

import android.content.Context;

import com.brivevex.com.brivevex.bean.PartsnfoBean;

import java.util.ArrayList;

/**
 * The housekeeping services of a category; the same rows as FixingTwoAdapter, whose duration line
 * these beans fill.
 */
public class EconModulAdapter extends FixingTwoAdapter {

    public EconModulAdapter(Context mContext, ArrayList<PartsnfoBean> mList) {
        super(mContext, mList);
    }
}
