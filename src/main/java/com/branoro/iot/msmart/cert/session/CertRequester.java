/*
 * Obtains a client certificate by generating an EC key pair, placing its public key in a signed
 * PKCS#10 request and posting that request to the apply-cert path. requestVerifyKey reuses keys
 * already held in the fields. When both are null it creates them through cancelPending, which
 * falls back to randomInitKeyPair. It then builds the CSR with releaseHandler and sends it with
 * sendData. CertResponseCallback handles the reply and reads the same keys back through the static
 * getters, so clearing them with initHandler before the reply arrives sends that reply down the
 * error path. Failures before sending reach the callback as MSErrorMessage code -1.
 */
package com.branoro.iot.msmart.cert.session;

import android.os.Build;
import android.util.Base64;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.cert.CertVerifyManager;
import com.branoro.iot.msmart.cert.KeyVerifier;
import com.branoro.iot.msmart.common.utils.ApiPaths;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.crypto.AesCipher;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.network.ApiClient;
import com.branoro.iot.msmart.network.ApiTypes;
import com.branoro.iot.msmart.network.JsonWrapper;
import com.branoro.iot.msmart.http.request.TokenRefreshRequest;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.concurrent.TimeUnit;

import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.BasicConstraints;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.ExtensionsGenerator;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.jce.spec.ECNamedCurveGenParameterSpec;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * A session for requesting MSmart cert.
 */
public final class CertRequester extends KeyVerifier
{
    public static final String signatureAlgorithm = "SHA256withECDSA";

    /**
     * The keys and the CSR persist between calls, so later requests reuse the same pair until
     * initHandler clears it.
     */
    public PrivateKey privateKey;
    public PublicKey publicKey;
    public PKCS10CertificationRequest csr;
    public String subjectDn;

    public CertRequester()
    {
        subjectDn = "CN=ExampleCA,OU=ExampleCAOperation,O=ExampleCA,L=examplecity,ST=exampleprovince,C=CN";
        try
        {
            // The CN becomes the first 32 characters of the AES-encrypted cert id. Any exception,
            // including substring failing on a result shorter than 32 characters, leaves the
            // default subject set above.
            String encryptCertName = AesCipher.getInstance().encrypt(CertVerifyManager.getInstance().getCertId());
            subjectDn = "CN=" + encryptCertName.substring(0, 32)
                    + ",OU=ExampleCAOperation,O=ExampleCA,L=examplecity,ST=exampleprovince,C=CN";

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static PrivateKey getPrivateKey(CertRequester requester)
    {
        return requester.privateKey;
    }

    public static void notifyComplete(CertRequester requester, MSCallback callback)
    {
        requester.notifySuccess(callback);
    }

    public static void notifyError(CertRequester requester, MSCallback callback, MSErrorMessage errorMsg)
    {
        requester.notifyError(callback, errorMsg);
    }

    public static PublicKey getPublicKey(CertRequester requester)
    {
        return requester.publicKey;
    }

    /**
     * Clear left cert data.
     */
    public final void initHandler()
    {
        // Nulling both keys makes the next requestVerifyKey generate a new pair, because reuse
        // requires both keys to be non-null.
        privateKey = null;
        publicKey = null;
        csr = null;
    }

    @Override
    public final void refreshVerifyKey(final MSCallback callback)
    {
        // Routing the outcome through CertCallbackWrapper makes the requester's own notifySuccess
        // or notifyError run with the caller's callback.
        requestVerifyKey(new CertCallbackWrapper(this, callback));
    }

    @Override
    public final void requestVerifyKey(final MSCallback callback)
    {
        // cancelPending runs only when a key is null. A null CSR or a false result from sendData
        // becomes a "generateCSR error"; a failed key generation becomes an "initKeyPair error".
        if ((privateKey != null && publicKey != null) || cancelPending())
        {
            // The CSR is stored in the field because sendData reads it from there.
            if ((csr = releaseHandler()) == null || !sendData(callback))
            {
                callback.onError(new MSErrorMessage(-1, "generateCSR error"));
            }
        }
        else
        {
            callback.onError(new MSErrorMessage(-1, "initKeyPair error"));
        }
    }

    /**
     * Returns true in every case once the request is handed off; the server's answer reaches the
     * callback later through CertResponseCallback.
     */
    private boolean sendData(final MSCallback callback)
    {
        ApiClient client = ApiTypes.getInstance().createClient(MSClientContext.getInstance().getWorkMode(),
                MSClientContext.getInstance().getConfig().serverHost);

        TokenRefreshRequest request = client.parseResponse(ApiPaths.getApplyCertPath(
                MSClientContext.getInstance().getWorkMode()));

        JsonWrapper body = client.createBody();
        body.putString("templatePolicyId", "app_ecdsa");
        body.putInt("certType", 8);
        // Copies the body's reqId value into requestId, or uses an empty string when the body has
        // none.
        body.putString("requestId", body.getString("reqId", ""));
        // An appId value is sent only in open mode; in other modes the field is empty.
        body.putString("appId", MSClientContext.getInstance().isOpenMode() ? "YOUR_APP_ID" : "");

        try
        {
            // p10 carries the CSR's DER encoding in Base64. If encoding throws IOException, the
            // request is still sent without this field.
            body.putString("p10", Base64.encodeToString(csr.getEncoded(), Base64.DEFAULT));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        request.setTimeout(10, TimeUnit.SECONDS);
        request.setBody(body);
        request.sendWithCallback(null, new CertResponseCallback(this, callback));

        return true;
    }

    /**
     * Generates the EC key pair only when neither key is present.
     */
    private boolean cancelPending()
    {
        // Starts as true, so the method reports success when a key is already present or the first
        // generation succeeds. It becomes false only when the fallback also leaves a key null.
        boolean result = true;

        if (privateKey == null && publicKey == null)
        {
            try
            {
                KeyPairGenerator keyGen = KeyPairGenerator.getInstance("EC");
                keyGen.initialize(256);
                java.security.KeyPair keyPair = keyGen.generateKeyPair();
                publicKey = keyPair.getPublic();
                privateKey = keyPair.getPrivate();
            }
            catch (Exception e)
            {
                SdkLogger.logError(e.getMessage());
                e.printStackTrace();

                // Any exception from the default provider falls back to the BouncyCastle path.
                randomInitKeyPair();

                if (privateKey == null || publicKey == null)
                {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Fallback key pair generation on secp256r1 through the BouncyCastle provider.
     */
    private void randomInitKeyPair()
    {
        try
        {
            // Keys are set only on API level M or higher. On older devices the fields stay null,
            // so cancelPending reports failure.
            KeyPairGenerator gen = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                gen.initialize(new ECNamedCurveGenParameterSpec("secp256r1"));
                KeyPair keyPair = gen.generateKeyPair();
                publicKey = keyPair.getPublic();
                privateKey = keyPair.getPrivate();
            }
        }
        catch (NoSuchAlgorithmException e)
        {
            SdkLogger.logError(e.getMessage());
            e.printStackTrace();
        }
        catch (InvalidAlgorithmParameterException e)
        {
            SdkLogger.logError(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds and signs a PKCS#10 request for the current subjectDn and public key with
     * SHA256withECDSA through BouncyCastle. Returns null when the signer cannot be created or
     * encoding fails.
     */
    private PKCS10CertificationRequest releaseHandler()
    {
        JcaPKCS10CertificationRequestBuilder builder = new JcaPKCS10CertificationRequestBuilder(
                new X500Name(subjectDn), publicKey);

        JcaContentSignerBuilder csBuilder = new JcaContentSignerBuilder(signatureAlgorithm);
        csBuilder.setProvider(new BouncyCastleProvider());

        try
        {
            ContentSigner signer = csBuilder.build(privateKey);

            ExtensionsGenerator gen = new ExtensionsGenerator();

            // Requests a critical basicConstraints extension with the CA flag set, carried in the
            // PKCS#9 extensionRequest attribute.
            gen.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
            builder.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, gen.generate());

            PKCS10CertificationRequest csr = builder.build(signer);
            SdkLogger.logInfo(tag, Base64.encodeToString(csr.getEncoded(), Base64.DEFAULT));
            return csr;
        }
        catch (OperatorCreationException e)
        {
            e.printStackTrace();
            SdkLogger.logError(tag, e.getMessage());
        }
        catch (IOException e)
        {
            e.printStackTrace();
            SdkLogger.logError(tag, e.getMessage());
        }

        return null;
    }
}
