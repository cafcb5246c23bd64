package com.drarezo.im.api.listener;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * Implementations must be added as a lifecycle observer so that remove() is called automatically
 * on ON_DESTROY.
 */
public interface ImListener extends LifecycleObserver{

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void remove();
}
