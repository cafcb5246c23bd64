/*
 * Forwards the page's start, stop and cancel commands for audio capture to a remote plugin
 * interface and streams its results back. Start first asks for the record-audio permission on the
 * UI thread, then calls speakAction with the page's two numeric options and the shared callback
 * stub. The stub sends each result to the stored start callback with keep-callback set, so one
 * start call can receive many results until onError or onComplete answers it finally. The three
 * callback fields are static, so every instance shares them and each new call replaces the one
 * before.
 */
package com.branoro.web.plugin;

import android.Manifest;
import android.os.RemoteException;

import com.drarezo.log.MLog;
import com.branoro.web.WebAidlManger;
import com.branoro.web.cb.IFlyTekCallBack;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFlyTekPlugin extends CordovaPlugin {

    public static final String ACTION_CANCEL = "speakCancel";
    public static final String ACTION_START = "speakStart";
    public static final String ACTION_STOP = "speakStop";

    public static CallbackContext stopContext;
    public static CallbackContext startContext;
    public static CallbackContext cancelContext;

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        switch (action) {
            case ACTION_START:
                // Saved before the permission request so that results arriving later through the
                // stub reach this call.
                startContext = callbackContext;
                // When permission is denied, onResult does nothing and the start callback is never
                // answered.
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, new RequestPermissionsCallback() {
                    @Override
                    public void onResult(Boolean granted) {
                        if (granted) {
                            // Each option that cannot be read stays 0, so the second block below
                            // still runs and sends an empty string for it.
                            int vadBos = 0;
                            int radEos = 0;
                            try {
                                // Expects an object with integer keys vadBos and radEos as the
                                // first argument; a missing key throws, and the exception is only
                                // printed.
                                JSONObject jsonObject = data.getJSONObject(0);
                                vadBos = jsonObject.getInt("vadBos");
                                radEos = jsonObject.getInt("radEos");
                                WebAidlManger.getInterface().getIPlugin().speakAction(ACTION_START, vadBos + "", radEos + "", iFlyTekCallBack);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // non-positive values are sent as empty strings
                                String vadBosStr = "";
                                // For example, vadBos 3000 and radEos 0 are sent as "3000" and "".
                                String radEosStr = "";
                                if (vadBos > 0) {
                                    vadBosStr = vadBos + "";
                                }
                                if (radEos > 0) {
                                    radEosStr = radEos + "";
                                }
                                WebAidlManger.getInterface().getIPlugin().speakAction(ACTION_START, vadBosStr, radEosStr, iFlyTekCallBack);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                return true;

            case ACTION_STOP:
                stopContext = callbackContext;
                try {
                    WebAidlManger.getInterface().getIPlugin().speakAction(ACTION_STOP, "", "", iFlyTekCallBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Stop and cancel answer success right after forwarding, even when the remote call
                // threw RemoteException.
                stopContext.success();
                return true;
            case ACTION_CANCEL:
                cancelContext = callbackContext;
                try {
                    WebAidlManger.getInterface().getIPlugin().speakAction(ACTION_CANCEL, "", "", iFlyTekCallBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                cancelContext.success();
                return true;
            default:
                break;
        }
        // Unknown actions go to CordovaPlugin.execute, which returns false by default.
        return super.execute(action, data, callbackContext);
    }

    /**
     * Passed with every speakAction call, but it reports only to startContext, so stop and cancel
     * callers get nothing from it.
     */
    public IFlyTekCallBack.Stub iFlyTekCallBack = new IFlyTekCallBack.Stub() {
        @Override
        public void getResult(String result) throws RemoteException {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
            // Keeping the callback open lets the same start call receive further results.
            pluginResult.setKeepCallback(true);
            if (startContext != null) {
                startContext.sendPluginResult(pluginResult);
            }
        }

        @Override
        public void onError(String data) throws RemoteException {
            if (startContext != null) {
                // An error is the final reply to the start call.
                startContext.error(data);
            }
        }

        @Override
        public void onComplete() throws RemoteException {
            // Completion answers the start call with the string speakStop.
            if (startContext != null)
                startContext.success(ACTION_STOP);
        }
    };

    /**
     * Receives one combined answer for the whole permission request.
     */
    public interface RequestPermissionsCallback {
        void onResult(Boolean granted);
    }

    /**
     * RxPermissions is created and subscribed on the UI thread. request emits true only when every
     * permission in the array is granted, and a failure is logged without calling back.
     */
    private void requestPermissions(final String[] permissions, final RequestPermissionsCallback callback) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RxPermissions rxPermissions = new RxPermissions(
                        cordova.getActivity());
                rxPermissions.request(permissions)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (callback != null) callback.onResult(granted);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                MLog.e(throwable);
                            }
                        });

            }
        });
    }

}
