/*
 * Splash screen whose onCreate sends three Volley requests at once: one caches the banner list,
 * one caches background colours, the picture path and the menu icon and starts a background-image
 * download, and one checks the app version. Only the version check decides what happens next. When
 * the app is offline, a request fails or the versions match, timeOver waits two seconds and
 * IsFirst opens GuideActivity or MainActivity. When the versions differ, an APK already stored in
 * APK_PATH is installed if the "smlkhd" flag is set and its signatures match; otherwise a dialog
 * that cannot be dismissed offers to download the new version or to exit. The download runs on a
 * worker thread, sends its percentage through handler to tv_show_newvc, and installs the file only
 * if its signatures match this app. openFile sets the "smlkhd" preference and deleteFolderFile
 * clears it.
 */
package com.brivevex.com.brivevex.activty;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.config.MyApplication;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.util.ImgLoadUtil;
import com.brivevex.com.brivevex.util.NetWorkUtils;
import com.brivevex.com.brivevex.util.UHelper;
import com.brivevex.com.brivevex.velloyfailure.Failure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

	/**
	 * Download folder on external storage; the APK is always written into it as smlkhd.apk, and
	 * deleteFolderFile wipes the whole folder.
	 */
	private final String APK_PATH = Environment.getExternalStorageDirectory() + "/smlkhd";
	/**
	 * Last computed download percentage (0 to 100); it is written on the download thread and
	 * copied into each progress Message.
	 */
	private int downloaded = 0;
	/**
	 * newVersion and newAddress are filled from the version-check response before isUpdata runs;
	 * newAddress is the APK URL that downLoad fetches.
	 */
	private String newVersion;
	private String newAddress;
	/**
	 * tv_show_newvc and mLayout stay null until ShowUpdateDialog builds its view; handler and the
	 * download callbacks use them after that.
	 */
	private TextView tv_show_newvc;
	private LinearLayout mLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// The three requests run in parallel; the banner and upgrade-info responses only refresh
		// cached preferences.
		getBannerList();
		getVersionInfo();
		// 检测版本更新
		getUpdateVersion();
	}

	// 定义计时器
	private void timeOver() {
		// One-shot timer: the task fires once after 2000 ms on the timer's own thread, calls
		// IsFirst, then cancels the timer so that thread ends.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				IsFirst();
				timer.cancel();
			}
		};
		timer.schedule(task, 2000);
	}

	private void getBannerList() {
		// 获取屏幕相关参数
		WindowManager wm = this.getWindowManager();
		// The screen width in pixels is sent as the width query parameter; the raw response is
		// cached only when its State is 1.
		int width = wm.getDefaultDisplay().getWidth();
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				"http://203.0.113.10/api/Advent/GetBanner/" + "?width=" + width
						+ "&systemType=0", new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							if (response != null) {
								JSONObject json = new JSONObject(response);
								int state = json.optInt("State");
								if (state == 1) {
									MyPreference.setStringValue(
											SystemConfig.GETBANNER_LIST,
											response);
								}
							}
						} catch (JSONException e) {
							Log.d("e", "" + e);
						}

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failure here only shows a toast through Failure and does not affect
						// navigation.
						Failure failure = new Failure(error, WelcomeActivity.this);
						failure.toastData(error, WelcomeActivity.this);

					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();

				return params;
			}
		};
		// 为Http请求指定Tag，以便取消请求
		stringRequest.setTag("GETBANNER_LIST");

		// 将请求加入到请求队列
		MyApplication.getHttpQueue().add(stringRequest);

	}

	/**
	 * 获取升级信息，包括背景图片
	 */
	private void getVersionInfo() {

		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				"http://203.0.113.10/api/Upgrade/GetUpgrade/" + "?type=2", new Response.Listener<String>() {

					@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject json = new JSONObject(response);
								// getInt and getString throw JSONException when a key is missing,
								// so one malformed entry ends the whole loop; later entries are
								// skipped and the error is only printed.
								int state = json.getInt("State");
								if (state == 1) {
									JSONArray jarray = json.getJSONArray("Data");
									for (int i = 0; i < jarray.length(); i++) {
										JSONObject jItem = jarray
												.getJSONObject(i);
										String name = jItem.getString("Name");
										if (name.equals("SystemUpgrade")) {
											jItem.getString("Version");
											jItem.getString("Address");

										}
										// The Background entry's version is saved, then its
										// Address is split on commas into at least three parts:
										// background colour, font colour and picture path. Each
										// part has characters cut from its ends by position before
										// being stored.
										if (name.equals("Background")) {

											final String bgVersionCode = jItem
													.getString("Version");
											MyPreference.setStringValue(
													SystemConfig.BG_VERSION_CODE,
													bgVersionCode);
											String url = jItem
													.getString("Address");
											String[] strSub = url.split(",");
											String bgColor = strSub[0]
													.substring(url.indexOf("\"") + 1);
											String fontColor = strSub[1]
													.substring(
															0,
															strSub[1].length() - 1);
											final String bgPic = strSub[2]
													.substring(
															strSub[2]
																	.indexOf("\"") + 1,
															strSub[2].length() - 1);

											MyPreference.setStringValue(
													SystemConfig.BG_PIC, bgPic);
											bgColor.split("\\|");
											fontColor.split("\\|");
											MyPreference.setStringValue(
													SystemConfig.BG_COLORS,
													bgColor);
											MyPreference.setStringValue(
													SystemConfig.BG_FONT_COLORS,
													fontColor);

											// The image fetch is network I/O, so it runs on a
											// plain thread; ImgLoadUtil receives the server root
											// joined with the picture path, plus the background
											// version.
											new Thread() {
												public void run() {
													ImgLoadUtil
															.getBitmapforVersion(
                                                                    "http://203.0.113.10"
                                                                            + bgPic,
                                                                    bgVersionCode);
												}

											}.start();
										}
										// The MuneIcon Address is cached unchanged under
										// MUNE_ICON.
										if (name.equals("MuneIcon")) {

											jItem.getString("Version");
											String MuneIconurl = jItem
													.getString("Address");
											MyPreference.setStringValue(
													SystemConfig.MUNE_ICON,
													MuneIconurl);

										}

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
						// 出错处理

						Failure failure = new Failure(error,
								WelcomeActivity.this.getApplicationContext());
						failure.toastData(error, WelcomeActivity.this
								.getApplicationContext());
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();

				return params;
			}
		};
		// Five-second timeout with zero retries, so a slow server fails once and the request is
		// not sent again.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// 为Http请求指定Tag，以便取消请求
		stringRequest.setTag("UPDATE_GETUPGRADE");

		// 将请求加入到请求队列
		MyApplication.getHttpQueue().add(stringRequest);

	}

	/**
	 * 判断第一次跳转
	 */
	private void IsFirst() {
		// The flag defaults to false, so an install with no stored value goes to GuideActivity;
		// this method only reads the flag.
		boolean isFirstIn = MyPreference.getBooleanValue(
				"is_first_in", false);

		Intent intent = null;
		// 判断是否是第一次开启应用
		if (!isFirstIn) {
			// 如果是第一次启动，则先进入功能引导页
			intent = new Intent(this, GuideActivity.class);
			startActivity(intent);
		} else {
			// 如果不是第一次启动app，则进入主界面
			intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
		// finish removes the splash screen, so pressing Back on the next screen does not return
		// here.
		finish();
	}

	// 检测版本更新
	private void getUpdateVersion() {

		// When offline, the app shows a toast and goes straight to timed navigation, skipping the
		// update check.
		boolean isNetOk = NetWorkUtils.isConn(this);
		if (!isNetOk) {
			toast(this, getString(R.string.net_error));
			timeOver();
		} else {
			StringRequest stringRequest = null;
			stringRequest = new StringRequest(Request.Method.GET,
					"http://203.0.113.10/api/Upgrade/GetUpgradeBySystemType/" + "?SystemType="
							+ "2" + "&type="
							+ "2", new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							if (response != null) {
								JSONObject object;

								try {
									object = new JSONObject(response);
									int state = object.optInt("State");
									String message = object.optString("Message");
									// Only State 1 leads to isUpdata. Any other state shows the
									// server's Message and navigates normally, and parse errors
									// and network errors also navigate.
									if (state == 1) {
										JSONObject object1 = object
												.optJSONObject("Data");
										object1.optInt("UpgradeID");
										object1.optInt("Type");
										object1.optInt("SystemType");
										object1.optString("Name");
										newVersion = object1
												.optString("Version");
										newAddress = object1
												.optString("Address");

										isUpdata();

									} else {
										UHelper.showToast(WelcomeActivity.this,
												message);
										timeOver();
									}

								} catch (JSONException e) {

									e.printStackTrace();
									timeOver();
								}

							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// 出错处理
							Failure failure = new Failure(error,
									WelcomeActivity.this);
							failure.toastData(error, WelcomeActivity.this);
							timeOver();

						}
					});

			// 为Http请求指定Tag，以便取消请求
			stringRequest.setTag("GET_UPGRADE_CODE");

			// 将请求加入到请求队列
			MyApplication.getHttpQueue().add(stringRequest);
		}
	}

	/**
	 * Chooses among three paths: navigate normally, install an APK already on disk, or offer a
	 * download.
	 */
	private void isUpdata() {
		String currentVersion = getVersion();
		// The check is plain string equality of versionName, so "1.2" and "1.2.0" count as
		// different; an empty server version counts as up to date. Either case wipes any leftover
		// APK before navigating.
		if (TextUtils.isEmpty(newVersion) || currentVersion.equals(newVersion)) {
			deleteFolderFile(APK_PATH, true);
			timeOver();
		} else if (isHaveApk(APK_PATH)) {
			// isHaveApk only checks that the folder is not empty, so the file is assumed to carry
			// the fixed download name.
			String filename = "smlkhd.apk";
			File apkfile = new File(APK_PATH + File.separator + filename);
			// The flag shows that openFile already ran for this file; without it, or if the
			// signatures differ, the folder is wiped and the download is offered instead.
			if (MyPreference.getBooleanValue("smlkhd", false)
					&& isSignedLikeThisApp(apkfile)) {
				openFile(apkfile);
				// On this path timeOver is never started, so finishing here ends the splash screen
				// without navigating.
				finish();
			} else {
				deleteFolderFile(APK_PATH, true);
				ShowUpdateDialog(newVersion);
			}
		} else {
			ShowUpdateDialog(newVersion);
		}
	}

	/*
	 * 获取当前程序的版本号
	 */
	public String getVersion() {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		// 当前的版本号
		String version = null;
		PackageInfo packInfo;
		try {
			// Returns the versionName of this installed package, or null if the lookup fails.
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return version;
	}

	/**
	 * Creates the folder if it is missing, then reports whether it holds any entry at all; a null
	 * listing or an exception gives false.
	 */
	public boolean isHaveApk(String path) {
		File[] files;
		boolean ishave;
		try {
			File f = new File(path);
			if (!f.exists()) {
				f.mkdirs();
			}
			files = f.listFiles();
		} catch (Exception e) {
			files = new File[0];
			e.printStackTrace();
		}
		ishave = false;
		if ((files != null) && (files.length > 0)) {
			ishave = true;
		}
		return ishave;

	}

	/**
	 * The dialog cannot be cancelled, so the user must either update or choose not-update, which
	 * wipes the folder and ends the process with System.exit(1).
	 */
	protected void ShowUpdateDialog(final String vcode) {
		final Dialog dialog = new Dialog(this, R.style.myDialogTheme);
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.dialog_is_updatev, null);
		dialog.setCancelable(false);

		tv_show_newvc = (TextView) v.findViewById(R.id.tv_show_newvc);

		tv_show_newvc.setText("最新版本" + vcode);

		mLayout = (LinearLayout) v
				.findViewById(R.id.layout_update_button);

		Button tvUp = (Button) v.findViewById(R.id.bt_srue_up);

		Button tvnotUp = (Button) v.findViewById(R.id.bt_not_up);

		tvUp.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// On Wi-Fi the download starts at once; otherwise showMessage asks for
				// confirmation first.
				boolean isWifiConn = UHelper.isWifi(WelcomeActivity.this);
				if (isWifiConn) {
					downLoad();
					// Hiding the buttons stops a second download from starting while one runs;
					// downLoad shows them again on failure.
					mLayout.setVisibility(View.GONE);
				} else {

					showMessage();
				}

			}
		});
		tvnotUp.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				deleteFolderFile(APK_PATH, true);
				dialog.dismiss();
				System.exit(1);

			}
		});
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	/**
	 * Cancel only closes this alert and leaves the update dialog waiting, while confirm starts the
	 * same download and hides the buttons.
	 */
	protected void showMessage() {

		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		mBuilder.setTitle(R.string.toast);

		mBuilder.setMessage(R.string.toast_nework);

		mBuilder.setPositiveButton(R.string.dialog_sure,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						downLoad();
						mLayout.setVisibility(View.GONE);
						dialog.dismiss();
					}
				});
		mBuilder.setNeutralButton(R.string.dialog_cancel,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});
		mBuilder.create().show();
	}

	protected void downLoad() {
		final String url = newAddress;
		// newAddress comes from optString, which returns "" for a missing field, so this check
		// also covers an absent Address.
		if (!url.equals(""))
			new Thread() {
				public void run() {
					File myTempFile = downLoadFile(url);
					// Only an archive with this app's package name and the same signature set is
					// installed. Anything else, including a partial or failed download, is deleted
					// and the buttons return via runOnUiThread, since this code runs on a worker
					// thread.
					if (isSignedLikeThisApp(myTempFile)) {
						openFile(myTempFile);
					} else {
						deleteFolderFile(APK_PATH, true);
						// 下载失败或文件不可用：提示并重新显示按钮
						runOnUiThread(new Runnable() {
							public void run() {
								toast(WelcomeActivity.this, getString(R.string.my_getdata_faile));
								mLayout.setVisibility(View.VISIBLE);
							}
						});
					}
				}
			}.start();
	}

	/**
	 * The signature sets are compared as HashSets, so order is ignored but every signature must
	 * match both ways. A missing file, an unparsable archive, a different package name or empty
	 * signatures all give false.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		if (apk == null || !apk.isFile()) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName)
				|| archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void openFile(File file) {
		// Setting the flag before launching the installer lets isUpdata, on a later start, install
		// the stored APK again without downloading it.
		MyPreference.setBooleanValue("smlkhd", true);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	// 下载文件
	protected File downLoadFile(String httpUrl) {
		// 在SD卡上创建下载目录
		File tmpFile = new File(APK_PATH);
		if (!tmpFile.exists())
			tmpFile.mkdir();
		// The file name is always the same, so each download overwrites the previous one; the File
		// is returned even when the connection fails, which is why callers check it.
		final File file = new File(APK_PATH + File.separator + "smlkhd.apk");
		URL url;
		try {
			url = new URL(httpUrl);
			try {
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				InputStream is = conn.getInputStream();

				FileOutputStream fos = new FileOutputStream(file);
				byte[] buf = new byte[256];
				conn.connect();
				double count = 0;
				if (conn.getResponseCode() >= 400) {
					Toast.makeText(WelcomeActivity.this,
							R.string.connection_timed_out, Toast.LENGTH_SHORT)
							.show();
				} else {
					long fileLength = conn.getContentLength();

					int fileDownload = 0;
					// Reading stops when read returns -1 at end of stream, or 0.
					while (count <= 100) {
						if (is != null) {
							Message mesage = new Message();
							Bundle bundle = new Bundle();
							int numRead = is.read(buf);
							if (numRead <= 0)
								break;
							fileDownload += numRead;
							// The percentage uses long arithmetic: 5,000,000 of 10,000,000 bytes
							// gives 500,000,000 / 10,000,000 = 50. When the server sends no
							// length, getContentLength returns -1 and the value stays 0.
							downloaded = fileLength > 0 ? (int) (fileDownload * 100L / fileLength) : 0;
							bundle.putInt("process", downloaded);// 往Bundle中存放数据
							mesage.setData(bundle);// mes利用Bundle传递数据

							// Each chunk of up to 256 bytes posts one progress message to handler
							// before it is written to the file.
							handler.sendMessage(mesage);
							fos.write(buf, 0, numRead);
						} else
							break;

					}
				}
				conn.disconnect();
				fos.close();
				is.close();
			} catch (IOException e) {

				e.printStackTrace();
			}

		} catch (MalformedURLException e) {

			e.printStackTrace();
		}

		return file;
	}

	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there; it
	 * sets the Downloading string followed by the percentage and "%".
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			String str = getString(R.string.Downloading);
			Bundle b = msg.getData();
			int process = b.getInt("process");
			tv_show_newvc.setText(str + process + "%");
		}
	};

	/**
	 * 删除文件夹中的所有文件
	 * 
	 * @param filePath
	 * @param deleteThisPath
	 */
	public void deleteFolderFile(String filePath, boolean deleteThisPath) {
		// Clearing smlkhd first means any wipe also forgets that an install was started.
		MyPreference.setBooleanValue("smlkhd", false);
		if (!TextUtils.isEmpty(filePath)) {
			try {
				File file = new File(filePath);
				if (file.isDirectory()) {

					File files[] = file.listFiles();
					// Each child is deleted recursively with deleteThisPath true, so subfolders
					// are emptied and removed before their parent. The starting folder itself is
					// deleted only when the flag is true and the folder ends up empty.
					for (int i = 0; i < files.length; i++) {
						deleteFolderFile(files[i].getAbsolutePath(), true);

					}

				}
				if (deleteThisPath) {
					if (!file.isDirectory()) {

						file.delete();
					} else if (file.listFiles().length == 0) {

						file.delete();
					}

				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

	}

}
