/*
 * Signs OPEN-platform requests in three ways, and processEvent on a TokenRefreshRequest uses
 * signRequestV2. signRequestV2 and signRequestAppKey build one string from the base URL, the
 * query-free path, the URL-decoded query and the body JSON. They pass it with a key to
 * AesCipher.signWithKey or Cipher2.encrypt and send the Base64 result as a Signature header, along
 * with ClientId and SignatureVersion. signRequestV1 instead hashes the path, the sorted body pairs
 * and the app key, and puts the hash into the body as "sign". Each method first copies a non-null
 * token into Authorization.
 */
package com.branoro.iot.msmart.e.e.opensign;

import android.text.TextUtils;
import android.util.Base64;

import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.common.BleManager;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.crypto.AesCipher;
import com.branoro.iot.msmart.crypto.Cipher2;
import com.branoro.iot.msmart.crypto.CryptoHelper;
import com.branoro.iot.msmart.network.JsonWrapper;
import com.branoro.iot.msmart.http.request.ProxiedRequest;
import com.branoro.iot.msmart.http.request.TokenRefreshRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开放平台接口的签名策略
 */
public final class OpenSignPolicy implements BleManager.BleCommands {

    @Override
    public final void processEvent() {

    }

    @Override
    public final void processEvent(ProxiedRequest proxiedRequest){

    }

    @Override
    public final void processEvent(TokenRefreshRequest request) {
        signRequestV2(request);
    }


    /**
     * Signs with the configured app key as key and always reports SignatureVersion 2.0; the source
     * string is built the same way as in signRequestV2.
     */
    public static void signRequestAppKey(TokenRefreshRequest request) {
        String token = MSClientContext.getInstance().getToken();
        if (token != null) {
            request.getHeaders().setHeader("Authorization", token);
        }
        String key = MSClientContext.getInstance().getConfig().getAppKey();
        String baseUrl = request.getBaseUrl();
        JsonWrapper body = request.getBody();
        JSONObject data = null;
        if (body != null) {
            data = body.getJson();
        }
        String bodyStr = data == null ? "" : data.toString();
        String urlPath = request.getRequestPath();
        // Paths are normalised to start with "/", so "v1/x" and "/v1/x" sign alike.
        if (!urlPath.startsWith("/")) {
            urlPath = "/" + urlPath;
        }

        String urlQueryStr = null;
        if (urlPath != null && urlPath.contains("?")) {
            urlQueryStr = urlPath.substring(urlPath.indexOf("?") + 1);
            urlPath = urlPath.substring(0, urlPath.indexOf("?"));
        }
        try {
            if (TextUtils.isEmpty(urlQueryStr)) {
                urlQueryStr = "";
            }
            else {
                urlQueryStr = URLDecoder.decode(urlQueryStr, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            urlQueryStr = null;
        }
        if (TextUtils.isEmpty(bodyStr)) {
            bodyStr = "";
        }
        //sign
        String src = baseUrl + urlPath + urlQueryStr + bodyStr;
        byte[] hmacSign = null;
        try {
            hmacSign = AesCipher.signWithKey(src, key);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // A signing error leaves the request with only the Authorization header set above.
        if (hmacSign == null) {
            return;
        }
        // NO_WRAP keeps line breaks out of the header value.
        String result = Base64.encodeToString(hmacSign, Base64.NO_WRAP);
        request.getHeaders().setHeader("ClientId", MSClientContext.getInstance().getConfig().getAppId());
        request.getHeaders().setHeader("SignatureVersion", "2.0");
        request.getHeaders().setHeader("Signature", result);
    }


    /**
     * This is the default signer, called from processEvent. It picks a token-derived key (version
     * 2.1) or the client secret (version 2.0) and signs the source string with Cipher2.encrypt.
     */
    public static void signRequestV2(TokenRefreshRequest request) {
        SdkLogger.logInfo("opensign", "signV2.x " + request);
        String token = MSClientContext.getInstance().getToken();
        if (token != null) {
            request.getHeaders().setHeader("Authorization", token);
        }
        String baseUrl = request.getBaseUrl();
        JsonWrapper body = request.getBody();
        JSONObject data = null;
        if (body != null) {
            data = body.getJson();
        }
        String bodyStr = data == null ? "" : data.toString();
        String urlPath = request.getRequestPath();
        if (!urlPath.startsWith("/")) {
            urlPath = "/" + urlPath;
        }

        String urlQueryStr = null;
        // The query is split off at the first "?": "/v1/x?n=a%20b" gives path "/v1/x" and query
        // "n=a%20b", which decoding turns into "n=a b".
        if (urlPath != null && urlPath.contains("?")) {
            urlQueryStr = urlPath.substring(urlPath.indexOf("?") + 1);
            urlPath = urlPath.substring(0, urlPath.indexOf("?"));
        }
        try {
            if (TextUtils.isEmpty(urlQueryStr)) {
                urlQueryStr = "";
            }
            else {
                // URLDecoder turns %XX escapes and "+" into characters, so the signed query is the
                // decoded form.
                urlQueryStr = URLDecoder.decode(urlQueryStr, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            urlQueryStr = null;
        }
        if (TextUtils.isEmpty(bodyStr)) {
            bodyStr = "";
        }
        //sign
        StringBuilder src = new StringBuilder();
        src.append(baseUrl).append(urlPath).append(urlQueryStr).append(bodyStr);

        String version = "";
        byte[] key = null;
        byte[] keysrc = null;
        // A token of 8 or more characters selects 2.1: the first 7 characters are dropped, the
        // rest goes through AesCipher.decode, and the first 16 decoded bytes become the key, so
        // the decoded output must be at least 16 bytes long. With no token, or one of 7 characters
        // or fewer, the client secret's bytes in the default charset are used and the version is
        // 2.0.
        if (!TextUtils.isEmpty(token) && token.length() > 7) {
            // 有令牌时由令牌派生签名密钥
            String hexKey = token.substring(7);

            AesCipher.init();
            keysrc = AesCipher.decode(hexKey.getBytes());

            key = new byte[16];
            System.arraycopy(keysrc, 0, key, 0, 16);
            version = "2.1";
        }
        else {
            keysrc = MSClientContext.getInstance().getConfig().clientSecret.getBytes();
            key = keysrc;
            version = "2.0";
        }

        byte[] hmacSign = null;
        try {
            hmacSign = Cipher2.encrypt(key, src.toString().getBytes());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // If Cipher2 throws or returns null, no ClientId, SignatureVersion or Signature header is
        // set.
        if (hmacSign == null) {
            return;
        }
        String result = Base64.encodeToString(hmacSign, Base64.NO_WRAP);

        SdkLogger.logInfo("opensign", "signV"+ version + " src=" + src);
        SdkLogger.logInfo("opensign", "signV"+ version + " signHex=" + ByteUtils.toHex(hmacSign));
        SdkLogger.logInfo("opensign", "signV"+ version + " signB64=" + result);


        SdkLogger.logInfo(src + "->\"" + result + "\"");

        request.getHeaders().setHeader("ClientId", MSClientContext.getInstance().getConfig().getAppId());
        // SignatureVersion carries the key choice made above: 2.1 for a token-derived key, 2.0 for
        // the client secret.
        request.getHeaders().setHeader("SignatureVersion", version);
        request.getHeaders().setHeader("Signature", result);
    }


    /**
     * Needs a non-null body, since its keys are read directly. The sorted key=value pairs are
     * joined with "&" and placed between the slash-prefixed path and the app key, then hashed with
     * CryptoHelper.hash.
     */
    public static void signRequestV1(TokenRefreshRequest request) {
        SdkLogger.logInfo("opensign", "signV1 " + request);
        String token = MSClientContext.getInstance().getToken();
        if (token != null) {
            request.getHeaders().setHeader("Authorization", token);
        }
        JsonWrapper body = request.getBody();
        JSONObject data = null;
        if (body != null) {
            data = body.getJson();
        }
        String url = request.getRequestPath();
        if (!url.startsWith("/")) {
            url = "/" + url;
        }
        Iterator<String> iter = data.keys();
        List<String> keys = new ArrayList<String>();
        while (iter.hasNext()) {
            String key = iter.next();
            keys.add(key);
        }
        // Natural String order is case-sensitive: keys "b", "a" and "B" sort to "B", "a", "b".
        Collections.sort(keys);
        StringBuilder bodyStr = new StringBuilder();
        for (String key : keys) {
            if (bodyStr.length() > 0) {
                bodyStr.append('&');
            }
            try {
                bodyStr.append(key).append('=').append(data.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String key = MSClientContext.getInstance().getConfig().getAppKey();

        // Example: path "v1/x", body {"b":2,"a":1} and app key K give "/v1/xa=1&b=2K"; there is no
        // separator between path and pairs.
        String tosign = url + bodyStr.toString() + key;
        String sign = CryptoHelper.hash(tosign);
        SdkLogger.logInfo("opensign", url + bodyStr.toString() + "---->" + sign);
        // sign is added after hashing, so it is not part of its own input.
        body.putString("sign", sign);
        SdkLogger.logInfo("opensign", "signBody=" + body);
    }
}
