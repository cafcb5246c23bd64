package com.branoro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.branoro.connect.R;
import com.drarezo.base.BaseFragment;
import com.drarezo.webcore.McWebViewEngine;

import org.apache.cordova.AllowListPlugin;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;

import java.util.ArrayList;

/**
 * MideaCordovaActivity's counterpart for a fragment: holds the Cordova web view (appView), its
 * preferences and plugins, and passes the fragment's lifecycle and results on to Cordova. init()
 * makes the web view; the fragments put appView's view into their own layout.
 */
public abstract class MideaCordovaFragment extends BaseFragment {

    public static String TAG = "MideaCordovaFragment";

    protected CordovaWebView appView;

    protected boolean keepRunning = true;

    protected CordovaPreferences preferences;

    protected ArrayList<PluginEntry> pluginEntries;

    protected CordovaInterfaceImpl cordovaInterface;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(getResources().getXml(R.xml.web_cordova_config));
        preferences = parser.getPreferences();
        preferences.setPreferencesBundle(requireActivity().getIntent().getExtras());
        pluginEntries = parser.getPluginEntries();
        pluginEntries.add(new PluginEntry(AllowListPlugin.PLUGIN_NAME,
                new AllowListPlugin(getResources().getXml(R.xml.web_cordova_config))));
        cordovaInterface = new CordovaInterfaceImpl((AppCompatActivity) requireActivity());
        if (savedInstanceState != null) {
            cordovaInterface.restoreInstanceState(savedInstanceState);
        }
    }

    protected void init() {
        appView = new CordovaWebViewImpl(new McWebViewEngine(requireActivity(), preferences));
        if (!appView.isInitialized()) {
            appView.init(cordovaInterface, pluginEntries, preferences);
        }
        cordovaInterface.onCordovaInit(appView.getPluginManager());
    }

    public void loadUrl(String url) {
        if (appView == null) {
            init();
        }
        keepRunning = preferences.getBoolean("KeepRunning", true);
        appView.loadUrlIntoView(url, true);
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

    @Override
    public void onPause() {
        super.onPause();
        if (appView != null) {
            appView.handlePause(keepRunning);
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
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (appView != null) {
            appView.handleDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }
}
