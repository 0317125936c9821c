/*
 * Lets the user choose a new avatar and saves it to the server. The avatar can come from preset
 * images, the gallery or the camera, and gallery and camera pictures go through the system crop
 * screen first. onCreate wires the views, then getSystemImage fills the two preset grids. Every
 * way of choosing writes the shared bitmap, and presets also set user_sex. On save, a worker
 * thread uploads bitmap and posts the returned path to handler. handler then calls getSetImageHead
 * on the main thread, which links the path to the member, stores it as "photoimage" and closes the
 * page.
 */
package com.brivevex.com.brivevex.activty;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.http.client.multipart.content.ByteArrayBody;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.adapter.SettingUserHeadImageAdapter;
import com.brivevex.com.brivevex.bean.ImageBean;
import com.brivevex.com.brivevex.config.MyApplication;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.util.FileUtil;
import com.brivevex.com.brivevex.util.ImgLoadUtil;
import com.brivevex.com.brivevex.util.IntentCenter;
import com.brivevex.com.brivevex.util.LoadingDialog;
import com.brivevex.com.brivevex.util.NetWorkUtils;
import com.brivevex.com.brivevex.util.UHelper;
import com.brivevex.com.brivevex.velloyfailure.Failure;
import com.brivevex.com.brivevex.view.CircleImageView;
import com.brivevex.com.brivevex.view.CustomGridView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*设置用户头像*/
public class SettingUserheadImage extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult: 1 is camera
	 * capture, 2 is gallery pick, 3 is the crop result that feeds all custom photos back.
	 */
	public static final int CAMEAR_REQUESTCODE = 1;
	public static final int PHOTO_REQUESTCODE = 2;
	public static final int CROPRAWPHONE_REQUESTCODE = 3;
	private ImageView back_left;
	private TextView title;
	private CircleImageView headimage;
	private TextView photo;
	private TextView camera;
	private TextView title_right;

	private CustomGridView gridview_nan;
	private CustomGridView gridview_nv;

	/**
	 * Backing lists for gridview_nv and gridview_nan. getSystemImage fills them, and the
	 * item-click listeners index them by the clicked item's id.
	 */
	private ArrayList<ImageBean> nvList = new ArrayList<ImageBean>();
	private ArrayList<ImageBean> nanList = new ArrayList<ImageBean>();

	private SettingUserHeadImageAdapter nanAdapter;
	private SettingUserHeadImageAdapter nvAdapter;

	/**
	 * The avatar that will be uploaded on save. It is written by the preset click threads and by
	 * the crop result, and while it is null, save only shows a toast.
	 */
	private Bitmap bitmap;
	private Uri isUrl;
	private LoadingDialog loadingDialog;
	byte[] buffer;
	String img;
	byte[] encode = null;
	/**
	 * Sent as the Sex query parameter in getSetImageHead. It holds the R.string.man or
	 * R.string.girl text after a preset pick and is emptied after a custom crop.
	 */
	String user_sex = "";
	/**
	 * Path of the file the camera writes to. It is kept across recreation through
	 * onSaveInstanceState so CAMEAR_REQUESTCODE can still find the photo.
	 */
	String mDst;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settinguserheadimage_activity);
		// 相机返回前本页可能被系统回收，照片路径从保存的状态中取回
		if (savedInstanceState != null) {
			mDst = savedInstanceState.getString("mDst");
		}
		// init must run before getSystemImage because it creates loadingDialog, which
		// getSystemImage shows immediately.
		init();
		getSystemImage();
		DynamicSetting();
	}

	@SuppressLint("NewApi")
	private void DynamicSetting() {
		LinearLayout ll_background = (LinearLayout) findViewById(R.id.ll_background_set_img);
		String bg_Pic = MyPreference.getStringValue(SystemConfig.BG_PIC, "");
		if (!TextUtils.isEmpty(bg_Pic)) {
			Drawable d = ImgLoadUtil.getBackgroundPic(bg_Pic);
			if (d != null) {
				if (Build.VERSION.SDK_INT > 16) {
					ll_background.setBackground(d);
				} else {
					ll_background.setBackgroundDrawable(d);
				}
			}
		}
	}
	
	private void init() {
		loadingDialog = new LoadingDialog(this,getResources().getString(R.string.loding_network));
		back_left = (ImageView) findViewById(R.id.back_left);
		headimage = (CircleImageView) findViewById(R.id.userimage);
		// The stored "photoimage" value is a relative path appended to the server base, and
		// getSetImageHead overwrites it after a successful save.
		ImageLoader.getInstance().displayImage("http://203.0.113.10"+MyPreference.getStringValue("photoimage",""),headimage);
		btnBaseRightLayout.setOnClickListener(this);
		btnBaseRight.setVisibility(View.VISIBLE);
		btnBaseRight.setTextColor(getResources().getColor(R.color.Red1));
		btnBaseRight.setText(R.string.title_save);
		btnBaseLeftLayout.setOnClickListener(this);
		tvBaseTitle.setText(getString(R.string.setheadimage));
		photo = (TextView) findViewById(R.id.photo);
		camera = (TextView) findViewById(R.id.camera);
		
		gridview_nan = (CustomGridView) findViewById(R.id.gridview_nan);
		gridview_nv = (CustomGridView) findViewById(R.id.gridview_nv);
		nanAdapter = new SettingUserHeadImageAdapter(this, nanList);
		nvAdapter = new SettingUserHeadImageAdapter(this, nvList);
		gridview_nan.setAdapter(nanAdapter);
		gridview_nv.setAdapter(nvAdapter);

		photo.setOnClickListener(this);
		camera.setOnClickListener(this);

		gridview_nan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
				// The preview is shown at once, while the Bitmap used for upload is fetched on a
				// worker thread so ImgLoadUtil.getBitmap does not block the UI thread.
				ImageLoader.getInstance().displayImage(nanList.get((int)id).getPhoto(), headimage);
				new Thread(new Runnable() {

					@Override
					public void run() {
						bitmap = ImgLoadUtil.getBitmap(nanList.get((int)id).getPhoto());
						user_sex =  getString(R.string.man);
					}
				}).start();
			}
		});

		gridview_nv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
				ImageLoader.getInstance().displayImage(nvList.get((int)id).getPhoto(), headimage);
				new Thread(new Runnable() {

					@Override
					public void run() {
						bitmap = ImgLoadUtil.getBitmap(nvList.get((int)id).getPhoto());
						user_sex =  getString(R.string.girl);
					}
				}).start();
			}
		});
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mDst", mDst);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so the previously chosen bitmap and preview stay in
		// place.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case CAMEAR_REQUESTCODE:
				// The camera returns no data here; the photo is read back from mDst, which was set
				// when the camera was opened or restored in onCreate.
				Uri uri = Uri.fromFile(new File(mDst));
				cropRawPhoto(uri);
				break;

			case PHOTO_REQUESTCODE:

				// The gallery delivers the picked image as the content URI in data.
				cropRawPhoto(data.getData());
				break;

			case CROPRAWPHONE_REQUESTCODE:
				if (data != null){
					// A cropped photo is not a preset, so the sex sent with it is cleared.
					user_sex = "";
					// The crop screen returns the bitmap inline under "data" because cropRawPhoto
					// asks for return-data.
					bitmap = data.getParcelableExtra("data");
					headimage.setImageBitmap(bitmap);
				}
				break;
			}
		}
	}
	  /**
	   * Starts the system crop activity on uri with a 1:1 aspect, asking for a 250x250 JPEG
	   * returned directly in the result intent. The result arrives as CROPRAWPHONE_REQUESTCODE.
	   */
	  public  void  cropRawPhoto(Uri uri){
			isUrl = uri;
	        Intent intent = new Intent("com.android.camera.action.CROP");  
	        intent.setDataAndType(uri, "image/*");  
	        intent.putExtra("crop", "true");  
	        intent.putExtra("aspectX", 1);  
	        intent.putExtra("aspectY", 1);
	        intent.putExtra("outputX", 250);
	        intent.putExtra("outputY", 250);
	        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	        intent.putExtra("noFaceDetection", true);
	        intent.putExtra("return-data", true);
	        startActivityForResult(intent, CROPRAWPHONE_REQUESTCODE);
	    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBaseLeftLayout:
			SettingUserheadImage.this.finish();
			break;
		case R.id.btnBaseRightLayout:
			// Upload needs both a network connection and a chosen bitmap; each missing condition
			// shows its own toast.
			if(NetWorkUtils.isConn(this)){
					if(bitmap==null){
						UHelper.showToast(this,getString(R.string.please_select_a_picture));
					}else{
						// The upload runs on a worker thread. On success the path is handed to
						// handler as message 1 with "img_path", so getSetImageHead and its
						// callbacks run on the main thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								String response = ImgLoadUtil.uploadImage(bitmap);
								if(response!=null){
									try {
										JSONObject json = new JSONObject(response);
										// State 1 means the upload succeeded and Data is the
										// stored image path. Any other state or unparsable JSON
										// shows save_failed, and a null response shows
										// avatar_upload_failed.
										int state = json.getInt("State");
										if(state==1){
											String imgPath = json.getString("Data");
											Bundle bandle = new Bundle();
											bandle.putString("img_path", imgPath);
											Message message =new Message();
											message.what = 1;
											message.setData(bandle);
											handler.sendMessage(message);
		                                }else {
		                                	UHelper.showToast(SettingUserheadImage.this,getString(R.string.save_failed));
										}
									} catch (JSONException e) {
										e.printStackTrace();
										UHelper.showToast(SettingUserheadImage.this,getString(R.string.save_failed));
									}
								}else{
									UHelper.showToast(SettingUserheadImage.this, getString(R.string.avatar_upload_failed));
								}
							}
						}).start();
					}
			}else{
				UHelper.showToast(SettingUserheadImage.this, getString(R.string.net_error));
			}
			break;
		case R.id.photo:
			Intent intent = IntentCenter.getAlbumIntent();
			startActivityForResult(intent, PHOTO_REQUESTCODE);
			break;
		case R.id.camera:
			// The image directory is created before the path is built, and the name img_<current
			// millis>.jpg gives each capture its own file.
			FileUtil.initDirs();
			mDst = FileUtil.PATH_IMAGE + "/img_" + System.currentTimeMillis() + ".jpg";
			Uri dst = Uri.fromFile(new File(mDst));
			
			Intent intent2 = IntentCenter.getCameraIntent(dst);
			startActivityForResult(intent2, CAMEAR_REQUESTCODE);
			break;
		}
	}
	/**
	 * Handler created on the main thread. It only reacts to what == 1; other messages are ignored.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					String imgPath = msg.getData().getString("img_path");
					getSetImageHead(imgPath);
					break;
			}
		};
	};

	/**
	 * Volley alternative to the threaded upload. It POSTs the bitmap as the "ImageData" form field
	 * and, on State 1, takes the same handler path; other states show the server's Message.
	 */
	protected void sendSetImageHead(final Bitmap bitmapsend) {
		if(bitmapsend==null){
			toast(this, getString(R.string.please_select_a_picture));
		}else{
			StringRequest request=new StringRequest(Request.Method.POST,"http://203.0.113.10/api/UserInfo/PostImages", new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					toast(SettingUserheadImage.this, response);
					if(response!=null){
						try {
							JSONObject json = new JSONObject(response);
							int state = json.getInt("State");
							if(state==1){
								String imgPath = json.getString("Data");
								Bundle bandle = new Bundle();
								bandle.putString("img_path", imgPath);
								Message message =new Message();
								message.what = 1;
								message.setData(bandle);
								handler.sendMessage(message);
							}else {
								toast(SettingUserheadImage.this, json.optString("Message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						toast(SettingUserheadImage.this, getString(R.string.avatar_upload_failed));
					}
						
					}
			
			}, new Response.ErrorListener(){

				@Override
				public void onErrorResponse(VolleyError error) {
					Failure failure=new Failure(error,SettingUserheadImage.this);
					failure.toastData(error,SettingUserheadImage.this);
				}
			}){
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					// Volley calls getParams when it builds the request body, so the bitmap is
					// compressed only then and must still exist at that point.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmapsend.compress(Bitmap.CompressFormat.PNG, 60, baos);
					byte[] bytes = baos.toByteArray();
					Map<String,String> map=new HashMap<String, String>();
					ByteArrayBody byteArrayBody=new ByteArrayBody(bytes,"temp.jpg");
					map.put("ImageData", String.valueOf(byteArrayBody));
					return map;
				}
			};
			request.setTag("POST_SET_PHONE");
			MyApplication.getHttpQueue().add(request);
		}
	
	}
	/**
	 * Links an uploaded image path to the member. It sends MemberID (0 if none is stored), the
	 * URL-encoded user_sex and the path as query parameters. On State 1 it saves the returned Data
	 * as "photoimage" and finishes the page; otherwise it shows the server's Message, and JSON
	 * errors are only logged.
	 */
	protected void getSetImageHead(String imgPath) {
		String MemberID=String.valueOf(MyPreference.getIntValue("memberid", 0));
		StringRequest request=new StringRequest(Request.Method.GET, "http://203.0.113.10/api/UserInfo/GetSetPhoto/?MemberID="+MemberID+"&Sex="+Uri.encode(user_sex)+"&ImagePath="+Uri.encode(imgPath), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				
				if(response!=null){
					try {
						JSONObject objcet=new JSONObject(response);
						int State=objcet.optInt("State");
						if(State==1){
							String imgPath = objcet.optString("Data");
							MyPreference.setStringValue("photoimage", imgPath);
							toast(SettingUserheadImage.this,getString(R.string.save_succse));
							SettingUserheadImage.this.finish();

						}else {
							toast(SettingUserheadImage.this, objcet.optString("Message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Failure failure=new Failure(error,SettingUserheadImage.this);
				failure.toastData(error,SettingUserheadImage.this);
			}
		});
		request.setTag("GET_SET_PHONE");
		MyApplication.getHttpQueue().add(request);
	}
	
	/**
	 * Loads the preset avatars. Data is an array of groups, each with Sex and ArrayPhoto. A group
	 * whose Sex equals setting_user_head_sex goes to nanList, and every other group goes to
	 * nvList. For example, a matching group with 3 photos plus one other group with 2 gives 3 and
	 * 2 grid items.
	 */
	private void getSystemImage() {
		loadingDialog.show();
		StringRequest request=new StringRequest(Request.Method.GET, "http://203.0.113.10/api/UserInfo/GetMemberphoto/", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// The dialog is dismissed in both the success and error callbacks, so it never
				// stays on screen after the request ends.
				loadingDialog.cancel();
				if(response!=null){
					try {
						JSONObject objcet=new JSONObject(response);
						if(objcet.optInt("State")==1){
							JSONArray jsonArray=objcet.optJSONArray("Data");
							for(int i=0;i<jsonArray.length();i++){
								JSONObject object = jsonArray.optJSONObject(i);
								if(object.optString("Sex").equals(getString(R.string.setting_user_head_sex))){
									JSONArray jsonArray_nan = object.optJSONArray("ArrayPhoto");
									for(int j=0;j<jsonArray_nan.length();j++){
										JSONObject object2 = jsonArray_nan.optJSONObject(j);
										ImageBean imageBean = new ImageBean();
										// Photo values are relative paths, so the server base is
										// prefixed to make loadable URLs.
										imageBean.setPhoto("http://203.0.113.10"+object2.optString("Photo"));
										nanList.add(imageBean);
										// setList is given the same list after every added item,
										// so the grid reflects each addition.
										nanAdapter.setList(nanList);
									}
								}else{
									JSONArray jsonArray_nv = object.optJSONArray("ArrayPhoto");
									for(int j=0;j<jsonArray_nv.length();j++){
										JSONObject object2 = jsonArray_nv.optJSONObject(j);
										ImageBean imageBean = new ImageBean();
										imageBean.setPhoto("http://203.0.113.10"+object2.optString("Photo"));
										nvList.add(imageBean);
										nvAdapter.setList(nvList);
									}
								}
							}
						}else {
							toast(SettingUserheadImage.this, objcet.optString("Message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.cancel();
				Failure failure=new Failure(error,SettingUserheadImage.this);
				failure.toastData(error,SettingUserheadImage.this);
			}
		});
		request.setTag("USERINFO_GETMEMBERPHOTO");
		MyApplication.getHttpQueue().add(request);
	}
	
}
