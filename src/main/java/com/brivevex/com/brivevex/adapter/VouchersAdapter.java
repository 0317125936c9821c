/*
 * Renders voucher beans as rows with a price, a name, two description texts and a background
 * picked from the voucher's OUTOrderType. A value of "1" or "2" selects one of two images; any
 * other value sets nothing, so a recycled row keeps the background it last had. The list starts
 * empty and is swapped by setmList, which does not refresh, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package com.brivevex.com.brivevex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.bean.VouchersBean;

import java.util.ArrayList;

/**
 * 优惠券
 *
 */
public class VouchersAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<VouchersBean> mList;

	public VouchersAdapter(Context context) {
		
		mContext = context;
		mList = new ArrayList<VouchersBean>();
	}

	public void setmList(ArrayList<VouchersBean> list) {

		// A null argument keeps the current list.
		if (list != null) {
			mList = list;
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns the position itself, not the bean.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.vouchers_item, null);
			holder.enddate = (TextView) convertView.findViewById(R.id.enddate);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			
			holder.tv_enddate_name= (TextView) convertView.findViewById(R.id.tv_enddate_name);
			holder.tv_descrption=(TextView) convertView.findViewById(R.id.tv_descrption);
			
			holder.relayout_voucher_bg= (RelativeLayout) convertView.findViewById(R.id.relayout_voucher_bg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(TextUtils.equals(mList.get(i).getOUTOrderType(), "1")){
			Drawable bmp=mContext.getResources().getDrawable(R.mipmap.youhuiquan_bg);

			// API levels above 16 use setBackground, and older ones fall back to
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT > 16) {
				holder.relayout_voucher_bg.setBackground(bmp);
			}else{
				holder.relayout_voucher_bg.setBackgroundDrawable(bmp);
			}		
		}else if(TextUtils.equals(mList.get(i).getOUTOrderType(), "2")){
			Drawable bmp=mContext.getResources().getDrawable(R.mipmap.bluediscount);

			if (Build.VERSION.SDK_INT > 16) {
				holder.relayout_voucher_bg.setBackground(bmp);
			}else{
				holder.relayout_voucher_bg.setBackgroundDrawable(bmp);
			}		
		}
		
		holder.price.setText(mList.get(i).getPrice());
		
		// The view with id enddate shows getVouDescrption, and tv_enddate_name shows
		// getVoucherpName.
		holder.enddate.setText(mList.get(i).getVouDescrption());
		
		holder.tv_enddate_name.setText(mList.get(i).getVoucherpName());
		
		holder.tv_descrption.setText(mList.get(i).getDescrption());
		
			
		return convertView;
	}

	class ViewHolder {
		TextView enddate;
		TextView price;
		TextView tv_enddate_name;
		TextView tv_descrption; // 说明
		RelativeLayout relayout_voucher_bg;
		
		
	}
	

}
