package com.drarezo.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** The camera screen: shutter, the picture saved in the background, confirm returns its file in the "uri" extra. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void confirmedPictureIsReturnedToTheCaller() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        Intent intent = new Intent().putExtra(CameraActivity.EXTRA_QUALITY, 80);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        assertTrue(activity.mCameraView.isCameraOpened());

        activity.takeButton.performClick();
        Shadows.shadowOf(activity.mBackgroundHandler.getLooper()).idle();
        ShadowLooper.idleMainLooper();
        activity.confirmButton.performClick();

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        Uri uri = Uri.parse(Shadows.shadowOf(activity).getResultIntent().getStringExtra(CameraActivity.PHOTO_URI));
        File photo = new File(uri.getPath());
        assertTrue(photo.exists());
        assertEquals(activity.getExternalCacheDir(), photo.getParentFile());
        assertTrue(activity.isFinishing());
    }
}
