package com.branoro.commonui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.type.From;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** WebHelper opens the web container on a module's page. */
@RunWith(RobolectricTestRunner.class)
public class WebHelperTest {

    @Test
    public void opensTheModuleWebPageWithItsUrl() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String page = URL.getSDFile("com.test.mail");

        WebHelper.intent(activity).from(From.MAIN).identifier("com.test.mail").url(page).title("Mail").start();

        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.branoro.activity.ModuleWebActivity", started.getComponent().getClassName());
        assertEquals(page, started.getStringExtra("url"));
        assertEquals("com.test.mail", started.getStringExtra("identifier"));
        assertEquals(From.MAIN, started.getSerializableExtra("from"));
    }

    @Test
    public void aModuleLinkNamesItsModuleAndExtras() throws Exception {
        String link = "https://apps.example.com/open?identifier=com.test.mail&box=inbox";

        assertEquals("com.test.mail", WebHelper.getIdentifierByUrl(link));
        assertEquals("inbox", WebHelper.getExtraByUrl(link).getString("box"));
        assertEquals(null, WebHelper.getIdentifierByUrl("https://apps.example.com/open"));
    }
}
