/*
 * Shows an engineer's profile and paged customer reviews for the engineer id passed in the "EID"
 * intent extra. onCreate wires the views, then queues two Volley requests. One fills the list
 * header with name, service count, star rating, photo, certifications and a grid of per-star
 * review counts. The other adds a page of reviews to the list body. The page counter is shared by
 * the review request, pull-to-refresh and load-more: it advances when a request is built and is
 * rolled back on an empty or failed result. onResume shows an error layout when offline, and its
 * retry button re-sends both requests once the network is back.
 */
package com.brivevex.com.brivevex.activty;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.adapter.EngineerDetailAdapter;
import com.brivevex.com.brivevex.adapter.GcsinfoAdapter;
import com.brivevex.com.brivevex.bean.EngineerCertification;
import com.brivevex.com.brivevex.bean.EngineerEvaluate;
import com.brivevex.com.brivevex.bean.GcsinfoBean;
import com.brivevex.com.brivevex.config.MyApplication;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.refresh.PullToRefreshLayout;
import com.brivevex.com.brivevex.refresh.PullToRefreshLayout.OnRefreshListener;
import com.brivevex.com.brivevex.util.ImgLoadUtil;
import com.brivevex.com.brivevex.util.NetWorkUtils;
import com.brivevex.com.brivevex.util.Popuwincenter;
import com.brivevex.com.brivevex.velloyfailure.Failure;
import com.brivevex.com.brivevex.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工程师详情
 */
@SuppressLint("InflateParams")
public class EngineerDetailActivity extends BaseActivity implements
		OnRefreshListener, OnClickListener {

	/**
	 * Adapter for the review rows in the list body; it is backed by mList, which the review
	 * request fills in place.
	 */
	private EngineerDetailAdapter mAdapter;
	private List<EngineerEvaluate> mList = new ArrayList<EngineerEvaluate>();
	/**
	 * Certifications shown by GcsIdentAdapter in the header; the head request appends to this list
	 * and never clears it.
	 */
	private List<EngineerCertification> eList = new ArrayList<EngineerCertification>();
	private ListView mListView;
	private ImageView mEngineerPic;
	private TextView mEngineerName, mEngineerServiceNo,tv_gcs_attestation;
	private TextView tv_gcsinfo_assess;
	private RatingBar mEngineerRating;
	private View view_gcsinfo_line;
	private CustomListView mEngineerMsg;
	private LinearLayout mLayoutPingfen,linear_engineer;
	private String EID;
	private GridView mLineGridView;
	private PopupWindow popwindowcenter;
	private GcsIdentAdapter iAdapter;
	/**
	 * Index of the next review page to request; getThisPageData sends the current value and then
	 * increments it, so after the first request it holds 2.
	 */
	private int page = 1;
	GcsinfoAdapter adapter;
	/**
	 * Per-star counts for the header grid; the grid adapter reads this list directly, so it must
	 * be changed in place, never replaced.
	 */
	private List<GcsinfoBean> GcsinfoBeanList = new ArrayList<GcsinfoBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_engineer_detail);
		PullToRefreshLayout ptrl = (PullToRefreshLayout) this.findViewById(R.id.refresh_view3);
		ptrl.setOnRefreshListener(this);
		EID=getIntent().getStringExtra("EID");
		// Creates the views and adapters that both response callbacks write into, so it has to
		// come before the requests are queued.
		initViews();
		getThisPageData();
		getHeadData();
		// Runs after initViews because it recolours header labels that initViews looks up.
		DynamicSetting();
	}
	@SuppressLint("NewApi") private void DynamicSetting(){
		LinearLayout ll_background = (LinearLayout) findViewById(R.id.ll_background);
		// The background picture is applied only when the preference is non-empty and ImgLoadUtil
		// returns a drawable.
		String bg_Pic=MyPreference.getStringValue(SystemConfig.BG_PIC, "");
		if(!TextUtils.isEmpty(bg_Pic)){
			Drawable d= ImgLoadUtil.getBackgroundPic(bg_Pic);
			if(d!=null){
				// Devices above API level 16 take setBackground; older ones fall back to
				// setBackgroundDrawable.
				if ((Build.VERSION.SDK_INT > 16)) {
					ll_background.setBackground(d);
				 } else {
					ll_background.setBackgroundDrawable(d);
				 }
			}
		}
		String fontColor=MyPreference.getStringValue(SystemConfig.BG_FONT_COLORS, "");//字体颜色
		if(!TextUtils.isEmpty(fontColor)){
			// The stored colour is three decimal components separated by "|", e.g. "255|128|0"
			// gives Color.rgb(255, 128, 0); fewer than three parts or a non-numeric part throws
			// here.
			String[]fontColors=fontColor.split("\\|");
			int colors= Color.rgb(Integer.parseInt(fontColors[0]),
					Integer.parseInt(fontColors[1]),
					Integer.parseInt(fontColors[2]));
			tv_gcs_attestation.setTextColor(colors);
			tv_gcsinfo_assess.setTextColor(colors);
		}
	}
	/**
	 * 获取头部数据
	 * 
	 */
	private void getHeadData() {
		// Header request: GET Engineer/GetEngineer with the EID. Only a State of 1 counts as
		// success, and only the first element of Data is read.
		String params = TextUtils.concat("EID=", EID).toString();
		StringRequest headReq = new StringRequest(Method.GET,
				TextUtils.concat("http://203.0.113.10/api/", "Engineer/GetEngineer?",
						params).toString(), new Listener<String>() {
					@Override
					public void onResponse(String data) {
						// An empty body is ignored, and malformed JSON is only logged by the catch
						// below, so the header keeps its current contents.
						if (!data.isEmpty()) {
							try {
								JSONObject jo = new JSONObject(data);
								if (jo.optInt("State") == 1) {
									JSONObject obj = jo.optJSONArray("Data")
											.optJSONObject(0);
									mEngineerName.setText(obj
											.optString("Name"));
									mEngineerServiceNo
											.setText(
													getString(R.string.recent_service)
															+ "  "
														+ obj.optString("ServiceNumber")
													+ getString(R.string.recent_number));
									mEngineerRating.setRating(obj
											.optInt("Star"));
									ImageLoader.getInstance().displayImage(
											"http://203.0.113.10"
													+ obj.optString("PhotoImage"),
											mEngineerPic);
									// 认证
									JSONArray jarrayEinfo = obj
											.optJSONArray("Certificate");
									// Each certificate becomes one bean holding its description
									// and creation date, appended after any entries eList already
									// holds.
									for (int i = 0; i < jarrayEinfo.length(); i++) {
										JSONObject ejson = jarrayEinfo.optJSONObject(i);
										EngineerCertification ebean = new EngineerCertification();
										ebean.setCertiName(ejson.optString("Description"));
										ebean.setDate(ejson.optString("CreateDate"));
										eList.add(ebean);

									    }
									// The certification block and its title are shown only when at
									// least one entry exists, and the adapter is refreshed only in
									// that case.
									if (eList != null && eList.size() != 0) {
										linear_engineer .setVisibility(View.VISIBLE);
										tv_gcs_attestation.setVisibility(View.VISIBLE);
										iAdapter.notifyDataSetChanged();

									}else{
										tv_gcs_attestation .setVisibility(View.GONE);
										linear_engineer .setVisibility(View.GONE);
									}

									// 评分
									GcsinfoBean ebean;
									JSONArray jarrayEvaluation = obj
											.optJSONArray("Evaluation");
									for (int i = 0; i < jarrayEvaluation.length(); i++) {
										JSONObject ejson = jarrayEvaluation.optJSONObject(i);
										ebean = new GcsinfoBean();
										ebean.setPeople(ejson.optString("Count"));
										ebean.setStar(ejson.optString("Star"));
										GcsinfoBeanList.add(ebean);
									   }
									// The grid title and divider depend on whether the server
									// array is empty ("[]"), while the grid container below
									// depends on the accumulated list size.
									if("[]".equals(jarrayEvaluation.toString())){
									   view_gcsinfo_line.setVisibility(View.GONE);
									   tv_gcsinfo_assess.setVisibility(View.GONE);
									}else{
									   view_gcsinfo_line.setVisibility(View.VISIBLE);
									   tv_gcsinfo_assess.setVisibility(View.VISIBLE);
									}
									adapter.notifyDataSetChanged();
									if (GcsinfoBeanList != null && GcsinfoBeanList.size() != 0) {
										mLayoutPingfen.setVisibility(View.VISIBLE);
									} else {
										mLayoutPingfen.setVisibility(View.GONE);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Failure failure = new Failure(error,
								EngineerDetailActivity.this);
						failure.toastData(error, EngineerDetailActivity.this);
					}
				});
		headReq.setTag("ENGINEER_HEAD_DATA");
		MyApplication.getHttpQueue().add(headReq);
	}

	/**
	 * 获取主要的数据
	 * 
	 */
	private void getThisPageData() {
		// Builds "eid=<EID>&pageIndex=<page>" and post-increments page, so the first call sends
		// pageIndex=1 and leaves page at 2.
		String params = TextUtils.concat("eid=", EID, "&pageIndex=",
				String.valueOf(page++)).toString();
		StringRequest listReq = new StringRequest(Method.GET,
				TextUtils.concat("http://203.0.113.10/api/",
						"Evaluation/GetAdventListByType?", params).toString(),
				new Listener<String>() {
					@Override
					public void onResponse(String data) {
						if (!data.isEmpty()) {
							try {
								JSONObject jo = new JSONObject(data);
								if (jo.optInt("State") == 1) {
									JSONArray ja = jo.optJSONArray("Data");
									// A page of 2 at response time means page 1 was just
									// requested, on first load or refresh, so old reviews are
									// replaced. A later page that comes back empty undoes the
									// increment and reports that there is nothing more.
									if (page == 2) {
										mList.clear();
									} else {
										if (ja.length() == 0) {
											page--;
											toast(EngineerDetailActivity.this,
													getString(R.string.not_hava_more));
											return;
										}
									}
									// Rows are parsed into a temporary list and appended together,
									// and the adapter is notified once.
									List<EngineerEvaluate> onceList = new ArrayList<EngineerEvaluate>();
									if (ja.length() > 0) {
										for (int i = 0; i < ja.length(); i++) {
											EngineerEvaluate bean = new EngineerEvaluate();
											bean.setComment(ja.optJSONObject(i).optString("Comment"));
											bean.setMobile(ja.optJSONObject(i).optString("Mobile"));
											bean.setEvaluationName(ja.optJSONObject(i).optString("EvaluationName"));
											bean.setStar(ja.optJSONObject(i).optString("Star"));
											bean.setCreateDate(ja.optJSONObject(i).optString("CreateDate"));
											bean.setEvaluationID(ja.optJSONObject(i).optInt("EvaluationID"));
											onceList.add(bean);
										}
										mList.addAll(onceList);
									}
									mAdapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request rolls the counter back, so the next call asks for the
						// same page again.
						page--;
						Failure failure = new Failure(error,
								EngineerDetailActivity.this);
						failure.toastData(error, EngineerDetailActivity.this);
					}
				});
		listReq.setTag("ENGINEER_EVALUATE");
		MyApplication.getHttpQueue().add(listReq);
	}

	/**
	 * init views
	 */
	private void initViews() {
		// The popup is built once here and reused by showCenterpopwin on each click.
		popwindowcenter= Popuwincenter.initpoowincenter(EngineerDetailActivity.this);
		tvBaseTitle.setText(getString(R.string.engineer_information));
		this.mListView = (ListView) this.findViewById(R.id.lv_engineer_detail);
		// The header is inflated without a parent; the views found in it are the targets of
		// getHeadData.
		View view = LayoutInflater.from(this).inflate(R.layout.engineer_head, null);
		mEngineerPic = (ImageView) view.findViewById(R.id.iv_headimage);
		mLineGridView = (GridView)view.findViewById(R.id.gv_rating_number);
		mEngineerName = (TextView) view.findViewById(R.id.tv_engineer_name);
		view_gcsinfo_line =view.findViewById(R.id.view_gcsinfo_line);
		tv_gcs_attestation=(TextView) view.findViewById(R.id.tv_gcs_attestation);//工程师资质认证
		tv_gcsinfo_assess=(TextView) view.findViewById(R.id.tv_gcsinfo_assess);//工程师评分
		mEngineerMsg = (CustomListView) view.findViewById(R.id.lv_engineer_msg);
		mEngineerRating = (RatingBar) view
				.findViewById(R.id.rt_engineer_rating);
		mLayoutPingfen = (LinearLayout) view.findViewById(R.id.layout_pingfen);
		linear_engineer=(LinearLayout) view.findViewById(R.id.linear_engineer);
		mEngineerServiceNo = (TextView) view.findViewById(R.id.tv_service_number);
		iv_new_information.setOnClickListener(this);
		iv_new_information.setVisibility(View.VISIBLE);
		// The header is added before setAdapter, which older Android versions require for ListView
		// headers.
		mListView.addHeaderView(view);
		mAdapter = new EngineerDetailAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		iAdapter = new GcsIdentAdapter();
		mEngineerMsg.setAdapter(iAdapter);

		 adapter = new GcsinfoAdapter(EngineerDetailActivity.this,
				GcsinfoBeanList,icon);
		mLineGridView.setAdapter(adapter);
		btnBaseLeftLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EngineerDetailActivity.this.finish();
			}
		});
	}

	// 下拉刷新
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// After a 500 ms delay this resets to page 1 and requests again; the refresh indicator is
		// closed as soon as the request is queued, not when its response arrives.
		pullToRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				page=1;
				getThisPageData();
				pullToRefreshLayout.refreshFinish(0);
			}
		}, 500);
	}

	// 上拉加载
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		pullToRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				// getThisPageData() already advances the page
				getThisPageData();
				// Closed right after queuing; the response later appends rows or reports that
				// there is no more data.
				pullToRefreshLayout
						.loadmoreFinish(0);
			}
		}, 500);
	}

	int[] icon = { R.mipmap.imastart1, R.mipmap.imastart2,
			R.mipmap.imastart3, R.mipmap.imastart4, R.mipmap.imastart5};

	/**
	 * Lists certifications in the header's CustomListView straight from the activity's eList,
	 * inflating a new row on every call without reusing convertView.
	 */
	class GcsIdentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return eList == null ? 0 : eList.size();
		}

		@Override
		public EngineerCertification getItem(int position) {
			return eList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.item_engi_certi,
					null);
			EngineerCertification engineer = getItem(position);
			TextView tvCname = (TextView) view.findViewById(R.id.tv_engi_cname);
			TextView tvCdate = (TextView) view.findViewById(R.id.tv_engi_date);
			tvCname.setText(engineer.getCertiName());
			tvCdate.setText(engineer.getDate());
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		// Only a view with the id iv_have_new_information opens the popup; clicks from any other
		// view fall through.
		switch (v.getId()) {

		case R.id.iv_have_new_information:
			showCenterpopwin(v);
			break;

		default:
			break;
		}
	}
	/**
	 * 在按钮下方显示弹窗
	 */
	private void showCenterpopwin(View view){
		popwindowcenter.setWidth(LayoutParams.WRAP_CONTENT);
		// Anchors the popup below the clicked view, offset 10 pixels right and 10 down.
		popwindowcenter.showAsDropDown(view, 10, 10);
	}

	/**
	 * 界面恢复后
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume. The retry handler re-sends both requests only if the connection
		// is back, reusing the current page value, and otherwise just shows a toast.
		if (!NetWorkUtils.isConn(this)) {
			findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_error_load).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (NetWorkUtils.isConn(EngineerDetailActivity.this)) {
								findViewById(R.id.error_layout).setVisibility(
										View.GONE);
								getThisPageData();
								getHeadData();
							} else {
								toast(EngineerDetailActivity.this,
										getString(R.string.network_not_connected));
							}
						}
					});
		} else {
			findViewById(R.id.error_layout).setVisibility(View.GONE);
		}
	}
}
