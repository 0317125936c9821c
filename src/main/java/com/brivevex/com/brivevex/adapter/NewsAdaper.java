/*
 * Shows stored news entries as rows with a time and content, each with a delete area. Tapping
 * delete removes the entry from the local database through Dbhelper and, on success, calls
 * SubjectDelete.getInstance().getDelete(). The adapter itself neither removes the bean from list
 * nor calls notifyDataSetChanged, so the rows on screen do not change inside this class.
 */
package com.brivevex.com.brivevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.bean.NewBean;
import com.brivevex.com.brivevex.db.Dbhelper;
import com.brivevex.com.brivevex.util.SubjectDelete;

import java.util.ArrayList;

public class NewsAdaper extends BaseAdapter {
	
	ArrayList<NewBean> list;
	Context context;
	public NewsAdaper(ArrayList<NewBean> list,Context context){
		this.list=list;
		this.context=context;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold holder;
		if (convertView == null) {
			
			convertView=LayoutInflater.from(context).inflate(R.layout.item_news_layout, null);
			holder=new ViewHold();
			holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content=(TextView) convertView.findViewById(R.id.tv_content);
			holder.mDelete=(LinearLayout) convertView.findViewById(R.id.layout_delete);
			convertView.setTag(holder);
			
		}else{
			holder=(ViewHold) convertView.getTag();
		}
		// Held as final so the click listener captures the bean of this bind; the listener is
		// replaced on each bind, so a recycled row deletes its current entry.
		final NewBean newBean= list.get(position);
		holder.tv_time.setText(newBean.getTime());
		holder.tv_content.setText(newBean.getContext());
		holder.mDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new helper on database "brivevex.db", version 1, is created on every click.
				Dbhelper stuDBHelper=new Dbhelper(context, "brivevex.db", null, 1);
				boolean deleted=stuDBHelper.deletedb(context, newBean);
				if (deleted) {
					SubjectDelete.getInstance().getDelete();
				}
			}
		});
		return convertView;
	}
	 class ViewHold{
		
		private TextView tv_time; //时间
		private TextView tv_content;  //内容
		private LinearLayout  mDelete;
		
		
	}

}
