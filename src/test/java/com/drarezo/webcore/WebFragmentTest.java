package com.drarezo.webcore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A page in WebFragment: the first visible load opens it in the fragment's web view. */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

    @Test
    public void firstVisibleLoadOpensThePage() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WebFragment fragment = WebFragment.newInstance();
        fragment.url = "https://example.com/notice";
        fragment.setUserVisibleHint(true);

        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        assertEquals("https://example.com/notice", shadowOf(fragment.mWebView).getLastLoadedUrl());
    }
}
