package com.branoro.connect.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Without the WeChat app on the device a pay request is not sent: the screen closes as cancelled. */
@RunWith(RobolectricTestRunner.class)
public class WXRequestActivityTest {

    @Test
    public void payWithoutWeChatInstalledIsCancelled() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXRequestActivity.class)
                .putExtra(WXRequestActivity.EXTRA_ACTION, WXRequestActivity.ACTION_PAY)
                .putExtra("prepayId", "wx-prepay-1");
        WXRequestActivity screen = Robolectric.buildActivity(WXRequestActivity.class, intent).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
