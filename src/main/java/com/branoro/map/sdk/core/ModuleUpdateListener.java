package com.branoro.map.sdk.core;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Follows the download and install of one module through the platform's events, while the given
 * lifecycle lives (or until unregister).
 */
public abstract class ModuleUpdateListener implements DefaultLifecycleObserver {
    private final Lifecycle lifecycle;
    private final ModuleInfo module;

    public ModuleUpdateListener(Lifecycle lifecycle, ModuleInfo module) {
        this.lifecycle = lifecycle;
        this.module = module;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (lifecycle != null) {
            lifecycle.addObserver(this);
        }
    }

    public abstract void onInstall(ModuleInfo moduleInfo);

    public abstract void onProcess(ModuleInfo moduleInfo, int progress);

    public abstract void onWaiting(ModuleInfo moduleInfo);

    public abstract void onComplete(ModuleInfo moduleInfo);

    public abstract void onFailed(ModuleInfo moduleInfo, Throwable throwable);

    public void unregister() {
        EventBus.getDefault().unregister(this);
        if (lifecycle != null) {
            lifecycle.removeObserver(this);
        }
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        unregister();
    }

    private boolean mine(ModuleInfo other) {
        return other != null && module != null && module.getIdentifier() != null
                && module.getIdentifier().equals(other.getIdentifier());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        if (!mine(event.getModule())) {
            return;
        }
        switch (event.getState()) {
            case ModuleInfo.STATE_INSTALLING:
                onInstall(event.getModule());
                break;
            case ModuleInfo.STATE_DOWNLOADING:
                onProcess(event.getModule(), event.getProgress());
                break;
            case ModuleInfo.STATE_WAITING:
                onWaiting(event.getModule());
                break;
            case ModuleInfo.STATE_INSTALLED:
                unregister();
                onComplete(event.getModule());
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        if (mine(event.getModule())) {
            unregister();
            onFailed(event.getModule(), event.getThrowable());
        }
    }
}
