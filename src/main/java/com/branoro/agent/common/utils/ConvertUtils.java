package com.branoro.agent.common.utils;

import java.util.Locale;

/** Byte counts as text. */
public class ConvertUtils {
    /** 1536 gives "1.500KB"; negative sizes give "shouldn't be less than zero!". */
    public static String byte2FitMemorySize(long byteSize) {
        if (byteSize < 0) {
            return "shouldn't be less than zero!";
        } else if (byteSize < 1024) {
            return String.format(Locale.US, "%.3fB", (double) byteSize);
        } else if (byteSize < 1024L * 1024) {
            return String.format(Locale.US, "%.3fKB", (double) byteSize / 1024);
        } else if (byteSize < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.3fMB", (double) byteSize / (1024 * 1024));
        } else {
            return String.format(Locale.US, "%.3fGB", (double) byteSize / (1024L * 1024 * 1024));
        }
    }
}
