/*
 * Checks a device's random code with the cloud. It retries until the server accepts the code or
 * five attempts have run, then reports the outcome to a FinishListener. Each attempt builds a
 * request for the path from ApiPaths.getApExistsPath, using MSClientContext's work mode and server
 * host. It encrypts the device id with key material from the current token, then adds the
 * lower-cased random code and, if forceValidate is set, a forceValidRandomCode flag. stop clears
 * running and the listener, so a run that ends afterwards reports nothing.
 */
package com.branoro.iot.msmart.config.discovery;

import android.text.TextUtils;

import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.http.HttpResponse;
import com.branoro.iot.msmart.common.utils.ApiPaths;
import com.branoro.iot.msmart.crypto.AesCipher;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.crypto.CryptoHelper;
import com.branoro.iot.msmart.network.ApiClient;
import com.branoro.iot.msmart.network.ApiTypes;
import com.branoro.iot.msmart.network.JsonWrapper;
import com.branoro.iot.msmart.http.request.TokenRefreshRequest;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;

@NBSInstrumented
public final class RandomCodeTask
        implements Runnable {

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect() ;

    public String deviceId;
    public String randomCode;
    public volatile boolean running;
    public volatile FinishListener listener;
    /**
     * When true, each request body carries forceValidRandomCode set to true.
     */
    public boolean forceValidate = false;

    public interface FinishListener {
        void onFinish(boolean success);
    }

    private boolean isForceValidate() {
        return this.forceValidate;
    }

    private void setForceValidate(boolean forceValidate) {
        this.forceValidate = forceValidate;
    }

    public RandomCodeTask(String deviceId, String randomCode) {
        this.randomCode = randomCode;
        // A null or empty id becomes "0", which checkRandomCode later sends as an empty id.
        if (TextUtils.isEmpty(deviceId)) {
            this.deviceId = "0";
        } else {
            this.deviceId = deviceId;
        }
    }

    public RandomCodeTask(String deviceId, String randomCode, boolean forceValidate) {
        this.randomCode = randomCode;
        this.forceValidate = forceValidate;
        if (TextUtils.isEmpty(deviceId)) {
            this.deviceId = "0";
        } else {
            this.deviceId = deviceId;
        }
    }

    private RandomCodeTask setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    private RandomCodeTask setRandomCode(String randomCode) {
        this.randomCode = randomCode;
        return this;
    }

    public final RandomCodeTask setListener(FinishListener listener) {
        this.listener = listener;
        return this;
    }

    public final boolean stop() {
        this.running = false;
        this.listener = null;
        return true;
    }

    private boolean checkRandomCode() {
        // A new client and request are built on every attempt, so they pick up the current work
        // mode and host.
        ApiClient apiClient = ApiTypes.getInstance().createClient(MSClientContext.getInstance().getWorkMode(), MSClientContext.getInstance().getConfig().serverHost);

        TokenRefreshRequest tokenRefreshRequest = apiClient.parseResponse(ApiPaths.getApExistsPath(MSClientContext.getInstance().getWorkMode()));

        // 构造请求体
        JsonWrapper body = apiClient.createBody();

        String did = deviceId;
        // An id made only of zeros, such as "0" or "000", is sent as an empty id.
        if (did == null || did.replaceAll("0", "").equals("")) did = "";

        String tokenPartOne = MSClientContext.getInstance().getTokenPartOne();
        String tokenPartTwo = MSClientContext.getInstance().getTokenPartTwo();
        if (MSClientContext.getInstance().isOpenMode()) {
            body.putString("clientId", MSClientContext.getInstance().getConfig().getAppId());

            String fullToken = MSClientContext.getInstance().getToken();
            // In open mode, the full token minus its first seven characters replaces tokenPartOne.
            // A token shorter than seven characters makes substring throw.
            tokenPartOne = fullToken.substring(7);

            // SHA-256 gives 32 bytes, and only the first 16 are kept as the AES key.
            byte[] randomKey = AesCipher.sha256(tokenPartOne.getBytes());
            byte[] realRandomKey = new byte[16];
            System.arraycopy(randomKey, 0, realRandomKey, 0, 16);

            byte[] ivByte = new byte[16];
            // Each attempt gets a fresh random 16-byte IV, which hex-encodes to 32 characters.
            SecureRandom random = new SecureRandom();
            random.nextBytes(ivByte);
            String iv = ByteUtils.bytesToHex(ivByte);
            byte[] encryptDeviceIdByte = AesCipher.getInstance().encrypt(did.getBytes(), realRandomKey, ivByte);
            String encryptDeviceId = ByteUtils.bytesToHex(encryptDeviceIdByte);
            // The stored value is the 32-character IV hex followed by the ciphertext hex, so the
            // ciphertext starts at character 32.
            body.putString("", iv + encryptDeviceId);
        }
        if (forceValidate){
            body.putBoolean("forceValidRandomCode", true);
        }

         // 使用令牌密钥对设备编号加密
        if (body.getString("", null) == null) {
            // Outside open mode no encrypted id has been stored yet, so the id is encrypted here
            // with the two token parts.
            body.putString("", CryptoHelper.encryptWithKeyIv(did, tokenPartOne, tokenPartTwo));
        }
        body.putString("randomCode", randomCode.toLowerCase());

        tokenRefreshRequest.setBody(body);
        HttpResponse response = tokenRefreshRequest.sendWithCallback((ExecutorService) null, (MSDataCallback) null).getResponse();
        // An attempt succeeds only with a response, status 200 and a non-null body. Any other
        // outcome counts as a failure that run retries.
        return response != null && response.getStatusCode() == 200 && response.getBody() != null;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        this.running = true;

        boolean success = false;
        int attempt = 0;
        // In the worst case there are five failed checks with a 2000 ms sleep after each, which is
        // 10 s of sleeping on top of request time.
        final int retryPeriod = 2000;

        do {
            attempt++;
            success = checkRandomCode();
            if (!success) {
                try {
                    Thread.sleep(retryPeriod);
                } catch (final InterruptedException e) {
                    // An interrupt ends the retries by rethrowing unchecked, and the listener is
                    // not called. The instrumentation bracket is closed first, because the normal
                    // exit below is skipped.
                    RuntimeException exception = new RuntimeException(e);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    throw exception;
                }
            }
        } while (!success && attempt < 5);

        // After stop, the listener is null, so a stopped task ends without reporting.
        if (this.listener != null)
            this.listener.onFinish(success);
        NBSRunnableInstrumentation.sufRunMethod(this);
    }

}
