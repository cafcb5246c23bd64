/*
 * Decodes a raw device response into a status map using a resolved Lua script. Given a
 * LuaManager.CachedLua, it wraps device identity and the response bytes, encoded by
 * ByteUtils.encodeBytes, into a JSON string. It then runs the script's dataToJson through the
 * manager's codec, parses the output and delivers its "status" object as a Map. Empty output is
 * reported through DeviceChannel and returned as a transport error. Any exception, including
 * unparsable output, becomes a generic internal error.
 */
package com.branoro.iot.msmart.lua;

import android.text.TextUtils;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.channel.DeviceChannel;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public final class StatusDecodeCallback implements MSDataCallback {

    public LuaManager manager;

    public String deviceType;
    public String deviceSubType;
    public String deviceSN;

    /**
     * The raw response bytes, carried as the "data" string inside the "msg" member of the script
     * input.
     */
    public byte[] data;

    public MSDataCallback callback;

    public StatusDecodeCallback(LuaManager manager, String deviceType, String deviceSubType, String deviceSN, byte[] data, MSDataCallback callback) {
        this.manager = manager;
        this.deviceType = deviceType;
        this.deviceSubType = deviceSubType;
        this.deviceSN = deviceSN;
        this.data = data;
        this.callback = callback;
    }


    @Override
    public void onComplete(Object retObj) {
        // A null or non-CachedLua retObj fails here or at the fileName read, both outside the try,
        // so it escapes instead of reaching onError.
        LuaManager.CachedLua cachedLua = (LuaManager.CachedLua) retObj;
        String tag = "ProtocolControlManager";

        SdkLogger.logInfo(tag, "Found lua file: " + cachedLua.fileName);
        try {
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("deviceType", deviceType);
            deviceInfo.put("deviceSubType", deviceSubType);
            deviceInfo.put("deviceSN", deviceSN);

            JSONObject msg = new JSONObject();
            msg.put("data", ByteUtils.encodeBytes(data));

            JSONObject inputParam = new JSONObject();
            inputParam.put("deviceinfo", deviceInfo);
            inputParam.put("msg", msg);
            // Input shape: {"deviceinfo":{…},"msg":{"data":…}}.
            String input = inputParam.toString();

            SdkLogger.logDebug(tag,
                    "The decode byte to json input param :" + input);

            String filePath = manager.getLuaDir() + File.separator + cachedLua.fileName;

            String result = LuaManager.getCodec(manager).dataToJson(filePath, input, deviceType, deviceSubType, deviceSN);

            SdkLogger.logInfo(tag,
                    "The decode byte to json output param : " + result);

            // TextUtils.isEmpty treats both null and "" as failure.
            if (!TextUtils.isEmpty(result)) {
                JSONObject statusJson = new JSONObject(result);
                // The output must be a JSON object with an object-valued "status" key. Otherwise
                // new JSONObject or getJSONObject throws JSONException, and the catch reports the
                // generic exception code, not the byte-to-json code. Other top-level keys are
                // dropped.
                Map<String, Object> retMsg = LuaManager.jsonToMap(statusJson.getJSONObject("status"));
                callback.onComplete(retMsg);
            } else {
                int errorCode = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT,
                        MSErrorCode.SrcCode.SRC_SDK,
                        MSErrorCode.TransportErrorCode.CODE_LUA_BYTE_TO_JSON_FAILED);
                String errMsg = "The lua file decode byte to json failed";
                DeviceChannel.reportError(errorCode, errMsg, deviceSN, deviceType, deviceSubType);
                MSErrorMessage errorMessage = new MSErrorMessage(errorCode, "The lua file decode byte to json failed", null);
                callback.onError(errorMessage);
            }

        } catch (Exception e) {
            e.printStackTrace();
            SdkLogger.logError(tag, "Parse device status failed as exception: " + e.toString());
            int errorCode = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.OTHER,
                    MSErrorCode.SrcCode.SRC_SDK,
                    MSErrorCode.InternalErrorCode.CODE_EXCEPTION_ERROR);
            MSErrorMessage errorMessage = new MSErrorMessage(errorCode, "Parse device status failed as exception :" + e.getMessage(), null );
            callback.onError(errorMessage);
        }

    }

    @Override
    public void onError(MSErrorMessage errorMessage) {
        callback.onError(errorMessage);
    }

}
