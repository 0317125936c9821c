/*
 * Lets the user pick one JPEG or PNG from the device's media store and hands its path back to the
 * caller. init builds an empty list that the activity and LocalPhotoAdapter share. getImages fills
 * that list on a worker thread, then posts SCAN_OK to mHandler, which closes the progress dialog
 * and refreshes the grid on the main thread. Taps arrive through onCallBack, which records the
 * tapped item in bean and keeps at most one item marked selected. The finish button returns bean's
 * path.
 */
package com.brivevex.com.brivevex.activty;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.adapter.LocalPhotoAdapter;
import com.brivevex.com.brivevex.bean.LocalPhotoBean;

import java.io.File;
import java.util.ArrayList;

public class LocalPhotoActivity extends BaseActivity implements View.OnClickListener, LocalPhotoAdapter.SelectImageViewCallBack {
    private GridView gridview;
    private LocalPhotoAdapter mAdapter;
    /**
     * This is the same list instance the adapter is given in init; the scan thread appends to it,
     * and the adapter is refreshed afterward.
     */
    private ArrayList<LocalPhotoBean> mList;
    /**
     * Holds the last item tapped in the grid; onCallBack sets it and the finish button reads it.
     */
    private LocalPhotoBean bean;
    private ProgressDialog mProgressDialog;
    private static final int SCAN_OK = 1;
    public static final int CAMERA_CODE = 10;
    /**
     * Passed to setResult as the result code, so callers compare resultCode against this value
     * rather than RESULT_OK.
     */
    public static final int PHOTO_CODE = 11;
    private Intent intent;
    private TextView right_title, title, wancheng;
    private ImageView back_left;


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.yw_localphoto_activity);
        init();
    }

    private void init() {
        intent = new Intent();
        btnBaseLeftLayout.setOnClickListener(this);
        tvBaseTitle.setText(getString(R.string.image));

        btnBaseRightLayout.setOnClickListener(this);
        btnBaseRight.setVisibility(View.VISIBLE);
        btnBaseRight.setText(getString(R.string.finish));

        gridview = (GridView) findViewById(R.id.gtidview);
        mAdapter = new LocalPhotoAdapter(this);
        mList = new ArrayList<LocalPhotoBean>();
        mAdapter.setList(mList);
        gridview.setAdapter(mAdapter);

        // These ids are also handled in onClick, so a tap on the inner button or on its
        // surrounding layout leads to the same action.
        right_title = (TextView) findViewById(R.id.btnBaseRight);
        back_left = (ImageView) findViewById(R.id.btnBaseLeft);
        right_title.setOnClickListener(this);
        back_left.setOnClickListener(this);
        mAdapter.setSelectImageViewCallBack(this);
        getImages();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBaseLeft:
            case R.id.btnBaseLeftLayout:
                finish();
                break;
            case R.id.btnBaseRightLayout:
            case R.id.btnBaseRight://完成
                // 未选图片时不返回结果
                if (bean != null) {
                    intent.putExtra("imagepath", bean.getImagePath());
                    // The "imagepath" extra carries the absolute file path of the chosen image.
                    setResult(LocalPhotoActivity.PHOTO_CODE, intent);
                }
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * 利用ContentProvider扫描手机中的jpg和png图片，此方法运行在子线程中，扫描完成后通知刷新列表
     */
    private void getImages() {
        mProgressDialog = ProgressDialog
                .show(this, null, getString(R.string.loading));
        new Thread(new Runnable() {

            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = LocalPhotoActivity.this
                        .getContentResolver();
                // Only rows whose MIME type is image/jpeg or image/png are returned. They are
                // ordered by DATE_MODIFIED ascending, the SQL default, so the oldest image comes
                // first in the grid.
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{
                                "image/jpeg", "image/png"},
                        MediaStore.Images.Media.DATE_MODIFIED);
                if (mCursor != null) {
                    while (mCursor.moveToNext()) {
                        // 获取图片的路径
                        String path = mCursor.getString(mCursor
                                .getColumnIndex(MediaStore.Images.Media.DATA));
                        // 图片所在文件夹的名称
                        String parentName = new File(path).getParentFile()
                                .getName();
                        // The DATA column holds the file path; only its absolute form is stored in
                        // each bean.
                        String AbsolutePath = new File(path).getAbsolutePath();
                        new File(path).getName();
                        Log.d("================", path + "111111" + parentName + "==" + new File(path).getName() + "==" + new File(path).getAbsolutePath());

                        LocalPhotoBean bean = new LocalPhotoBean();
                        bean.setImagePath(AbsolutePath);
                        mList.add(bean);


                    }
                    // Posting to mHandler moves the dialog dismissal and the adapter refresh onto
                    // the main thread, because views are not touched from this worker thread.
                    mHandler.sendEmptyMessage(SCAN_OK);
                    // 释放资源
                    mCursor.close();
                }

            }
        }).start();

    }

    /**
     * Created on the main thread while the activity is constructed, so it is bound to the main
     * looper and handles SCAN_OK there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case SCAN_OK:
                    mProgressDialog.dismiss();
                    mAdapter.setList(mList);
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCallBack(int position) {
        // Example: with item 2 selected, tapping item 2 reads b=true, clears every flag and leaves
        // item 2 unselected. Tapping item 5 instead reads b=false, clears all flags and marks only
        // item 5. In both cases bean now refers to the tapped item.
        this.bean = mList.get(position);
        boolean b = this.bean.isSelect();
        for (LocalPhotoBean bean : mList) {
            bean.setSelect(false);
        }
        this.bean.setSelect(b ? false : true);
        mAdapter.notifyDataSetChanged();
    }
}
