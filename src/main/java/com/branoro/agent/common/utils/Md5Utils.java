/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters. It returns ""
 * after logging and reporting when the MD5 algorithm cannot be obtained.
 */
package com.branoro.agent.common.utils;

import com.branoro.agent.common.logger.ApmLog;

import java.security.MessageDigest;

/**
 * @desc md5处理工具类
 */
public class Md5Utils {
    public static final String TAG = "Apm.common.Md5Utils";

    /**
     * 加密方法
     * @param str 需要被md5加密的字段
     * @return str的md5结果
     *
     */
    public static String string2MD5(String str) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            ApmLog.printErrAndReport(TAG, e, "MD5 Exception");
            return "";
        }

        // str must be non-null. Each char is narrowed to its low 8 bits, which equals the
        // ISO-8859-1 bytes for text up to U+00FF.
        char[] charArray = str.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int i = 0, length = charArray.length; i < length; i++) {
            byteArray[i] = (byte) charArray[i];
        }

        byte[] md5Bytes = messageDigest.digest(byteArray);

        StringBuffer hexValue = new StringBuffer();
        for (int i = 0, length = md5Bytes.length; i < length; i++) {
            int val = ((int) md5Bytes[i]) & 0xff;
            // Pads single-digit bytes so each byte takes two characters; 0x0A becomes "0a".
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }

        return hexValue.toString();
    }
}
