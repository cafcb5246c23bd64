/*
 * Keeps static, process-wide connection state for WebService. bindService starts binding; when
 * serviceConnection reports the connection, it converts the binder to IBinderPool, registers the
 * shared callback, links the death recipient, sets connected and posts a sticky connected event.
 * AidlFactory then asks that pool for a binder by interface name and wraps it with the interface's
 * Stub.asInterface. On disconnection the callback is unregistered, a disconnected event is posted,
 * sticky events are cleared and the process exits.
 */
package com.branoro.web;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.drarezo.mika.IMikaBiz;
import com.branoro.IApplication;
import com.branoro.web.cb.ICallback;
import com.branoro.web.impl.ICallbackImpl;

import org.greenrobot.eventbus.EventBus;

public class WebAidlManger {

    /**
     * Null until onServiceConnected runs, and set back to null by deathRecipient; both factory
     * lookups check for null before using it.
     */
    public static IBinderPool service;
    /**
     * The same instance is passed to registerCallback on connect and to unregisterCallback on
     * disconnect.
     */
    public static ICallback callback = new ICallbackImpl();
    /**
     * Set inside finally blocks, so it becomes true even when callback registration or linkToDeath
     * throws.
     */
    public static boolean connected = false;

    public static IBinderPool getService() {
        return WebAidlManger.service;
    }

    public static ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            WebAidlManger.service = IBinderPool.Stub.asInterface(binder);
            try {
                // If registerCallback throws, linkToDeath is skipped, yet the finally block still
                // marks the connection as up.
                WebAidlManger.service.registerCallback(WebAidlManger.callback);
                // 设置死亡代理
                WebAidlManger.service.asBinder().linkToDeath(WebAidlManger.deathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                connected = true;
                // Sticky, so subscribers that register after the connection still receive the
                // Connected status.
                EventBus.getDefault().postSticky(new WebServiceConnectEvent(WebServiceConnectEvent.Status.Connected));
            }


        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                WebAidlManger.service.unregisterCallback(WebAidlManger.callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                connected = false;
                // The Disconnected event is posted without stickiness, and the following call then
                // drops the earlier sticky Connected event so late subscribers do not see a stale
                // status.
                EventBus.getDefault().post(new WebServiceConnectEvent(WebServiceConnectEvent.Status.Disconnected));
                EventBus.getDefault().removeAllStickyEvents();
                // Terminates the process, so nothing after this line runs.
                System.exit(0);
            }
        }

    };

    public static IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {

        @Override
        public void binderDied() {
            // Must run before service is cleared, because asBinder is reached through service;
            // clearing first would leave nothing to unlink from.
            WebAidlManger.service.asBinder().unlinkToDeath(WebAidlManger.deathRecipient, 0);
            WebAidlManger.service = null;
        }
    };

    /**
     * 连接webservice
     */
    public static void bindService(Context context) {
        // BIND_AUTO_CREATE creates the service if it is not running. The connection is reported
        // later through serviceConnection, so isConnected stays false until then.
        context.bindService(new Intent(context, WebService.class), WebAidlManger.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /***
     * 返回service是否已连接
     */
    public static boolean isConnected() {
        return connected;
    }


    /**
     * 解绑
     */
    public static void unbindService(Context context) {
        // A null context is ignored instead of throwing.
        if (context != null && WebAidlManger.serviceConnection != null) {
            context.unbindService(WebAidlManger.serviceConnection);
        }
    }

    public static AidlFactory getInterface() {
        // Returns a new, stateless factory each time; all lookups go through the static service.
        return new AidlFactory();
    }


    public interface WebAidl {

        IBinder getCustom(String className);

        IWallet getIWallet();

        IAttachment getIAttachment();

        ISetting getISetting();

        IPermissions getIPermissions();

        IMap getIMap();

        IGoogleMap getIGoogleMap();

        IServiceNo getIServiceNo();

        IApplication getIApplication();

        IModule getIModule();

        IIM getIIM();

        IMikaBiz getIMikaBiz();

        IMop getIMop();

        IPlugin getIPlugin();

    }
    public static class AidlFactory implements WebAidl {

        private AidlFactory() {
        }

        /**
         * Returns null when the service is not connected or when the lookup throws
         * RemoteException.
         */
        private IBinder queryBinderByName(String name) {
            IBinder binder = null;
            try {
                if (WebAidlManger.getService() != null) {
                    binder = WebAidlManger.getService().queryBinder(name);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return binder;
        }

        /**
         * The pool is keyed by the fully qualified interface name, for example
         * "com.branoro.web.IWallet" for IWallet.class.
         */
        private IBinder queryBinderByClass(Class clazz) {
            IBinder binder = null;
            try {
                if (WebAidlManger.getService() != null) {
                    binder = WebAidlManger.getService().queryBinder(clazz.getName());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return binder;
        }

        public IBinder getCustom(String className){
            return this.queryBinderByName(className);
        }

        public IWallet getIWallet() {
            // A missing binder reaches IWallet.Stub.asInterface as null and comes back as null, so
            // callers must check the result. The getters below follow the same class-name lookup.
            return IWallet.Stub.asInterface(this.queryBinderByClass(IWallet.class));
        }

        public IAttachment getIAttachment() {
            return IAttachment.Stub.asInterface(this.queryBinderByClass(IAttachment.class));
        }

        public ISetting getISetting() {
            return ISetting.Stub.asInterface(this.queryBinderByClass(ISetting.class));
        }

        public IPermissions getIPermissions() {
            return IPermissions.Stub.asInterface(this.queryBinderByClass(IPermissions.class));
        }

        public IMap getIMap() {
            return IMap.Stub.asInterface(this.queryBinderByClass(IMap.class));
        }

        public IGoogleMap getIGoogleMap() {
            return IGoogleMap.Stub.asInterface(this.queryBinderByClass(IGoogleMap.class));
        }

        public IServiceNo getIServiceNo() {
            return IServiceNo.Stub.asInterface(this.queryBinderByClass(IServiceNo.class));
        }

        public IApplication getIApplication() {
            return IApplication.Stub.asInterface(this.queryBinderByClass(IApplication.class));
        }

        public IModule getIModule() {
            return IModule.Stub.asInterface(this.queryBinderByClass(IModule.class));
        }

        public IIM getIIM() {
            return IIM.Stub.asInterface(this.queryBinderByClass(IIM.class));
        }

        public IMikaBiz getIMikaBiz() {
            return IMikaBiz.Stub.asInterface(this.queryBinderByClass(IMikaBiz.class));
        }

        public IMop getIMop() {
            return IMop.Stub.asInterface(this.queryBinderByClass(IMop.class));
        }

        public IPlugin getIPlugin() {
            return IPlugin.Stub.asInterface(this.queryBinderByClass(IPlugin.class));
        }
    }
}
