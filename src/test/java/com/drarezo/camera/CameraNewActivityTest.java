package com.drarezo.camera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

/** The web page's camera screen opens the side it is asked for and lets the camera go when it leaves. */
@RunWith(RobolectricTestRunner.class)
public class CameraNewActivityTest {

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void opensTheFrontCameraWhenAskedAndReleasesItOnLeaving() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        // as McCameraLauncher's callTakePictureNew builds it
        Intent intent = new Intent().setComponent(new ComponentName(app, "com.drarezo.camera.CameraNewActivity"))
                .putExtra("quality", 80).putExtra("width", 600).putExtra("height", 800)
                .putExtra("direction", 1).putExtra("aspectRatio", 0.75);
        ActivityController<CameraNewActivity> controller = Robolectric.buildActivity(CameraNewActivity.class, intent).setup();

        long end = System.currentTimeMillis() + 10000;
        while (!(CameraInterface.getInstance().isCameraOpen() && ShadowCamera.getLastOpenedCameraId() == 1) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(CameraInterface.getInstance().isCameraOpen());
        assertTrue(CameraInterface.getInstance().isFrontCamera());

        controller.pause();
        assertFalse(CameraInterface.getInstance().isCameraOpen());
    }
}
