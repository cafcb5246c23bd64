package com.drarezo.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** Conversions between in-memory forms of data. */
public final class ConvertUtils {
    private ConvertUtils() {
    }

    /** The bitmap encoded in the given format at full quality, or null for no bitmap. */
    public static byte[] bitmap2Bytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }
}
