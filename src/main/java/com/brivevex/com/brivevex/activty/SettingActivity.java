/*
 * Settings screen that shows the cache size and installed version name, clears the cache after a
 * confirm dialog, and offers an app update. On creation it queues a GET request for the latest
 * version. When the reply has State 1, it stores the offered version and download address and runs
 * the same update check that the version row's click runs. A newer version either reopens an
 * already downloaded APK whose "smlkhd" preference flag is true, or shows a dialog that downloads
 * the APK on a background thread and posts percent progress through a Handler into that dialog's
 * text. Before installing, the archive's package name and signatures must match the installed
 * app's, or the download folder is wiped; deleteFolderFile resets the flag on every call.
 */
package com.brivevex.com.brivevex.activty;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.bean.VersionBean;
import com.brivevex.com.brivevex.config.MyApplication;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.util.DataCleanManager;
import com.brivevex.com.brivevex.util.ImgLoadUtil;
import com.brivevex.com.brivevex.util.Popuwincenter;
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
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类的描述：系统设置
 **/
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private Intent intent;
    private LinearLayout llCleanCache, llUpdateVersion;
    private TextView tvShowCache, tvShowVersion;
    private LinearLayout mLayout;
    private View popviewcenter;
    private PopupWindow popwindowcenter;
    private VersionBean bean;
    private RelativeLayout layout_right;
    private TextView wode, oneKey, dingdan, shouye, tv_show_newvc;
    private ImageView image_right;


    //版本名
    private String versionname;
    /**
     * Download folder on external storage, computed when the activity object is built.
     * downLoadFile writes smlkhd.apk here, and isHaveApk counts any entry here as a finished
     * download.
     */
    private final String APK_PATH = Environment.getExternalStorageDirectory() + "/smlkhd";
    //版本号
    private int versioncode;
    /**
     * Last percentage computed in downLoadFile; it is written from the download thread and handed
     * to the UI through handler messages.
     */
    private int downloaded = 0;
    private ProgressDialog progressDialog;
    /**
     * Offered version name and download address, filled only by a State 1 reply in
     * getUpdateVersion; both stay null until then, and optString gives an empty string for a
     * missing key.
     */
    private String newVersion;
    private String newAddress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // This only queues the request; Volley delivers the reply on the main thread, so its
        // handling cannot start until onCreate has returned.
        getUpdateVersion();
        // Must run before init, which shows versionname, and before the check that the version
        // answer runs, which compares against versionname.
        getVersion();
        DynamicSetting();
        init();

    }

    /**
     * Applies a background image saved under SystemConfig.BG_PIC; with no saved value, or no
     * drawable built from it, the layout keeps its own background. The SDK check picks
     * setBackground above API 16 and setBackgroundDrawable otherwise.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void DynamicSetting() {
        LinearLayout ll_background = (LinearLayout) findViewById(R.id.ll_background_seting);
        String bg_Pic = MyPreference.getStringValue(SystemConfig.BG_PIC, "");
        if (!TextUtils.isEmpty(bg_Pic)) {
            Drawable d = ImgLoadUtil.getBackgroundPic(bg_Pic);
            if (d != null) {
                if (android.os.Build.VERSION.SDK_INT > 16) {
                    ll_background.setBackground(d);
                } else {
                    ll_background.setBackgroundDrawable(d);
                }
            }
        }
    }

    /**
     * Binds the rows and title buttons to this activity's onClick. The cache size is read inside a
     * try, so a failure leaves the layout's default text, and the version row shows versionname,
     * which getVersion must already have set.
     */
    private void init() {
        intent = new Intent();
        tvShowCache = (TextView) findViewById(R.id.tv_show_csize);
        tvShowVersion = (TextView) findViewById(R.id.tv_show_cversion);
        llCleanCache = (LinearLayout) findViewById(R.id.ll_clean_cache);
        llUpdateVersion = (LinearLayout) findViewById(R.id.ll_update_version);
        llCleanCache.setOnClickListener(this);
        llUpdateVersion.setOnClickListener(this);
        //设置文本
        tvBaseTitle.setText(R.string.system_settings);
        btnBaseRightLayout.setOnClickListener(this);
        iv_new_information.setVisibility(View.VISIBLE);
        btnBaseLeftLayout.setOnClickListener(this);
        try {
            tvShowCache.setText(DataCleanManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvShowVersion.setText(versionname);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_clean_cache:
                // "0K" is the text treated as an empty cache; any other shown size opens the
                // confirm dialog.
                if (!tvShowCache.getText().toString().equals("0K")) {
                    IsClear(this);
                } else {
                    toast(this, getString(R.string.no_cache));
                }
                break;
            case R.id.ll_update_version:
                isUpdataVersion();
                break;
            case R.id.btnBaseLeftLayout:
                finish();
                break;
            case R.id.btnBaseRightLayout:
                // A new popup is built on each click and then anchored by showCenterpopwin.
                popwindowcenter = Popuwincenter.initpoowincenter(this);
                showCenterpopwin(view);
                break;
        }
    }

    private void showCenterpopwin(View view) {
        popwindowcenter.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // The popup opens under the clicked view, shifted 10 pixels right and 10 down.
        popwindowcenter.showAsDropDown(view, 10, 10);
    }

    /**
     * Confirm dialog for clearing the cache; c is used both to measure the cache folder and to
     * clear it, while the refreshed size is read from this activity.
     */
    private void IsClear(final Context c) {
        final Dialog dialog = new Dialog(this, R.style.myDialogTheme);
        View viewExit = LayoutInflater.from(this).inflate(R.layout.dialog_is_exitlogin, null);
        TextView tvTitle = (TextView) viewExit.findViewById(R.id.tv_dialog_title);
        TextView tvConcel = (TextView) viewExit.findViewById(R.id.tv_exit_concel);
        TextView tvSure = (TextView) viewExit.findViewById(R.id.tv_exit_sure);
        tvTitle.setText(R.string.clear_cache);
        tvConcel.setText(R.string.dialog_cancel);
        tvSure.setText(R.string.dialog_sure);
        tvConcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long l = 0;
                try {
                    //防止缓存为null时闪退
                    l =  DataCleanManager.getFolderSize(c.getCacheDir());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clearing happens only when the cache folder measures above zero; if it measures
                // 0, or measuring throws and l stays 0, nothing is cleared and the dialog stays
                // open.
                if (l > 0) {
                    DataCleanManager.clearAllCache(c);
                    try {
                        tvShowCache.setText(DataCleanManager.getTotalCacheSize(SettingActivity.this));
                        UHelper.showToast(SettingActivity.this, getString(R.string.cache_is_empty));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            }
        });

        dialog.setContentView(viewExit);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Runs both when the version reply arrives and when the version row is clicked. Versions are
     * compared by string inequality, not order, so any different non-empty name counts as new; for
     * example, "0.9" offered against "1.0" installed still leads to an update. With no reply yet,
     * or the same name, it toasts and wipes the download folder.
     */
    private void isUpdataVersion() {
        String currentVersion = versionname;
        if (!TextUtils.isEmpty(newVersion) && (!currentVersion.equals(newVersion))) {
            boolean isHaveApk = isHaveApk(APK_PATH);
            if (isHaveApk) {
                // The flag is true only after openFile accepted a downloaded APK's signature, so a
                // true flag reopens that file without downloading again; false means the folder
                // holds something unchecked and is wiped first.
                boolean isMD5 = MyPreference.getBooleanValue("smlkhd", false);
                if (isMD5) {
                    String fileName = "smlkhd.apk";
                    File file = new File(APK_PATH + File.separator + fileName);
                    openFile(file);
                } else {
                    deleteFolderFile(APK_PATH, true);
                    ShowUpdateDialog(newVersion);
                }
            } else {
                ShowUpdateDialog(newVersion);
            }

        } else {
            toast(this, getString(R.string.new_version));
            deleteFolderFile(APK_PATH, true);
        }
    }

    /**
     * Creates the folder when missing, then returns true when it lists at least one entry,
     * whatever its name. If an exception is thrown, files stays the empty array and the result is
     * false.
     */
    public boolean isHaveApk(String filePath) {
        File[] files = new File[0];
        try {
            File f = new File(filePath);
            if (!f.exists()) {    //判断路径是否存在
                f.mkdirs();
            }
            files = f.listFiles();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (files.length > 0) {
            return true;

        } else {

            return false;
        }

    }


    /**
     * Update prompt showing the offered version. On Wi-Fi the confirm button downloads at once;
     * otherwise showMessage asks again. The text view and button row are kept in fields because
     * handler writes progress into the text and showMessage hides the row. Touches outside do not
     * close this dialog.
     */
    protected void ShowUpdateDialog(String vcode) {
        final Dialog dialog = new Dialog(this, R.style.myDialogTheme);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_is_updatev, null);
        tv_show_newvc = (TextView) view.findViewById(R.id.tv_show_newvc);
        tv_show_newvc.setText(getString(R.string.newversion) + vcode);
        mLayout = (LinearLayout) view.findViewById(R.id.layout_update_button);
        Button tvUp = (Button) view.findViewById(R.id.bt_srue_up);
        tvUp.setText(R.string.dialog_sure);
        Button tvnotUp = (Button) view.findViewById(R.id.bt_not_up);
        tvnotUp.setText(R.string.dialog_cancel);
        tvUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UHelper.isWifi(SettingActivity.this)) {
                    downLoad();
                    // Hiding the row removes both buttons, so this dialog then only shows download
                    // progress.
                    mLayout.setVisibility(View.GONE);
                } else {
                    showMessage();
                }
            }
        });
        tvnotUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining wipes the download folder and resets the flag.
                deleteFolderFile(APK_PATH, true);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();

    }

    //提示框，是否更新
    protected void showMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(R.string.toast);
        builder.setMessage(R.string.toast_nework);
        builder.setPositiveButton(R.string.dialog_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downLoad();
                mLayout.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    //下载
    protected void downLoad() {
        final String url = newAddress;
        if (!url.equals("")) {
            new Thread() {
                @Override
                public void run() {
                    openFile(downLoadFile(url));
                }
            }.start();
        }
    }

    /**
     * A file that fails hasSameSignature is deleted along with the folder. On success the "smlkhd"
     * flag is set so a later check can reopen this file, and the system installer is started on a
     * file URI in a new task.
     */
    private void openFile(File file) {
        if (!hasSameSignature(file)) {
            deleteFolderFile(APK_PATH, true);
            return;
        }
        MyPreference.setBooleanValue("smlkhd", true);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Returns false when the archive cannot be parsed, has no signatures, the installed package
     * reports none, or the package names differ. Otherwise it compares both signature lists as
     * sets, so order is ignored but every signer must appear on both sides; an archive signed by A
     * and B against an installed app signed by A gives false. Any exception, including a missing
     * file, also gives false.
     */
    private boolean hasSameSignature(File file) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /*在子线程中下载*/
    protected File downLoadFile(String httpUrl) {
        File tmpFile = new File(APK_PATH);
        if (!tmpFile.exists()) {
            tmpFile.mkdir();
        }

        final File file = new java.io.File(APK_PATH + File.separator + "smlkhd.apk");

        try {
            URL url = new URL(httpUrl);
            try {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                InputStream is = conn.getInputStream();
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buf = new byte[256];
                conn.connect();

                double count = 0;
                // With a status of 400 or more, nothing is copied, and the file just opened for
                // writing stays empty.
                if (conn.getResponseCode() >= 400) {
                    Toast.makeText(this, R.string.connection_timed_out, Toast.LENGTH_SHORT).show();
                } else {
                    long fileLength = conn.getContentLength();
                    int fileDownload = 0;
                    while (count <= 100) {
                        if (is != null) {
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            int numRead = is.read(buf);
                            fileDownload += numRead;
                            // The percentage comes from the bytes read so far. For example, 512 of
                            // 2048 bytes gives 51200 / 2048 = 25. Without a length it stays 0.
                            downloaded = fileLength > 0 ? (int) ((fileDownload * 100L) / fileLength) : 0;
                            bundle.putInt("process", downloaded);
                            msg.setData(bundle);
                            // A progress message is posted for every read, before the
                            // end-of-stream check.
                            handler.sendMessage(msg);
                            if (numRead <= 0) {
                                break;
                            }
                            fos.write(buf, 0, numRead);
                        } else {
                            break;
                        }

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
     * Created with no looper argument, so it runs on the thread that built the activity and may
     * update the update dialog's text. For example, process 25 shows the downloading label
     * followed by "25%".
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int process = msg.getData().getInt("process");
            tv_show_newvc.setText(getString(R.string.Downloading) + process + "%");
        }
    };

    /**
     * Reads the installed package's version name and code; if the lookup throws, they keep their
     * defaults of null and 0.
     */
    private void getVersion() {
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            versionname = info.versionName;
            versioncode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first, and every call, including each recursive one, resets the "smlkhd" flag
     * to false. A folder is removed only when it is empty after its children are gone, so clearing
     * APK_PATH usually removes the folder too, and isHaveApk recreates it on its next call.
     */
    public void deleteFolderFile(String filePath, boolean deleteThisPath) {
        MyPreference.setBooleanValue("smlkhd", false);
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        deleteFolderFile(files[i].getAbsolutePath(), true);
                    }
                }
                if (deleteThisPath) {
                    if (!file.isDirectory()) {
                        file.delete();
                    } else {
                        if (file.listFiles().length == 0) {
                            file.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取最新的版本号
     */
    private void getUpdateVersion() {
        StringRequest sRequest = new StringRequest(Request.Method.GET,
                "http://203.0.113.10/api/Upgrade/GetUpgradeBySystemType/?SystemType=2&type=2",
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.optInt("State") == 1) {
                            JSONObject object1 = object.optJSONObject("Data");
                            object1.optInt("UpgradeID");
                            object1.optInt("Type");
                            object1.optInt("SystemType");
                            object1.optString("Name");
                            newVersion = object1.optString("Version");
                            newAddress = object1.optString("Address");
                            isUpdataVersion();

                        } else {
                            BaseActivity.toast(SettingActivity.this, object.optString("Message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Failure failure = new Failure(error, SettingActivity.this);
                failure.toastData(error, SettingActivity.this);
            }
        });
        // The tag marks this request in the shared queue from MyApplication.
        sRequest.setTag("GET_UPGRADE_CODE");
        MyApplication.getHttpQueue().add(sRequest);
    }
}
