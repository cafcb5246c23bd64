/*
 * Static helpers that turn device identifiers such as Wi-Fi SSIDs, serial numbers and ids into
 * type codes, ids, keys and display names, and that parse URL-style strings into a parameter map.
 * parseUrlParams is the shared parser: extractCdParam and isVendorUrl both run their input through
 * it and read keys from the resulting map, and isVendorUrl then resolves the host of the path part
 * through Android's Uri. Serial-number handling relies on extractTypeFromSn, which treats the
 * middle of three underscore-separated parts as the type. Several helpers cut at fixed character
 * offsets, so inputs shorter than those offsets throw StringIndexOutOfBoundsException.
 */
package com.branoro.iot.msmart.common.utils;

import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class DeviceInfoParser {

    private static final String[] VENDOR_HOSTS = {
            "www.vendor.example",
            "qrcode.vendor.example",
            "app.vendorapp.example",
            "jump.vendorapp.example",
            "iot.vendor.example"
    };

    /**
     * 通过wifi ssid 解析出设备的type
     *
     * @param ssid wifi ssid
     * @return 设备的device type
     */
    public static String getTypeCodeFromSsid(String ssid) {

        // 检查ssid字符串的有效性
        if (TextUtils.isEmpty(ssid)) {
            throw new IllegalArgumentException("SSID is null");
        }

        // 从ssid解析出设备的type字符串
        String typeStr;
        if (ssid.startsWith("midea")) {
            // Takes the characters at indices 6 and 7, e.g. "midea_ac_1234" gives "ac" and the
            // result "0xac"; the SSID must be at least 8 characters long.
            typeStr = ssid.substring(6, 8);
        } else {
            // Any other SSID is read as a serial number and must split into exactly three
            // underscore parts, otherwise the method returns null.
            typeStr = extractTypeFromSn(ssid);
            if (TextUtils.isEmpty(typeStr)) {
                return null;
            }
        }

        return "0x" + typeStr;
    }

    /**
     * 通过设备序列号生成对应的设备id
     */
    public static String buildDeviceId(String sn, String type) {

        StringBuilder builder = new StringBuilder("");

        // An empty sn yields only this twelve-zero string, with no hash or type part.
        String deviceTypeStr = "000000000000";
        if (!TextUtils.isEmpty(sn)) {

            // 未指定type时从序列号中提取type值
            if (TextUtils.isEmpty(type)) {
                // Takes characters 4 and 5 of the serial number as the type when none is given.
                type = sn.substring(4, 6);
            }

            // 由序列号的哈希值生成id值，并去掉type中的0x
            String idStr = ByteUtils.bytesToHex(ByteUtils.intToBytes(sn.hashCode()));
            // replace removes every "0x" occurrence, not only a leading one.
            String typeStr = type.replace("0x", "");

            builder.append(idStr).append(typeStr);
            // For a non-empty sn the result is the hash hex, then the type, then "FF".
            deviceTypeStr = "FF";
        }

        return builder.append(deviceTypeStr).toString();
    }

    /**
     * 通过设备的序列号和id构建一个设备的唯一key
     */
    public static String buildDeviceKey(String type, String id, String sn) {
        String key = null;
        if (!TextUtils.isEmpty(id)) {
            // From an id such as "0000AC12345678" this takes "AC" from indices 4 to 5 and "1234"
            // from the four characters that precede the last four, giving "AC1234" when no type is
            // passed.
            String typeStr = id.substring(4, 6);
            String idStr = id.substring(id.length() - 8, id.length() - 4);
            key = String.format("%s%s", TextUtils.isEmpty(type) ? typeStr : type, idStr);
        } else {
            // Without an id the key is the type plus the last four characters of sn, and it stays
            // null when sn does not split into three underscore parts; a passed type is used as
            // given, without removing "0x".
            String typeStr = extractTypeFromSn(sn);
            if (!TextUtils.isEmpty(typeStr)) {
                key = String.format("%s%s", TextUtils.isEmpty(type) ? typeStr : type, sn.substring(sn.length() - 4, sn.length()));
            }
        }
        return key;
    }

    /**
     * 检查当前的线程是否是UI线程
     */
    public static boolean isMainThread() {
        // True only when called on the thread that owns the main Looper.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * 通过设备的sn和type生成一个标准的设备名称
     */
    public static String buildDeviceName(String sn, String type) {

        if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(type)) {
            throw new IllegalArgumentException("MideaDevice sn and type is null!");
        }

        int snLen = sn.length();
        // For sn "ABCDEFGHIJKL" and type "0xAC" this yields "midea_AC_EFGH"; sn needs at least 8
        // characters.
        return String.format("midea_%s_%s", type.replace("0x", ""), sn.substring(snLen - 8, snLen - 4));
    }

    /**
     * URL地址解析
     */
    public static Map<String, String> parseUrlParams(String urlPath) {

        Map<String, String> params = new HashMap<>();

        if (!TextUtils.isEmpty(urlPath)) {

            // 没有参数时, urlPath只有路径部分
            int index = urlPath.indexOf("?");
            if (index == -1) {
                // The path is always stored under the key "urlPath", and a query parameter with
                // that name is ignored.
                params.put("urlPath", urlPath);
            } else {

                // 获取urlPath，不包含具体参数
                params.put("urlPath", urlPath.substring(0, index));

                // 解析参数部分
                String paramsStr = urlPath.substring(index + 1);

                if (!TextUtils.isEmpty(paramsStr)) {

                    String[] eachParam = paramsStr.split("&");
                    for (String param : eachParam) {

                        // Values are not URL-decoded; "a=b=c" splits into three parts and is
                        // dropped, "flag" maps to "", and a repeated key keeps its last value.
                        String[] keyValue = param.split("=");
                        if (keyValue.length <= 2 && !"urlPath".equals(keyValue[0])) {
                            params.put(keyValue[0], keyValue.length == 2 ? keyValue[1] : "");
                        }
                    }
                }
            }
        }

        return params;
    }

    /**
     * 删除字符串中的双引号
     */
    public static String stripQuotes(String str) {

        // Removes one pair of quotes, and only when both ends carry one, so "\"abc\"" becomes
        // "abc" while "\"abc" is returned unchanged.
        if (!TextUtils.isEmpty(str) && str.startsWith("\"") && str.endsWith("\"")) {

            return str.substring(1, str.length() - 1);
        }

        return str;
    }

    /**
     * Mac地址标准化
     */
    public static String normalizeMacAddress(String mac) {
        // Only 12-character input is reformatted; other lengths are returned as they are, and a
        // null mac throws NullPointerException.
        return mac.length() == 12 ? ByteUtils.formatMacAddress(mac) : mac;
    }

    /**
     * App下载链接拼接
     */
    public static String buildAppDownloadUrl(String appId, String clientId) {
        // The values are inserted without encoding, and a null argument appears as the text
        // "null".
        return String.format("http://iot.vendor.example/downloads/app?subAccount=%s&uuid=%s",
                appId, clientId);
    }

    public static String extractCdParam(String device) {
        if (TextUtils.isEmpty(device)) {
            throw new IllegalArgumentException("MideaDevice sn and type is null!");
        }

        Map<String, String> params = DeviceInfoParser.parseUrlParams(device);
        String cdParam = null;
        String idParma;
        // A "cd" parameter wins; otherwise the id value minus its first four characters is used,
        // e.g. id=ABCD1234 gives "1234", and with neither key present the result is null.
        if (params.containsKey("cd")) {
            cdParam = params.get("cd");

        } else if (params.containsKey("id")) {
            idParma = params.get("id");
            if (!TextUtils.isEmpty(idParma)) {
                cdParam = idParma.substring(4);
            }
        }

        return cdParam;
    }

    /**
     * 从设备的序列号中解析出type
     */
    public static String extractTypeFromSn(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return null;
        }

        // 序列号按下划线分为三段, 中间一段为type
        String type;
        String[] arr = sn.split("_");
        if (arr.length == 3) {
            type = arr[1];
        } else {
            type = null;
        }

        return type;
    }

    /**
     * 是否是厂商Url
     */
    public static boolean isVendorUrl(String url) {

        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("MideaDevice sn and type is null!");
        }

        Map<String, String> params = DeviceInfoParser.parseUrlParams(url);

        boolean isVendorUrl = false;
        // For non-empty input parseUrlParams always stores "urlPath", so this check passes and
        // only the part before '?' is examined.
        if (params.containsKey("urlPath")){
            String urlPath = params.get("urlPath");
            String host = getUrlHost(urlPath);
            if (host != null) {
                for (String vendorHost : VENDOR_HOSTS) {
                    // Matches a listed host exactly or as a subdomain, e.g. "a.iot.vendor.example"
                    // matches, while "xiot.vendor.example" does not because the dot before the
                    // listed host is required.
                    if (host.equals(vendorHost) || host.endsWith("." + vendorHost)) {
                        isVendorUrl = true;
                        break;
                    }
                }
            }

        }

        return isVendorUrl;
    }

    private static String getUrlHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String value = url.trim();
        if (!value.contains("://")) {
            value = "http://" + value;
        }
        Uri uri = Uri.parse(value);
        String authority = uri.getEncodedAuthority();
        // An authority that is missing or contains a backslash yields no host.
        if (authority == null || authority.contains("\\")) {
            return null;
        }
        String host = uri.getHost();
        // Lower-casing with Locale.US keeps the comparison case-insensitive and independent of the
        // device locale.
        return host == null ? null : host.toLowerCase(Locale.US);
    }
}
