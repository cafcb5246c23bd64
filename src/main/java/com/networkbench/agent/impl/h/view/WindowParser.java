/*
 * Reads the private mGlobal field from the given window manager object by reflection and keeps the
 * result in globalWindowManager.
 */
package com.networkbench.agent.impl.h.view;

import com.networkbench.agent.impl.util.Logger;

import java.lang.reflect.Field;

public class WindowParser {
    public static final String TAG = "NBSAgent.NBSWindowParser";
    public Object globalWindowManager;

    public WindowParser(Object windowManager) {
        this.globalWindowManager = readField(windowManager, "mGlobal");
    }

    private Object readField(Object object, String fieldName) {
        try {
            // getDeclaredField looks only at the object's own class, not its superclasses; any
            // failure, including a null object, is logged and yields null.
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (Exception e) {
            Logger.error(TAG, "get mGlobal failed", e);
        }
        return null;
    }

}
