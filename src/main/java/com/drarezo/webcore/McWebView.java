/*
 * A Cordova system web view whose constructors route the context through getFixedContext, which on
 * API 21 and 22 only swaps in a context built from an empty Configuration. A public flag makes
 * dispatchKeyEvent swallow all keys, and getParentEngine casts the owning Cordova engine back to
 * McWebViewEngine.
 */
package com.drarezo.webcore;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;

import org.apache.cordova.engine.SystemWebView;

public class McWebView extends SystemWebView {
    public static final String TAG = McWebView.class.getName();
    public boolean disableSwipeToExit = false;
    public McWebView(Context context) {
        super(getFixedContext(context));
        Log.i(TAG, "init");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While swipe-to-exit is disabled, every key event is consumed
        if (disableSwipeToExit) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public static Context getFixedContext(Context context) {
        // LOLLIPOP is inclusive and M exclusive, so only API 21 and 22 match; e.g. API 23 returns
        // the context unchanged.
        boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
        return isLollipop ? context.createConfigurationContext(new Configuration()) : context;
    }

    public McWebViewEngine getParentEngine() {
        // The cast throws ClassCastException if the engine is any other type.
        return (McWebViewEngine) getCordovaWebView().getEngine();
    }

    public McWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
        Log.i(TAG, "init");
    }
}
