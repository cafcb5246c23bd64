package com.drarezo.webcore;

import org.apache.cordova.engine.SystemWebViewClient;

/**
 * Cordova's WebViewClient for a McWebViewEngine; the screens subclass it for their page events.
 */
public class McWebViewClient extends SystemWebViewClient {

    public McWebViewClient(McWebViewEngine parentEngine) {
        super(parentEngine);
    }
}
