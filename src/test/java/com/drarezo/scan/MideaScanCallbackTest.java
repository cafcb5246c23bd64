package com.drarezo.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** What the scanner does with a decoded code: a web address opens the web page, unless a page asked for the text. */
@RunWith(RobolectricTestRunner.class)
public class MideaScanCallbackTest {

    private static Result qr(String text) {
        return new Result(text, null, null, BarcodeFormat.QR_CODE);
    }

    @Test
    public void scannedUrlOpensTheWebPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new MideaScanCallback(activity).onAnalyzeSuccess(null, qr("https://example.org/news?id=7"));

        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WebHelper.WEB_ACTIVITY, started.getComponent().getClassName());
        assertEquals("https://example.org/news?id=7", started.getStringExtra("url"));
        assertEquals(From.WEB, started.getSerializableExtra("from"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageThatAskedForTheScanGetsTheTextBack() {
        Intent intent = new Intent().putExtra(MideaScanCallback.EXTRA_FROM, MideaScanCallback.FROM_TYPE_H5);
        Activity activity = Robolectric.buildActivity(Activity.class, intent).setup().get();

        new MideaScanCallback(activity).onAnalyzeSuccess(null, qr("https://example.org/pay"));

        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertNull(shadow.getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("https://example.org/pay", shadow.getResultIntent().getStringExtra("SCAN_RESULT"));
    }

    @Test
    public void typedTextGoesBackToThePageThatAskedForTheScan() {
        Intent intent = new Intent().putExtra(MideaScanCallback.EXTRA_FROM, MideaScanCallback.FROM_TYPE_H5);
        Activity activity = Robolectric.buildActivity(Activity.class, intent).setup().get();

        new MideaScanCallback(activity).onAnalyzeText("6901234567892");

        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("6901234567892", shadow.getResultIntent().getStringExtra("SCAN_RESULT"));
    }

    @Test
    public void scanLoginCodeOpensTheScanLoginScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new MideaScanCallback(activity).onAnalyzeSuccess(null,
                qr("{\"target\":\"com.branoro.msd.taskScanLogin\",\"action\":\"scan_login\",\"param\":{\"uuid\":\"u-81\"}}"));

        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.branoro.activity.ScanLoginActivity", started.getComponent().getClassName());
        assertEquals("u-81", started.getStringExtra("uuid"));
    }
}
