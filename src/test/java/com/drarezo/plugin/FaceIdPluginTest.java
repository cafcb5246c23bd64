package com.drarezo.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;

import com.branoro.activity.ModuleWebActivity;
import com.branoro.start.PluginRunner;
import com.branoro.stub.StubServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import com.megvii.meglive_sdk.manager.MegLiveManager;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.util.Arrays;
import java.util.List;

/** FaceIdPlugin on the web container: its licence and bizToken checks go to the server stand-in and stay in force. */
@RunWith(RobolectricTestRunner.class)
public class FaceIdPluginTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void idCardScanNeedsTheLicenceTheServerRefusesAndFaceIdNeedsAnIssuedBizToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        ModuleWebActivity page = PluginRunner.openWebContainer(app, System.getProperty("connect.server") + "/");

        List<String> idCard = PluginRunner.exec(page, "FaceIdPlugin", "idCardAction", "[0]");
        assertTrue(idCard.toString(), idCard.isEmpty());
        assertNull(shadowOf(page).getNextStartedActivity());

        List<String> noToken = PluginRunner.exec(page, "FaceIdPlugin", "faceIdAction", "[\"\"]");
        assertEquals(1, noToken.size());
        assertTrue(noToken.get(0), noToken.get(0).contains(": OK ") && noToken.get(0).contains("\"success\":false")
                && noToken.get(0).contains("bizToken不能为空"));

        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, front);
        List<String> unknownToken = PluginRunner.exec(page, "FaceIdPlugin", "faceIdAction", "[\"not-issued\"]");
        assertTrue(unknownToken.toString(), unknownToken.isEmpty());
        assertNotEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());

        String token = issueBizToken();
        showToCameraOnceOpen(false);
        List<String> blank = PluginRunner.exec(page, "FaceIdPlugin", "faceIdAction", "[\"" + token + "\"]");
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        assertEquals(1, blank.size());
        assertTrue(blank.get(0), blank.get(0).contains("\"result\":\"NO_FACE_FOUND\"") && blank.get(0).contains("\"success\":false"));

        token = issueBizToken();
        showToCameraOnceOpen(true);
        List<String> face = PluginRunner.exec(page, "FaceIdPlugin", "faceIdAction", "[\"" + token + "\"]");
        assertEquals(1, face.size());
        assertTrue(face.get(0), face.get(0).contains("\"success\":true") && face.get(0).contains(token)
                && face.get(0).contains("left"));
    }

    /** The page's backend asks the FaceID service for a bizToken. */
    private static String issueBizToken() throws Exception {
        HttpURLConnection issue = (HttpURLConnection) new URL(System.getProperty("connect.server")
                + "/faceid/v3/sdk/get_biz_token").openConnection();
        issue.setRequestMethod("POST");
        return new JSONObject(new String(issue.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getString("biz_token");
    }

    /**
     * The front camera's frame once the detection opens it: a face (a skin-tone block with dark eyes)
     * or a blank grey frame.
     */
    private static void showToCameraOnceOpen(boolean withFace) throws Exception {
        Field field = MegLiveManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        new Thread(() -> {
            try {
                Camera camera = null;
                for (int i = 0; i < 400 && camera == null; i++) {
                    Thread.sleep(25);
                    camera = (Camera) field.get(MegLiveManager.getInstance());
                }
                Camera.Size size = camera.getParameters().getPreviewSize();
                int w = size.width, h = size.height;
                byte[] frame = new byte[w * h * 3 / 2];
                Arrays.fill(frame, (byte) 128);
                for (int y = h / 4; withFace && y < h * 3 / 4; y++) {
                    for (int x = w / 4; x < w * 3 / 4; x++) {
                        int uv = w * h + (y / 2) * w + (x & ~1);
                        frame[uv] = (byte) 150;
                        frame[uv + 1] = (byte) 100;
                        if (y > h * 3 / 8 && y < h * 3 / 8 + 4 && (x < w * 7 / 16 || x > w * 9 / 16)) {
                            frame[y * w + x] = 20;
                        }
                    }
                }
                shadowOf(camera).invokePreviewCallback(frame);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).start();
    }
}
