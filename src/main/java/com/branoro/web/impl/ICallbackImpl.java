/*
 * Receives events from another process over the ICallback binder and reposts them on this
 * process's default EventBus. Every event method funnels into postBroadcastEvent. That method
 * drops any event whose fromSameProcess() reports true, so only events marked as coming from
 * elsewhere reach local subscribers. getProcessName is the only method that answers a query
 * instead of forwarding an event.
 */
package com.branoro.web.impl;

import android.os.RemoteException;

import com.branoro.events.AidlAppBackGroundEvent;
import com.branoro.events.AidlKickedEvent;
import com.branoro.events.AidlLoginFailedEvent;
import com.branoro.events.FaceIdResultEvent;
import com.branoro.events.RefreshWebEvent;
import com.branoro.map.sdk.event.AidlBroadcastEvent;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.event.UpdatingMapLocationEvent;
import com.branoro.utils.AppUtil;
import com.branoro.web.cb.ICallback;
import com.branoro.web.events.ActionEvent;
import com.branoro.web.events.WXPayEvent;

import org.greenrobot.eventbus.EventBus;

public class ICallbackImpl extends ICallback.Stub {

    private void postBroadcastEvent(AidlBroadcastEvent event){
        // The filter depends entirely on the event's own flag; an event reporting true is silently
        // dropped.
        if (!event.fromSameProcess()){
            // Posted on the binder thread that delivered the call; EventBus thread modes decide
            // where subscribers actually run.
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void wxpayEvent(WXPayEvent event) throws RemoteException {
        postBroadcastEvent(event);
    }

    @Override
    public void moduleProgressEvent(RefreshModuleProgressEvent event) throws RemoteException {
        postBroadcastEvent(event);
    }

    @Override
    public void moduleChangeEvent(RefreshModuleChangeEvent event) throws RemoteException {
        postBroadcastEvent(event);
    }

    @Override
    public void appBackGroundEvent(AidlAppBackGroundEvent event) throws RemoteException {
        postBroadcastEvent(event);
    }

    @Override
    public void kickedEvent(AidlKickedEvent event) throws RemoteException {
        postBroadcastEvent(event);
    }

    @Override
    public void loginFailedEvent(AidlLoginFailedEvent event) throws RemoteException {
        postBroadcastEvent(event);
    }

    @Override
    public void actionEvent(ActionEvent event) throws RemoteException {
        postBroadcastEvent(event);
    }

    @Override
    public void refreshWebEvent(RefreshWebEvent event) throws RemoteException {
        postBroadcastEvent(event);
    }

    @Override
    public void moduleFailEvent(RefreshModuleFailEvent event) throws RemoteException {
        postBroadcastEvent(event);
    }

    @Override
    public void loginEvent(LoginEvent event) throws RemoteException {
        postBroadcastEvent(event);
    }

    @Override
    public void mapLocationEvent(UpdatingMapLocationEvent event) throws RemoteException {
        postBroadcastEvent(event);
    }

    @Override
    public String getProcessName() throws RemoteException {
        // Reports the name of the process hosting this binder, not the caller's.
        return AppUtil.getProcessName();
    }

    @Override
    public void faceIdResultEvent(FaceIdResultEvent event) throws RemoteException {
        postBroadcastEvent(event);
    }
}
