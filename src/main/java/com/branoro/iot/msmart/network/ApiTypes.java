package com.branoro.iot.msmart.network;

import android.text.TextUtils;

import com.branoro.common.sdk.util.URL;
import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.MSConfig;
import com.branoro.iot.msmart.MSInterface;
import com.branoro.iot.msmart.e.e.mucsign.MucSecretRequest;
import com.branoro.iot.msmart.e.e.opensign.OpenRequest;
import com.branoro.iot.msmart.request.SignedRequestFactory;
import com.branoro.iot.msmart.request.sign.OemRequestFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The kit's cloud backends: which ApiClient serves a work mode or request type, with its
 * HttpRequestConfig (context, sign key, token error codes). A client without a server host of its
 * own goes to the app's server, the connect.server setting.
 */
public final class ApiTypes {

    public enum RequestType {
        Type_MAS, Type_OPEN, Type_OEM, Type_OBM, Type_MUC
    }

    private static final ApiTypes INSTANCE = new ApiTypes();

    public final Map<RequestType, List<Integer>> errorCodes = new HashMap<>();
    public final Map<String, ApiClient> clients = new HashMap<>();

    public static ApiTypes getInstance() {
        return INSTANCE;
    }

    public synchronized void setErrorCodes(RequestType type, List<Integer> codes) {
        errorCodes.put(type, codes == null ? new ArrayList<Integer>() : new ArrayList<>(codes));
    }

    public ApiClient createClient(MSInterface.WorkMode workMode, String host) {
        if (workMode == MSInterface.WorkMode.INLAND_OPEN) {
            return createClient(RequestType.Type_OPEN, host);
        }
        if (workMode == MSInterface.WorkMode.OVERSEAS_OEM) {
            return createClient(RequestType.Type_OEM, host);
        }
        return createClient(RequestType.Type_MAS, host);
    }

    public synchronized ApiClient createClient(RequestType type, String host) {
        if (TextUtils.isEmpty(host)) {
            host = URL.serverUrl("/iot", null);
        }
        ApiClient client;
        if (type == RequestType.Type_OPEN) {
            client = new OpenRequest(host);
        } else if (type == RequestType.Type_OEM) {
            client = new OemRequestFactory(host);
        } else if (type == RequestType.Type_MUC) {
            client = new MucSecretRequest(host);
        } else {
            client = new SignedRequestFactory(host);
        }
        MSConfig msConfig = MSClientContext.getInstance().getConfig();
        HttpRequestConfig config = new HttpRequestConfig();
        config.setContext(MSClientContext.getInstance().getAppContext());
        config.setServerType(type);
        config.setSignKey(msConfig.getAppKey());
        config.setSignSecret(msConfig.httpSignSecret);
        List<Integer> codes = errorCodes.get(type);
        if (codes != null) {
            config.addTokenCodes(type, codes);
        }
        client.setConfig(config);
        return client;
    }

    /** One client per request type and host, made on first use. */
    public synchronized ApiClient getClient(RequestType type, String host) {
        String key = type + "|" + host;
        ApiClient client = clients.get(key);
        if (client == null) {
            client = createClient(type, host);
            clients.put(key, client);
        }
        return client;
    }
}
