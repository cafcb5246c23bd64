package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The plain web page loads its url extra and follows only http links inside itself. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void loadsTheUrlAndFollowsOnlyHttpLinks() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra(WebActivity.TITLE_EXTRA, "Help").putExtra(WebActivity.URL_EXTRA, "http://127.0.0.1/help.html");
        WebActivity screen = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("http://127.0.0.1/help.html", shadowOf(screen.web_view).getLastLoadedUrl());

        android.webkit.WebViewClient client = shadowOf(screen.web_view).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(screen.web_view, "mailto:help@example.com"));
        assertEquals("http://127.0.0.1/help.html", shadowOf(screen.web_view).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(screen.web_view, "https://127.0.0.1/next.html"));
        assertEquals("https://127.0.0.1/next.html", shadowOf(screen.web_view).getLastLoadedUrl());
    }
}
