package com.drarezo.aidl;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.drarezo.log.MLog;
import com.branoro.outcss.IOutCssAidlInterface;

import org.greenrobot.eventbus.EventBus;

import app.bridge.ModuleEventHub;
import app.display.ActivityTracker;
import megvii.plugin.PluginUtil;

/**
 * The binder ConnectApplication serves to the web container's process under
 * IOutCssAidlInterface's name (ConnectAspect.createOutCssBinder). Calls from the light apps are
 * handed to the main process's screens as events.
 */
public class OutCssAidImpl extends IOutCssAidlInterface.Stub {

    /** A request of a light app, posted on the main process's EventBus. */
    public static final class Request {
        public final String action;
        public final String argument;

        Request(String action, String argument) {
            this.action = action;
            this.argument = argument;
        }
    }

    public static final String FACE_ID = "faceId";
    public static final String BIOASSAY = "bioassay";
    public static final String SHOW_WIDGET_FOR_RESULT = "showWidgetForResult";

    @Override
    public void faceId(String jsonString) throws RemoteException {
        MLog.i("OutCssAidImpl faceId " + jsonString);
        EventBus.getDefault().post(new Request(FACE_ID, jsonString));
        new Handler(Looper.getMainLooper()).post(() -> new PluginUtil(ActivityTracker.getTopActivity()).getBizToken(jsonString));
    }

    @Override
    public int h5ModuleCount() throws RemoteException {
        // the visible modules counted by the login flow (ConnectAspect.loadModulesAfterLogin)
        return ModuleEventHub.getInstance().getValue();
    }

    @Override
    public void bioassay() throws RemoteException {
        EventBus.getDefault().post(new Request(BIOASSAY, null));
    }

    @Override
    public void showWidgetForResult(String path) throws RemoteException {
        EventBus.getDefault().post(new Request(SHOW_WIDGET_FOR_RESULT, path));
    }
}
