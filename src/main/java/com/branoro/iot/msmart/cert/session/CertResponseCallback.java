/*
 * Turns the server's reply to a certificate application into a CertBundle stored in
 * CertVerifyManager. onComplete accepts only a non-null body with code 0, and only while the
 * requester still holds both keys. It stores the hex-encoded keys, the user cert and the second
 * superiorCert entry, checks that the first entry parses as an X.509 certificate, and then calls
 * onComplete. The handled failure cases are reported through onError on the wrapped callback.
 */
package com.branoro.iot.msmart.cert.session;

import android.util.Base64;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.cert.CertificateUtil;
import com.branoro.iot.msmart.cert.CertVerifyManager;
import com.branoro.iot.msmart.cert.model.CertBundle;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.http.response.MideaResponseBody;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * API callback for requesting MSmart cert.
 */
public final class CertResponseCallback implements MSDataCallback
{
    public MSCallback callback;
    public CertRequester requester;

    public CertResponseCallback(CertRequester requester, MSCallback callback)
    {
        this.requester = requester;
        this.callback = callback;
    }

    @Override
    public void onComplete(Object data)
    {

        MideaResponseBody body = (MideaResponseBody) data;

        if (body == null)
        {
            callback.onError(new MSErrorMessage(-1, "body is null"));
            return;
        }

        // When the code is 0 but a key is missing, control falls through to the final onError,
        // which then carries code 0.
        if (body.getCode() == 0 &&
                CertRequester.getPrivateKey(requester) != null &&
                CertRequester.getPublicKey(requester) != null)
        {
            try
            {
                CertBundle bundle = new CertBundle();
                // Both keys are stored as hex of their encoded bytes, with the public key placed
                // in the center-key slot.
                bundle.setPrivateKey(ByteUtils.bytesToHex(CertRequester.getPrivateKey(requester).getEncoded()));
                bundle.setCenterKey(ByteUtils.bytesToHex(CertRequester.getPublicKey(requester).getEncoded()));
                // A missing cert, certSn or superiorCert, or a superiorCert array with fewer than
                // two entries, throws JSONException and ends at the final onError with the body's
                // code and message.
                String cert = body.getJson().getString("cert");
                String certSn = body.getJson().getString("certSn");
                JSONArray superiorCert = body.getJson().getJSONArray("superiorCert");
                String rootcert = superiorCert.getString(1);
                try {
                    // Entry 0 is stored as the bundle password, then decoded from Base64 for
                    // logging and an X.509 parse check. A JSONException here is only printed, and
                    // the bundle is still saved.
                    String intermediate = superiorCert.getString(0);
                    bundle.setPassword(intermediate);
                    byte[] rootCertByte = Base64.decode(intermediate,Base64.DEFAULT);
                    printHex(rootCertByte);
                    try {
                        X509Certificate certificate = CertificateUtil.decodeX509Certificate(rootCertByte);
                        SdkLogger.logInfo("rooterdata",
                                ByteUtils.bytesToBase64(certificate.getPublicKey().getEncoded()));

                    } catch (CertificateException e) {
                        // A certificate that fails to parse is reported through onError.
                        callback.onError(new MSErrorMessage(-1, e.getMessage()));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bundle.setUserCert(cert);
                bundle.setCenterCert(rootcert);
                // The bundle is handed to CertVerifyManager before the caller is told of success.
                CertVerifyManager.getInstance().setCertBundle(bundle);

                callback.onComplete();
                return;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        callback.onError(new MSErrorMessage(body.getCode(), body.getMessage()));
    }

    @Override
    public void onError(MSErrorMessage errorMsg)
    {
        // Transport errors pass straight to the wrapped callback.
        callback.onError(errorMsg);
    }
    /**
     * Logs each byte as "(byte)0x" followed by byteToHex output and a comma, with a newline after
     * every tenth byte; for example, 25 bytes give lines of 10, 10 and 5 entries.
     */
    private static void printHex(byte[] input){

        int j=0;
        StringBuilder sb = new StringBuilder();
        for(byte b:input){
            sb.append("(byte)0x"+ ByteUtils.byteToHex(b) + ",");
            j++;
            if(j>=10){
                j=0;
                sb.append("\n");
            }
        }
        SdkLogger.logInfo("rooterdata",sb.toString());
    }

}
