package com.drarezo.im.api.listener;

import app.im.listener.defaults.ImLifecycleListenerDefaults;
import app.trace.aspect.EventTracer;
import com.drarezo.im.api.MIMSdkOption;
import org.aspectj.lang.JoinPoint;
import androidx.annotation.MainThread;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

/**
 * IM callbacks; every method has a default body (ImLifecycleListenerDefaults), so listeners override only what they need.
 */
public interface ImLifecycleListener extends ImListener {
    JoinPoint.StaticPart ajc$tjp_0 = EventTracer.staticPart(ImLifecycleListener.class, "onInit");
    JoinPoint.StaticPart ajc$tjp_1 = EventTracer.staticPart(ImLifecycleListener.class, "onConnect");
    JoinPoint.StaticPart ajc$tjp_2 = EventTracer.staticPart(ImLifecycleListener.class, "onConnectSuccess");
    JoinPoint.StaticPart ajc$tjp_3 = EventTracer.staticPart(ImLifecycleListener.class, "onCloseConnect");
    JoinPoint.StaticPart ajc$tjp_4 = EventTracer.staticPart(ImLifecycleListener.class, "onLoginSuccess");
    JoinPoint.StaticPart ajc$tjp_5 = EventTracer.staticPart(ImLifecycleListener.class, "disconnect");

    @WorkerThread
    default void onInit() {
        ImLifecycleListenerDefaults.$default$onInit(this);
    }

    @WorkerThread
    default void onConnect(MIMSdkOption mimSdkOption) {
        ImLifecycleListenerDefaults.$default$onConnect(this, mimSdkOption);
    }

    @WorkerThread
    default void onConnectSuccess() {
        ImLifecycleListenerDefaults.$default$onConnectSuccess(this);
    }

    @WorkerThread
    default void onCloseConnect() {
        ImLifecycleListenerDefaults.$default$onCloseConnect(this);
    }

    @WorkerThread
    default void onLoginSuccess() {
        ImLifecycleListenerDefaults.$default$onLoginSuccess(this);
    }

    @WorkerThread
    default void disconnect() {
        ImLifecycleListenerDefaults.$default$disconnect(this);
    }

}
