/*
 * Shows a chooser with camera, album and cancel entries and reports the choice through the result
 * code: CAMERA_RESULTCODE, PHOTO_RESULTCODE, or no setResult call on cancel. The returned Intent
 * carries no extras.
 */
package com.brivevex.com.brivevex.activty;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brivevex.com.brivevex.R;

/**
 * 从相机或者相册选取图片
 */
public class SelectCarmarOrPhoto extends BaseActivity implements View.OnClickListener{

    public static final int CAMERA_RESULTCODE = 1;
    public static final int PHOTO_RESULTCODE = 2;
    private TextView calloff;
    private TextView photo;
    private TextView camera;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectcarmarorphoto_activity);
        init();

    }

    private void init(){
        intent =new Intent();

        calloff = (TextView) findViewById(R.id.calloff);
        photo = (TextView) findViewById(R.id.photo);
        camera = (TextView) findViewById(R.id.camera);

        calloff.setOnClickListener(this);
        photo.setOnClickListener(this);
        camera.setOnClickListener(this);

    }

    @Override
    public void finish(){
        // Every exit path goes through this override, so each one plays the slide-down exit
        // animation.
        super.finish();
        overridePendingTransition(0, R.anim.anim_down_out);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.calloff:
                finish();
                break;
            case R.id.photo:
                setResult(PHOTO_RESULTCODE,intent);
                finish();
                break;
            case R.id.camera:
                setResult(CAMERA_RESULTCODE,intent);
                finish();
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Any touch that reaches the activity, meaning one that no view consumed, closes it
        // without a result.
        finish();
        return super.onTouchEvent(event);
    }
}
