/*
 * Turns a resolved Lua script into a control command string. Given a LuaManager.CachedLua, it
 * packs device identity, control parameters and status parameters into one JSON string, runs the
 * script's jsonToData through the manager's codec, and passes a non-empty result to the wrapped
 * callback. Empty output is reported through DeviceChannel and returned as a transport error. An
 * exception during encoding becomes a generic internal error without that report. Upstream errors
 * pass through unchanged.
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

public final class ControlEncodeCallback implements MSDataCallback {
    public LuaManager manager;

    public String deviceType;
    public String deviceSubType;
    public String deviceSN;

    /**
     * Raw maps converted by LuaManager.mapToJson; they become the "control" and "status" members
     * of the script input.
     */
    public Map controlParams;
    public Map statusParams;

    public MSDataCallback callback;

    public ControlEncodeCallback(LuaManager manager, String deviceType, String deviceSubType, String deviceSN, Map controlParams, Map statusParams, MSDataCallback callback) {
        this.manager = manager;
        this.deviceType = deviceType;
        this.deviceSubType = deviceSubType;
        this.deviceSN = deviceSN;
        this.controlParams = controlParams;
        this.statusParams = statusParams;
        this.callback = callback;
    }

    @Override
    public void onComplete(Object retObj) {
        // retObj must be a non-null CachedLua: the cast and the fileName read below sit outside
        // the try, so a wrong type or null escapes as an exception instead of reaching onError.
        LuaManager.CachedLua cachedLua = (LuaManager.CachedLua) retObj;
        String tag = "ProtocolControlManager";

        SdkLogger.logInfo(tag, "Found lua file: " + cachedLua.fileName);

        try {
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("deviceType", deviceType);
            deviceInfo.put("deviceSubType", deviceSubType);
            deviceInfo.put("deviceSN", deviceSN);

            JSONObject controlObj = LuaManager.mapToJson(controlParams);
            JSONObject statusObj = LuaManager.mapToJson(statusParams);
            // Input shape:
            // {"deviceinfo":{"deviceType":…,"deviceSubType":…,"deviceSN":…},"control":{…},"status":{…}}.
            JSONObject inputMsg = new JSONObject();

            inputMsg.put("deviceinfo", deviceInfo);
            inputMsg.put("control", controlObj);
            inputMsg.put("status", statusObj);
            String input = inputMsg.toString();


            SdkLogger.logDebug(tag, input);


            // The script is located by joining the manager's Lua directory and the cached file
            // name with the platform separator, e.g. directory "/data/lua" and name "x.lua" give
            // "/data/lua/x.lua".
            String filePath = manager.getLuaDir() + File.separator + cachedLua.fileName;

            // 调用 Lua 方法生成控制指令内容
            String result = LuaManager.getCodec(manager).jsonToData(filePath, input, deviceType, deviceSubType, deviceSN);


            SdkLogger.logDebug(tag, "json转控制指令内容返回 = " + result);

            // Both null and "" count as failure; only a non-empty string is passed on as the
            // command content.
            if (result != null && !result.isEmpty()) {
                SdkLogger.logError(
                        "Encode json to bytes success!");
                callback.onComplete(result);
            } else {
                // Lua脚本将JSON编码为字节失败
                SdkLogger.logError(
                        "Encode json to bytes failed,result is empty!");
                int errorCode = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT,
                        MSErrorCode.SrcCode.SRC_SDK,
                        MSErrorCode.TransportErrorCode.CODE_LUA_JSON_TO_BYTE_FAILED);
                String errMsg = "The lua file encode json to byte failed";
                // The failure is reported under the device's SN, type and subtype, then the caller
                // receives the same code with its own message.
                DeviceChannel.reportError(errorCode, errMsg, deviceSN, deviceType,
                        deviceSubType);
                MSErrorMessage errorMessage = new MSErrorMessage(errorCode,
                        "Encode json to bytes failed,result is empty!",
                        null);
                callback.onError(errorMessage);
            }

        } catch (Exception e) {
            SdkLogger.logError(tag,
                    "Get control status protocol failed as exception:" + e.getMessage());
            int errorCode = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.OTHER,
                    MSErrorCode.SrcCode.SRC_SDK,
                    MSErrorCode.InternalErrorCode.CODE_EXCEPTION_ERROR);
            MSErrorMessage errorMessage = new MSErrorMessage(
                    errorCode, "Get control status protocol failed as exception:" + e.getMessage(), null);
            callback.onError(errorMessage);
        }
    }

    @Override
    public void onError(MSErrorMessage errorMessage) {
        callback.onError(errorMessage);
    }

}
