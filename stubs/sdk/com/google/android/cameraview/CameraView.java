// Stand-in for CameraView of Google's CameraView sample (never published): a preview view over the
// android.hardware.Camera API. Facing 0 = back, 1 = front; flash 0 off, 1 on, 2 torch, 3 auto.
// Callback class "c": c(view) when the camera has opened, d(view, jpeg) when a picture is taken.
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraView extends FrameLayout {

    public abstract static class c {
        public void c(CameraView cameraView) {
        }

        public void d(CameraView cameraView, byte[] data) {
        }
    }

    private static final String[] FLASH_MODES = {Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON,
            Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_AUTO};

    private final List<c> callbacks = new ArrayList<>();
    private final TextureView preview;
    private Camera camera;
    private int facing;
    private int flash;
    private boolean autoFocus;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new TextureView(context);
        preview.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                showPreview();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addCallback(c callback) {
        callbacks.add(callback);
    }

    /** Opens the camera of the current facing and starts the preview. */
    public void start() {
        if (camera != null) {
            return;
        }
        int id = cameraId(facing);
        if (id < 0) {
            return;
        }
        camera = Camera.open(id);
        applyParameters();
        showPreview();
        camera.startPreview();
        for (c callback : callbacks) {
            callback.c(this);
        }
    }

    public void stop() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public boolean isCameraOpened() {
        return camera != null;
    }

    /** Takes a JPEG picture; the callbacks get its bytes. */
    public void takePicture() {
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, (data, cam) -> {
            for (c callback : callbacks) {
                callback.d(this, data);
            }
        });
    }

    public void setFacing(int facing) {
        if (this.facing == facing) {
            return;
        }
        this.facing = facing;
        if (camera != null) {
            stop();
            start();
        }
    }

    public int getFacing() {
        return facing;
    }

    public void setFlash(int flash) {
        this.flash = flash;
        applyParameters();
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
        applyParameters();
    }

    private void applyParameters() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes != null && flash >= 0 && flash < FLASH_MODES.length && flashModes.contains(FLASH_MODES[flash])) {
            parameters.setFlashMode(FLASH_MODES[flash]);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        String focus = autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : Camera.Parameters.FOCUS_MODE_FIXED;
        if (focusModes != null && focusModes.contains(focus)) {
            parameters.setFocusMode(focus);
        }
        camera.setParameters(parameters);
    }

    private void showPreview() {
        if (camera != null && preview.isAvailable()) {
            try {
                camera.setPreviewTexture(preview.getSurfaceTexture());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static int cameraId(int facing) {
        int wanted = facing == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                return i;
            }
        }
        return -1;
    }
}
