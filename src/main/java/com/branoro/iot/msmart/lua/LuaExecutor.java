/*
 * Contract for running device Lua scripts. It encodes control or query parameters into a command
 * string, decodes a raw response into a status map, and offers clear(); every result or failure is
 * delivered through the supplied MSDataCallback.
 */
package com.branoro.iot.msmart.lua;

import com.branoro.iot.msmart.MSDataCallback;

import java.util.Map;

public interface LuaExecutor {

    void encodeControl(final String deviceType, final String deviceSubType,
                       final String deviceSN, String type,String value,
                       final Map<String, String> controlParams,
                       final Map<String, String> statusParams, final MSDataCallback<String> callback);

    void encodeQuery(String deviceType, String deviceSubType, String deviceSN, String queryType, String value, Map<String, String> queryParams, MSDataCallback<String> callback);

    /**
     * Decoded results are delivered as Map<String, Object>, unlike the String results of both
     * encode methods.
     */
    void decodeStatus(final String deviceType, final String deviceSubType, final String deviceSN,
                      final String type, final String value,
                      final byte[] respMsg, final MSDataCallback<Map<String, Object>> callback);

    void clear();

}
