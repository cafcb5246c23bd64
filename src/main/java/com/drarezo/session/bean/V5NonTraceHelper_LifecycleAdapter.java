/*
 * Passes lifecycle events on to a V5NonTraceHelper so that it clears itself when its owner is
 * destroyed. callMethods ignores the any-event pass and every event other than ON_DESTROY. When a
 * logger is given, clear() runs only if the logger approves that call.
 */
package com.drarezo.session.bean;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class V5NonTraceHelper_LifecycleAdapter implements GeneratedAdapter {

    public final V5NonTraceHelper helper;
    public V5NonTraceHelper_LifecycleAdapter(V5NonTraceHelper helper){
        this.helper = helper;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("clear", 1)) {
                helper.clear();
            }
            return;
        }
    }
}
