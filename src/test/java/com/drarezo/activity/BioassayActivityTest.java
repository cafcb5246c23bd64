package com.drarezo.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import com.branoro.livedetect.view.CameraFragment;
import com.branoro.livedetect.view.component.CameraView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BioassayActivityTest {

    /** The frame is cropped, turned and scaled through Bitmap and JPEG, which carry pixels in native graphics only. */
    @Test
    public void blankFrameFindsNoFaceAndGivesNoResult() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        ActivityController<BioassayActivity> controller = Robolectric.buildActivity(BioassayActivity.class).setup();
        BioassayActivity activity = controller.get();
        CameraFragment fragment = (CameraFragment) activity.getSupportFragmentManager().getFragments().get(0);
        Field field = CameraView.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(fragment.cameraView);
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] blank = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(blank, 0, size.width * size.height, (byte) 0xF0);
        Arrays.fill(blank, size.width * size.height, blank.length, (byte) 0x80);

        shadowOf(camera).invokePreviewCallback(blank);
        assertNotNull(fragment.detect);
        // the model loads on the detector's own thread; then a frame is taken and looked through there
        for (int i = 0; i < 1000 && !fragment.detect.canDetect(); i++) {
            Thread.sleep(10);
        }
        assertTrue(fragment.detect.canDetect());
        shadowOf(camera).invokePreviewCallback(blank);
        for (int i = 0; i < 1000 && !fragment.detect.canDetect(); i++) {
            Thread.sleep(10);
        }
        assertTrue(fragment.detect.canDetect());
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(fragment.detect.lastFace);
        assertNull(fragment.liveDetect);
        assertFalse(activity.isFinishing());
    }
}
