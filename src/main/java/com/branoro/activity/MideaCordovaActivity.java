package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.branoro.connect.R;
import com.drarezo.webcore.McWebViewEngine;

import org.apache.cordova.AllowListPlugin;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Cordova's activity on the app's own base screen: holds the Cordova web view (appView), its
 * preferences and plugins, and passes the screen's lifecycle, results and permission answers on to
 * Cordova. Unlike CordovaActivity, init() does not make the web view the content view: the
 * screens put appView's view into their own layout.
 */
public abstract class MideaCordovaActivity extends McBaseActivity {

    public static String TAG = "MideaCordovaActivity";

    protected CordovaWebView appView;

    protected boolean keepRunning = true;

    /** Set once init() has made the Cordova web view; screens that start Cordova late check it. */
    protected boolean cordovaInitFlag;

    protected CordovaPreferences preferences;

    protected String launchUrl;

    protected ArrayList<PluginEntry> pluginEntries;

    protected CordovaInterfaceImpl cordovaInterface;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        loadConfig();
        super.onCreate(savedInstanceState);
        cordovaInterface = makeCordovaInterface();
        if (savedInstanceState != null) {
            cordovaInterface.restoreInstanceState(savedInstanceState);
        }
    }

    protected void init() {
        appView = makeWebView();
        if (!appView.isInitialized()) {
            appView.init(cordovaInterface, pluginEntries, preferences);
        }
        cordovaInterface.onCordovaInit(appView.getPluginManager());
        cordovaInitFlag = true;
    }

    /**
     * Reads res/xml/web_cordova_config.xml; its allow-lists go to the AllowList plugin.
     */
    protected void loadConfig() {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(getResources().getXml(R.xml.web_cordova_config));
        preferences = parser.getPreferences();
        preferences.setPreferencesBundle(getIntent().getExtras());
        launchUrl = parser.getLaunchUrl();
        pluginEntries = parser.getPluginEntries();
        pluginEntries.add(new PluginEntry(AllowListPlugin.PLUGIN_NAME,
                new AllowListPlugin(getResources().getXml(R.xml.web_cordova_config))));
    }

    protected CordovaWebView makeWebView() {
        return new CordovaWebViewImpl(makeWebViewEngine());
    }

    protected CordovaWebViewEngine makeWebViewEngine() {
        return new McWebViewEngine(this, preferences);
    }

    protected CordovaInterfaceImpl makeCordovaInterface() {
        return new CordovaInterfaceImpl(this) {
            @Override
            public Object onMessage(String id, Object data) {
                return MideaCordovaActivity.this.onMessage(id, data);
            }
        };
    }

    public void loadUrl(String url) {
        if (appView == null) {
            init();
        }
        keepRunning = preferences.getBoolean("KeepRunning", true);
        appView.loadUrlIntoView(url, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (appView != null) {
            appView.handlePause(keepRunning);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (appView != null) {
            appView.onNewIntent(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (appView != null) {
            appView.handleResume(keepRunning);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (appView != null) {
            appView.handleStop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (appView != null) {
            appView.handleStart();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (appView != null) {
            appView.handleDestroy();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // Marks the request so the result is handed to the plugin that asked for it.
        if (cordovaInterface != null) {
            cordovaInterface.setActivityResultRequestCode(requestCode);
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * A page failed to load. With an errorUrl preference that page is shown instead; the screens
     * show their own error view on top of this.
     */
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        String errorUrl = preferences.getString("errorUrl", null);
        if (!TextUtils.isEmpty(errorUrl) && !failingUrl.equals(errorUrl) && appView != null) {
            appView.showWebPage(errorUrl, false, true, null);
        } else {
            Log.e(TAG, "onReceivedError " + errorCode + " " + description + " " + failingUrl);
        }
    }

    /**
     * Messages from Cordova's plugin manager: load errors and the page's request to exit.
     */
    public Object onMessage(String id, Object data) {
        if ("onReceivedError".equals(id)) {
            JSONObject d = (JSONObject) data;
            try {
                onReceivedError(d.getInt("errorCode"), d.getString("description"), d.getString("url"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("exit".equals(id)) {
            finish();
        }
        return null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        cordovaInterface.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
