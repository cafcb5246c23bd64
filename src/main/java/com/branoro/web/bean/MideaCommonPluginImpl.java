package com.branoro.web.bean;

import android.Manifest;
import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * Permission requests shared by the web plug-ins and the photo picker: each asks Android for the
 * permission and tells the listener whether it was granted.
 */
public class MideaCommonPluginImpl {

    public interface OnPermissionListener {
        void callBack(boolean granted);
    }

    public static void requestCameraPermission(Activity activity, OnPermissionListener listener) {
        request(activity, listener, Manifest.permission.CAMERA);
    }

    public static void requestStoragePermission(Activity activity, OnPermissionListener listener) {
        request(activity, listener, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void request(Activity activity, OnPermissionListener listener, String... permissions) {
        new RxPermissions((FragmentActivity) activity).request(permissions).subscribe(listener::callBack);
    }
}
