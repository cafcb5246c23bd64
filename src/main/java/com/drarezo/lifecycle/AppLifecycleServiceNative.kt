/*
 * Bound service that creates an AppLifecycleServiceStub when it is created and returns it both as
 * its binder and from asBinder, and it forwards direct call invocations to that same stub.
 */
package com.drarezo.lifecycle

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder

class AppLifecycleServiceNative : Service(), AppLifecycleService {
    /**
     * Stays null until onCreate runs. Until then, binding returns null and call does nothing.
     */
    var stub: AppLifecycleServiceStub? = null
    override fun onCreate() {
        super.onCreate()
        stub = AppLifecycleServiceStub(this.applicationContext)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return stub
    }

    override fun asBinder(): IBinder? {
        return stub
    }

    override fun call(method: String, arg: String?, bundle: Bundle?) {
        stub?.call(method, arg, bundle)
    }
}
