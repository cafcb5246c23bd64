/*
 * Lifecycle observer whose default remove runs on ON_DESTROY of an owner it observes and delegates
 * to ImListenerDefaults with this listener.
 */
package com.drarezo.im.api.listener;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public interface ImListener extends LifecycleObserver{

    /**
     * AspectJ join-point descriptor for remove, built through EventTracer.
     */
    org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_0 = app.trace.aspect.EventTracer.staticPart(ImListener.class, "remove");

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    default void remove() {
        app.im.listener.defaults.ImListenerDefaults.$default$remove(this);
    }
}
