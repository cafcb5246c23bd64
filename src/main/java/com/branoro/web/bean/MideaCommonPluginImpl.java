package com.branoro.web.bean;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.branoro.map.sdk.util.SystemUtil;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

import com.tbruyelle.rxpermissions2.RxPermissions;

import app.display.ActivityTracker;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Permission requests shared by the web plug-ins and the photo picker: each asks Android for the
 * permission and tells the listener whether it was granted.
 */
public class MideaCommonPluginImpl {

    public interface OnPermissionListener {
        void callBack(boolean granted);
    }

    public interface OnLocationStateListener {
        /** 0: location may run; 2: permitted but the device's location is off; 1: not permitted. */
        void callBack(int state);
    }

    public static void requestLocationPermission(Activity activity, OnPermissionListener listener) {
        request(activity, listener, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void checkLocationPermission(Activity activity, OnLocationStateListener listener) {
        requestLocationPermission(activity, granted -> {
            LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            listener.callBack(!granted ? 1 : manager != null && LocationManagerCompat.isLocationEnabled(manager) ? 0 : 2);
        });
    }

    public static void requestCameraPermission(Activity activity, OnPermissionListener listener) {
        request(activity, listener, Manifest.permission.CAMERA);
    }

    public static void requestStoragePermission(Activity activity, OnPermissionListener listener) {
        request(activity, listener, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestRecordAudioPermission(Activity activity, OnPermissionListener listener) {
        request(activity, listener, Manifest.permission.RECORD_AUDIO);
    }

    /** From a screen the user is asked; from another context only what is already granted counts. */
    public static void requestCameraAndVoicePermission(Context context, OnPermissionListener listener) {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        if (context instanceof FragmentActivity) {
            request((Activity) context, listener, permissions);
            return;
        }
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        listener.callBack(granted);
    }

    public static void requestBluetoothPermission(Activity activity, OnPermissionListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            request(activity, listener, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            request(activity, listener, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /** Answers the page with the device's facts. */
    public static void sendDeviceInfo(Activity activity, CallbackContext callbackContext) {
        try {
            JSONObject json = new JSONObject();
            json.put("manufacturer", DeviceInfoBean.INSTANCE.getManufacturer());
            json.put("model", DeviceInfoBean.INSTANCE.getModel());
            json.put("androidId", DeviceInfoBean.INSTANCE.getAndroidId());
            json.put("deviceId", DeviceInfoBean.INSTANCE.getDeviceId());
            json.put("imei", DeviceInfoBean.INSTANCE.getImei());
            json.put("cpuInfo", DeviceInfoBean.INSTANCE.getCpuInfo());
            json.put("deviceHash", DeviceInfoBean.INSTANCE.getDeviceHash());
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("sdkInt", Build.VERSION.SDK_INT);
            json.put("appVersion", SystemUtil.getVersionName(activity));
            callbackContext.success(json);
        } catch (JSONException e) {
            callbackContext.error(e.getMessage());
        }
    }

    private static void request(Activity activity, OnPermissionListener listener, String... permissions) {
        new RxPermissions((FragmentActivity) activity).request(permissions).subscribe(listener::callBack);
    }

    public static void requestLocationPermission(Context context, OnPermissionListener listener) {
        requestLocationPermission(context, result -> {
            listener.callBack(result == 0);
            return Unit.INSTANCE;
        });
    }

    /**
     * Asks for location (fine and coarse) on the given or the current screen. The result is 0 when
     * granted, 1 when refused, 2 when refused for good (Android will not ask again) or when there is
     * no screen to ask on.
     */
    public static void requestLocationPermission(Context context, Function1<Integer, Unit> result) {
        String fine = Manifest.permission.ACCESS_FINE_LOCATION;
        if (ContextCompat.checkSelfPermission(context, fine) == PackageManager.PERMISSION_GRANTED) {
            result.invoke(0);
            return;
        }
        Activity activity = context instanceof Activity ? (Activity) context : ActivityTracker.getCurrentActivity();
        if (!(activity instanceof FragmentActivity)) {
            result.invoke(2);
            return;
        }
        new RxPermissions((FragmentActivity) activity).request(fine, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(granted -> result.invoke(granted ? 0
                        : activity.shouldShowRequestPermissionRationale(fine) ? 1 : 2));
    }

    /** Background location (Android 10 and later) after the foreground one. */
    public static void requestBackgroundLocationPermission(Context context, OnPermissionListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            listener.callBack(true);
            return;
        }
        Activity activity = context instanceof Activity ? (Activity) context : ActivityTracker.getCurrentActivity();
        if (!(activity instanceof FragmentActivity)) {
            listener.callBack(false);
            return;
        }
        request(activity, listener, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }
}
