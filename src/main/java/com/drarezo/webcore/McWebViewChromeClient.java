package com.drarezo.webcore;

import org.apache.cordova.engine.SystemWebChromeClient;

/**
 * Cordova's WebChromeClient for a McWebViewEngine; the screens subclass it for titles and progress.
 */
public class McWebViewChromeClient extends SystemWebChromeClient {

    public McWebViewChromeClient(McWebViewEngine parentEngine) {
        super(parentEngine);
    }
}
