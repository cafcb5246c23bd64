/*
 * Encodes a device query command from a resolved Lua script. Given a LuaManager.CachedLua, it
 * wraps device identity and the query parameters into a JSON string, runs the script's jsonToData
 * through the manager's codec, and passes any non-empty string result to the wrapped callback. An
 * empty result is reported through DeviceChannel and returned as a transport error. Exceptions
 * during encoding become a generic internal error that is only logged and returned. Upstream
 * errors pass through unchanged.
 */
package com.branoro.iot.msmart.lua;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.channel.DeviceChannel;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public final class QueryEncodeCallback implements MSDataCallback {
    public LuaManager manager;

    public String deviceType;
    public String deviceSubType;
    public String deviceSN;
    /**
     * Converted by LuaManager.mapToJson into the "query" member of the script input.
     */
    public Map queryParams;
    public MSDataCallback callback;

    public QueryEncodeCallback(LuaManager manager, String deviceType, String deviceSubType, String deviceSN, Map queryParams, MSDataCallback callback) {
        this.manager = manager;
        this.deviceType = deviceType;
        this.deviceSubType = deviceSubType;
        this.deviceSN = deviceSN;
        this.queryParams = queryParams;
        this.callback = callback;
    }

    @Override
    public void onComplete(Object retObj) {
        // The cast and the fileName read happen before the try, so a null or non-CachedLua result
        // throws out of this method rather than going to onError.
        LuaManager.CachedLua cachedLua = (LuaManager.CachedLua) retObj;
        String tag = "ProtocolControlManager";

        SdkLogger.logInfo(tag, "Found lua file: " + cachedLua.fileName);

        try {
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("deviceType", deviceType);
            deviceInfo.put("deviceSubType", deviceSubType);
            deviceInfo.put("deviceSN", deviceSN);

            JSONObject queryObj = LuaManager.mapToJson(queryParams);
            // Input shape:
            // {"deviceinfo":{"deviceType":…,"deviceSubType":…,"deviceSN":…},"query":{…}}; there is
            // no "control" or "status" member here.
            JSONObject inputMsg = new JSONObject();

            inputMsg.put("deviceinfo", deviceInfo);
            inputMsg.put("query", queryObj);
            String input = inputMsg.toString();

            SdkLogger.logDebug(input);


            // The script path is the manager's Lua directory plus the platform separator plus the
            // cached file name.
            String filePath = manager.getLuaDir() + File.separator + cachedLua.fileName;

            // 调用 Lua 方法生成控制指令内容
            String result = LuaManager.getCodec(manager).jsonToData(filePath, input, deviceType, deviceSubType, deviceSN);


            SdkLogger.logDebug(input);
            SdkLogger.logDebug(tag, "json转控制指令内容返回 = " + result);

            // Null and empty output are both treated as an encoding failure.
            if (result != null && !result.isEmpty()) {
                SdkLogger.logError("Encode json to bytes success!");
                callback.onComplete(result);
            } else {
                SdkLogger.logError("Encode json to bytes failed,result is empty!");
                int errorCode = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT,
                        MSErrorCode.SrcCode.SRC_SDK,
                        MSErrorCode.TransportErrorCode.CODE_LUA_JSON_TO_BYTE_FAILED);
                String errMsg = "The lua file encode json to byte failed";
                DeviceChannel.reportError(errorCode, errMsg, deviceSN, deviceType,
                        deviceSubType);
                MSErrorMessage errorMessage = new MSErrorMessage(errorCode,
                        "Encode json to bytes failed,result is empty!",
                        null);
                callback.onError(errorMessage);
            }

        } catch (Exception e) {
            int errorCode = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.OTHER,
                    MSErrorCode.SrcCode.SRC_SDK,
                    MSErrorCode.InternalErrorCode.CODE_EXCEPTION_ERROR);
            // The exception message is built into the error first, so the same text is logged and
            // delivered.
            MSErrorMessage errorMessage = new MSErrorMessage(
                    errorCode, "Get query status protocol failed as exception:" + e.getMessage(), null);
            SdkLogger.logError(errorMessage.getErrorMessage());
            callback.onError(errorMessage);
        }
    }

    @Override
    public void onError(MSErrorMessage errorMessage) {
        callback.onError(errorMessage);
    }

}
