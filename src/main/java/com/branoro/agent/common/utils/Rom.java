package com.branoro.agent.common.utils;

import java.lang.reflect.Method;

/** Which vendor ROM the device runs. */
public class Rom {

    /** MIUI sets ro.miui.ui.version.name. */
    public static boolean isMiui() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getDeclaredMethod("get", String.class, String.class);
            String name = (String) get.invoke(null, "ro.miui.ui.version.name", "");
            return name != null && !name.isEmpty();
        } catch (Throwable e) {
            return false;
        }
    }
}
