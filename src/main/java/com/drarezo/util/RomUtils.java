package com.drarezo.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

/** Which vendor ROM the device runs, and the overlay (float window) permission. */
public final class RomUtils {
    public static final int ALERT_WINDOW_REQUEST_CODE = 1010;

    private RomUtils() {
    }

    private static String manufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
    }

    private static String display() {
        return Build.DISPLAY == null ? "" : Build.DISPLAY.toLowerCase(Locale.ROOT);
    }

    public static boolean isXiaomi() {
        return manufacturer().contains("xiaomi");
    }

    public static boolean isMIUI() {
        return isXiaomi() || display().contains("miui");
    }

    public static boolean isEmuiRom() {
        return manufacturer().contains("huawei") || manufacturer().contains("honor");
    }

    public static boolean isMeizu() {
        return manufacturer().contains("meizu");
    }

    public static boolean isFlyme() {
        return display().contains("flyme");
    }

    public static boolean isOppoRom() {
        return manufacturer().contains("oppo");
    }

    public static boolean isVivoRom() {
        return manufacturer().contains("vivo");
    }

    /** Whether the app may draw over other apps. */
    public static boolean checkFloatWindowPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static void applyPermission(FragmentActivity activity) {
        applyPermission(activity, null);
    }

    /** Opens the system screen that grants the overlay permission to this app. */
    public static void applyPermission(FragmentActivity activity, String tag) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, ALERT_WINDOW_REQUEST_CODE);
    }
}
