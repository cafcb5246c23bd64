package com.branoro.web.finace;

import android.util.Base64;

/** Base64 text of bytes (no line breaks), as the finance and location encryption send it. */
public final class Base64Coder {

    private Base64Coder() {
    }

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
