package com.branoro.commonui.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Text forms of amounts, durations and id lists. */
public class StringUtil {

    /** An amount with two decimals, e.g. 12.5 gives "12.50". */
    public static String formatDecimal(double value) {
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** A duration in seconds as hours, minutes and seconds, leaving out leading zero parts (e.g. "1h2m3s", "45s"). */
    public static String formatDuring(long seconds) {
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (h > 0) {
            sb.append(h).append("h");
        }
        if (h > 0 || m > 0) {
            sb.append(m).append("m");
        }
        return sb.append(s).append("s").toString();
    }

    /** The items joined by the separator, e.g. ["a","b"] and ',' give "a,b"; null gives "". */
    public static String listToString(String[] items, char separator) {
        if (items == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(items[i]);
        }
        return sb.toString();
    }

    /** URL-encoded UTF-8 text decoded, e.g. "a%20b" gives "a b"; null stays null. */
    public static String decodeUtf8(String text) {
        if (text == null) {
            return null;
        }
        try {
            return java.net.URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    public static String padLeft(String text, int length, char pad) {
        StringBuilder sb = new StringBuilder();
        for (int i = text.length(); i < length; i++) {
            sb.append(pad);
        }
        return sb.append(text).toString();
    }

    public static String padRight(String text, int length, char pad) {
        StringBuilder sb = new StringBuilder(text);
        while (sb.length() < length) {
            sb.append(pad);
        }
        return sb.toString();
    }
}
