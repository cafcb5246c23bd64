/*
 * Accepts a value only if it is non-null, 1–100 characters, and made solely of CJK ideographs,
 * ASCII letters, digits or _.$&@#%.
 */
package com.branoro.agent.agent_log.utils;

import java.util.regex.Pattern;

/**
 * 判断事件发送的key、value是否为100个字符内  fieldValidation
 */
public class EventKeyValidation {

    public static String regex = "^[\\u4e00-\\u9fa5A-Za-z0-9_\\.$&@#%]+$";
    public static boolean fieldValidation(String value) {
        return value != null && value.length() <= 100
                && Pattern.matches(regex, value);
    }
}
