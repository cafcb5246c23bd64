/*
 * Runs device-specific Lua scripts to convert between JSON and device data. jsonToData and
 * dataToJson both go through loadState, which reads the script file, decrypts it with scriptKey
 * when one is set, loads it into a LuaState and caches the state per script path. They then call
 * the script's global jsonToData or dataToJson function with one string and read back one string.
 * On failure they log, in some cases report through DeviceChannel, and return null. The conversion
 * methods, loadState and clear share the instance's monitor, so no cached state is ever driven by
 * two threads at once.
 */
package com.branoro.iot.msmart.lua.cache;

import com.branoro.iot.msmart.channel.DeviceChannel;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.crypto.CryptoHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

public final class LuaCodec {

    /**
     * Keyed by script path; an entry is added only after a successful load and removed only by
     * clear().
     */
    public final ConcurrentHashMap<String, LuaState> states = new ConcurrentHashMap<>();

    public static final String jsonToDataFunction = "jsonToData";
    public static final String dataToJsonFunction = "dataToJson";
    /**
     * Read only at load time, so changing it does not affect states already cached until clear()
     * is called; when it is null the file text is used as read.
     */
    public String scriptKey;

    /**
     * Returns the cached state if there is one. Otherwise a null path, an empty file, a failed
     * decryption or a failed load returns null without caching, so the next call tries again.
     */
    private synchronized LuaState loadState(final String luaPath, boolean isFile,
                                            String deviceId, String sn, String traceId) {
        LuaState state = states.get(luaPath);
        if (state != null) {
            return state;
        }

        do {
            if (luaPath == null) {
                break;
            }

            LuaState tmpState = new LuaState();
            String content = readFile(luaPath);
            if (content == null || content.length() <= 0) {
                SdkLogger.logError("Lua file is empty!");
                break;
            }

            if (scriptKey != null) {
                // A null or empty decryption result counts as failure and is reported below.
                content = CryptoHelper.decryptWithKey(content, scriptKey);
            }

            if (content == null || content.length() <= 0) {
                DeviceChannel.reportError(
                        MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT,
                        MSErrorCode.SrcCode.SRC_SDK,
                        MSErrorCode.TransportErrorCode.CODE_LUA_FILE_DECRYPT_FAILED),
                        "The lua file decode failed",
                        traceId, deviceId, sn);

                SdkLogger.logError("Lua file decode failed!");
                break;
            }
            // Hands the script text to the native loader; false means it did not load.
            boolean loaded = tmpState.loadFile(content);
            if (!loaded) {
                SdkLogger.logError("Lua file init with data failed!");
                break;
            }
            states.put(luaPath, tmpState);
            return tmpState;
        }while(false);

        return null;
    }

    /**
     * Joins the lines with no separator, since readLine drops line terminators. Returns null for a
     * null path or an I/O error and closes the reader whenever it was opened.
     */
    public static String readFile(String path) {
        BufferedReader reader = null;
        try {
            if (path != null) {
                File file = new File(path);
                StringBuilder stringBuilder = new StringBuilder();
                FileReader fileReader = new FileReader(file);
                reader = new BufferedReader(fileReader);
                String tmpString = null;
                while ((tmpString = reader.readLine()) != null) {
                    stringBuilder.append(tmpString);
                }

                return stringBuilder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /***
     * 文本格式转byte数组
     * json - bytes
     */
    public final synchronized String jsonToData(String luaPath, String jsonString, String deviceId,
                                                String sn, String traceId) {
        LuaState state = null;
        state = loadState(luaPath, true, deviceId, sn, traceId);

        if (state != null) {
            // Order matters: the function is pushed first, then the JSON string as its single
            // argument, and the result is read from index -1 after the call.
            state.getGlobal(jsonToDataFunction);
            state.setGlobal(jsonString);
            if (state.call(1, 1)) {
                String result = state.getString(-1);
                // Removes the result once it has been copied into a Java string.
                state.pop(1);

                return result;
            } else {
                SdkLogger.logError("Encode json to bytes failed: " + jsonString);
                // On failure the stack is logged, the error is reported, and null is returned.
                state.printStack();
                DeviceChannel.reportError(
                        MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT,
                        MSErrorCode.SrcCode.SRC_SDK,
                        MSErrorCode.TransportErrorCode.CODE_LUA_FILE_EXE_INTERNAL_FAILED),
                        "The lua file execute failed",
                        traceId, deviceId, sn);
            }
        } else {
            SdkLogger.logError("Lua state is null!");
        }

        return null;
    }

    public final synchronized void clear() {
        // Drops every cached state, so the next conversion re-reads and re-decrypts each script.
        states.clear();
    }

    /**
     * Not synchronized; it affects only scripts loaded afterwards.
     */
    public final void setScriptKey(final String key) {
        scriptKey = key;
    }

    public final synchronized String dataToJson(String luaPath, String data,
                                                String deviceId, String sn, String traceId) {
        // Mirrors jsonToData using the global dataToJson, except that it logs nothing when no
        // state could be loaded.
        LuaState state = loadState(luaPath, true, deviceId, sn, traceId);
        if (state != null) {
            state.getGlobal(dataToJsonFunction);
            state.setGlobal(data);
            if (state.call(1, 1)) {
                String result = state.getString(-1);
                state.pop(1);
                return result;
            } else {
                SdkLogger.logError("Decode byte to json failed: " + data);
                state.printStack();
                DeviceChannel.reportError(
                        MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT,
                        MSErrorCode.SrcCode.SRC_SDK,
                        MSErrorCode.TransportErrorCode.CODE_LUA_FILE_EXE_INTERNAL_FAILED),
                        "The lua file execute failed",
                        traceId, deviceId, sn);
            }
        }

        return null;
    }

}
