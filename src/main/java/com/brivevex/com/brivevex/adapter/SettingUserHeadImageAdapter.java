/*
 * Feeds a grid of candidate head images. Each cell is a square ImageView sized so that four fit
 * across the screen width, and it is loaded by ImageLoader with a placeholder for empty or failed
 * URLs. Unlike a bare assignment, setList also triggers the refresh itself.
 */
package com.brivevex.com.brivevex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.bean.ImageBean;
import com.brivevex.com.brivevex.util.DensityUtils;

import java.util.ArrayList;

public class SettingUserHeadImageAdapter extends BaseAdapter  {

	private Context mContext;
	private ArrayList<ImageBean> mList = new ArrayList<ImageBean>();

	public SettingUserHeadImageAdapter(Context context, ArrayList<ImageBean> list) {
		mContext = context;
		if (list == null || list.size() == 0)
			mList = new ArrayList<ImageBean>();
		else
			mList = list;
	}

	/**
	 * A null argument is ignored; a non-null list replaces the data and redraws the grid.
	 */
	public void setList(ArrayList<ImageBean> list) {
		if (list != null) {
			mList = list;
			this.notifyDataSetChanged();
		}

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int i) {
		return mList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup group) {
		// A fresh ImageView is built on every call; the recycled view passed in is not reused.
		ImageView imageview = new ImageView(mContext);
			
		imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
		int deviceWidth = DensityUtils.deviceWidthPX(mContext);
		// The cell side is (screen width minus padding) / 4 with integer division. For example, a
		// 1080 px width and a padding of 165 px give 915 / 4 = 228 px.
		int padding = DensityUtils.dip2px(mContext, 5 * 11);
		
		// 每行四张图片
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams((deviceWidth-padding) / 4,
				(deviceWidth-padding) / 4);
		imageview.setLayoutParams(layoutParams);

		System.out.println("mList.get(i).getPhoto()="+mList.get(i).getPhoto());
		
		// RGB_565 stores two bytes per pixel instead of four. Images are cached on disk only, not
		// in memory, and image_no stands in for an empty or failed URL.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.mipmap.image_no)
		.showImageOnFail(R.mipmap.image_no)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.build();
		ImageLoader.getInstance().displayImage(mList.get(i).getPhoto(), imageview,options);
		
		return imageview;
	}

	class ViewHolder {
		ImageView imageview;
	}



}
