/*
 * Routes lifecycle events to MamModuleObserver: ON_CREATE calls register and ON_DESTROY calls
 * unregister. The onAny pass and every other event do nothing.
 */
package com.drarezo.app;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MamModuleObserver_LifecycleAdapter implements GeneratedAdapter {

    public final MamModuleObserver observer;

    public MamModuleObserver_LifecycleAdapter(MamModuleObserver observer) {
        this.observer = observer;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
            boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_CREATE) {
            // When a MethodCallsLogger is given, it decides whether the call goes ahead, which
            // keeps one method from running twice for the same event; without a logger the call
            // always runs.
            if (!hasLogger || logger.approveCall("register", 1)) {
                observer.register();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("unregister", 1)) {
                observer.unregister();
            }
            return;
        }
    }
}
