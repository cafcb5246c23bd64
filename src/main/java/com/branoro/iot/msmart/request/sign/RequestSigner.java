/*
 * Signs token-refresh requests. It builds one canonical string from the method, path, decoded
 * query and JSON body, computes Cipher2.hmac over it, and writes the Base64 result together with
 * ClientId and SignatureVersion headers. The key comes from the access token when it has at least
 * eight characters (version "2.1") and from the configured client secret otherwise (version
 * "2.0"). The static sign and the TokenRefreshRequest overload of processEvent run the same steps;
 * the other two overloads do nothing.
 */
package com.branoro.iot.msmart.request.sign;

import android.text.TextUtils;
import android.util.Base64;

import com.branoro.iot.msmart.common.BleManager;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.http.request.ProxiedRequest;
import com.branoro.iot.msmart.http.request.TokenRefreshRequest;
import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.crypto.AesCipher;
import com.branoro.iot.msmart.crypto.Cipher2;
import com.branoro.iot.msmart.network.JsonWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * OpenApi请求签名
 *
 */
public final class RequestSigner implements BleManager.BleCommands {

    /**
     * Sets Authorization to the raw token whenever it is non-null, even when empty, before any
     * signing step, so that header stays even when no signature is added.
     */
    public static void sign(TokenRefreshRequest request) {
        final String accessToken = MSClientContext.getInstance().getToken();
        if (accessToken != null) {
            String auth = accessToken;
            request.getHeaders().setHeader("Authorization", auth);
        }
        String method = request.getMethod();
        JsonWrapper params = request.getBody();
        JSONObject map = null;
        if (params != null) {
            map = params.getJson();
        }
        String postData = map == null ? "" : map.toString();
        // Example: method POST, path "v1/dev?id=a%20b" and body {"k":1} give url "/v1/dev" and,
        // after decoding, query "id=a b". The signed string is "POST/v1/devid=a b{"k":1}", joined
        // with no separators.
        String url = request.getPath();
        if (!url.startsWith("/")) {
            url = "/" + url;
        }
        String queryString = null;
        if (url != null && url.contains("?")) {
            // Splits at the first question mark; everything after it, including later question
            // marks, counts as the query.
            queryString = url.substring(url.indexOf("?") + 1);
            url = url.substring(0, url.indexOf("?"));
        }
        String queryStringUtf = null;
        try {
            // URLDecoder also turns + into a space; an empty or absent query contributes an empty
            // string.
            queryStringUtf = TextUtils.isEmpty(queryString) ? "" : URLDecoder.decode(queryString, "utf-8");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }

        // 拼接生成签名待处理原串
        String requestBody = postData;
        if (TextUtils.isEmpty(postData)) {
            requestBody = "";
        }

        StringBuilder sb = new StringBuilder();
        //method
        sb.append(method);
        //url
        sb.append(url);
        //queryString
        sb.append(queryStringUtf);
        //requestBody
        sb.append(requestBody);

        String key;
        String version;
        byte[] bytesKey;
        // A length above 7 means at least eight characters, so the substring from index 7 is never
        // empty; e.g. a 10-character token keeps its last 3 characters.
        if (!TextUtils.isEmpty(accessToken) &&
                accessToken.length() > (8 - 1)) {
            key = accessToken.substring((8 - 1));
            // 取accessToken第8位到末尾的子串，经AesCipher处理后取前16字节作为签名key
            AesCipher.initialize();
            version = "2.1";
            // Only the first 16 bytes of the processed key are kept, so AesCipher.process must
            // return at least 16 bytes or arraycopy throws.
            bytesKey = AesCipher.process(key.getBytes());
            byte[] bytesTemp = new byte[16];
            System.arraycopy(bytesKey, 0, bytesTemp, 0, 16);
            bytesKey = bytesTemp;
        } else {
            // 无accessToken时使用clientSecret作为签名key
            bytesKey = MSClientContext.getInstance().getConfig().clientSecret.getBytes();
            version = "2.0";
        }
        SdkLogger.logInfo("opensign", "signV" + version);
        byte[] bytesSecond = null;
        try {
            // 计算签名值
            bytesSecond = Cipher2.hmac(bytesKey, sb.toString().getBytes());
        }catch (Exception e){
            e.printStackTrace();

        }
        // If hmac threw or returned null, the method returns without signature headers, leaving
        // only Authorization set.
        if(bytesSecond == null){
            return;
        }
        // NO_WRAP keeps the Base64 text on one line so it fits in a header value.
        String signature = Base64.encodeToString(bytesSecond, Base64.NO_WRAP);
        request.getHeaders().setHeader("ClientId", MSClientContext.getInstance().getConfig().getAppId());
        request.getHeaders().setHeader("SignatureVersion", version);
        request.getHeaders().setHeader("Signature", signature);
    }

    @Override
    public final void processEvent(TokenRefreshRequest request) {
        final String accessToken = MSClientContext.getInstance().getToken();
        if (accessToken != null) {
            String auth = accessToken;
            request.getHeaders().setHeader("Authorization", auth);
        }
        String method = request.getMethod();
        JsonWrapper params = request.getBody();
        JSONObject map = null;
        if (params != null) {
            map = params.getJson();
        }
        String postData = map == null ? "" : map.toString();
        String url = request.getPath();
        if (!url.startsWith("/")) {
            url = "/" + url;
        }
        String queryString = null;
        if (url != null && url.contains("?")) {
            queryString = url.substring(url.indexOf("?") + 1);
            url = url.substring(0, url.indexOf("?"));
        }
        String queryStringUtf = null;
        try {
            queryStringUtf = TextUtils.isEmpty(queryString) ? "" : URLDecoder.decode(queryString, "utf-8");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }

        // 拼接生成签名待处理原串
        String requestBody = postData;
        if (TextUtils.isEmpty(postData)) {
            requestBody = "";
        }

        StringBuilder sb = new StringBuilder();
        //method
        sb.append(method);
        //url
        sb.append(url);
        //queryString
        sb.append(queryStringUtf);
        //requestBody
        sb.append(requestBody);

        String key;
        String version;
        byte[] bytesKey;
        if (!TextUtils.isEmpty(accessToken) &&
                accessToken.length() > (8 - 1)) {
            key = accessToken.substring((8 - 1));
            // 取accessToken第8位到末尾的子串，经AesCipher处理后取前16字节作为签名key
            AesCipher.initialize();
            version = "2.1";
            bytesKey = AesCipher.process(key.getBytes());
            byte[] bytesTemp = new byte[16];
            System.arraycopy(bytesKey, 0, bytesTemp, 0, 16);
            bytesKey = bytesTemp;
        } else {
            // 无accessToken时使用clientSecret作为签名key
            bytesKey = MSClientContext.getInstance().getConfig().clientSecret.getBytes();
            version = "2.0";
        }
        SdkLogger.logInfo("opensign", "signV" + version);
        byte[] bytesSecond = null;
        try {
            // 计算签名值
            bytesSecond = Cipher2.hmac(bytesKey, sb.toString().getBytes());
        }catch (Exception e){
            e.printStackTrace();

        }
        if(bytesSecond != null){
            String signature = Base64.encodeToString(bytesSecond, Base64.NO_WRAP);
            request.getHeaders().setHeader("ClientId", MSClientContext.getInstance().getConfig().getAppId());
            request.getHeaders().setHeader("SignatureVersion", version);
            request.getHeaders().setHeader("Signature", signature);
        }
    }

    @Override
    public final void processEvent(ProxiedRequest req) {
    }

    @Override
    public final void processEvent() {

    }
}
