package com.drarezo.util;

import android.util.Patterns;

/**
 * Whole-text checks for links and mail addresses.
 */
public final class RegexUtils {
    private RegexUtils() {
    }

    /** Whether the whole text is a web URL. */
    public static boolean isURL(CharSequence text) {
        return text != null && Patterns.WEB_URL.matcher(text).matches();
    }

    /** Whether the whole text is a mail address. */
    public static boolean isEmail(CharSequence text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
