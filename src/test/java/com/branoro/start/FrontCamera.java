package com.branoro.start;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import com.megvii.meglive_sdk.manager.MegLiveManager;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BiFunction;

/**
 * The phone's front camera for a face check (FaceIdPlugin): what it sees is played here, as Robolectric's camera
 * gives no frames. PluginRunner's -Dpicture=FILE is shown to it; "$bizToken" in -Dargs becomes a bizToken the
 * page's backend got from the FaceID service (the server stand-in).
 */
public final class FrontCamera {
    private FrontCamera() {}

    public static String issueBizToken() throws Exception {
        HttpURLConnection issue = (HttpURLConnection) new URL(System.getProperty("connect.server")
                + "/faceid/v3/sdk/get_biz_token").openConnection();
        issue.setRequestMethod("POST");
        return new JSONObject(new String(issue.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getString("biz_token");
    }

    /** Adds the front camera; once a detection opens it, shows it the frame (NV21 of the preview's width, height). */
    public static void showOnceOpen(BiFunction<Integer, Integer, byte[]> frame) throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, front);
        Field field = MegLiveManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Thread shower = new Thread(() -> {
            try {
                Camera camera = null;
                for (int i = 0; i < 1200 && camera == null; i++) {
                    Thread.sleep(25);
                    camera = (Camera) field.get(MegLiveManager.getInstance());
                }
                if (camera != null) {
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    shadowOf(camera).invokePreviewCallback(frame.apply(size.width, size.height));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        shower.setDaemon(true);
        shower.start();
    }

    /** The picture in a file, scaled to the preview, as an NV21 frame. */
    public static byte[] nv21(String file, int w, int h) {
        Bitmap picture = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(file), w, h, true);
        byte[] frame = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = picture.getPixel(x, y);
                int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
                frame[y * w + x] = (byte) (0.299 * r + 0.587 * g + 0.114 * b);
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int uv = w * h + (y / 2) * w + x;
                    frame[uv] = (byte) Math.max(0, Math.min(255, 128 + 0.5 * r - 0.4187 * g - 0.0813 * b));
                    frame[uv + 1] = (byte) Math.max(0, Math.min(255, 128 - 0.1687 * r - 0.3313 * g + 0.5 * b));
                }
            }
        }
        return frame;
    }
}
