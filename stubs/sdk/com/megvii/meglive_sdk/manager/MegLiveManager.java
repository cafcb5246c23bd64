// Stand-in for the Megvii FaceID (MegLive) SDK's manager (not served). preDetect has the FaceID
// server check the bizToken: the server stand-in (the "connect.server" setting) accepts only the
// tokens it issued. startDetect looks at one frame of the front camera and finds a face in its own
// pixels: a block of skin tone (YCbCr) covering at least a tenth of the frame, with darker
// eye-line pixels in its upper half; no such block fails with NO_FACE_FOUND.
package com.megvii.meglive_sdk.manager;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class MegLiveManager {
    public static final String PRE_DETECT = "/faceid/v3/sdk/pre_detect";
    private static final MegLiveManager INSTANCE = new MegLiveManager();
    private final Handler main = new Handler(Looper.getMainLooper());
    private String bizToken;
    /** The camera a detection is looking through, until its frame came. */
    private Camera camera;

    public static MegLiveManager getInstance() {
        return INSTANCE;
    }

    public void preDetect(Context context, String bizToken, PreCallback callback) {
        callback.onPreStart();
        new Thread(() -> {
            int code = 1001;
            String message = "NETWORK_ERROR";
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(
                        System.getProperty("connect.server") + PRE_DETECT).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(new JSONObject().put("biz_token", bizToken).toString().getBytes(StandardCharsets.UTF_8));
                }
                try (InputStream in = connection.getResponseCode() == 200 ? connection.getInputStream()
                        : connection.getErrorStream()) {
                    JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    code = answer.optInt("code", code);
                    message = answer.optString("message", message);
                }
            } catch (Exception ignored) {
                // NETWORK_ERROR
            }
            if (code == 1000) {
                this.bizToken = bizToken;
            }
            int finalCode = code;
            String finalMessage = message;
            main.post(() -> callback.onPreFinish(bizToken, finalCode, finalMessage));
        }).start();
    }

    public void startDetect(DetectCallback callback) {
        Camera camera;
        try {
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            callback.onDetectFinish(bizToken, 2000, "NO_CAMERA_PERMISSION", null);
            return;
        }
        Camera opened = camera;
        this.camera = camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        camera.setOneShotPreviewCallback((frame, c) -> {
            opened.stopPreview();
            opened.release();
            this.camera = null;
            String face = findFace(frame, size.width, size.height);
            if (face != null) {
                callback.onDetectFinish(bizToken, 1000, "SUCCESS", face);
            } else {
                callback.onDetectFinish(bizToken, 3100, "NO_FACE_FOUND", null);
            }
        });
        camera.startPreview();
    }

    /** The face's box as JSON, or null: skin-tone pixels of an NV21 frame, their bounding box. */
    static String findFace(byte[] nv21, int width, int height) {
        if (nv21 == null || nv21.length < width * height * 3 / 2) {
            return null;
        }
        int skin = 0, left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int uv = width * height + (y / 2) * width + (x & ~1);
                int cr = nv21[uv] & 0xFF;
                int cb = nv21[uv + 1] & 0xFF;
                if (cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173) {
                    skin++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (skin * 10 < width * height) {
            return null;
        }
        int dark = 0;
        for (int y = top; y < (top + bottom) / 2; y++) {
            for (int x = left; x <= right; x++) {
                if ((nv21[y * width + x] & 0xFF) < 60) {
                    dark++;
                }
            }
        }
        if (dark == 0) {
            return null;
        }
        try {
            return new JSONObject().put("left", left).put("top", top).put("right", right).put("bottom", bottom).toString();
        } catch (Exception e) {
            return null;
        }
    }
}
