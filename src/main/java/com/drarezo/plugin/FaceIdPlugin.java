/*
 * A Cordova plugin that lets page script start two native identity flows and returns their results
 * as JSON strings. execute keeps the caller's CallbackContext, requests storage, phone-state and
 * camera permissions, and then either opens an ID card page through PluginUtil or passes a
 * bizToken to a faceId call on an AIDL interface. Results arrive later as EventBus events on the
 * main thread, and Gson turns them into a success callback on the stored context. The plugin
 * registers with EventBus in initialize and unregisters in onDestroy, so it only receives events
 * while it is alive.
 */
package com.drarezo.plugin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.drarezo.log.MLog;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.outcss.IOutCssAidlInterface;
import com.branoro.web.WebAidlManger;

import megvii.event.FaceIdResultEvent;
import megvii.event.IdCardResultEvent;
import megvii.plugin.PluginUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

public class FaceIdPlugin extends CordovaPlugin {

    /**
     * Holds the context from the latest execute call and is shared by both event handlers, so a
     * later call takes over the results of any flow still running.
     */
    private CallbackContext callbackContext;
    private static final String idCardAction = "idCardAction";
    private static final String faceIdAction = "faceIdAction";

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Checking the registration first keeps a repeated initialize from registering the plugin
        // twice, which EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @SuppressLint({"RequiresFeature", "CheckResult"})
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // This is stored before the action is matched, so even an unknown action replaces the
        // context that results are sent to.
        this.callbackContext = callbackContext;
        if (action.equals(idCardAction)) {
            if (args != null) {
                // When args is null, the action still returns true but starts nothing and never
                // calls back.
                getCAMERAPermissions();
            }
            return true;
        } else if (action.equals(faceIdAction)) {
            if (args != null) {
                // optString gives an empty string for a missing or null first element, so that
                // case goes to the error branch below.
                String bizToken = args.optString(0);
                if (!TextUtils.isEmpty(bizToken)) {
                    getPermissions(bizToken);
                } else {
                    FaceIdResultEvent faceIdResultEvent = new FaceIdResultEvent("bizToken不能为空", false, null);
                    // An error is still sent through success as a JSON object with a false flag
                    // and a null token, so the script has to check the flag.
                    callbackContext.success(new Gson().toJson(faceIdResultEvent));
                }

            }
            return true;
        }
        // Cordova's default execute returns false for action names it does not handle.
        return super.execute(action, args, callbackContext);
    }

    private void getPermissions(String bizToken) {
        RxPermissionsUtils.request(cordova.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA).subscribe(grant -> {
            if (grant) {
                // The binder is looked up by the interface's class name and wrapped as a client
                // proxy before faceId is called.
                IOutCssAidlInterface iOutCssAidlInterface = IOutCssAidlInterface.Stub.asInterface(WebAidlManger.getInterface().getCustom(IOutCssAidlInterface.class.getName()));
                iOutCssAidlInterface.faceId(bizToken);
            }
        }, MLog::e);
    }

    private void getCAMERAPermissions() {
        RxPermissionsUtils.request(cordova.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA).subscribe(grant -> {
            if (grant) {
                new PluginUtil(cordova.getActivity()).enterNextPage(0);
            }
        }, MLog::e);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IdCardResultEvent event) {
        // Events can arrive before any execute call has stored a context, and these are dropped.
        if (callbackContext != null) {
            callbackContext.success(new Gson().toJson(event));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(com.branoro.events.FaceIdResultEvent event) {
        if (callbackContext != null) {
            String result = event.getResult();
            String bizToken = event.getToken();
            FaceIdResultEvent idResultEvent = null;
            if (!TextUtils.isEmpty(bizToken)) {
                idResultEvent = new FaceIdResultEvent(result, true, bizToken);
            } else {
                idResultEvent = new FaceIdResultEvent(result, false, bizToken);
            }
            callbackContext.success(new Gson().toJson(idResultEvent));
        }
    }


}
