package com.branoro.web.finace.identification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.branoro.activity.ModuleWebActivity;
import com.branoro.start.OpenedScreens;
import com.branoro.start.PluginRunner;
import com.branoro.stub.LoginHandler;
import com.branoro.stub.StubServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** MideaFinancePlugin's actions as a page calls them, the screens they open played with a picture. */
@RunWith(RobolectricTestRunner.class)
public class FinancePluginTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
        LoginHandler.register();
    }

    /** The page's one answer (status and message) to the action, the user allowing the camera. */
    private static String run(String action, File picture) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ModuleWebActivity page = PluginRunner.openWebContainer(app, System.getProperty("connect.server") + "/");
        List<String> results = PluginRunner.exec(page, "MideaFinancePlugin", action, "[1]",
                new OpenedScreens(page, picture));
        assertEquals(results.toString(), 1, results.size());
        return results.get(0).split(": ", 2)[1];
    }

    @Test
    public void discernIdCardAnswersWithTheCardReadFromThePicture() throws Exception {
        String result = run("discernIDcard", CardScanTest.picture("姓名:张伟\n性别:男\n民族:汉\n出生:1949年12月31日\n"
                + "住址:北京市朝阳区 建国路1号\n公民身份号码:11010519491231002X"));
        assertTrue(result, result.startsWith("OK keepCallback=false "));
        JSONObject card = new JSONObject(result.substring("OK keepCallback=false ".length()));
        assertEquals("张伟", card.getString("name"));
        assertEquals("11010519491231002X", card.getString("code"));
    }

    @Test
    public void discernBankAnswersWithTheCardNumberReadFromThePicture() throws Exception {
        String result = run("discernBank", CardScanTest.picture("6222 0210 0112 2334 458"));
        assertTrue(result, result.startsWith("OK keepCallback=false "));
        assertEquals("6222021001122334458",
                new JSONObject(result.substring("OK keepCallback=false ".length())).getString("Numbers"));
    }

    @Test
    public void bioassayEndsAsTheLivenessEngineRefusesItsLicence() throws Exception {
        // the phone's front camera
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(front.facing, front);
        String result = run("bioassay", CardScanTest.picture(null));
        assertTrue(result, result.startsWith("OK keepCallback=false "));
        JSONObject answer = new JSONObject(result.substring("OK keepCallback=false ".length()));
        assertFalse(answer.getBoolean("isSuccess"));
        assertEquals("1001", answer.getString("errCode"));
        assertTrue(answer.getString("message"), answer.getString("message").endsWith("code:-101"));
    }
}
