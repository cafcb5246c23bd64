package com.branoro.livedetect.view.component;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

/**
 * The front camera's preview: opened while the view is attached, each preview frame (NV21) handed to the
 * frame callback.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    private OnFrameCallback onFrameCallback;
    private int degree;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnFrameCallback(OnFrameCallback onFrameCallback) {
        this.onFrameCallback = onFrameCallback;
    }

    /** Degrees a frame is turned to stand upright (before the front camera's mirroring). */
    public int getDegree() {
        return degree;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        openCamera();
    }

    private void openCamera() {
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                id = i;
                break;
            }
        }
        camera = Camera.open(id);
        if (camera == null) {
            return;
        }
        Camera.getCameraInfo(id, info);
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int screen = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        degree = front ? (info.orientation + screen) % 360 : (info.orientation - screen + 360) % 360;
        camera.setDisplayOrientation(front ? (360 - degree) % 360 : degree);
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (camera == null) {
                openCamera();
            }
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (onFrameCallback != null) {
            onFrameCallback.callback(data, camera);
        }
    }

    public interface OnFrameCallback {
        void callback(byte[] data, Camera camera);
    }
}
