/*
 * Runs as a bound service that hands other processes binders by interface name and relays
 * in-process EventBus events to their registered ICallback objects. A client binds, receives an
 * IBinderPool, asks queryBinder for the implementation of a named interface, and may register a
 * callback. The service listens on EventBus from onCreate to onDestroy. Each onEvent method passes
 * its event to handleCallback, which broadcasts it over mCallbacks to the callbacks whose process
 * name differs from the event's source process. mCallbacks is written by the binder's register
 * methods and read by that event path.
 */
package com.branoro.web;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.drarezo.log.MLog;
import com.drarezo.mika.IMikaBiz;
import com.branoro.IApplication;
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
import com.branoro.web.cb.ICallback;
import com.branoro.web.events.ActionEvent;
import com.branoro.web.events.WXPayEvent;
import com.branoro.web.impl.IApplicationImpl;
import com.branoro.web.impl.IAttachmentImpl;
import com.branoro.web.impl.IGoogleMapImpl;
import com.branoro.web.impl.IIMImpl;
import com.branoro.web.impl.IMapImpl;
import com.branoro.web.impl.IMikaBizImpl;
import com.branoro.web.impl.IModuleImpl;
import com.branoro.web.impl.IMopImpl;
import com.branoro.web.impl.IPermissionsImpl;
import com.branoro.web.impl.IPluginImpl;
import com.branoro.web.impl.IServiceNoImpl;
import com.branoro.web.impl.ISettingImpl;
import com.branoro.web.impl.IWalletImpl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 按接口名提供AIDL Binder，
 * 并把EventBus事件转发给其他进程注册的回调
 */


public class WebService extends Service{

    /**
     * RemoteCallbackList keys entries by binder and drops an entry when its process dies, so a
     * crashed client needs no unregister call. The field is public, so code outside this class can
     * also register on it.
     */
    public RemoteCallbackList<ICallback> mCallbacks = new RemoteCallbackList<>();

    /**
     * 处理eventbus回调上来的event
     * @param event
     */
    private void handleCallback(AidlBroadcastEvent event) {
        if(event != null) {
            // beginBroadcast returns the size of a snapshot of the list, and each begin must be
            // matched by the finishBroadcast below before the next begin on this list. Every
            // caller shown is a main-thread subscriber, so these broadcasts run one after another.
            // With no callbacks the count is zero and the loop body never runs.
            int i = mCallbacks.beginBroadcast();
            try {
                Class<? extends AidlBroadcastEvent> eventClass = event.getClass();
                for(int index=0; index<i; ++index) {
                    ICallback iCallback = mCallbacks.getBroadcastItem(index);
                    // A callback in the same process the event came from is skipped, so the sender
                    // is not told of its own event; TextUtils.equals treats two null names as
                    // equal too. getProcessName is a remote call outside the inner try, so if it
                    // fails the outer catch ends delivery to the remaining callbacks.
                    if(!TextUtils.equals(event.getEventProcess(), iCallback.getProcessName())) {
                        try {
                            // Only the first matching branch runs for each callback, and an event
                            // whose type is not listed is dropped. AidlKickedEvent and WXPayEvent
                            // are matched with instanceof, the others by comparing classes.
                            if(eventClass.isAssignableFrom(RefreshModuleChangeEvent.class)) {
                                iCallback.moduleChangeEvent((RefreshModuleChangeEvent) event);
                            } else if(eventClass.isAssignableFrom(RefreshModuleProgressEvent.class)) {
                                iCallback.moduleProgressEvent((RefreshModuleProgressEvent) event);
                            } else if(eventClass.isAssignableFrom(RefreshModuleFailEvent.class)) {
                                iCallback.moduleFailEvent((RefreshModuleFailEvent) event);
                            } else if(eventClass.isAssignableFrom(UpdatingMapLocationEvent.class)) {
                                iCallback.mapLocationEvent((UpdatingMapLocationEvent) event);
                            } else if(eventClass.isAssignableFrom(LoginEvent.class)) {
                                iCallback.loginEvent((LoginEvent) event);
                            }
                            else if (eventClass.isAssignableFrom(AidlLoginFailedEvent.class)){
                                iCallback.loginFailedEvent((AidlLoginFailedEvent) event);
                            }else if (eventClass.isAssignableFrom(RefreshWebEvent.class)){
                                iCallback.refreshWebEvent((RefreshWebEvent) event);
                            } else if (event instanceof AidlKickedEvent){
                                iCallback.kickedEvent((AidlKickedEvent) event);
                            }else if(event instanceof WXPayEvent){
                                iCallback.wxpayEvent((WXPayEvent) event);
                            } else if (eventClass.isAssignableFrom(FaceIdResultEvent.class)){
                                iCallback.faceIdResultEvent((FaceIdResultEvent) event);
                            }else if (eventClass.isAssignableFrom(ActionEvent.class)){
                                iCallback.actionEvent((ActionEvent) event);
                            }else if (eventClass.isAssignableFrom(AidlAppBackGroundEvent.class)){
                                iCallback.appBackGroundEvent((AidlAppBackGroundEvent) event);
                            }
                        } catch (RemoteException e) {
                            // A failed call into one client is logged and skips only that client;
                            // the loop goes on to the next index.
                            MLog.e(e);
                        }
                    }
                }
            } catch (Exception e) {
                // Any other exception stops the loop, but control still reaches finishBroadcast,
                // so the list is released.
                MLog.e(e);
            }
            // Leaving this out would make the next beginBroadcast on this list throw.
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Each bind returns a new pool; calls from other processes run on binder threads, not the
        // main thread.
        return new IBinderPool.Stub() {
            @Override
            public IBinder queryBinder(String clazzName) throws RemoteException {
                // Every query builds a new implementation object, so two queries for the same name
                // yield distinct binders; IModuleImpl and IPluginImpl are handed this service
                // instance.
                IBinder iBinder = null;
                if (TextUtils.equals(clazzName, IModule.class.getName())){
                    iBinder = new IModuleImpl(WebService.this);
                } else if (TextUtils.equals(clazzName, IApplication.class.getName())) {
                    iBinder = new IApplicationImpl();
                } else if (TextUtils.equals(clazzName, IAttachment.class.getName())) {
                    iBinder = new IAttachmentImpl();
                } else if (TextUtils.equals(clazzName, IGoogleMap.class.getName())) {
                    iBinder = new IGoogleMapImpl();
                } else if (TextUtils.equals(clazzName, IMap.class.getName())) {
                    iBinder = new IMapImpl();
                } else if (TextUtils.equals(clazzName, IServiceNo.class.getName())) {
                    iBinder = new IServiceNoImpl();
                } else if (TextUtils.equals(clazzName, IMop.class.getName())) {
                    iBinder = new IMopImpl();
                } else if (TextUtils.equals(clazzName, IPlugin.class.getName())) {
                    iBinder = new IPluginImpl(WebService.this);
                } else if (TextUtils.equals(clazzName, IIM.class.getName())) {
                    iBinder = new IIMImpl();
                } else if (TextUtils.equals(clazzName, ISetting.class.getName())) {
                    iBinder = new ISettingImpl();
                } else if (TextUtils.equals(clazzName, IWallet.class.getName())) {
                    iBinder = new IWalletImpl();
                } else if (TextUtils.equals(clazzName, IPermissions.class.getName())) {
                    iBinder = new IPermissionsImpl();
                } else if (TextUtils.equals(clazzName, IMikaBiz.class.getName())) {
                    iBinder = new IMikaBizImpl();
                }else {
                    // Names not listed fall back to the application object when it implements
                    // IWrapContext; otherwise null is returned and the client gets no binder.
                    if (getApplicationContext() instanceof IWrapContext) {
                        iBinder = ((IWrapContext)getApplicationContext()).matchBinder(clazzName);
                    }
                }
                return iBinder;
            }

            @Override
            public void registerCallback(ICallback callback) throws RemoteException {
                // A null callback is ignored, and registering the same binder twice keeps one
                // entry, since register returns false for a binder already in the list.
                if(callback != null) {
                    mCallbacks.register(callback);
                }
            }

            @Override
            public void unregisterCallback(ICallback callback) throws RemoteException {
                // Unregistering a callback that was never registered leaves the list unchanged.
                if(callback != null) {
                    mCallbacks.unregister(callback);
                }
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Events posted before this point, or after onDestroy, never reach the clients, as none of
        // the subscribers is sticky.
        EventBus.getDefault().register(this);
    }


    public void onDestroy() {
        // EventBus is left before the list is killed, so no event can start a broadcast on a dead
        // list; kill unregisters every callback and makes later register calls fail.
        EventBus.getDefault().unregister(this);
        mCallbacks.kill();
        super.onDestroy();
    }

    /**
     * Each subscriber takes one event type on the main thread and forwards it unchanged. A new
     * event type needs both a subscriber here and a branch in handleCallback, or clients never see
     * it.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleChangeEvent event) {
        handleCallback(event);
    }

    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        handleCallback(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        handleCallback(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdatingMapLocationEvent event) {
        handleCallback(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        handleCallback(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlKickedEvent event) {
        handleCallback(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshWebEvent event) {
        handleCallback(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlLoginFailedEvent event) {
        handleCallback(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WXPayEvent event) {
        handleCallback(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FaceIdResultEvent event) {
        handleCallback(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActionEvent event) {
        handleCallback(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlAppBackGroundEvent event) {
        handleCallback(event);
    }
}
