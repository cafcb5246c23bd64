/*
 * Service that offers no binding interface: onBind returns null for every intent, and no other
 * lifecycle callbacks are overridden.
 */
package com.drarezo.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

/**
 * WebView启动进程
 */
public class WebStartProcessService extends Service {

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }
}
