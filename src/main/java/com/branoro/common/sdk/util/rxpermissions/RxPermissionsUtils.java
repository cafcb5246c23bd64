package com.branoro.common.sdk.util.rxpermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;

import app.display.ActivityTracker;
import io.reactivex.Observable;

/**
 * Runtime permissions for callers that hold only a Context: the request is asked through the given
 * activity, else through the activity in front; true once every permission is granted.
 */
public class RxPermissionsUtils {
    private final Context context;

    private RxPermissionsUtils(Context context) {
        this.context = context;
    }

    public static RxPermissionsUtils getInstance(Context context) {
        return new RxPermissionsUtils(context);
    }

    public static Observable<Boolean> request(Context context, String... permissions) {
        return getInstance(context).request(permissions);
    }

    public Observable<Boolean> request(String... permissions) {
        if (allGranted(permissions)) {
            return Observable.just(true);
        }
        FragmentActivity activity = null;
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        } else {
            Activity current = ActivityTracker.getCurrentActivity();
            if (current instanceof FragmentActivity) {
                activity = (FragmentActivity) current;
            }
        }
        if (activity == null) {
            // Nothing on screen to ask through: the answer is what is granted now.
            return Observable.just(false);
        }
        return new RxPermissions(activity).request(permissions);
    }

    private boolean allGranted(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
