package com.drarezo.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/** Phone helpers of the contact card. */
public final class PhoneUtils {
    private PhoneUtils() {
    }

    /** Puts the text on the clipboard. */
    public static void copy(Context context, CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }
}
