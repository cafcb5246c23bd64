package com.drarezo.webcore;

import android.content.Context;

import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Cordova's system WebView engine driving a McWebView, so the pages of the web container run in
 * the app's own WebView subclass. Created by MideaCordovaActivity.makeWebViewEngine().
 */
public class McWebViewEngine extends SystemWebViewEngine {

    public McWebViewEngine(Context context, CordovaPreferences preferences) {
        this(new McWebView(context), preferences);
    }

    public McWebViewEngine(McWebView webView, CordovaPreferences preferences) {
        super(webView, preferences);
    }

    public McWebView getMcWebView() {
        return (McWebView) webView;
    }
}
