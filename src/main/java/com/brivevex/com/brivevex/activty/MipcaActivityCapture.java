/*
 * Scans a QR code from the camera preview and returns its text. The camera is opened in onResume
 * and released in onPause, while the surface arrives separately through SurfaceHolder callbacks.
 * Whichever of the two comes second starts the preview, so their order does not matter. Each
 * preview frame is handed to the ZXing QR reader until one decodes.
 */
package com.brivevex.com.brivevex.activty;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.brivevex.com.brivevex.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描二维码：识别成功返回 RESULT_OK 和 "result"，返回键为 RESULT_CANCELED
 */
public class MipcaActivityCapture extends BaseActivity implements View.OnClickListener,
        SurfaceHolder.Callback, Camera.PreviewCallback {
    private final QRCodeReader reader = new QRCodeReader();
    /**
     * Non-null only between onResume and onPause.
     */
    private Camera camera;
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed.
     */
    private SurfaceHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        tvBaseTitle.setText(R.string.scan_title);
        btnBaseLeftLayout.setOnClickListener(this);
        ((SurfaceView) findViewById(R.id.sv_capture)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        // If the surface already exists, for example when coming back from a pause, the preview
        // starts here; otherwise surfaceCreated starts it.
        if (holder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        // The preview callback is removed before release so no frame reaches onPreviewFrame for a
        // released camera.
        camera.setPreviewCallback(null);
        camera.release();
        camera = null;
        super.onPause();
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The luminance source reads the width×height luminance bytes at the start of the frame
        // and uses the whole frame, unmirrored; a 640×480 preview yields a 640×480 grayscale image
        // to binarize.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            setResult(RESULT_OK, new Intent().putExtra("result", text));
            finish();
        } catch (ReaderException e) {
            // 本帧没有二维码
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBaseLeftLayout:
                finish();
                break;
        }
    }
}
