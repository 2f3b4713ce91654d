/*
 * Runs a camera QR scanner. startPreview needs the camera permission, a live surface and no camera
 * already open. It is called from each event that can supply the last missing condition
 * (permission granted, onResume, surfaceCreated) and returns early otherwise. onPause and
 * surfaceDestroyed release the camera, so the next resume or new surface opens it again. Each
 * preview frame goes to onPreviewFrame, which stops the camera and ends the screen on the first
 * successful decode.
 */
package com.mimerex.jieyou.ui.main.message.activity;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mimerex.jieyou.R;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.base.CustomDialog;
import com.mimerex.jieyou.utils.PermissionsUtils;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

import java.io.IOException;

/**
 * 扫一扫: shows the back camera's preview and decodes its frames as QR codes. The first code read
 * finishes the screen with RESULT_OK, "result_content" = the decoded text and "result_code_type" =
 * the code's format (what MainActivity.onActivityResult reads for request code 1).
 */
public class ScanQrCodeActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private FrameLayout mFlBack;
    private SurfaceView mSvPreview;

    private Camera camera;
    /**
     * Read when the preview starts; it gives the decoder the width and height of each frame
     * buffer.
     */
    private Camera.Size previewSize;
    /** Set once CAMERA is granted; the preview starts when the permission and the surface are both there. */
    private boolean cameraAllowed;
    /**
     * Tracks surfaceCreated and surfaceDestroyed, so the camera only opens when the preview has a
     * surface to draw on.
     */
    private boolean hasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr_code);
        findView();
        initListener();
        // Until the permission is granted, the startPreview calls from onResume and surfaceCreated
        // return early.
        checkCameraPermission();
    }

    private void findView() {
        mFlBack = findViewById(R.id.fl_back);
        mSvPreview = findViewById(R.id.sv_preview);
    }

    private void initListener() {
        mFlBack.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                finish();
            }
        });
        // Makes this activity receive the surface lifecycle calls that drive hasSurface.
        mSvPreview.getHolder().addCallback(this);
    }

    private void checkCameraPermission() {
        PermissionsUtils.getInstance().chekPermissions(mContext, new String[]{Manifest.permission.CAMERA},
                new PermissionsUtils.IPermissionsResult() {
                    @Override
                    public void passPermissions() {
                        cameraAllowed = true;
                        startPreview();
                    }

                    @Override
                    public void forbitPermissions() {
                        // After a denial, cameraAllowed stays false and no preview starts. The
                        // dialog's positive button leads to the system settings page.
                        showCustomDialog(getString(R.string.scan_need_camera_permission), "tips_setting")
                                .setOnNegativeListener(new CustomDialog.OnCustomClickListener() {
                                    @Override
                                    public void onClick(CustomDialog dialog) {
                                        dialog.dismiss();
                                    }
                                }).setOnPositiveListener(new CustomDialog.OnCustomClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                // The "package:" URI tells the settings action which app's details
                                // page to open.
                                Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
                                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI));
                                dialog.dismiss();
                            }
                        });
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        releaseCamera();
    }

    private void startPreview() {
        // The camera check keeps a second open from happening when, for example, both onResume and
        // surfaceCreated call in.
        if (!cameraAllowed || !hasSurface || camera != null) {
            return;
        }
        // Camera.open() opens the first back-facing camera and returns null when the device has
        // none.
        camera = Camera.open();
        if (camera == null) {
            showToast(getString(R.string.scan_no_camera));
            finish();
            return;
        }
        try {
            camera.setPreviewDisplay(mSvPreview.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The frames stay in the sensor's landscape order; only the preview is turned upright.
        camera.setDisplayOrientation(90);
        // The preview size in effect at open time is used as-is.
        previewSize = camera.getParameters().getPreviewSize();
        // Every preview frame is delivered to onPreviewFrame until the callback is cleared.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    /**
     * The callback is cleared before stopping, so no frame arrives for a released camera. Setting
     * camera to null lets startPreview open it again.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Decodes one NV21 frame; a frame without a readable code waits for the next. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // An NV21 buffer begins with width * height luminance bytes, which is all this source
        // reads. The crop covers the whole frame, and false means no horizontal mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
                0, 0, previewSize.width, previewSize.height, false);
        Result result;
        try {
            // Any ReaderException (no code found, a bad checksum or a bad format) skips just this
            // frame.
            result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("result_content", result.getText());
        intent.putExtra("result_code_type", result.getBarcodeFormat().name());
        setResult(RESULT_OK, intent);
        // The camera is released before finishing, so no later frame can produce a second result.
        releaseCamera();
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the permission result so PermissionsUtils can call passPermissions or
        // forbitPermissions.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
