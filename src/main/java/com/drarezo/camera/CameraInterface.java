package com.drarezo.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;

import com.drarezo.log.MLog;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * CameraNewActivity's camera, one for the app, over android.hardware.Camera:
 * getInstance() the instance; openCamera() opens the camera in use and startPreview() previews it on a
 * surface; releaseCamera() stops and releases it; switchCamera() turns to the other side (front/back);
 * isFrontCamera()/isBackCamera() tell whether the front/back camera is in use and isCameraOpen() whether
 * one is open; setFlashMode() sets the flash (0 off, 1 on, 2 torch, 3 auto); focusAt() focuses on a
 * touched point; takePicture() takes a picture, turned upright; startOrientationListener()/
 * stopOrientationListener() start/stop following the device's orientation, which takePicture() uses.
 */
@SuppressWarnings("deprecation")
public class CameraInterface {

    public interface CamOpenOverCallback {
        void cameraHasOpened();

        void cameraSwitchSuccess();
    }

    public interface TakePictureCallback {
        void captureResult(Bitmap bmp, boolean success);
    }

    public interface FocusCallback {
        void focusSuccess();
    }

    public interface FirstFocusListener {
        void onFocus();
    }

    private static final CameraInterface INSTANCE = new CameraInterface();
    private static final String[] FLASH_MODES = {Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON,
            Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_AUTO};

    private Camera camera;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int flashMode = 0;
    private int displayRotation;
    private int deviceOrientation;
    private OrientationEventListener orientationListener;
    private int previewWidth;
    private int previewHeight;

    public static CameraInterface getInstance() {
        return INSTANCE;
    }

    /** Opens the camera in use (the back one at first) and tells the callback. */
    public void openCamera(CamOpenOverCallback callback) {
        synchronized (this) {
            if (camera == null) {
                int id = cameraId(facing);
                if (id < 0) {
                    MLog.e("no camera facing " + facing);
                    return;
                }
                try {
                    camera = Camera.open(id);
                } catch (RuntimeException e) {
                    MLog.e(e);
                    return;
                }
            }
        }
        callback.cameraHasOpened();
    }

    /** Previews the open camera on holder, sized to width x height, for the display's rotation. */
    public synchronized void startPreview(SurfaceHolder holder, int width, int height, int rotation, FirstFocusListener listener) {
        if (camera == null) {
            return;
        }
        displayRotation = rotation;
        previewWidth = width;
        previewHeight = height;
        try {
            camera.stopPreview();
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = closest(parameters.getSupportedPreviewSizes(), width, height);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            applyFlash(parameters);
            camera.setParameters(parameters);
            camera.setDisplayOrientation(displayOrientation());
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            camera.autoFocus((success, c) -> listener.onFocus());
        } catch (IOException | RuntimeException e) {
            MLog.e(e);
        }
    }

    /** Stops the preview and releases the camera. */
    public synchronized void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Turns to the other side when the device has it, and opens that camera. */
    public void switchCamera(int rotation, CamOpenOverCallback callback) {
        int other = facing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        if (cameraId(other) >= 0) {
            releaseCamera();
            facing = other;
            displayRotation = rotation;
            openCamera(callback);
        }
        callback.cameraSwitchSuccess();
    }

    public synchronized boolean isCameraOpen() {
        return camera != null;
    }

    public boolean isFrontCamera() {
        return facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public boolean isBackCamera() {
        return facing == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public synchronized void setFlashMode(int mode) {
        flashMode = mode;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            applyFlash(parameters);
            camera.setParameters(parameters);
        }
    }

    /** Focuses on the point (x, y) of the preview. */
    public synchronized void focusAt(Context context, float x, float y, FocusCallback callback) {
        if (camera == null || previewWidth <= 0 || previewHeight <= 0) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getMaxNumFocusAreas() > 0) {
            // The focus area is given in -1000..1000 on both axes, 200 wide around the point.
            int cx = (int) (x / previewWidth * 2000 - 1000);
            int cy = (int) (y / previewHeight * 2000 - 1000);
            Rect area = new Rect(Math.max(cx - 100, -1000), Math.max(cy - 100, -1000),
                    Math.min(cx + 100, 1000), Math.min(cy + 100, 1000));
            parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
            camera.setParameters(parameters);
        }
        camera.cancelAutoFocus();
        camera.autoFocus((success, c) -> {
            if (success) {
                callback.focusSuccess();
            }
        });
    }

    /** Takes a picture; the callback gets it upright, or null and false when it cannot be decoded. */
    public synchronized void takePicture(TakePictureCallback callback) {
        if (camera == null) {
            callback.captureResult(null, false);
            return;
        }
        int rotation = pictureRotation();
        camera.takePicture(null, null, (data, c) -> {
            Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null && rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            callback.captureResult(bitmap, bitmap != null);
        });
    }

    /** Follows the device's orientation from now on. */
    public synchronized void startOrientationListener(Context context) {
        if (orientationListener == null) {
            orientationListener = new OrientationEventListener(context.getApplicationContext()) {
                @Override
                public void onOrientationChanged(int orientation) {
                    if (orientation != ORIENTATION_UNKNOWN) {
                        deviceOrientation = (orientation + 45) / 90 * 90 % 360;
                    }
                }
            };
        }
        orientationListener.enable();
    }

    public synchronized void stopOrientationListener(Context context) {
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    private void applyFlash(Camera.Parameters parameters) {
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(FLASH_MODES[flashMode])) {
            parameters.setFlashMode(FLASH_MODES[flashMode]);
        }
    }

    private static int cameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    private int sensorOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId(facing), info);
        return info.orientation;
    }

    /** The preview's turn for the display's rotation, as Camera.setDisplayOrientation documents it. */
    private int displayOrientation() {
        int degrees = new int[]{0, 90, 180, 270}[displayRotation & 3];
        return isFrontCamera() ? (360 - (sensorOrientation() + degrees) % 360) % 360
                : (sensorOrientation() - degrees + 360) % 360;
    }

    /** How far a taken picture is turned to stand upright for the device's orientation. */
    private int pictureRotation() {
        return isFrontCamera() ? (sensorOrientation() - deviceOrientation + 360) % 360
                : (sensorOrientation() + deviceOrientation) % 360;
    }

    private static Camera.Size closest(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        // Preview sizes are landscape; the view is compared turned the same way.
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            if (Math.abs(size.width - longSide) + Math.abs(size.height - shortSide)
                    < Math.abs(best.width - longSide) + Math.abs(best.height - shortSide)) {
                best = size;
            }
        }
        return best;
    }
}
