/*
 * Adds authentication headers to an OkHttp request builder. The app key goes in an "appKey"
 * header. addSignatureHeader signs the current millisecond time with HMAC-SHA256 through encrypt
 * and sends it as "ts" and "signature". Each method logs and returns without touching the builder
 * when an input is null or empty.
 */
package com.branoro.agent.common.utils;

import android.text.TextUtils;

import com.branoro.agent.common.logger.ApmLog;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Request;

/**
 * 添加签名
 */
public class SignatureHeaderUtils {
    public static final String TAG = "Apm.SignatureHeader";

    /**
     * Shared with mac by every encrypt call; both are built once and then reused under encrypt's
     * synchronized lock.
     */
    public static SecretKeySpec secretKeySpec = null;

    public static Mac mac = null;

    public static void addAppKeyHeader(Request.Builder builder, String appKey) {
        if (builder == null) {
            ApmLog.printErrAndReport(TAG, null, "Request.Builder is NULL !");
            return;
        }

        if (TextUtils.isEmpty(appKey)) {
            ApmLog.printErrAndReport(TAG, null, "appKey is NULL , cannot add to header !");
            return;
        }

        builder.addHeader("appKey", appKey);
    }

    public static void addSignatureHeader(Request.Builder builder, String secret) {

        if (builder == null) {
            ApmLog.printErrAndReport(TAG, null, "Request.Builder is NULL !");
            return;
        }

        if (TextUtils.isEmpty(secret)) {
            ApmLog.e(TAG, "secret is NULL , cannot add to header !");
            return;
        }

        // The same ts string is both signed and sent, so the header value matches exactly the text
        // that was signed.
        String ts = "" + System.currentTimeMillis();
        String signature = encrypt(secret, ts);
        // encrypt returns an empty string on any failure, and this check turns that into no
        // headers at all.
        if (TextUtils.isEmpty(signature)) {
            ApmLog.printErrAndReport(TAG, null, "signature is NULL , cannot add to header !");
            return;
        }

        builder.addHeader("ts", ts);
        builder.addHeader("signature", signature);
    }

    /**
     * HmacSHA256加密
     */
    public static synchronized String encrypt(String key, String value) {
        try {
            // The key argument is read only while the cached spec or Mac is still null; after
            // that, every call signs with the first key.
            if (secretKeySpec == null || mac == null) {
                secretKeySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
                mac = Mac.getInstance("HmacSHA256");
                mac.init(secretKeySpec);
            }

            byte[] text = mac.doFinal(value.getBytes(StandardCharsets.UTF_8));

            // Treating the digest as a positive number and printing it with %x gives lowercase
            // hex.
            return String.format("%x", new BigInteger(1, text));
        } catch (Throwable e) {
            ApmLog.printErrAndReport(TAG, e, "encrypt error!");
        }
        return "";
    }
}
