/*
 * Helpers that derive device IDs, device names and SSIDs from a serial number, SSID or device
 * type, and that read QR code URLs. parseURL turns a URL into a map holding a "urlPath" entry plus
 * the query key/value pairs, and isQrCodeValid and getCryptSNFromQRCode read that map.
 * createDeviceName and getDeviceTypeFromSSID fall back on getDevTypeFromSSID, which takes the
 * middle part of an underscore-separated name with exactly three parts. All methods are static and
 * share no state.
 */
package com.branoro.iot.sdk.common.utils;

import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @title 美的工具类
 */

public final class MideaUtils {

    /**
     * 生成IoT设备ID
     */
    public static String createDeviceID(String sn, String deviceType) {
        StringBuilder id = new StringBuilder("");
        if (TextUtils.isEmpty(sn)) {
            // An empty or null sn gives a fixed twelve-character all-zero ID regardless of
            // deviceType.
            id.append("000000000000");
        } else {
            String type;
            if (TextUtils.isEmpty(deviceType)) {
                //未指定设备类型时取SN的第4、5个字符
                type = sn.substring(4, 6);
            } else {
                type = deviceType;
            }
            // The ID is the hex form of the bytes of sn's hash code, followed by the type with any
            // "0x" removed, then "FF".
            String h = Util.bytesToHexString(Util.intToBytes(sn.hashCode()));
            type = type.replace("0x", "");
            id.append(h).append(type).append("FF");
        }
        return id.toString();
    }

    /**
     * 生成DeviceName
     */
    public static String createDeviceName(String deviceType, String sn, String ssid) {
        if (!TextUtils.isEmpty(sn)) {
            // This needs sn to have at least eight characters, since both this and the suffix
            // below index into it.
            String type = sn.substring(4, 6);
            // The suffix is the four characters ending four before the end, so an sn ending in
            // "ABCD1234" gives "ABCD".
            String suffix = sn.substring(sn.length() - 8, sn.length() - 4);
            if (!TextUtils.isEmpty(deviceType)) {
                type = deviceType;
            }
            return String.format("%s%s", type, suffix);
        }

        // Without an sn, the SSID decides the name: "midea_ac_1a2b" gives type "ac" and suffix
        // "1a2b", so the name is "ac1a2b" unless deviceType overrides the type.
        String type = getDevTypeFromSSID(ssid);
        if (TextUtils.isEmpty(type)) {
            return null;
        } else {
            String suffix = ssid.substring(ssid.length() - 4, ssid.length());
            if (!TextUtils.isEmpty(deviceType)) {
                type = deviceType;
            }
            return String.format("%s%s", type, suffix);
        }

    }

    public static String createDeviceSSID(String sn, String deviceType) {
        if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(deviceType)) {
            throw new IllegalArgumentException("MideaDevice sn and type is null!");
        } else {
            int length = sn.length();
            String prefix = "midea";
            String type = deviceType.replace("0x", "");
            String suffix = sn.substring(length - 8, length - 4);
            // For example, deviceType "0xAC" and an sn ending in "ABCD1234" give "midea_AC_ABCD",
            // the form getDeviceTypeFromSSID reads back.
            return String.format("%s_%s_%s", prefix, type, suffix);
        }
    }

    public static boolean isQrCodeValid(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("MideaDevice sn and type is null!");
        } else {
            Map<String, String> pms = parseURL(url);
            // A non-empty url always yields "urlPath", so the result depends on whether the part
            // before "?" contains one of the listed hosts.
            if (pms.containsKey("urlPath")) {
                String urlPath = pms.get("urlPath");
                return urlPath.contains("www.brand.example") || urlPath.contains("qrcode.brand.example")
                        || urlPath.contains("app.appstore-link.example") || urlPath.contains("jump.appstore-link.example") || urlPath.contains("iot4.brand-cn.example");
            }
        }
        return false;
    }

    public static String getCryptSNFromQRCode(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("MideaDevice sn and type is null!");
        } else {
            Map<String, String> pms = parseURL(url);
            String cryptSN = null;
            // "cd" takes priority over "id"; an "id" value has its first four characters dropped,
            // and if neither key is present the result is null.
            if (pms.containsKey("cd")) {
                cryptSN = pms.get("cd");
            } else if (pms.containsKey("id")) {
                String id = pms.get("id");
                if (!TextUtils.isEmpty(id)) {
                    cryptSN = id.substring(4);
                }
            }
            return cryptSN;
        }
    }

    /**
     * url format
     * <p>
     * 问号前的部分存为urlPath，问号后的参数按键值对存入
     */
    public static Map<String, String> parseURL(String url) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(url)) {
            int indexOfQuestionMark = url.indexOf("?");
            if (indexOfQuestionMark == -1) {
                //没匹配到问号字符
                map.put("urlPath", url);
            } else {
                map.put("urlPath", url.substring(0, indexOfQuestionMark));
                String queryStr = url.substring(indexOfQuestionMark + 1);
                if (!TextUtils.isEmpty(queryStr)) {
                    //例如：randomnumber=1369&md=493&sc=24&cd=lTr2Ir;L7DX
                    String paramArr[] = queryStr.split("&");
                    for (String kvArr : paramArr) {
                        String temp[] = kvArr.split("=");
                        // A pair with more than one "=" is skipped, and a bare key maps to an
                        // empty value. For example, "a=1&b&c=2=3" gives a=1 and b="", and omits c.
                        // A repeated key keeps its last value.
                        if (temp.length <= 2) {
                            String key = temp[0];
                            if (!TextUtils.isEmpty(key)) {
                                // This strips an HTML-escaped "&amp;" separator that remains after
                                // splitting on "&".
                                if (key.startsWith("amp;")) {
                                    key = key.replace("amp;", "");
                                }
                            }
                            String value = temp.length == 2 ? temp[1] : "";
                            map.put(key, value);
                        }
                    }
                }
            }
        }
        return map;
    }

    /**
     * 判断是否运行在主线程
     *
     * @return true—主线程，false—子线程
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static String getDeviceTypeFromSSID(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            throw new IllegalArgumentException("SSID is null");
        } else {
            // An SSID in the createDeviceSSID form "midea_XX_YYYY" has its type at characters 6
            // and 7, so "midea_ac_1a2b" gives "0xac".
            if (ssid.startsWith("midea")) {
                return "0x" + ssid.substring(6, 8);
            } else {
                String type = getDevTypeFromSSID(ssid);
                // For any other SSID, a null from getDevTypeFromSSID is passed through as null
                // rather than returned as a bare "0x".
                return TextUtils.isEmpty(type) ? null : "0x" + type;
            }
        }
    }

    /**
     * 字符串去引号
     */
    public static String parseSSID(String ssid) {
        if (!TextUtils.isEmpty(ssid) && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static String getDevTypeFromSSID(String modelName) {
        String type = null;
        if (TextUtils.isEmpty(modelName)) {
            return type;
        } else {
            String[] temp = modelName.split("_");
            // Only names with exactly three underscore-separated parts give a type. "a_b" and
            // "a_b_c_d" both give null.
            if (temp.length == 3) {
                type = temp[1];
            }
            return type;
        }
    }

    /**
     * 若deviceId为12位字符，则返回十进制字符串
     */
    public static String getDecDeviceID(String deviceId) {
        // Only a twelve-character ID is treated as hex and converted; IDs of any other length are
        // returned unchanged.
        return deviceId.length() == 12 ? Util.hexToDecString(deviceId) : deviceId;
    }

    /**
     * 生成子账号绑定二维码链接
     */
    public static String createSubAccountBindQRCode(String subAccount, String uuid) {
        // Both values are placed into the query string exactly as given.
        String url = String.format("http://iot4.brand-cn.example/downloads/app?subAccount=%s&uuid=%s", subAccount, uuid);
        return url;
    }
}
