/*
 * Camera preview callback that forwards a frame's bytes, tagged with the configured camera
 * resolution, to a handler and message code chosen through setHandler.
 */
package card.scan;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * Delivers a preview frame to the registered handler once; the handler is
 * cleared after the frame has been sent.
 */
public final class PreviewCallbackHandler implements Camera.PreviewCallback {

    public static final String TAG = PreviewCallbackHandler.class.getSimpleName();

    public final CameraConfigManager configManager;
    public final boolean oneShot;
    public Handler previewHandler;
    /**
     * Used as the message's what value when the frame is posted.
     */
    public int previewMessage;

    public PreviewCallbackHandler(CameraConfigManager configManager, boolean oneShot) {
        this.configManager = configManager;
        this.oneShot = oneShot;
    }

    public void setHandler(Handler previewHandler, int previewMessage) {
        this.previewHandler = previewHandler;
        this.previewMessage = previewMessage;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = configManager.getCameraResolution();
        // When oneShot is false, the camera's preview callback is removed on the first frame; when
        // true, it stays registered, and later frames that arrive with no handler are only logged.
        if (!oneShot) {
            camera.setPreviewCallback(null);
        }
        if (previewHandler != null) {
            // arg1 and arg2 carry the resolution width and height, and obj carries the raw frame
            // bytes.
            Message message = previewHandler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data);
            message.sendToTarget();
            previewHandler = null;
        } else {
            LogUtil.warn("Got preview callback, but no handler for it");
        }
    }

}
