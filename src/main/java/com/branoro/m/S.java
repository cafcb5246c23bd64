/*
 * Lazily created singleton exposing two native methods, plus a static hook for reporting a
 * signature error.
 */
package com.branoro.m;

import android.util.Log;

public class S {

    public static OE listener;
    public static S instance;
    public static final Object lock = new Object();

    // 由 native 库实现
    public native String a();
    public native String a1();

    public static S getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new S();
            }
        }
        return instance;
    }

    public static void setListener(OE listener) {
        S.listener = listener;
    }

    public static void reportSignatureError() {
        Log.i("midea_safe", "发现签名错误");
        // Reads the listener once into a local, so a concurrent setListener(null) after the check
        // cannot cause a null call.
        OE current = listener;
        if (current != null) {
            current.oe();
        }
    }
}
