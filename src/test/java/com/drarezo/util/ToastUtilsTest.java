package com.drarezo.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * ToastUtils' toasts go through ToastAspect's advice once each: one toast per call, shown from any
 * thread, and a new toast replaces the one still on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ToastUtilsTest {

    @Test
    public void eachCallShowsOneToastAndReplacesThePrevious() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ToastUtils.showShort(app, "first");
        assertEquals(1, ShadowToast.shownToastCount());
        Toast first = ShadowToast.getLatestToast();

        Thread worker = new Thread(() -> ToastUtils.showLong(app, "second"));
        worker.start();
        worker.join();
        ShadowLooper.idleMainLooper();

        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("second", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertEquals(true, org.robolectric.Shadows.shadowOf(first).isCancelled());

        ToastUtils.showShort(app, "");
        assertEquals("an empty text shows nothing", 2, ShadowToast.shownToastCount());
    }
}
