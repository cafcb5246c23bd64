/*
 * Sets its cancel flag once it has been added as an observer to a lifecycle whose owner is
 * destroyed.
 */
package com.drarezo.im.api.listener;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.drarezo.imfile.api.listenter.IDownloadListener;

/**
 * 生命周期
 */
public abstract class DownloadListener extends IDownloadListener implements LifecycleObserver{
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void cancel(){
        setCancel(true);
    }
}
