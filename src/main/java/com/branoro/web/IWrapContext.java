package com.branoro.web;

import android.os.IBinder;

/**
 * The application side of the web container's binder pool: WebService asks it for the binder that
 * serves an AIDL interface, named by its class name.
 */
public interface IWrapContext {
    IBinder matchBinder(String className);
}
