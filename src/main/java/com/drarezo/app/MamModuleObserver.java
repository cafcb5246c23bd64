/*
 * Listens on the default EventBus for module progress events. When an event reports state 3, it
 * sends an "install" or "update" action for that module to MopSdk, with the module's identifier,
 * name and version. The observed lifecycle drives registration: the observer subscribes on
 * ON_CREATE and unsubscribes on ON_DESTROY, so events are handled only between those two
 * callbacks.
 */
package com.drarezo.app;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.drarezo.mop.api.MopSdk;
import com.drarezo.mop.api.model.H5ActionMsg;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MamModuleObserver implements LifecycleObserver {

    @Subscribe
    public void onEvent(RefreshModuleProgressEvent event) {
        if (event.getState() == 3) {
            ModuleInfo model = event.getModuleInfo();
            H5ActionMsg.Builder builder;
            // When the old and new version strings are equal (TextUtils.equals also treats two
            // nulls as equal), the action is "install"; otherwise it is "update".
            if (TextUtils.equals(model.getOldVersion(), model.getVersion())) {
                builder = new H5ActionMsg.Builder("install");
            } else {
                builder = new H5ActionMsg.Builder("update");
            }
            MopSdk.getInstance().onH5Report(builder.withIdentifier(model.getIdentifier())
                    .withWidgetName(model.getName())
                    .withWidgetVersion(model.getVersion()));
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void register() {
        EventBus.getDefault().register(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }
}
