/*
 * Passes lifecycle events on to a V5SessionBean so that its onDestroy runs when the owner is
 * destroyed. callMethods ignores the any-event pass and every event other than ON_DESTROY. When a
 * logger is given, onDestroy() runs only if the logger approves that call.
 */
package com.drarezo.session.bean;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * @desc : 生命周期适配器
 */
public class V5SessionBean_LifecycleAdapter implements GeneratedAdapter {

    public final V5SessionBean bean;

    public V5SessionBean_LifecycleAdapter(V5SessionBean bean){
        this.bean = bean;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_DESTROY ) {
            if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                bean.onDestroy();
            }
            return;
        }
    }
}
