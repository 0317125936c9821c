/*
 * Binds nearby-engineer beans to list rows that show the name, the distance in km, the service
 * count, a star rating, a selection checkbox and a head image loaded from a remote host. Tapping
 * the checkbox or the head image goes through ChooseEnginner. That method keeps each bean's select
 * flag and the public list of chosen engineers in step, and caps the choice at three. Tapping
 * anywhere else on the row opens EngineerDetailActivity with the engineer's EID as a string extra.
 * Every bind reads straight from mList, so a selection change appears once notifyDataSetChanged
 * redraws the rows.
 */
package com.brivevex.com.brivevex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.activty.EngineerDetailActivity;
import com.brivevex.com.brivevex.bean.NearByEnginnerBean;

import java.util.ArrayList;

public class NearByEngineerAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<NearByEnginnerBean> mList;
	// 已选中的工程师
	public ArrayList<NearByEnginnerBean> list = new ArrayList<NearByEnginnerBean>();

	public NearByEngineerAdapter(Context context,
			ArrayList<NearByEnginnerBean> list) {

		mContext = context;
		// A null or empty input is replaced by a new list, so getCount never meets null; a
		// non-empty list is shared with the caller, not copied.
		if (list == null || list.size() == 0) {
			mList = new ArrayList<NearByEnginnerBean>();
		} else {
			mList = list;
		}

	}

	/**
	 * 判断list有无值
	 * 
	 * @param list
	 */
	public void setList(ArrayList<NearByEnginnerBean> list) {
		// A null argument keeps the current list; no refresh happens here, so the caller must call
		// notifyDataSetChanged afterwards.
		if (null != list) {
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
	public View getView(final int i, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.nearby_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.juli = (TextView) convertView.findViewById(R.id.juli);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.rating = (RatingBar) convertView.findViewById(R.id.rating);
			holder.selected = (ImageView) convertView
					.findViewById(R.id.selected);
			holder.headimage = (ImageView) convertView
					.findViewById(R.id.headimage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(mList.get(i).getName());//姓名

		holder.juli.setText(mList.get(i).getDistance() + "km");//距离

		// A null service number is shown as 0 rather than the text "null".
		if (mList.get(i).getServiceNumber() == null) {//已服务
			holder.num.setText(mContext.getString(R.string.service) + "  0"
					+ mContext.getString(R.string.recent_number));
		} else {
			holder.num.setText(mContext.getString(R.string.service) + "  "
					+ mList.get(i).getServiceNumber()
					+ mContext.getString(R.string.recent_number));
		}
		// 星级
		holder.rating.setRating(mList.get(i).getStar().intValue());


		if (mList.get(i).isselect()) {  
			holder.selected.setImageResource(R.mipmap.checkbox_true);
		} else {
			holder.selected.setImageResource(R.mipmap.checkbox_false);
		}

		// 图片地址加载
		ImageLoader.getInstance().displayImage(
				"http://203.0.113.10" + mList.get(i).getPhotoImage(),
				holder.headimage);

		// Listeners are set again on every bind so that a recycled row acts on its current
		// position i, not the one it was first created for.
		holder.selected.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ChooseEnginner(i);

			}
		});
		holder.headimage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ChooseEnginner(i);

			}
		});

		convertView.setOnClickListener(new OnClickListener() {//跳转到工程师详细主页

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("EID",
						"" + mList.get(i).getEID());
				intent.setClass(mContext, EngineerDetailActivity.class);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * 从附近的工程师中选择最多三个工程师
	 * 
	 * @param i
	 */
	private void ChooseEnginner(int i) {
		// Deselecting clears the flag and rebuilds list from all flags in list order. Selecting
		// checks the cap first: with three chosen, a fourth tap only shows the toast and leaves
		// the flag false, while tapping one of the three drops the count to two.
		boolean selected = mList.get(i).isselect();
		if (selected) {

			mList.get(i).setIsselect(!selected);
			notifyDataSetChanged();
			list.clear();
			for (int j = 0; j < mList.size(); j++) {
				if (mList.get(j).isselect()) {
					list.add(mList.get(j));
				}
			}
		} else {
			if (list.size() >= 3) {
				Toast.makeText(mContext,
						mContext.getString(R.string.engineer_three),
						Toast.LENGTH_LONG).show();;
			} else {

				list.add(mList.get(i));
				mList.get(i).setIsselect(!selected);
				notifyDataSetChanged();
			}
		}

	}

	class ViewHolder {
		TextView name;
		TextView juli;
		TextView num;
		RatingBar rating;
		ImageView selected;
		ImageView headimage; // 头像

	}

}
