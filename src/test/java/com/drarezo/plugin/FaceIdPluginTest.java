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
import com.branoro.start.FrontCamera;
import com.branoro.start.PluginRunner;
import com.branoro.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;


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

        List<String> unknownToken = PluginRunner.exec(page, "FaceIdPlugin", "faceIdAction", "[\"not-issued\"]");
        assertTrue(unknownToken.toString(), unknownToken.isEmpty());
        assertNotEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());

        String token = FrontCamera.issueBizToken();
        FrontCamera.showOnceOpen((w, h) -> frame(false, w, h));
        List<String> blank = PluginRunner.exec(page, "FaceIdPlugin", "faceIdAction", "[\"" + token + "\"]");
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        assertEquals(1, blank.size());
        assertTrue(blank.get(0), blank.get(0).contains("\"result\":\"NO_FACE_FOUND\"") && blank.get(0).contains("\"success\":false"));

        token = FrontCamera.issueBizToken();
        FrontCamera.showOnceOpen((w, h) -> frame(true, w, h));
        List<String> face = PluginRunner.exec(page, "FaceIdPlugin", "faceIdAction", "[\"" + token + "\"]");
        assertEquals(1, face.size());
        assertTrue(face.get(0), face.get(0).contains("\"success\":true") && face.get(0).contains(token)
                && face.get(0).contains("left"));
    }

    /** A face (a skin-tone block with dark eyes) or a blank grey frame, in NV21. */
    private static byte[] frame(boolean withFace, int w, int h) {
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
        return frame;
    }
}
