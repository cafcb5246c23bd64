/*
 * Holds one HTTP response: status code and message, headers, body, and the start and end times of
 * the call, with toString rendering a status line followed by the body. Static helpers sit
 * alongside. Some derive a device type, id, unique id or name from a Wi-Fi SSID or serial number,
 * and the SSID-based ones use parseSsidPart for the type segment. parseQuery splits a URL into its
 * path and query map, which getDeviceCode and isVendorUrl both build on.
 */
package com.branoro.iot.msmart.common.http;

import android.os.Looper;
import android.text.TextUtils;

import com.branoro.iot.msmart.common.utils.ByteUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A HTTP response.
 */
public class HttpResponse {

    /**
     * Unknown error.
     */
    public static int ERROR_UNKNOWN = -1;

    /**
     * Network error.
     */
    public static int ERROR_NETWORK = -2;

    /**
     * Network timeout error.
     */
    public static int ERROR_TIMEOUT = -3;


    /**
     * Status code of response.
     */
    public int statusCode;

    /**
     * Status message of response.
     */
    public String statusMessage;

    /**
     * Entity of response.
     */
    public Object body;

    /**
     * HTTP headers.
     */
    public RequestHeaders headers;

    /**
     * Request start time of current HTTP call.
     */
    public long startTime;

    /**
     * End time of request.
     */
    public long endTime;

    public HttpResponse() {
    }

    /**
     * Leaves the body and both timestamps unset; callers fill them through setBody, setStartTime
     * and setEndTime.
     */
    public HttpResponse(int statusCode, String statusMessage, RequestHeaders headers) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.headers = headers;
    }

    public static String getTypeFromSsid(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            throw new IllegalArgumentException("SSID is null");
        }
        String type = null;
        // An SSID starting with "brand" is expected to carry the two-character type at indexes 6
        // and 7, e.g. "brand_ac_1234" gives "0xac"; a name shorter than 8 characters makes
        // substring throw.
        if (ssid.startsWith("brand")) {
            type = "0x" + ssid.substring(6, 8);
        } else {
            // Other SSIDs must split on "_" into exactly three parts, e.g. "x_b3_1234" gives
            // "0xb3"; otherwise null is returned instead of a type.
            type = parseSsidPart(ssid);
            if (TextUtils.isEmpty(type)) {
                return null;
            }
            type = "0x" + type;
        }
        return type;
    }

    public static String buildDeviceId(String sn, String type) {
        StringBuilder id = new StringBuilder("");
        if (TextUtils.isEmpty(sn)) {
            id.append("000000000000");
        } else {
            if (TextUtils.isEmpty(type)) {
                // The type defaults to the serial's characters at indexes 4 and 5.
                type = sn.substring(4, 6);
            }
            // The id is the hex form of the serial's hashCode bytes, then the type with any "0x"
            // removed, then "FF"; e.g. type "0xac" contributes "ac".
            id.append(ByteUtils.bytesToHexString(ByteUtils.intToBytes(sn.hashCode())));
            id.append(type.replace("0x", ""));
            id.append("FF");
        }
        return id.toString();
    }

    public static String buildUniqueId(String type, String sn, String ssid) {
        String uniqueId = null;
        // A serial number takes priority over the SSID; a type passed in is used as given, so a
        // leading "0x" stays in the result.
        if (!TextUtils.isEmpty(sn)) {
            String typeCode = sn.substring(4, 6);
            if (TextUtils.isEmpty(type)) {
                type = typeCode;
            }
            // Appends the four characters that end four before the end of the serial, e.g. indexes
            // 12 to 15 of a 20-character serial.
            uniqueId = String.format("%s%s", type, sn.substring(sn.length() - 8, sn.length() - 4));
        } else {
            // Without a serial the SSID must split into three "_" parts, otherwise null is
            // returned; the SSID's last four characters form the suffix.
            String typeCode = parseSsidPart(ssid);
            if (!TextUtils.isEmpty(typeCode)) {
                if (TextUtils.isEmpty(type)) {
                    type = typeCode;
                }
                uniqueId = String.format("%s%s", type, ssid.substring(ssid.length() - 4, ssid.length()));
            }
        }
        return uniqueId;
    }

    private void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    private void setHeaders(RequestHeaders headers) {
        this.headers = headers;
    }

    public static String buildDeviceName(String sn, String type) {
        if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(type)) {
            throw new IllegalArgumentException("MideaDevice sn and type is null!");
        }
        int length = sn.length();
        // Produces "brand_<type without 0x>_<four serial characters>" from the same serial slice
        // as buildUniqueId, e.g. type "0xac" gives "brand_ac_" followed by indexes 12 to 15 of a
        // 20-character serial.
        return String.format("brand_%s_%s", type.replace("0x", ""), sn.substring(length - 8, length - 4));
    }

    /**
     * Parse query parameters of URL.
     *
     * @return Query parameter map.
     */
    public static Map<String, String> parseQuery(String url) {
        // An empty URL yields an empty map with no "urlPath" entry.
        Map<String, String> queryMap = new HashMap<>();
        if (TextUtils.isEmpty(url)) {
            return queryMap;
        }

        int firstPosition = url.indexOf("?");
        if (-1 == firstPosition) {
            // The part before the first "?" is stored under the key "urlPath", so a query
            // parameter of that name overwrites it.
            queryMap.put("urlPath", url);
        } else {
            queryMap.put("urlPath", url.substring(0, firstPosition));
            String queryString = url.substring(firstPosition + 1);
            if (TextUtils.isEmpty(queryString)) {
                return queryMap;
            }
            String[] array = queryString.split("&");
            for (String s : array) {
                // Pairs with more than one "=" are skipped and a bare key maps to "", e.g.
                // "x=1&y&z=2=3" gives x=1, y="" and no z; a repeated key keeps its last value.
                String[] subArray = s.split("=");
                if (2 < subArray.length) {
                    continue;
                }
                queryMap.put(subArray[0], 2 == subArray.length ? subArray[1] : "");
            }
        }
        return queryMap;
    }

    public static String unquote(String value) {
        if (!TextUtils.isEmpty(value)
                && value.startsWith("\"")
                && value.endsWith("\"")) {
            // Removes one pair of surrounding double quotes; any other value is returned
            // unchanged.
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    public static String buildDownloadUrl(String subAccount, String uuid) {
        return String.format("http://iot4.vendor.example/downloads/app?subAccount=%s&uuid=%s", subAccount, uuid);
    }

    private void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public static String getDeviceCode(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("MideaDevice sn and type is null!");
        }
        String deviceCode = null;
        final Map<String, String> queryMap = parseQuery(url);
        // "cd" wins over "id"; an "id" value has its first four characters dropped, and a URL with
        // neither key yields null.
        if (queryMap.containsKey("cd")) {
            deviceCode = queryMap.get("cd");
        } else if (queryMap.containsKey("id")) {
            String id = queryMap.get("id");
            if (!TextUtils.isEmpty(id)) {
                deviceCode = id.substring(4);
            }
        }
        return deviceCode;
    }

    public static String parseSsidPart(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return null;
        }
        String[] ssidArray = ssid.split("_");
        if (ssidArray.length == 3) {
            return ssidArray[1];
        }
        return null;
    }

    /**
     * Whether current thread is main thread.
     *
     * @return false - no, true - yes
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static boolean isVendorUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("MideaDevice sn and type is null!");
        }

        final Map<String, String> queryMap = parseQuery(url);
        // parseQuery stores "urlPath" for every non-empty URL, so this check holds and only the
        // query part is left out of host extraction.
        if (queryMap.containsKey("urlPath")) {
            String urlPath = queryMap.get("urlPath");
            String host = extractHost(urlPath);
            // Matching is exact against five fixed host names after lowercasing, so subdomains of
            // them do not match.
            if (host.equals("www.vendor.example")) {
                return true;
            }

            if (host.equals("qrcode.vendor.example")) {
                return true;
            }
            if (host.equals("app.applink.example")) {
                return true;
            }

            if (host.equals("jump.applink.example")) {
                return true;
            }
            if (host.equals("iot4.vendor.example")) {
                return true;
            }
        }
        return false;
    }

    private static String extractHost(String urlPath) {
        String rest = urlPath;
        int schemeEnd = rest.indexOf("://");
        if (-1 != schemeEnd) {
            rest = rest.substring(schemeEnd + 3);
        }
        int end = rest.length();
        // The host ends at the earliest '/', backslash or '#', so a backslash also counts as a
        // path separator.
        for (char c : new char[]{'/', '\\', '#'}) {
            int index = rest.indexOf(c);
            if (-1 != index && index < end) {
                end = index;
            }
        }
        rest = rest.substring(0, end);
        // User info is dropped up to the last '@' and a port after the first ':', e.g.
        // "u@Host:8080/p" gives "host".
        int at = rest.lastIndexOf('@');
        if (-1 != at) {
            rest = rest.substring(at + 1);
        }
        int colon = rest.indexOf(':');
        if (-1 != colon) {
            rest = rest.substring(0, colon);
        }
        // Locale.ROOT keeps lowercasing independent of the device locale, such as the Turkish
        // dotted and dotless i.
        return rest.toLowerCase(Locale.ROOT);
    }

    public final int getStatusCode() {
        return statusCode;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final void setBody(Object object) {
        this.body = object;
    }

    public final RequestHeaders getHeaders() {
        return headers;
    }

    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public final String getStatusMessage() {
        return statusMessage;
    }

    public final Object getBody() {
        return body;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final long getEndTime() {
        return endTime;
    }

    /**
     * Converts a 12-character MAC string; other values are returned unchanged.
     */
    public static String normalizeMac(String mac) {
        if (12 == mac.length()) {
            mac = ByteUtils.formatMac(mac);
        }
        return mac;
    }

    /**
     * Get raw status information.
     *
     * @return Raw status information
     */
    @Override
    public final String toString() {
        StringBuilder response = new StringBuilder();
        // The status line always reads HTTP/1.0, with the code and message separated by spaces and
        // ended by CRLF; the body is appended through its own toString when present.
        response.append("\r\nHTTP/");
        response.append("1.0");
        response.append("   ").append(statusCode).append("  ");
        response.append(statusMessage);
        response.append("\r\n");
        if (null != body) {
            response.append(body.toString());
        }
        return response.toString();
    }
}
