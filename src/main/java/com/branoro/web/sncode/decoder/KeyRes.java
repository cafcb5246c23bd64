/*
 * Holds four shared key strings as static fields, each null until assigned.
 */
package com.branoro.web.sncode.decoder;

public class KeyRes {
    public static String primaryKey;
    public static String secondaryKey;
    public static String tertiaryKey;
    public static String quaternaryKey;
}
