package com.branoro.commonui.util;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/** Facts about the device's settings. */
public class SystemUtil {

    /** The locale the app's resources are shown in. */
    public static Locale getCurrentLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }
}
