package com.branoro.web;

import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * Marks a screen or fragment that hosts a module's web page (the module web container): plug-ins
 * reach the page through it, to run a script in it or to get its web view.
 */
public interface McModuleWeb {

    void evaluateJavascript(String script, ValueCallback<String> callback);

    WebView getWebView();
}
