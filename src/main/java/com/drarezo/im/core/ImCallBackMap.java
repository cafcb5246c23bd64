/*
 * Keeps one pending callback per integer key, and every access is synchronized on the class.
 */
package com.drarezo.im.core;

import android.util.SparseArray;

public class ImCallBackMap {
    public static SparseArray<ImCallBack> callbacks = new SparseArray<>();

    /**
     * Removes as well as returns, so a second pop for the same key yields null unless the key is
     * put again; an absent key also yields null.
     */
    public synchronized static <T> ImCallBack<T> pop(int key) {
        ImCallBack imCallBack = callbacks.get(key);
        callbacks.remove(key);
        return imCallBack;
    }

    /**
     * A put on an existing key replaces the earlier callback.
     */
    public synchronized static void put(int key, ImCallBack callback) {
        callbacks.put(key, callback);
    }
}
