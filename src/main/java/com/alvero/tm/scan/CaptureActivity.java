/*
 * Scans a QR code from the live camera preview and hands its text back to the caller as the
 * "result" extra with RESULT_OK. The camera is opened in onResume and released in onPause. The
 * preview starts only once both the camera and the surface exist, so openCamera and surfaceCreated
 * each try startPreview, and whichever runs second succeeds. Each preview frame goes from
 * onPreviewFrame to decodeFrame; the first successful decode sets decoded and finishes the
 * activity, and later frames return at once.
 */
package com.alvero.tm.scan;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.alvero.tm.R;
import com.alvero.tm.extendAct.MsgActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import xufeng.android.generalframework.utils.HLog;

/**
 * 扫描二维码：从相机预览画面中识别二维码，识别到的内容（IMEI）以 "result" 返回
 */
public class CaptureActivity extends MsgActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private TextView textLeft, textRight, textCenter;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; openCamera starts the preview only
     * while it is true.
     */
    private boolean hasSurface = false;
    private Camera camera;
    /**
     * Guards startPreview against a second start and tells closeCamera whether stopPreview is
     * needed.
     */
    private boolean previewing = false;
    /**
     * Latches after the first successful decode, so frames delivered before the activity is paused
     * do not set a second result.
     */
    private boolean decoded = false;

    /**
     * One reader is reused for every frame and reset after each attempt in decodeFrame.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        textLeft = (TextView) findViewById(R.id.textLeft);
        textRight = (TextView) findViewById(R.id.textRight);
        textCenter = (TextView) findViewById(R.id.textCenter);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        textCenter.setText(getString(R.string.capture_title));
        // Clicking the left title text finishes the activity, see widgeClick.
        textLeft.setOnClickListener(this);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // TRY_HARDER makes the reader spend more time per frame looking for a code.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opened here and closed in onPause, so the camera is held only while the activity is in
        // the foreground.
        openCamera();
    }

    @Override
    protected void onPause() {
        // Released before super.onPause so the camera is free for other apps.
        closeCamera();
        super.onPause();
    }

    @Override
    public void widgeClick(View v) {
        switch (v.getId()) {
            case R.id.textLeft:
                finish();
                break;
        }
    }

    private void openCamera() {
        // Returns early while the camera is still held, so a repeated call opens it only once.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open throws a RuntimeException when the camera is in use or access is denied,
            // and returns null when the device has no back-facing camera; both cases end in the
            // null check below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            HLog.e("TAG", "打开相机出错" + e);
            camera = null;
        }
        if (camera == null) {
            Toast(getString(R.string.capture_no_camera));
            finish();
            return;
        }
        // Frames reach onPreviewFrame from now on, but only after startPreview has run.
        camera.setPreviewCallback(this);
        // If the surface is not ready yet, surfaceCreated starts the preview later.
        if (hasSurface) {
            startPreview();
        }
    }

    private void startPreview() {
        if (camera == null || previewing) {
            return;
        }
        try {
            // The display must be set before startPreview. An IOException here leaves previewing
            // false, so a later call can try again.
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            previewing = true;
        } catch (IOException e) {
            HLog.e("TAG", "相机预览出错" + e);
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed first so no frame reaches decodeFrame from a camera that is
            // being released.
            camera.setPreviewCallback(null);
            if (previewing) {
                camera.stopPreview();
                previewing = false;
            }
            camera.release();
            // Cleared so the next openCamera opens a fresh instance.
            camera = null;
        }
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
        // Cleared so a later openCamera does not start a preview without a surface.
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The buffer carries no dimensions, so the frame size is read from the camera parameters
        // on every frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        decodeFrame(data, size.width, size.height);
    }

    /**
     * 识别一帧预览画面（NV21，前 width*height 字节为亮度），识别到二维码就返回结果
     *
     * @return 是否识别到
     */
    public boolean decodeFrame(byte[] data, int width, int height) {
        // Rejects frames after a result and buffers too short for the luminance plane; a 640x480
        // preview needs at least 307200 bytes.
        if (decoded || data == null || width <= 0 || height <= 0 || data.length < width * height) {
            return false;
        }
        try {
            // The crop is the whole frame and is not mirrored; only the first width*height bytes,
            // the Y plane of NV21, are read.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            // HybridBinarizer turns the luminance into black and white. A frame without a readable
            // code throws a ReaderException subclass such as NotFoundException.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            decoded = true;
            Intent intent = new Intent();
            intent.putExtra("result", result.getText());
            setResult(RESULT_OK, intent);
            finish();
            return true;
        } catch (ReaderException e) {
            return false;
        } finally {
            // Runs after success and failure alike, so state from this frame does not carry into
            // the next decode.
            reader.reset();
        }
    }
}
