/*
 * Keeps one process-wide certificate bundle in memory, restoring it from a local database when
 * possible and otherwise starting a request session. A CertLoader created at construction holds
 * checkAndLoadCert as its callback, and startTasks starts it. The load skips work in overseas mode
 * or when a bundle is already set. It then looks up the record for certId, rejects it if the user
 * cert's notAfter is not after nowTime, and AES-decrypts the private key with secret. On failure a
 * CertRequester is started, and its saveCert callback encrypts the bundle back into the store. So
 * certId, secret and nowTime must be set before tasks run.
 */
package com.branoro.iot.msmart.cert;

import android.text.TextUtils;
import android.util.Base64;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.cert.model.CertBundle;
import com.branoro.iot.msmart.cert.model.X509CertData;
import com.branoro.iot.msmart.cert.session.CertLoader;
import com.branoro.iot.msmart.cert.session.CertRequester;
import com.branoro.iot.msmart.cert.store.CertDatabaseHelper;
import com.branoro.iot.msmart.cert.store.CertEntity;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.crypto.AesCipher;

public class CertVerifyManager {

    public static String TAG = "CertVerifyManager";

    /**
     * Public and non-final, so other code can replace or clear it. release sets it to null, so the
     * next getInstance builds a fresh manager.
     */
    public static CertVerifyManager instance;

    /**
     * Creates the manager lazily on the first call. The method is already synchronized, so the
     * inner block runs under the same class lock.
     */
    public static synchronized CertVerifyManager getInstance() {
        if (instance == null) {
            synchronized (CertVerifyManager.class) {
                if (instance == null) {
                    instance = new CertVerifyManager();
                }
            }
        }

        return instance;
    }

    /**
     * Builds a new array on every call, so a caller that changes its copy does not affect later
     * callers.
     */
    public static byte[] getRootCert() {
        return new byte[]{
                0x30, (byte) 0x82, 0x02, 0x01, 0x30, (byte) 0x82, 0x01, (byte) 0xA7, (byte) 0xA0, 0x03, 0x02, 0x01, 0x02, 0x02, 0x0C, 0x61, 0x00, 0x60, 0x0E,
                0x0C, (byte) 0x85, 0x52, 0x40, (byte) 0x82, 0x11, 0x60, 0x00, 0x30, 0x0A, 0x06, 0x08, 0x2A, (byte) 0x86, 0x48, (byte) 0xCE, 0x3D, 0x04, 0x03,
                0x02, 0x30, 0x51, 0x31, 0x0B, 0x30, 0x09, 0x06, 0x03, 0x55, 0x04, 0x06, 0x13, 0x02, 0x43, 0x4E, 0x31, 0x10, 0x30, 0x0E, 0x06, 0x03, 0x55, 0x04,
                0x0A, 0x0C, 0x07, 0x4D, 0x69, 0x64, 0x65, 0x61, 0x43, 0x41, 0x31, 0x1C, 0x30, 0x1A, 0x06, 0x03, 0x55, 0x04, 0x03, 0x0C, 0x13, 0x4D, 0x69,
                0x64, 0x65, 0x61, 0x20, 0x45, 0x43, 0x44, 0x53, 0x41, 0x20, 0x52, 0x6F, 0x6F, 0x74, 0x20, 0x43, 0x41, 0x31, 0x12, 0x30, 0x10, 0x06, 0x08,
                0x2B, 0x06, 0x01, 0x04, (byte) 0x82, 0x4D, 0x02, 0x01, 0x0C, 0x04, 0x30, 0x33, 0x33, 0x33, 0x30, 0x20, 0x17, 0x0D, 0x32, 0x34, 0x30, 0x38,
                0x32, 0x31, 0x30, 0x38, 0x31, 0x32, 0x35, 0x34, 0x5A, 0x18, 0x0F, 0x32, 0x32, 0x32, 0x34, 0x30, 0x38, 0x32, 0x31, 0x31, 0x35, 0x35, 0x39,
                0x35, 0x39, 0x5A, 0x30, 0x51, 0x31, 0x0B, 0x30, 0x09, 0x06, 0x03, 0x55, 0x04, 0x06, 0x13, 0x02, 0x43, 0x4E, 0x31, 0x10, 0x30, 0x0E, 0x06,
                0x03, 0x55, 0x04, 0x0A, 0x0C, 0x07, 0x4D, 0x69, 0x64, 0x65, 0x61, 0x43, 0x41, 0x31, 0x1C, 0x30, 0x1A, 0x06, 0x03, 0x55, 0x04, 0x03, 0x0C,
                0x13, 0x4D, 0x69, 0x64, 0x65, 0x61, 0x20, 0x45, 0x43, 0x44, 0x53, 0x41, 0x20, 0x52, 0x6F, 0x6F, 0x74, 0x20, 0x43, 0x41, 0x31, 0x12, 0x30,
                0x10, 0x06, 0x08, 0x2B, 0x06, 0x01, 0x04, (byte) 0x82, 0x4D, 0x02, 0x01, 0x0C, 0x04, 0x30, 0x33, 0x33, 0x33, 0x30, 0x59, 0x30, 0x13, 0x06,
                0x07, 0x2A, (byte) 0x86, 0x48, (byte) 0xCE, 0x3D, 0x02, 0x01, 0x06, 0x08, 0x2A, (byte) 0x86, 0x48, (byte) 0xCE, 0x3D, 0x03, 0x01, 0x07, 0x03,
                0x42, 0x00, 0x04, 0x50, (byte) 0x86, (byte) 0xD0, (byte) 0xBC, (byte) 0xC4, (byte) 0xE9, 0x3D, (byte) 0xAB, (byte) 0x9F, (byte) 0xD2,
                (byte) 0xCC, 0x53, 0x7B, 0x00, 0x37, (byte) 0xBF, (byte) 0x9E, (byte) 0xBA, (byte) 0x9E, 0x02, 0x04, (byte) 0x87, 0x03, 0x54, (byte) 0xE8,
                0x18, (byte) 0xFA, 0x12, (byte) 0xE4, 0x48, 0x7B, (byte) 0x83, (byte) 0xA7, (byte) 0xCA, (byte) 0xD3, (byte) 0xE8, 0x61, (byte) 0x8B,
                (byte) 0xDE, (byte) 0xF9, 0x29, 0x5E, 0x61, (byte) 0x81, 0x4F, 0x00, 0x53, 0x0F, 0x27, 0x6E, 0x3E, 0x2F, (byte) 0xC8, (byte) 0xA2, 0x10,
                (byte) 0xE6, 0x69, 0x49, 0x2B, 0x6B, 0x4B, (byte) 0x82, 0x63, (byte) 0x9F, (byte) 0xA3, 0x63, 0x30, 0x61, 0x30, 0x0E, 0x06, 0x03, 0x55, 0x1D,
                0x0F, 0x01, 0x01, (byte) 0xFF, 0x04, 0x04, 0x03, 0x02, 0x01, 0x06, 0x30, 0x0F, 0x06, 0x03, 0x55, 0x1D, 0x13, 0x01, 0x01, (byte) 0xFF, 0x04,
                0x05, 0x30, 0x03, 0x01, 0x01, (byte) 0xFF, 0x30, 0x1D, 0x06, 0x03, 0x55, 0x1D, 0x0E, 0x04, 0x16, 0x04, 0x14, (byte) 0x9C, 0x69, 0x35, 0x69,
                (byte) 0xD5, (byte) 0xCD, 0x32, 0x6D, 0x4A, (byte) 0xAB, (byte) 0xD9, 0x2D, (byte) 0x9B, (byte) 0xC5, 0x19, 0x73, 0x6E, 0x0E, 0x5B, (byte) 0xF9,
                0x30, 0x1F, 0x06, 0x03, 0x55, 0x1D, 0x23, 0x04, 0x18, 0x30, 0x16, (byte) 0x80, 0x14, (byte) 0x9C, 0x69, 0x35, 0x69, (byte) 0xD5, (byte) 0xCD,
                0x32, 0x6D, 0x4A, (byte) 0xAB, (byte) 0xD9, 0x2D, (byte) 0x9B, (byte) 0xC5, 0x19, 0x73, 0x6E, 0x0E, 0x5B, (byte) 0xF9, 0x30, 0x0A, 0x06, 0x08,
                0x2A, (byte) 0x86, 0x48, (byte) 0xCE, 0x3D, 0x04, 0x03, 0x02, 0x03, 0x48, 0x00, 0x30, 0x45, 0x02, 0x21, 0x00, (byte) 0xD7, 0x17, (byte) 0xA8,
                0x42, 0x4F, (byte) 0x98, (byte) 0xB6, 0x12, 0x32, 0x1A, 0x17, 0x57, (byte) 0xCB, 0x5D, 0x0C, (byte) 0xA8, (byte) 0xBA, 0x58, (byte) 0xDE,
                0x4F, (byte) 0xC3, (byte) 0x9A, 0x01, 0x2C, (byte) 0x9B, (byte) 0xCE, 0x09, (byte) 0xF7, (byte) 0x92, 0x7D, (byte) 0xEC, (byte) 0x80, 0x02,
                0x20, 0x32, (byte) 0x9C, (byte) 0xD9, (byte) 0xD0, (byte) 0xD0, (byte) 0x87, 0x25, 0x7B, 0x2E, (byte) 0xE3, 0x6D, (byte) 0x9A, 0x34,
                (byte) 0x88, (byte) 0xEB, (byte) 0xDD, (byte) 0xA5, 0x01, 0x61, 0x51, 0x66, (byte) 0xDF, (byte) 0xB1, 0x3A, 0x69, 0x11, 0x6C, (byte) 0xA0,
                0x48, (byte) 0x80, (byte) 0xA4, (byte) 0xCD
        };
    }

    /**
     * Record key in the local store. While it or secret is null or empty, loading and requesting
     * both stop at the "key is null" log.
     */
    public String certId;
    /**
     * AesCipher key: it decrypts the stored private key on load and encrypts it again in saveCert,
     * so a record is read back with whatever secret is set at load time.
     */
    public String secret;
    /**
     * Compared directly with the user cert's notAfter, so both must use the same unit. At the
     * default 0, any positive notAfter passes the expiry check.
     */
    public long nowTime = 0;
    /**
     * Non-null means a certificate is loaded. checkAndLoadCert returns at once while it is set,
     * and reset clears it.
     */
    public CertBundle certBundle;
    public CertLoader taskRunner;
    /**
     * Created lazily on the first failed load or startSession call, with saveCert registered once
     * as its callback.
     */
    public CertRequester session;
    /**
     * Built during construction from the app context held by MSClientContext, so that context must
     * be ready before getInstance is first called.
     */
    public CertDatabaseHelper certStore = new CertDatabaseHelper(MSClientContext.getInstance().getAppContext());
    /**
     * Held only for the getter and setter; nothing else in this class reads sessionId or
     * centerKey, and centerKey is separate from the bundle's own center key.
     */
    public String sessionId = "";
    public String centerKey = "";

    // init taskRunner
    {
        // Runs before the constructor body on every construction, so each manager gets a loader
        // wired to checkAndLoadCert. The check always passes here because the field has no
        // initializer.
        if (taskRunner == null) {
            taskRunner = new CertLoader();
            taskRunner.addCallback(this::checkAndLoadCert);
        }
    }

    public CertVerifyManager() {
    }

    /**
     * Callback run by the loader. It tries the local record first and only falls back to a network
     * session when that path did not build a bundle.
     */
    private void checkAndLoadCert() {
        boolean loadSuccessful = false;
        // An existing bundle is never replaced here. Call reset or setCertBundle(null) first to
        // force a reload.
        if (MSClientContext.getInstance().isOverseasMode() || certBundle != null) {
            return;
        }

        if (!TextUtils.isEmpty(certId) && !TextUtils.isEmpty(secret)) {
            CertEntity rec = certStore.findById(certId);
            if (rec == null) {
                SdkLogger.logInfo(TAG, "hav no cert data");
            } else {
                X509CertData cc = CertificateUtil.parseCertificate(rec.getUserCert());
                // The check uses <= to reject expiry. With notAfter 1000 and nowTime 1000 the cert
                // counts as expired; with nowTime 999 it is accepted.
                if (cc.getNotAfter() <= nowTime) {
                    SdkLogger.logInfo(TAG, "cert invalid");
                } else {
                    // A null or empty result is treated as failure, which leaves certBundle unset
                    // and leads to the request path.
                    String privateKeyOri = AesCipher.getInstance().decrypt(rec.getPrivateKey(), secret, null);
                    if (!TextUtils.isEmpty(privateKeyOri)) {
                        loadSuccessful = true;
                        certBundle = new CertBundle();
                        certBundle.setCenterCert(rec.getCenterCert());
                        certBundle.setUserCert(rec.getUserCert());
                        // Both certificates are parsed again only to produce the log lines.
                        SdkLogger.logInfo("certcertcert4", CertificateUtil.parseCertificate(rec.getCenterCert()).toString());
                        SdkLogger.logInfo("certcertcert4", CertificateUtil.parseCertificate(rec.getUserCert()).toString());
                        // The key stays in memory as the decrypted string; getUserPrivateKey
                        // converts it to bytes on demand.
                        certBundle.setPrivateKey(privateKeyOri);
                        certBundle.setCenterKey(rec.getPublicKey());
                    } else {
                        SdkLogger.logInfo(TAG, "datakey invalid");
                    }
                }
            }
        } else {
            SdkLogger.logInfo(TAG, "key is null");
        }

        if (!loadSuccessful) {
            // The credential check is repeated because the load can also fail for a missing
            // record, an expired cert or a failed decrypt.
            if (!TextUtils.isEmpty(certId) && !TextUtils.isEmpty(secret)) {
                // The callback is added only when the session is created, so repeated failed loads
                // do not register saveCert more than once.
                if (session == null) {
                    session = new CertRequester();
                    session.addCallback(this::saveCert);
                }
                session.start();
            } else {
                SdkLogger.logInfo(TAG, "key is null");
            }
        }
    }

    /**
     * Does nothing if the loader field was cleared; set the credentials and nowTime first, since
     * the loader's callback reads them.
     */
    public final void startTasks() {
        if (taskRunner != null) {
            taskRunner.start();
        }
    }

    /**
     * Repeats the initializer's setup, so it acts only if taskRunner was set to null after
     * construction.
     */
    private void initTaskRunner() {
        if (taskRunner == null) {
            taskRunner = new CertLoader();
            taskRunner.addCallback(this::checkAndLoadCert);
        }
    }

    // restore the cert from the local store
    private boolean tryLoadCert() {
        // Returns true only when a bundle was built. It makes the same checks as checkAndLoadCert
        // but has no overseas-mode or already-loaded guard, so it overwrites any existing bundle.
        if (TextUtils.isEmpty(certId) || TextUtils.isEmpty(secret)) {
            SdkLogger.logInfo(TAG, "key is null");
        } else {
            CertEntity rec = certStore.findById(certId);
            if (rec == null) {
                SdkLogger.logInfo(TAG, "hav no cert data");
            } else {
                X509CertData cc = CertificateUtil.parseCertificate(rec.getUserCert());
                if (cc.getNotAfter() <= nowTime) {
                    SdkLogger.logInfo(TAG, "cert invalid");
                } else {
                    String privateKeyOri = AesCipher.getInstance().decrypt(rec.getPrivateKey(), secret, null);
                    if (!TextUtils.isEmpty(privateKeyOri)) {
                        certBundle = new CertBundle();
                        certBundle.setCenterCert(rec.getCenterCert());
                        certBundle.setUserCert(rec.getUserCert());
                        SdkLogger.logInfo("certcertcert4", CertificateUtil.parseCertificate(rec.getCenterCert()).toString());
                        SdkLogger.logInfo("certcertcert4", CertificateUtil.parseCertificate(rec.getUserCert()).toString());
                        certBundle.setPrivateKey(privateKeyOri);
                        certBundle.setCenterKey(rec.getPublicKey());

                        return true;
                    } else {
                        SdkLogger.logInfo(TAG, "datakey invalid");
                    }
                }
            }
        }

        return false;
    }

    // start the cert request session
    private void startSession() {
        if (!TextUtils.isEmpty(certId) && !TextUtils.isEmpty(secret)) {
            if (session == null) {
                session = new CertRequester();
                session.addCallback(this::saveCert);
            }
            session.start();
        } else {
            SdkLogger.logInfo(TAG, "key is null");
        }
    }

    public final void setNowTime(long nowTime) {
        this.nowTime = nowTime;
    }

    /**
     * A no-op if the loader is null; otherwise the callback is passed to its refreshVerifyKey.
     */
    public final void setTaskCallback(MSCallback callback) {
        if (taskRunner != null) {
            taskRunner.refreshVerifyKey(callback);
        }
    }

    public final void setCertBundle(CertBundle certBundle) {
        this.certBundle = certBundle;
    }

    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * The session exists only after a failed load, so a callback set earlier is silently dropped.
     */
    public final void setSessionCallback(MSCallback callback) {
        if (session != null) {
            session.refreshVerifyKey(callback);
        }
    }

    public final void setCenterKey(String centerKey) {
        this.centerKey = centerKey;
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    public final void setCertId(String certId) {
        this.certId = certId;
    }

    public final String getCenterKey() {
        return this.centerKey;
    }

    public final void setSecret(String secret) {
        this.secret = secret;
    }

    public final String getCertId() {
        return this.certId;
    }

    public final String getSecret() {
        return this.secret;
    }

    /**
     * Only the stored table is cleared; an in-memory bundle stays loaded until reset.
     */
    public final void clearCertStore() {
        certStore.clearTable();
    }

    /**
     * After this, the next load passes the bundle guard but stops at "key is null" until certId
     * and secret are set again. The loader and session objects are kept, and the session is only
     * reinitialised.
     */
    public final void reset() {
        certBundle = null;
        certId = "";
        secret = "";
        nowTime = 0;

        if (session != null) {
            session.initHandler();
        }
    }

    /**
     * Stops both workers and drops the singleton; this object's fields are left as they are.
     */
    private void release() {
        if (session != null) {
            session.stop();
        }

        if (taskRunner != null) {
            taskRunner.stop();
        }

        instance = null;
    }

    /**
     * Precondition: certBundle must be non-null when the session callback runs, because its
     * getters are called without a check.
     */
    private void saveCert() {
        CertEntity rec = new CertEntity();
        rec.setRecordId(certId);
        rec.setUserCert(certBundle.getUserCert());
        rec.setCenterCert(certBundle.getCenterCert());
        rec.setPublicKey(certBundle.getCenterKey());
        // The record stores only the encrypted form of the private key; certs and center key are
        // stored as the bundle holds them.
        rec.setPrivateKey(AesCipher.getInstance().encrypt(certBundle.getPrivateKey(), secret));

        certStore.replaceOne(rec);
    }

    /**
     * True only when a bundle is loaded and its center cert string is non-null; an empty string
     * still counts.
     */
    public final boolean hasCenterCert() {
        return this.certBundle != null && certBundle.getCenterCert() != null && certBundle != null && certBundle.getCenterCert() != null;
    }

    /**
     * Decodes with Base64 flags 0 (the default). It returns an empty array rather than null when
     * nothing is loaded, so callers should check the length.
     */
    public final byte[] getUserCert() {
        if (certBundle != null && certBundle.getUserCert() != null) {
            return Base64.decode(certBundle.getUserCert(), 0);
        }

        SdkLogger.logInfo(TAG, "user cert is null");

        return new byte[0];
    }

    public final byte[] getCenterCert() {
        if (certBundle != null && certBundle.getCenterCert() != null) {
            return Base64.decode(certBundle.getCenterCert(), 0);
        }

        SdkLogger.logInfo(TAG, "Center cert is null");

        return new byte[0];
    }

    /**
     * Converted with ByteUtils.toBytes rather than Base64, unlike the certificate getters.
     */
    public final byte[] getUserPrivateKey() {
        if (certBundle != null && certBundle.getPrivateKey() != null) {
            return ByteUtils.toBytes(certBundle.getPrivateKey());
        }

        SdkLogger.logInfo(TAG, "user PrivateKey is null");

        return new byte[0];
    }
}
