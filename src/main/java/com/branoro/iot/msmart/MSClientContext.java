/*
 * Holds the SDK's process-wide client state in a lazily created singleton: config, work mode,
 * error and token-refresh handlers, event and command handlers, the business token and its two
 * parts, and an application context. The static helpers write credentials and cert data into the
 * CertVerifyManager singleton and read them back, so the keys are kept there rather than here.
 * updateToken links the two: it reshapes the token for the current work mode and, when the token
 * changes, resets and restarts the cert tasks. setWorkMode should come before updateToken, and
 * setConfig before setTokenPartOne, setTokenPartTwo and getHttpSignKey.
 */
package com.branoro.iot.msmart;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.iot.msmart.cert.CertVerifyManager;
import com.branoro.iot.msmart.cert.model.CertBundle;
import com.branoro.iot.msmart.common.BleManager;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.crypto.AesCipher;
import com.branoro.iot.msmart.crypto.CryptoHelper;
import com.branoro.iot.msmart.entity.MsmartPrivateInfo;
import com.branoro.iot.msmart.http.base.BodyTemplate;
import com.branoro.iot.msmart.local.broadcast.MSDeviceScanResult;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class MSClientContext {
    public static MSClientContext sIns;

    public MSConfig mConfig = null;
    public MSInterface.WorkMode mWorkMode = null;
    public MSInterface.MSGlobalErrorHandler mErrorHandler = null;
    public MSTokenRefresh mTokenRefresher = null;
    public BodyTemplate mEventCallback;
    public BleManager mCommandHandler;
    public String mToken = null; // 业务token
    public String mTokenPartOne = null; // 如果是开放家电 SDK token 的一部分
    public String mTokenPartTwo = null; // 如果是开放家电 SDK token 的第二部分
    public String mSessionId; // 云管秘钥
    public boolean mIsStrictMode =true;

    public HashMap<String, Object> mExtraParams;

    /**
     * Soft reference, so the collector may clear it under memory pressure; getAppContext then
     * returns null.
     */
    public SoftReference<Context> mAppContext;

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static MSClientContext getInstance() {
        if (sIns == null) {
            sIns = new MSClientContext();
        }
        return sIns;
    }

    public static void setCallback(MSCallback callback) {
        CertVerifyManager.getInstance().setTaskCallback(callback);
    }

    /**
     * Maps the fields onto CertVerifyManager: the app private key becomes the center key, the BLE
     * private key the session id, the data key the secret, the key id the cert id, and the data
     * key time the current time. In the cert bundle, the public key is stored as its center key.
     */
    public static void setPrivateInfo(MsmartPrivateInfo bleSetupInfo) {
        CertVerifyManager.getInstance().setCenterKey(bleSetupInfo.getaPPrivateKey());
        CertVerifyManager.getInstance().setSessionId(bleSetupInfo.getBlePrivateKey());
        CertVerifyManager.getInstance().setSecret(bleSetupInfo.getDataKey());
        CertVerifyManager.getInstance().setCertId(bleSetupInfo.getKeyId());
        CertVerifyManager.getInstance().setNowTime(bleSetupInfo.getDataKeyTime());

        CertBundle certBundle = new CertBundle();
        certBundle.setCenterCert(bleSetupInfo.getCenterCert());
        certBundle.setUserCert(bleSetupInfo.getUserCert());
        certBundle.setPrivateKey(bleSetupInfo.getPrivateKey());
        certBundle.setCenterKey(bleSetupInfo.getPublicKey());

        CertVerifyManager.getInstance().setCertBundle(certBundle);
    }

    /**
     * Sets only these two values and leaves the secret, cert id and cert bundle as they were.
     */
    public static void setDeviceKeys(String centerKey, String sessionId) {
        CertVerifyManager.getInstance().setCenterKey(centerKey);
        CertVerifyManager.getInstance().setSessionId(sessionId);
    }

    private void setSessionId(String sessionId) {
        this.mSessionId = sessionId;
    }

    /**
     * 是否为开放模式
     */
    public static boolean isOpenMode() {
        // OVERSEAS_OEM counts as both open and overseas mode, so OEM tokens take the Bearer path
        // in updateToken.
        return getInstance().mWorkMode == MSInterface.WorkMode.INLAND_OPEN ||
                getInstance().mWorkMode == MSInterface.WorkMode.OVERSEAS_OEM;
    }

    public static boolean isInlandOpen() {
        return getInstance().mWorkMode == MSInterface.WorkMode.INLAND_OPEN;
    }

    /**
     * The key a BLE device's frames are sealed with until its key exchange ends (MSBle0Device): the
     * kit's default device key.
     */
    public static String getDefaultBleKey() {
        return MSDeviceScanResult.DEFAULT_KEY;
    }

    public static boolean isOverseasMode() {
        return getInstance().mWorkMode == MSInterface.WorkMode.OVERSEAS_OBM
                ||
                getInstance().mWorkMode == MSInterface.WorkMode.OVERSEAS_OEM;
    }

    /**
     * The primary token is CertVerifyManager's session id and the secondary token its center key;
     * neither is mToken.
     */
    public static String getPrimaryToken() {
        return CertVerifyManager.getInstance().getSessionId();
    }

    public static String getSecondaryToken() {
        return CertVerifyManager.getInstance().getCenterKey();
    }

    public static void clearCache() {
        CertVerifyManager.getInstance().clearCertStore();
    }

    private HashMap<String, Object> getExtraParams() {
        return mExtraParams;
    }

    public static boolean isOverseasOem() {
        return getInstance().mWorkMode == MSInterface.WorkMode.OVERSEAS_OEM;
    }

    /**
     * Example: appId "wx1234" gives "34"; a null or one-character id is returned unchanged.
     */
    private String getAppIdSuffix() {
        String appId = mConfig.getAppId();
        if (appId == null || appId.length() < 2) {
            return appId;
        }
        return appId.substring(appId.length() - 2);
    }

    private String getSessionId() {
        return mSessionId;
    }

    public final MSClientContext setAppContext(Context appContext) {
        mAppContext = new SoftReference<>(appContext.getApplicationContext());
        return this;
    }

    public final MSClientContext setConfig(MSConfig config) {
        // mConfig keeps the clone, while the logging settings are read from the argument itself.
        this.mConfig = config.clone();
        SdkLogger.setDebugMode(config.enableLog);
        SdkLogger.setXlogConfig(config.logEncryptionType, config.logEncryptionParams);
        return this;
    }

    public final MSClientContext setErrorHandler(MSInterface.MSGlobalErrorHandler errorHandler) {
        this.mErrorHandler = errorHandler;
        return this;
    }

    public final MSClientContext setWorkMode(MSInterface.WorkMode workMode) {
        this.mWorkMode = workMode;
        return this;
    }

    public final MSClientContext setTokenRefresher(MSTokenRefresh tokenRefresher) {
        this.mTokenRefresher = tokenRefresher;
        return this;
    }

    public final MSClientContext setToken(String token) {
        return updateToken(token, null);
    }

    /**
     * Returns this for chaining. In open mode the token must not be null, because startsWith is
     * called on it.
     */
    public final MSClientContext updateToken(String token, String sessionId) {
        boolean isTokenChange = false;
        if (isOpenMode()) {
            // 假如是open 的接口， 需要是Bearer 打头
            if (!token.startsWith("Bearer ")) {
                // Example: "abc" becomes "Bearer abc"; a token that already starts with "Bearer "
                // is kept as is.
                token = "Bearer " + token;
            }
            if (isOverseasOem()) {
                // 海外oem 的token， 需要解密后取出两段16 字节
                // decrypt token
                String tokenStr = token.substring(token.indexOf("Bearer ") + 7);
                // The decrypted payload must hold at least 32 bytes, because the second copy reads
                // bytes 16 through 31.
                byte[] bytes = AesCipher.getInstance().decrypt(tokenStr.getBytes());

                // split to two part
                byte[] partOne = new byte[16];
                System.arraycopy(bytes, 0, partOne, 0, partOne.length);

                byte[] partTwo = new byte[16];
                // The second part starts right after the first, so the two parts do not overlap.
                System.arraycopy(bytes, partOne.length, partTwo, 0, partTwo.length);

                // Both 16-byte halves are stored as strings made by ByteUtils.bytesToString;
                // getTokenPartOneBytes and getTokenPartTwoBytes apply ByteUtils.stringToBytes in
                // OEM mode.
                mTokenPartOne = ByteUtils.bytesToString(partOne);
                mTokenPartTwo = ByteUtils.bytesToString(partTwo);
            }
        }

        // A change needs a non-empty token that differs from the stored one. In open mode the
        // comparison uses the Bearer form. An empty token is still stored below, but it causes no
        // reset and no restart.
        if (!TextUtils.equals(token, mToken) && !TextUtils.isEmpty(token)) {
            isTokenChange = true;
        }
        this.mToken = token;

        if (isTokenChange) {
            // Example: a stored session id "A1" and an argument "a1" match ignoring case, so the
            // tasks only restart. A null argument or a different id resets CertVerifyManager
            // first. The argument is compared here but never assigned to mSessionId.
            if (TextUtils.isEmpty(mSessionId)
                    || TextUtils.isEmpty(sessionId)
                    || !mSessionId.equalsIgnoreCase(sessionId)) {
                /**
                 * 如果云管秘钥是空，
                 * 或者云管秘钥和之前的不等，
                 * 那么要重置sessionId and center key.
                 */
                CertVerifyManager.getInstance().reset();
            }
            // restart the cert tasks
            CertVerifyManager.getInstance().startTasks();
        }
        return this;
    }

    public final MSClientContext setExtraParams(HashMap<String, Object> params) {
        mExtraParams = params;
        return this;
    }

    public final void setEventCallback(BodyTemplate callback) {
        mEventCallback = callback;
    }

    public final void setCommandHandler(BleManager handler) {
        mCommandHandler = handler;
    }

    public final Context getAppContext() {

        // Null when no context was ever set or the soft reference has been cleared.
        if (mAppContext == null) {
            return null;
        } else if (mAppContext.get() == null) {
            return null;
        }
        return mAppContext.get();
    }

    public final MSClientContext setTokenPartOne(String partOne) {

        // In open mode an empty part is ignored and the previous value kept; otherwise it is
        // decrypted with mConfig's app key, so setConfig must have run first.
        if (getInstance().isOpenMode() && TextUtils.isEmpty(partOne)) {
            return this;
        }

        mTokenPartOne = CryptoHelper.decryptWithKey(partOne, mConfig.getAppKey());
        return this;
    }

    public final MSConfig getConfig() {
        return mConfig;
    }

    /**
     * Same rules as setTokenPartOne, applied to the second part.
     */
    public final MSClientContext setTokenPartTwo(String partTwo) {
        if (getInstance().isOpenMode() && TextUtils.isEmpty(partTwo)) {
            return this;
        }

        mTokenPartTwo = CryptoHelper.decryptWithKey(partTwo, mConfig.getAppKey());
        return this;
    }

    public final MSInterface.WorkMode getWorkMode() {
        return mWorkMode;
    }

    public final String getToken() {
        return mToken;
    }

    public final String getTokenPartOne() {
        return mTokenPartOne;
    }

    public final byte[] getTokenPartOneBytes() {
        // In overseas OEM mode the string is turned into bytes with ByteUtils.stringToBytes,
        // matching the bytesToString call in updateToken. Otherwise it is encoded with the
        // platform default charset, and null stays null.
        if (isOverseasOem()) {
            return ByteUtils.stringToBytes(mTokenPartOne);
        } else {
            return (mTokenPartOne == null) ? null : mTokenPartOne.getBytes();
        }
    }

    public final String getTokenPartTwo() {
        return mTokenPartTwo;
    }

    public final byte[] getTokenPartTwoBytes() {
        if (isOverseasOem()) {
            return ByteUtils.stringToBytes(mTokenPartTwo);
        } else {
            return (mTokenPartTwo == null) ? null : mTokenPartTwo.getBytes();
        }
    }

    public final MSInterface.MSGlobalErrorHandler getErrorHandler() {
        return mErrorHandler;
    }

    public final MSTokenRefresh getTokenRefresher() {
        return mTokenRefresher;
    }

    /**
     * Reads mConfig directly, so setConfig must have been called first.
     */
    public final String getHttpSignKey() {
        return mConfig.httpSignKey;
    }

    /**
     * True only when CertVerifyManager holds both a non-empty center key and a non-empty session
     * id, the two values that setDeviceKeys and setPrivateInfo write.
     */
    public final boolean hasValidCredentials() {
        return !(TextUtils.isEmpty(CertVerifyManager.getInstance().getCenterKey()) || TextUtils.isEmpty(CertVerifyManager.getInstance().getSessionId()));
    }

    public final BodyTemplate getEventCallback() {
        return mEventCallback;
    }

    public final BleManager getCommandHandler() {
        return mCommandHandler;
    }
}
