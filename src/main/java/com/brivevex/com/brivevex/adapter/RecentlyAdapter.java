/*
 * Lists recently used services as an icon plus a name, and on tap opens a screen chosen by
 * matching the name against fixed labels. Icons come from a remote folder; the file name is
 * DensityUtils.ChannelCode of the entry name, except "其他", which has a fixed icon. OpenActivity
 * turns the name, channelId and type into an intent, sending types 4 and 5 to EconClassifyActivity
 * and all other types to ClassifyActivity. "智能锁" bypasses it and opens CommodityActivity. A name
 * matching no label does nothing on tap.
 */
package com.brivevex.com.brivevex.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.activty.ClassifyActivity;
import com.brivevex.com.brivevex.activty.CommodityActivity;
import com.brivevex.com.brivevex.activty.EconClassifyActivity;
import com.brivevex.com.brivevex.bean.Recentuse;
import com.brivevex.com.brivevex.util.DensityUtils;
import com.brivevex.com.brivevex.view.CircleTextImageView;

import java.util.ArrayList;

public class RecentlyAdapter extends BaseAdapter {
	private ArrayList<Recentuse> mlist;
	private Context mContext;

	public RecentlyAdapter(Context context, ArrayList<Recentuse> list) {
		mlist = list;
		mContext = context;
	}

	@Override
	public int getCount() {

		// A null list yields zero rows, so getView and getItem are never asked for a position.
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Recentuse getItem(int i) {
		return mlist.get(i);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.recentlyadapter_item, null);
			holder.image = (CircleTextImageView) convertView.findViewById(R.id.image);
			holder.tv_rece = (TextView) convertView.findViewById(R.id.tv_rece);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Recentuse recentuse = mlist.get(i);
		// "其他" has no channel code in the icon path, so it uses the fixed Other.png instead of
		// ChannelCode.
		if (TextUtils.equals("其他", recentuse.getName())) {
			ImageLoader.getInstance().displayImage(
					"http://203.0.113.10/Images/MenuIcon/User/Other.png", holder.image);
		} else {
			ImageLoader.getInstance().displayImage(
					"http://203.0.113.10/Images/MenuIcon/User/"
							+ DensityUtils.ChannelCode(recentuse.getName())
							+ ".png", holder.image);
		}
		holder.tv_rece.setText(recentuse.getName());//文字

		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Label to type: "其他", "锁芯" and "防盗门锁" give 2; the four unlocking labels give 1;
				// "日常保洁" and "擦玻璃" give 4; "冰箱清洗" and "油烟机清洗" give 5. Every call passes channelId
				// 1.
				if(TextUtils.equals("其他",recentuse.getName())){
					OpenActivity(recentuse.getName(),1,2);
					
				}
				else if(TextUtils.equals("民用锁开锁", recentuse.getName())){
					OpenActivity(recentuse.getName(),1,1);
					
				}
				else if(TextUtils.equals("保险柜开锁", recentuse.getName())){
					OpenActivity(recentuse.getName(),1,1);
				}
				
				else if(TextUtils.equals("汽车开锁", recentuse.getName())){
					OpenActivity(recentuse.getName(),1,1);
				}
				else if(TextUtils.equals("金融开锁", recentuse.getName())){
					OpenActivity(recentuse.getName(),1,1);
				}
				else if(TextUtils.equals("锁芯", recentuse.getName())){
					OpenActivity(recentuse.getName(),1,2);
				}
				else if(TextUtils.equals("防盗门锁", recentuse.getName())){
					OpenActivity(recentuse.getName(),1,2);
				}
				else if(TextUtils.equals("智能锁", recentuse.getName())){
					Intent intent=new Intent(mContext,CommodityActivity.class);
					// The flag is passed as the string "1", not an int.
					intent.putExtra("IsSmark", "1");
					mContext.startActivity(intent);
				}
				else if(TextUtils.equals("日常保洁", recentuse.getName())){
					OpenActivity(recentuse.getName(),1,4);
				}
				else if(TextUtils.equals("擦玻璃", recentuse.getName())){
					OpenActivity(recentuse.getName(),1,4);
				}
				else if(TextUtils.equals("冰箱清洗", recentuse.getName())){
					OpenActivity(recentuse.getName(),1,5);
				}
				else if(TextUtils.equals("油烟机清洗", recentuse.getName())){
					OpenActivity(recentuse.getName(),1,5);
				}
				
			}
		});

		return convertView;
	}

	/**
	 * Both branches put the same extras, and only the target class depends on type. For example,
	 * "冰箱清洗" arrives with type 5 and goes to EconClassifyActivity with One_name "冰箱清洗", channelId
	 * 1, type 5 and OrderType 1.
	 */
	private void OpenActivity(String name, int channelId, int type) {
		if(type==4 || type==5){
			Intent intent = new Intent(mContext,
					EconClassifyActivity.class);	
			intent.putExtra("One_name", name);//标题
			intent.putExtra("channelId", channelId);
			intent.putExtra("type", type);
			intent.putExtra("OrderType", 1);
			mContext.startActivity(intent);
		}else{
			Intent intent = new Intent(mContext,
					ClassifyActivity.class);	
			intent.putExtra("One_name", name);//标题
			intent.putExtra("channelId", channelId);
			intent.putExtra("type", type);
			intent.putExtra("OrderType", 1);
			mContext.startActivity(intent);
		}
	}

	class ViewHolder {
		CircleTextImageView image;
		TextView tv_rece;
	}
}
