/*
 * Signs outgoing requests by adding "random" and "sign" headers, with one overload per request
 * type dispatched through BleManager.BleCommands. Both signing overloads take the app key from the
 * request's handler and use the current time in milliseconds as the random value. The signed text
 * is always app key + request content + random. CryptoHelper produces the sign when
 * MSClientContext has no HTTP sign key. Otherwise Cipher2 signs with that key, and the request
 * also gets a "secretVersion" header of "1". The token-refresh path also folds reordered URL query
 * keys into the signed text.
 */
package com.branoro.iot.msmart.request;

import android.text.TextUtils;

import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.common.BleManager;
import com.branoro.iot.msmart.common.http.BaseRequest2;
import com.branoro.iot.msmart.crypto.Cipher2;
import com.branoro.iot.msmart.crypto.CryptoHelper;
import com.branoro.iot.msmart.network.JsonWrapper;
import com.branoro.iot.msmart.http.request.ProxiedRequest;
import com.branoro.iot.msmart.http.request.TokenRefreshRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class RequestSigner implements BleManager.BleCommands {

    /**
     * The no-argument variant does nothing; only the typed overloads sign.
     */
    @Override
    public void processEvent() {
    }

    @Override
    public void processEvent(final ProxiedRequest handler) {
        String appKey = handler.getHandler().initialize();
        // With no app key, or with no request parameters, the request goes out with no sign
        // headers at all.
        if (appKey == null || appKey.length() <= 0 || handler.toMap().size() <= 0) {
            return;
        }

        String random = timestamp();

        StringBuilder strBody = new StringBuilder();
        Object[] keys = handler.toMap().keySet().toArray();
        Arrays.sort(keys);
        for (Object key : keys) {
            String value = String.valueOf(handler.toMap().get(key.toString()));

            strBody.append(key);
            strBody.append(value);
        }

        String sign;
        // Signs the form-encoded parameter string. For example, app key "k", form "a=1&b=2" and
        // random "1700" give "ka=1&b=21700".
        String signData = appKey + handler.toFormString() + random;
        if (TextUtils.isEmpty(MSClientContext.getInstance().getHttpSignKey())) {
            sign = CryptoHelper.encrypt(signData);
        } else {
            sign = Cipher2.encrypt(Cipher2.sign(MSClientContext.getInstance().getHttpSignKey(), signData));
            handler.getHeaders().setHeader("secretVersion", "1");
        }

        // The header must carry the same random that went into signData so the server can rebuild
        // the signed text.
        handler.getHeaders().setHeader("random", random);
        handler.getHeaders().setHeader("sign", sign);
    }

    @Override
    public void processEvent(final TokenRefreshRequest handler) {
        String appKey = handler.getHandler().initialize();
        // Unlike the proxied path, an empty body does not skip signing; only a missing app key
        // does.
        if (appKey == null || appKey.length() <= 0) {
            return;
        }

        String random = timestamp();

        // 计算sign值
        JsonWrapper postBody = handler.getBody();
        // A missing JSON body contributes nothing, so only the URL keys sit between the app key
        // and the random.
        String strBody = postBody != null ? postBody.toString() : "";
        String postUrl = handler.getUrl();
        if (postUrl != null && !postUrl.isEmpty() && postUrl.contains("&")) {
            // Only the text after the first "&" is used, so the parameter between "?" and that "&"
            // is left out. For example, "u?x=1&b=2&a=3" yields ["b=2","a=3"].
            String[] grpKey = postUrl.substring(postUrl.indexOf("&") + 1).split("&");
            List<byte[]> listByte = new ArrayList<byte[]>();
            List<String> listKey = new ArrayList<String>();
            for (int i = 0; i < grpKey.length; i++) {
                String key;
                if (grpKey[i].contains("=")) {
                    key = grpKey[i].split("=")[0];
                } else {
                    key = grpKey[i];
                }
                // Keys are compared as bytes in the platform default charset. Java bytes are
                // signed, so bytes above 0x7F order before ASCII bytes.
                listByte.add(key.getBytes());
                listKey.add(key);
            }

            // 按键的字节顺序排列URL参数，前缀键排在前面
            String tmpKey;
            byte[] aStr, bStr;
            // Compares entry i with later entries and swaps in place. grpKey, listByte and listKey
            // are always swapped together so their indices stay aligned.
            for (int i = 0; i < grpKey.length; i++) {
                aStr = listByte.get(i);
                tmpKey = listKey.get(i);
                nextKey:
                for (int j = i + 1; j < grpKey.length; j++) {
                    if (0 >= aStr.length) {
                        break;
                    }

                    bStr = listByte.get(j);
                    String otherKey = listKey.get(j);
                    if (0 >= bStr.length) {
                        continue;
                    }

                    // A later, shorter key that the current key starts with is moved forward, so
                    // "ab" goes before "abc".
                    if (bStr.length < aStr.length && tmpKey.startsWith(otherKey)) {

                        String tmp = grpKey[j];
                        grpKey[j] = grpKey[i];
                        grpKey[i] = tmp;

                        listByte.remove(i);
                        listByte.add(i, bStr);
                        listByte.remove(j);
                        listByte.add(j, aStr);

                        listKey.remove(i);
                        listKey.add(i, otherKey);
                        listKey.remove(j);
                        listKey.add(j, tmpKey);
                    } else {
                        for (int m = 0; ; m++) {
                            // When one key runs out with no differing byte, nothing is swapped, so
                            // equal keys keep their order.
                            if (m >= aStr.length || m >= bStr.length) {
                                continue nextKey;
                            }

                            if (bStr[m] == aStr[m]) {
                                continue;
                            }

                            // At the first differing byte, a smaller byte in the later key
                            // triggers the swap; "b" and "a" swap to put "a" first.
                            if (bStr[m] > aStr[m]) {
                                continue nextKey;
                            }

                            String tKey = grpKey[j];
                            grpKey[j] = grpKey[i];
                            grpKey[i] = tKey;

                            listByte.remove(i);
                            listByte.add(i, bStr);
                            listByte.remove(j);
                            listByte.add(j, aStr);

                            listKey.remove(i);
                            listKey.add(i, otherKey);
                            listKey.remove(j);
                            listKey.add(j, tmpKey);
                            break;
                        }
                    }
                    // The next comparison uses the key just examined at j, whether or not it was
                    // swapped.
                    aStr = bStr;
                    tmpKey = otherKey;
                }
                tmpKey = listKey.get(i);
            }

            StringBuilder strBodyBuilder = new StringBuilder();
            for (String tStr : grpKey) {
                // Every "=" is removed and the pairs are joined, so ["a=3","b=2"] gives "a3b2",
                // which is appended after the JSON body text.
                strBodyBuilder.append(tStr.replace("=", ""));
            }
            strBody = strBody + strBodyBuilder.toString();
        }

        String sign;
        if (TextUtils.isEmpty(MSClientContext.getInstance().getHttpSignKey())) {
            sign = CryptoHelper.encrypt(appKey + strBody + random);
        } else {
            sign = Cipher2.encrypt(Cipher2.sign(MSClientContext.getInstance().getHttpSignKey(), appKey + strBody + random));
            handler.getHeaders().setHeader("secretVersion", "1");
        }

        handler.getHeaders().setHeader("sign", sign);
        handler.getHeaders().setHeader("random", random);
        handler.getHeaders().setHeader(appKey, null);
    }

    /**
     * Wall-clock milliseconds as a decimal string; two requests signed in the same millisecond get
     * the same random.
     */
    public static String timestamp() {
        return "" + System.currentTimeMillis();
    }

    public static String readSecret(final BaseRequest2 handler) {
        return handler.getHeaders().findHeader("secret", null);
    }
}
