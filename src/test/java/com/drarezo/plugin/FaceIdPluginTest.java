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

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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

        HttpURLConnection issue = (HttpURLConnection) new URL(System.getProperty("connect.server")
                + "/faceid/v3/sdk/get_biz_token").openConnection();
        issue.setRequestMethod("POST");
        String token = new JSONObject(new String(issue.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getString("biz_token");
        PluginRunner.exec(page, "FaceIdPlugin", "faceIdAction", "[\"" + token + "\"]");
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
    }
}
