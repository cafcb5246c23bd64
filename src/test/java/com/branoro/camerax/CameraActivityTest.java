package com.branoro.camerax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The CameraX screen as the web camera plug-in opens it: the caller's extras reach the fragment,
 * CameraX starts, and on a device without a camera the screen says so and binds nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void opensWithCallerExtrasAndReportsMissingCamera() throws Exception {
        Intent intent = new Intent().putExtra("quality", 60).putExtra("width", 1200).putExtra("height", 900)
                .putExtra("direction", 1).putExtra("maxSize", 100);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        CameraFragment fragment = (CameraFragment) activity.getSupportFragmentManager()
                .findFragmentById(com.branoro.connect.R.id.camera_layout);
        assertNotNull(fragment);
        assertEquals(100, fragment.requireArguments().getInt(CameraFragment.EXTRA_MAX_SIZE));

        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("无可用的设备cameraId!,请检查设备的相机是否被占用", ShadowToast.getTextOfLatestToast());
    }
}
