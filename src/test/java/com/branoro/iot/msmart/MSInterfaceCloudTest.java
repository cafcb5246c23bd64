package com.branoro.iot.msmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branoro.iot.msmart.cert.CertVerifyManager;
import com.branoro.iot.msmart.cert.CertificateUtil;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.stub.IotHandler;
import com.branoro.stub.StubServer;

import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The IoT kit's key exchange with the cloud stand-in: initialised as CssBluetoothPlugin does, logged
 * in as TLSUtil.setLoginInfo does, the private-key request goes out signed by the kit and its answer
 * is parsed and decrypted by the kit.
 */
@RunWith(RobolectricTestRunner.class)
public class MSInterfaceCloudTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Initialises the kit for an app key and asks for the private keys with this session's login. */
    private static AtomicReference<Object> fetchKeys(String appKey, IotHandler.Session session) throws Exception {
        return fetchKeys(appKey, session, session.accessToken);
    }

    private static AtomicReference<Object> fetchKeys(String appKey, IotHandler.Session session, String accessToken) throws Exception {
        MSConfig config = new MSConfig();
        config.appId = "YOUR_APP_ID";
        config.appKey = appKey;
        config.enableLog = true;
        MSInterface.getInstance().initSDK(RuntimeEnvironment.getApplication(), MSInterface.WorkMode.INLAND_OBM, config);
        MSInterface.getInstance().setLoginInfo(accessToken, session.sealedDataKey, session.sealedDataIv, new HashMap<>());
        AtomicReference<Object> result = new AtomicReference<>();
        MSInterface.getInstance().getMSmartPrivateKey(new MSCallback() {
            @Override
            public void onComplete() {
                result.set("complete");
            }

            @Override
            public void onError(MSErrorMessage errorMessage) {
                result.set(errorMessage);
            }
        });
        waitUntil(() -> result.get() != null);
        return result;
    }

    @Test
    public void privateKeysComeFromTheCloudDecrypted() throws Exception {
        IotHandler.Session session = IotHandler.login("YOUR_APP_KEY");

        assertEquals("complete", fetchKeys("YOUR_APP_KEY", session).get());
        CertVerifyManager keys = CertVerifyManager.getInstance();
        assertEquals(session.keys.get("msmartAP"), keys.getCenterKey());
        assertEquals(session.keys.get("msmartBLE"), keys.getSessionId());
        assertEquals(session.keys.get("datakey"), keys.getSecret());
        assertEquals(session.keys.get("keyId"), keys.getCertId());
        assertTrue(MSInterface.getInstance().msmartPirvatekeyEnable());

        // With the keys in, the kit asks the cloud's CA for its certificate and keeps it.
        waitUntil(keys::hasCenterCert);
        X509Certificate user = CertificateUtil.decodeX509Certificate(keys.getUserCert());
        user.verify(CertificateUtil.decodeX509Certificate(keys.getCenterCert()).getPublicKey());
        assertEquals(keys.certBundle.getCenterKey(), ByteUtils.bytesToHex(user.getPublicKey().getEncoded()));
    }

    @Test
    public void anExpiredTokenIsRefreshedThroughTheAppsDelegateAndTheRequestSentAgain() throws Exception {
        IotHandler.Session session = IotHandler.login("YOUR_APP_KEY");
        // As TLSUtil.refreshToken registers it: the delegate sets the app's current token.
        MSInterface.getInstance().setTokenRefreshDelegate(() -> {
            MSInterface.getInstance().setAccessToken(session.accessToken);
            return true;
        });
        try {
            assertEquals("complete", fetchKeys("YOUR_APP_KEY", session, "expired-token").get());
            assertEquals(session.keys.get("msmartAP"), CertVerifyManager.getInstance().getCenterKey());
        } finally {
            MSInterface.getInstance().setTokenRefreshDelegate(null);
        }
    }

    @Test
    public void aRequestSignedWithAnotherAppKeyIsRefused() throws Exception {
        IotHandler.Session session = IotHandler.login("YOUR_APP_KEY");

        Object result = fetchKeys("ANOTHER_APP_KEY", session).get();
        assertEquals(40003, ((MSErrorMessage) result).getErrorCode());
        assertTrue(session.keys.isEmpty());
    }
}
