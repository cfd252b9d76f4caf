/*
 * Scans a barcode from the camera preview and hands its text back to the caller. On success it
 * returns RESULT_OK with an Intent extra "result"; the back button returns RESULT_CANCELED. The
 * camera is opened in onResume and released in onPause, while the preview surface arrives
 * separately through the SurfaceHolder callbacks. The camera field and hasSurface together decide
 * whether onResume or surfaceCreated starts the preview. Frames arrive one at a time through a
 * one-shot preview callback; each frame is rotated and passed to ZXing, and a failed decode
 * re-arms the callback for the next frame.
 */
package com.calleto.androidgzz.activity.enterRegister;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.calleto.androidgzz.R;
import com.calleto.androidgzz.activity.base.BaseActivity;
import com.calleto.androidgzz.widget.CustomToast;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫描设备SN：相机预览帧交给ZXing解码，解出后以"result"返回
 */
public class EnReListDeatilScanerActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Non-null only between a successful open in onResume and the release in onPause.
     */
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * True while the preview surface exists; the preview starts only once both this flag and the
     * camera are ready, whichever comes second.
     */
    private boolean hasSurface = false;
    /**
     * One reader is reused for every frame.
     */
    private MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enre_scaner);
        holder = ((SurfaceView) findViewById(R.id.scaner_sv)).getHolder();
        holder.addCallback(this);
        ((ImageView) findViewById(R.id.back_iv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
            camera.setDisplayOrientation(90);
            // Only the next frame is delivered; onPreviewFrame must register again to receive
            // another.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            CustomToast.showToast(this, "无法打开相机");
            finish();
            // Skips the preview start, since the camera may be null here.
            return;
        }
        if (hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // Clears the frame callback before stopping and releasing the camera; setting the
            // field to null lets the next onResume open it again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            CustomToast.showToast(this, "无法打开相机");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // 预览显示转了90度，亮度平面同样旋转，使条码方向与屏幕一致
        byte[] rotated = new byte[w * h];
        // Rotates the luminance plane 90 degrees clockwise into an image h wide and w tall: pixel
        // (x, y) lands at row x, column h-1-y. With w=4 and h=2, pixel (0,0) goes to index 1 and
        // pixel (3,1) to index 6. Only the first w*h bytes of data are read.
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                rotated[x * h + h - 1 - y] = data[y * w + x];
            }
        }
        try {
            // Width and height are given as h by w to match the rotated buffer, and the crop
            // covers the whole image.
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(rotated, h, w, 0, 0, h, w, false)))).getText();
            // The first decoded frame ends the scan.
            setResult(RESULT_OK, new Intent().putExtra("result", text));
            finish();
        } catch (ReaderException e) {
            // 本帧无码，继续扫描
            cam.setOneShotPreviewCallback(this);
        }
    }
}
