/*
 * Turns the key-exchange response into plain tokens for the certificate layer. onComplete takes
 * the response body and reads each entry of the "msmart" array. It decrypts the "msmartAP" value
 * into the auth token and the "msmartBLE" value into the login token. Outside overseas mode it
 * also decrypts the first "datakey" entry into the device token and stores that entry's keyId as
 * the session key. Each value is written to and read back from keyStore through CertLoader's
 * static accessors. Once the required values are non-empty they are copied into the
 * CertVerifyManager singleton and the wrapped MSCallback gets onComplete; otherwise it gets
 * onError.
 */
package com.branoro.iot.msmart.cert.session;

import android.text.TextUtils;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.cert.CertVerifyManager;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.crypto.AesCipher;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.http.response.MideaResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 密钥交换回调
 */
public final class KeyExchangeCallback implements MSDataCallback {
    /**
     * Gets onComplete once the tokens are stored and onError otherwise; errors from the request
     * layer are passed to it unchanged.
     */
    public MSCallback callback;
    /**
     * Holds the tokens; it is only passed to CertLoader's static accessors and never used
     * directly.
     */
    public CertLoader keyStore;

    public KeyExchangeCallback(CertLoader keyStore, MSCallback callback) {
        this.keyStore = keyStore;
        this.callback = callback;
    }

    /**
     * Parses a body already cast to MideaResponseBody through the same steps as onComplete, line
     * for line, so a change to one flow has to be copied to the other.
     */
    private void handleResponse(MideaResponseBody body) {
        // A null body is reported with code -1 before any field is read, so getCode is never
        // called on null.
        if (body == null) {
            callback.onError(new MSErrorMessage(-1, "body is null"));
            return;
        }
        // 密钥交换接口返回 code 为 0 则成功
        if (body.getCode() == 0) {
            try {
                // org.json's getJSONArray throws when "msmart" is missing or is not an array, and
                // the catch below turns that into onError with code -1.
                JSONArray msmart = body.getJson().getJSONArray("msmart");
                for (int j = 0; j < msmart.length(); j++) {
                    JSONObject aData = msmart.getJSONObject(j);
                    String privateKeyName = aData.getString("privateKeyName");
                    String privateKeyValue = aData.getString("privateKeyValue");
                    // The default key and IV are the two token parts from the client context; only
                    // the inland-open branch replaces them.
                    byte[] aesKey = MSClientContext.getInstance().getTokenPartOneBytes();
                    byte[] aesIv = MSClientContext.getInstance().getTokenPartTwoBytes();
                    // Names match case-insensitively, so "MSMARTAP" also selects this branch.
                    // Entries with any other name are skipped, and a repeated name overwrites the
                    // earlier result.
                    if ("msmartAP".equalsIgnoreCase(privateKeyName)) {
                        CertLoader.setAuthToken(keyStore, privateKeyValue);
                        // In inland-open mode the value carries its own IV: the first 32 hex
                        // characters decode to a 16-byte IV and the rest is ciphertext. A
                        // 96-character value therefore leaves 64 hex characters, which is 32
                        // ciphertext bytes.
                        if (MSClientContext.getInstance().isInlandOpen()) {
                            // Drops the first seven characters of the token. A shorter token
                            // throws StringIndexOutOfBoundsException and a null one throws
                            // NullPointerException; the catch reports either as code -1.
                            String deviceId = MSClientContext.getInstance().getToken().substring(7);
                            byte[] md5_deviceId = AesCipher.getInstance().md5(deviceId.getBytes());
                            // Only the first 16 bytes of the digest become the key, so the digest
                            // must be at least 16 bytes long or arraycopy throws.
                            aesKey = new byte[16];
                            System.arraycopy(md5_deviceId, 0, aesKey, 0, 16);
                            aesIv = ByteUtils.hexToBytes(privateKeyValue.substring(0, 32));
                            // The slot is overwritten with just the ciphertext part, so the
                            // decrypt call below reads the same slot in both modes.
                            String cert = privateKeyValue.substring(32);
                            CertLoader.setAuthToken(keyStore, cert);
                        }
                        // The hex text is converted to bytes and decrypted with the key and IV
                        // chosen above, and the plain result then replaces the stored ciphertext.
                        byte[] authToken = AesCipher.getInstance().decrypt(ByteUtils.hexToBytes(CertLoader.getAuthToken(keyStore)),
                                aesKey,
                                aesIv);
                        // new String decodes the decrypted bytes with the platform default
                        // charset.
                        CertLoader.setAuthToken(keyStore, new String(authToken));
                    } else if ("msmartBLE".equalsIgnoreCase(privateKeyName)) {
                        CertLoader.setLoginToken(keyStore, privateKeyValue);
                        if (MSClientContext.getInstance().isInlandOpen()) {
                            String deviceId = MSClientContext.getInstance().getToken().substring(7);
                            byte[] md5_deviceId = AesCipher.getInstance().md5(deviceId.getBytes());
                            aesKey = new byte[16];
                            System.arraycopy(md5_deviceId, 0, aesKey, 0, 16);
                            aesIv = ByteUtils.hexToBytes(privateKeyValue.substring(0, 32));
                            String cert = privateKeyValue.substring(32);
                            CertLoader.setLoginToken(keyStore, cert);
                        }
                        byte[] sessionId = AesCipher.getInstance().decrypt(
                                ByteUtils.hexToBytes(CertLoader.getLoginToken(keyStore)),
                                aesKey,
                                aesIv);
                        CertLoader.setLoginToken(keyStore, new String(sessionId));
                    }
                }
                // Overseas mode skips the datakey array and needs only the auth and login tokens
                // to finish.
                if (!MSClientContext.getInstance().isOverseasMode()) {
                    JSONArray datakey = body.getJson().getJSONArray("datakey");
                    if (datakey != null && datakey.length() > 0) {
                        // Only the first datakey entry is read. Its keyId is stored as the session
                        // key before its value is decrypted.
                        JSONObject jsonObject = datakey.getJSONObject(0);
                        String keyId = jsonObject.getString("keyId");
                        CertLoader.setSessionKey(keyStore, keyId);
                        String privateKeyValue = jsonObject.getString("privateKeyValue");
                        CertLoader.setDeviceToken(keyStore, privateKeyValue);
                        byte[] aesKey = MSClientContext.getInstance().getTokenPartOneBytes();
                        byte[] aesIv = MSClientContext.getInstance().getTokenPartTwoBytes();
                        if (MSClientContext.getInstance().isInlandOpen()) {
                            String deviceId = MSClientContext.getInstance().getToken().substring(7);
                            byte[] md5_deviceId = AesCipher.getInstance().md5(deviceId.getBytes());
                            aesKey = new byte[16];
                            System.arraycopy(md5_deviceId, 0, aesKey, 0, 16); // only 128bit
                            aesIv = ByteUtils.hexToBytes(CertLoader.getDeviceToken(keyStore).substring(0, 32));
                            String cert = CertLoader.getDeviceToken(keyStore).substring(32);
                            CertLoader.setDeviceToken(keyStore, cert);
                        }
                        byte[] gcmByte = AesCipher.getInstance().decrypt(ByteUtils.hexToBytes(CertLoader.getDeviceToken(keyStore)),
                                aesKey,
                                aesIv);
                        CertLoader.setDeviceToken(keyStore, new String(gcmByte));
                    }
                    // All four values must be non-empty, and TextUtils.isEmpty treats null and ""
                    // alike. If any is empty, control leaves the try and the final onError carries
                    // the body's code, which is 0 on this path.
                    if (!TextUtils.isEmpty(CertLoader.getAuthToken(keyStore))
                            && !TextUtils.isEmpty(CertLoader.getLoginToken(keyStore))
                            && !TextUtils.isEmpty(CertLoader.getDeviceToken(keyStore))
                            && !TextUtils.isEmpty(CertLoader.getSessionKey(keyStore)))
                    {
                        CertVerifyManager.getInstance().setCenterKey(CertLoader.getAuthToken(keyStore));
                        CertVerifyManager.getInstance().setSessionId(CertLoader.getLoginToken(keyStore));
                        CertVerifyManager.getInstance().setSecret(CertLoader.getDeviceToken(keyStore));
                        CertVerifyManager.getInstance().setNowTime(body.getServerDate());
                        CertVerifyManager.getInstance().setCertId(CertLoader.getSessionKey(keyStore));
                        SdkLogger.logInfo("setKeyId", CertLoader.getSessionKey(keyStore));
                        callback.onComplete();
                        return;
                    }
                } else if (!TextUtils.isEmpty(CertLoader.getAuthToken(keyStore))
                        && !TextUtils.isEmpty(CertLoader.getLoginToken(keyStore)))
                {
                    CertVerifyManager.getInstance().setCenterKey(CertLoader.getAuthToken(keyStore));
                    CertVerifyManager.getInstance().setSessionId(CertLoader.getLoginToken(keyStore));
                    callback.onComplete();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onError(new MSErrorMessage(-1, e.getMessage()));
                return;
            }
        }
        // Reached for a non-zero code, and also for a zero code whose required values were not all
        // present.
        callback.onError(new MSErrorMessage(body.getCode(), body.getMessage()));
    }

    /**
     * Order matters here because each token uses one keyStore slot three times: first it is stored
     * as received, then in inland-open mode it is trimmed to its ciphertext, then it is replaced
     * by its decrypted form.
     */
    @Override
    public void onComplete(Object result) {
        // The cast sits outside the try, so a non-null result of any other type throws
        // ClassCastException to the caller instead of producing onError.
        MideaResponseBody body = (MideaResponseBody) result;
        if (body == null) {
            callback.onError(new MSErrorMessage(-1, "body is null"));
            return;
        }
        // 密钥交换接口返回 code 为 0 则成功
        if (body.getCode() == 0) {
            try {
                // Each msmart entry needs both privateKeyName and privateKeyValue. getString
                // throws if either is absent, which stops the whole exchange instead of skipping
                // that entry.
                JSONArray msmart = body.getJson().getJSONArray("msmart");
                for (int j = 0; j < msmart.length(); j++) {
                    JSONObject aData = msmart.getJSONObject(j);
                    String privateKeyName = aData.getString("privateKeyName");
                    String privateKeyValue = aData.getString("privateKeyValue");
                    // The key and IV are fetched again for each entry, so an inland-open override
                    // on one entry never carries over to the next.
                    byte[] aesKey = MSClientContext.getInstance().getTokenPartOneBytes();
                    byte[] aesIv = MSClientContext.getInstance().getTokenPartTwoBytes();
                    if ("msmartAP".equalsIgnoreCase(privateKeyName)) {
                        CertLoader.setAuthToken(keyStore, privateKeyValue);
                        if (MSClientContext.getInstance().isInlandOpen()) {
                            String deviceId = MSClientContext.getInstance().getToken().substring(7);
                            byte[] md5_deviceId = AesCipher.getInstance().md5(deviceId.getBytes());
                            aesKey = new byte[16];
                            System.arraycopy(md5_deviceId, 0, aesKey, 0, 16);
                            aesIv = ByteUtils.hexToBytes(privateKeyValue.substring(0, 32));
                            String cert = privateKeyValue.substring(32);
                            CertLoader.setAuthToken(keyStore, cert);
                        }
                        byte[] authToken = AesCipher.getInstance().decrypt(ByteUtils.hexToBytes(CertLoader.getAuthToken(keyStore)),
                                aesKey,
                                aesIv);
                        CertLoader.setAuthToken(keyStore, new String(authToken));
                    } else if ("msmartBLE".equalsIgnoreCase(privateKeyName)) {
                        // The msmartBLE entry goes through the same store, trim and decrypt steps
                        // as msmartAP but fills the login-token slot.
                        CertLoader.setLoginToken(keyStore, privateKeyValue);
                        if (MSClientContext.getInstance().isInlandOpen()) {
                            String deviceId = MSClientContext.getInstance().getToken().substring(7);
                            byte[] md5_deviceId = AesCipher.getInstance().md5(deviceId.getBytes());
                            aesKey = new byte[16];
                            System.arraycopy(md5_deviceId, 0, aesKey, 0, 16);
                            aesIv = ByteUtils.hexToBytes(privateKeyValue.substring(0, 32));
                            String cert = privateKeyValue.substring(32);
                            CertLoader.setLoginToken(keyStore, cert);
                        }
                        byte[] sessionId = AesCipher.getInstance().decrypt(
                                ByteUtils.hexToBytes(CertLoader.getLoginToken(keyStore)),
                                aesKey,
                                aesIv);
                        CertLoader.setLoginToken(keyStore, new String(sessionId));
                    }
                }
                if (!MSClientContext.getInstance().isOverseasMode()) {
                    // A missing datakey array makes getJSONArray throw, so in non-overseas mode
                    // the response must carry it. An empty array only skips the decryption block.
                    JSONArray datakey = body.getJson().getJSONArray("datakey");
                    if (datakey != null && datakey.length() > 0) {
                        JSONObject jsonObject = datakey.getJSONObject(0);
                        String keyId = jsonObject.getString("keyId");
                        CertLoader.setSessionKey(keyStore, keyId);
                        String privateKeyValue = jsonObject.getString("privateKeyValue");
                        CertLoader.setDeviceToken(keyStore, privateKeyValue);
                        byte[] aesKey = MSClientContext.getInstance().getTokenPartOneBytes();
                        byte[] aesIv = MSClientContext.getInstance().getTokenPartTwoBytes();
                        if (MSClientContext.getInstance().isInlandOpen()) {
                            String deviceId = MSClientContext.getInstance().getToken().substring(7);
                            byte[] md5_deviceId = AesCipher.getInstance().md5(deviceId.getBytes());
                            aesKey = new byte[16];
                            System.arraycopy(md5_deviceId, 0, aesKey, 0, 16); // only 128bit
                            aesIv = ByteUtils.hexToBytes(CertLoader.getDeviceToken(keyStore).substring(0, 32));
                            String cert = CertLoader.getDeviceToken(keyStore).substring(32);
                            CertLoader.setDeviceToken(keyStore, cert);
                        }
                        byte[] gcmByte = AesCipher.getInstance().decrypt(ByteUtils.hexToBytes(CertLoader.getDeviceToken(keyStore)),
                                aesKey,
                                aesIv);
                        CertLoader.setDeviceToken(keyStore, new String(gcmByte));
                    }
                    if (!TextUtils.isEmpty(CertLoader.getAuthToken(keyStore))
                            && !TextUtils.isEmpty(CertLoader.getLoginToken(keyStore))
                            && !TextUtils.isEmpty(CertLoader.getDeviceToken(keyStore))
                            && !TextUtils.isEmpty(CertLoader.getSessionKey(keyStore)))
                    {
                        // The tokens, server time and keyId are all set in CertVerifyManager
                        // before the caller's onComplete runs.
                        CertVerifyManager.getInstance().setCenterKey(CertLoader.getAuthToken(keyStore));
                        CertVerifyManager.getInstance().setSessionId(CertLoader.getLoginToken(keyStore));
                        CertVerifyManager.getInstance().setSecret(CertLoader.getDeviceToken(keyStore));
                        CertVerifyManager.getInstance().setNowTime(body.getServerDate());
                        CertVerifyManager.getInstance().setCertId(CertLoader.getSessionKey(keyStore));
                        SdkLogger.logInfo("setKeyId", CertLoader.getSessionKey(keyStore));
                        callback.onComplete();
                        return;
                    }
                } else if (!TextUtils.isEmpty(CertLoader.getAuthToken(keyStore))
                        && !TextUtils.isEmpty(CertLoader.getLoginToken(keyStore)))
                {
                    // Overseas success sets only the center key and session id. Secret, time and
                    // cert id in CertVerifyManager are left as they were.
                    CertVerifyManager.getInstance().setCenterKey(CertLoader.getAuthToken(keyStore));
                    CertVerifyManager.getInstance().setSessionId(CertLoader.getLoginToken(keyStore));
                    callback.onComplete();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onError(new MSErrorMessage(-1, e.getMessage()));
                return;
            }
        }
        callback.onError(new MSErrorMessage(body.getCode(), body.getMessage()));
    }

    /**
     * Request failures skip parsing and go to the wrapped callback unchanged.
     */
    @Override
    public void onError(MSErrorMessage errorMessage) {
        callback.onError(errorMessage);
    }
}
