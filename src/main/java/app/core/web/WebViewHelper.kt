package app.core.web

import android.webkit.ValueCallback
import android.webkit.WebView

/** Runs a script in a page and hands its result (JSON text) to the callback. */
object WebViewHelper {
    @JvmStatic
    fun evaluate(webView: WebView?, script: String, callback: ValueCallback<String>?) {
        webView?.evaluateJavascript(script, callback)
    }
}
