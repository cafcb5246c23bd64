package com.drarezo.lifecycle

import android.content.Context
import android.os.Bundle
import app.lifecycle.LifecycleDispatcher

/**
 * Server side of the binder: each call is passed on to LifecycleDispatcher with this service's
 * context.
 */
class AppLifecycleServiceStub(val context: Context) : AppLifecycleService.Stub() {
    override fun call(method: String, arg: String?, bundle: Bundle?) {
        LifecycleDispatcher.dispatch(context, method, arg, bundle)
    }
}
