package com.drarezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.branoro.connect.R;
import com.branoro.widget.SignatureView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** SignaturePlugin's action opens the signature pad; a drawn signature comes back as a saved picture. */
@RunWith(RobolectricTestRunner.class)
public class SignatureCanvasActivityTest {

    @Test
    public void aDrawnSignatureIsSavedAndReturned() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app.getPackageName() + ".SignatureCanvasActivity");
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(SignatureCanvasActivity.class.getName(), info.activityInfo.name);

        SignatureCanvasActivity pad = Robolectric.buildActivity(SignatureCanvasActivity.class, intent).setup().get();
        SignatureView view = pad.findViewById(R.id.signView);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, 30, 0));

        pad.findViewById(R.id.btnComplete).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (!pad.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowActivity shadow = shadowOf(pad);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        File picture = new File(shadow.getResultIntent().getStringExtra("SignFilePath"));
        assertTrue(picture.length() > 0);
    }
}
