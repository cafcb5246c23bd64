/*
 * Lifecycle callbacks for the IM SDK. At init it records the app's version code in local settings,
 * on disconnect it marks the shared status as disconnected, and remove is also tied to the Android
 * ON_DESTROY event; the connect and login callbacks do nothing.
 */
package com.drarezo.im.core;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.drarezo.im.api.MIMSdkOption;
import com.drarezo.im.api.listener.ImLifecycleListener;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.im.api.utils.ImTextUtils;

import app.im.manager.AndroidManagerAccessor;
import app.im.manager.SettingManagerAccessor;
import app.im.manager.LogManagerAccessor;

public class ImLifecycle implements ImLifecycleListener {
    public static  ImLifecycle instance;

    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static ImLifecycle getInstance() {
        if (instance == null) {
            instance = new ImLifecycle();
        }
        return instance;
    }

    @Override
    public void onInit() {
        try {
            // The stored version code only moves upward. Example: stored "5" with current 7 saves
            // "7", while current 3 leaves "5". A non-numeric stored value makes Integer.valueOf
            // throw; the error is logged and the setting is left as it was.
            int currentVersionCode = AndroidManagerAccessor.getAndroidManager().versionCode();
            String versionCodeStr = SettingManagerAccessor.getSettingManager().getLocalCommon("common_version_code");
            if (ImTextUtils.isEmpty(versionCodeStr)) {
                SettingManagerAccessor.getSettingManager().saveLocalCommon("common_version_code",String.valueOf(currentVersionCode));
            }else {
                int versionCode = Integer.valueOf(versionCodeStr);
                if (currentVersionCode > versionCode) {
                    SettingManagerAccessor.getSettingManager().saveLocalCommon("common_version_code",String.valueOf(currentVersionCode));
                }
            }
        } catch (Exception e) {
            LogManagerAccessor.getLogManager().e(e);
        }
    }

    @Override
    public void onConnect(MIMSdkOption option) {

    }

    @Override
    public void onCloseConnect() {

    }

    @Override
    public void onConnectSuccess() {

    }

    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void disconnect() {
        ImStatus.getInstance().setStatusCode(StatusCode.DISCONNECT);
    }

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void remove() {
        ImLifecycleListener.super.remove();
    }
}
