package com.drarezo.me.activity;

import static org.junit.Assert.assertTrue;

import com.drarezo.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

/** The traffic screen shows the mobile bytes and the Wi-Fi bytes (all but mobile) the counters give. */
@RunWith(RobolectricTestRunner.class)
public class AppBytesActivityTest {

    @Test
    public void showsMobileAndWifiTraffic() {
        ShadowTrafficStats.setMobileRxBytes(3 * 1024 * 1024);
        ShadowTrafficStats.setMobileTxBytes(1024 * 1024);
        ShadowTrafficStats.setTotalRxBytes(10 * 1024 * 1024);
        ShadowTrafficStats.setTotalTxBytes(2 * 1024 * 1024);

        AppBytesActivity screen = Robolectric.buildActivity(AppBytesActivity.class).setup().get();
        String text = screen.content.getText().toString();
        assertTrue(text, text.contains(FileUtils.byte2FitMemorySize(4 * 1024 * 1024)));
        assertTrue(text, text.contains(FileUtils.byte2FitMemorySize(8 * 1024 * 1024)));
    }
}
