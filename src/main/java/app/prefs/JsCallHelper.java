package app.prefs;

import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * Runs a script in a web page and hands its result to the callback.
 */
public final class JsCallHelper {

    private JsCallHelper() {
    }

    public static void evaluate(WebView webView, String script, ValueCallback<String> callback) {
        if (webView != null) {
            webView.evaluateJavascript(script, callback);
        }
    }
}
