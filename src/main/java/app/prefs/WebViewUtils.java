/*
 * Runs JavaScript in a WebView on API 19 and up; on older versions the call does nothing and
 * resultCallback is never invoked.
 */
package app.prefs;

import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class WebViewUtils {
    public static void evaluateScript(@NonNull WebView webView, String script, @Nullable ValueCallback<String> resultCallback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, resultCallback);
        }
    }
}
