package com.branoro.brcode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.branoro.brcode.R;
import com.branoro.brcode.fragment.CaptureFragment;
import com.branoro.commonui.util.WebHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The scan screen: the configured camera scanner reports a decoded frame to the app's callback, which opens the address. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Test
    public void decodedFrameIsActedOnByTheAppCallback() {
        Intent intent = new Intent().putExtra("show_manual_input", false);
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        CaptureFragment fragment = (CaptureFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_zxing_container);
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.btn_input).getParent()).getVisibility());

        Message.obtain(fragment.getHandler(), R.id.decode_succeeded,
                new Result("https://example.org/meeting/5", null, null, BarcodeFormat.QR_CODE)).sendToTarget();
        ShadowLooper.idleMainLooper();

        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WebHelper.WEB_ACTIVITY, started.getComponent().getClassName());
        assertEquals("https://example.org/meeting/5", started.getStringExtra("url"));
        assertTrue(activity.isFinishing());
    }
}
