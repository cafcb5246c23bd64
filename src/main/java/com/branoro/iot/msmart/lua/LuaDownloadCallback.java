/*
 * Decides whether a Lua script must be fetched, and verifies the fetched file. On success it
 * receives LuaManager.DownloadInfo and compares the held CachedLua with the entry
 * LuaManager.getCachedLua returns for the info's key. It then either hands back the held script or
 * downloads into the manager's Lua directory. A downloaded file is accepted only if the MD5 of its
 * contents matches the info's md5. Otherwise the file is deleted, the failure is reported through
 * DeviceChannel and an error is delivered.
 */
package com.branoro.iot.msmart.lua;

import android.text.TextUtils;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.channel.DeviceChannel;
import com.branoro.iot.msmart.crypto.AesCipher;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.lua.cache.LuaCodec;

import java.io.File;

public final class LuaDownloadCallback implements MSDataCallback {
    public LuaManager manager;

    /**
     * The script already on hand; null means nothing is held, which forces a download.
     */
    public LuaManager.CachedLua cachedLua;
    public MSDataCallback callback;

    public String deviceType;
    public String deviceSubType;
    public String deviceSN;

    public LuaDownloadCallback(LuaManager manager, LuaManager.CachedLua cachedLua, MSDataCallback callback, String deviceSN, String deviceType, String deviceSubType) {
        this.manager = manager;
        this.cachedLua = cachedLua;
        this.callback = callback;
        this.deviceType = deviceType;
        this.deviceSubType = deviceSubType;
        this.deviceSN = deviceSN;
    }

    @Override
    public void onComplete(Object retObj) {
        LuaManager.DownloadInfo downloadInfo = (LuaManager.DownloadInfo) retObj;
        // May be null; when it is, none of the comparison rules below apply and only a null
        // cachedLua triggers a download.
        LuaManager.CachedLua remote = LuaManager.getCachedLua(manager, downloadInfo.key);


        // Download when there is no cached script, the cached one is built in and the
        // other is not, the other has a higher version, or the md5 values differ
        boolean shouldDownload = cachedLua == null;

        if (cachedLua != null && remote != null && cachedLua.builtIn &&
                !remote.builtIn) {
            shouldDownload = true;
        }

        // Example: a held built-in version 3 against a built-in version 5 downloads; 5 against 5,
        // or 5 against 3, does not unless the md5 rule below fires.
        if (cachedLua != null && remote != null && cachedLua.builtIn && remote.builtIn &&
                cachedLua.version < remote.version) {
            shouldDownload = true;
        }

        if (cachedLua != null && remote != null && !cachedLua.builtIn && !remote.builtIn &&
                cachedLua.version < remote.version) {
            shouldDownload = true;
        }

        // Checked last and independent of versions: a held script with a non-empty md5 that
        // differs case-insensitively from the other entry's md5 downloads even if its version is
        // newer; an empty held md5 skips this rule.
        if (cachedLua != null && remote != null && !TextUtils.isEmpty(cachedLua.md5) &&
                !cachedLua.md5.equalsIgnoreCase(remote.md5)) {
            shouldDownload = true;
        }

        if (!shouldDownload) {
            callback.onComplete(cachedLua);
        } else {
            // A null return means the download failed and leads to the download-failed error
            // below, which is not reported through DeviceChannel.
            File downloaded = LuaManager.downloadLua(manager, downloadInfo.fileName, manager.getLuaDir(), downloadInfo.key);
            if (downloaded != null) {

                LuaManager.getCodec(manager);

                byte[] bytes = LuaCodec.readFile(downloaded.getAbsolutePath()).getBytes();
                // The file is read as text and re-encoded to bytes before hashing, and the hex
                // digest is compared case-insensitively with the md5 from the download info.
                String sumMd5 = ByteUtils.bytesToHex(AesCipher.getInstance().md5(bytes));
                String tag = "ProtocolControlManager";
                SdkLogger.logInfo(tag, " app md5=" + sumMd5 + "   cloud md5 == " + downloadInfo.md5);
                if (sumMd5 == null || !sumMd5.equalsIgnoreCase(downloadInfo.md5)) {
                    if (downloaded.exists()) {
                        downloaded.delete();
                    }
                    SdkLogger.logDebug("The md5 is incorrect for file:" + downloaded.getAbsolutePath());
                    int errorCode = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT,
                            MSErrorCode.SrcCode.SRC_SDK,
                            MSErrorCode.TransportErrorCode.CODE_LUA_FILE_MD5_CHECK_FAILED);
                    String errMsg = "The download lua file md5 is incorrect";
                    DeviceChannel.reportError(errorCode, errMsg, deviceSN, deviceType,
                            deviceSubType);
                    MSErrorMessage errorMessage = new MSErrorMessage(errorCode, "The lua file md5 is incorrect", null);
                    callback.onError(errorMessage);
                } else {
                    SdkLogger.logDebug("The md5 is correct for file:" + downloaded.getAbsolutePath());
                    // On a match the entry looked up by the download key is returned, not the
                    // previously held cachedLua.
                    callback.onComplete(remote);
                }
            } else {
                int errorCode = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT,
                        MSErrorCode.SrcCode.SRC_SDK,
                        MSErrorCode.TransportErrorCode.CODE_LUA_FILE_DOWN_LOAD_FAILED);
                MSErrorMessage errorMessage = new MSErrorMessage(errorCode, "Download lua file failed", null);
                callback.onError(errorMessage);
            }
        }

    }

    @Override
    public void onError(MSErrorMessage errorMessage) {
        callback.onError(errorMessage);
    }

}
