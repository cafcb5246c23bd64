package com.drarezo.im.utils;

import java.util.regex.Pattern;

public final class RegexUtils {
    private RegexUtils() {
    }

    /** A regex that matches the given text literally, for String.split. */
    public static String quote(String text) {
        return Pattern.quote(text);
    }
}
