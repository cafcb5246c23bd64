package app.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.branoro.activity.McBaseActivity;
import com.drarezo.util.WebViewCompat;
import com.drarezo.widget.dialog.McActionSheet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * Every screen's web views get the long-press menu on images (BaseActivity hands each created view to
 * the aspect); a press on anything but an image is left to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewLongPressAspectTest {

    public static class WebScreen extends McBaseActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new FrameLayout(this));
        }
    }

    @Test
    public void longPressOnAnImageOpensTheImageMenu() {
        WebScreen screen = Robolectric.buildActivity(WebScreen.class).setup().get();
        WebViewCompat webView = new WebViewCompat(screen);
        screen.afterCreateView(webView);
        ShadowWebView shadow = Shadows.shadowOf((WebView) webView);
        // WebView hands long presses to its engine, which calls the listener; here it is called as the engine would.
        WebViewLongPressAspect.ImageLongClickListener listener = (WebViewLongPressAspect.ImageLongClickListener)
                Shadows.shadowOf(webView).getOnLongClickListener();

        shadow.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.org"));
        assertFalse(listener.onLongClick(webView));
        ShadowLooper.idleMainLooper();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(McActionSheet.TAG));

        shadow.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "https://example.org/a.png"));
        assertTrue(listener.onLongClick(webView));
        ShadowLooper.idleMainLooper();
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag(McActionSheet.TAG) instanceof McActionSheet);
        assertEquals("https://example.org/a.png", listener.imageUrl);
        assertEquals(1, listener.items.size());
    }
}
