package com.branoro.iot.msmart.lua;

import android.content.Context;

import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.utils.ApiPaths;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.http.request.TokenRefreshRequest;
import com.branoro.iot.msmart.http.response.MideaResponseBody;
import com.branoro.iot.msmart.lua.cache.LuaCodec;
import com.branoro.iot.msmart.network.ApiClient;
import com.branoro.iot.msmart.network.ApiTypes;
import com.branoro.iot.msmart.network.JsonWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * The device protocol scripts: finds a device's script (cached, or named by the cloud's luaGet and
 * downloaded, its checksum checked), and runs its jsonToData and dataToJson through LuaCodec to
 * encode queries and controls and decode the device's answers. type and value name the script's
 * maker (the device's enterprise code) and product (its smart product id).
 */
public final class LuaManager implements LuaExecutor {

    /** A script the manager knows: its file under the script folder, version and SHA-256. */
    public static final class CachedLua {
        public String fileName;
        public boolean builtIn;
        public int version;
        public String md5;
    }

    /** The cloud's answer for a device's script: its file name (key), download address and SHA-256. */
    public static final class DownloadInfo {
        public String key;
        public String fileName;
        public String md5;
    }

    public static final LuaManager INSTANCE = new LuaManager();

    public final LuaCodec codec = new LuaCodec();
    public final Map<String, CachedLua> cache = new ConcurrentHashMap<>();

    public static LuaManager getInstance() {
        return INSTANCE;
    }

    public static LuaCodec getCodec(LuaManager manager) {
        return manager.codec;
    }

    public static Map<String, CachedLua> getCache(LuaManager manager) {
        return manager.cache;
    }

    public static CachedLua getCachedLua(LuaManager manager, String key) {
        return manager.cache.get(key);
    }

    /** The folder the scripts are kept in, under the app's files. */
    public String getLuaDir() {
        Context context = MSClientContext.getInstance().getAppContext();
        File dir = new File(context.getFilesDir(), "lua");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    @Override
    public void encodeControl(String deviceType, String deviceSubType, String deviceSN, String type, String value,
                              Map controlParams, Map statusParams, MSDataCallback callback) {
        resolve(deviceType, deviceSubType, deviceSN, type, value,
                new ControlEncodeCallback(this, deviceType, deviceSubType, deviceSN, controlParams, statusParams, callback));
    }

    @Override
    public void encodeQuery(String deviceType, String deviceSubType, String deviceSN, String queryType, String value,
                            Map queryParams, MSDataCallback callback) {
        resolve(deviceType, deviceSubType, deviceSN, queryType, value,
                new QueryEncodeCallback(this, deviceType, deviceSubType, deviceSN, queryParams, callback));
    }

    @Override
    public void decodeStatus(String deviceType, String deviceSubType, String deviceSN, String type, String value,
                             byte[] respMsg, MSDataCallback callback) {
        resolve(deviceType, deviceSubType, deviceSN, type, value,
                new StatusDecodeCallback(this, deviceType, deviceSubType, deviceSN, respMsg, callback));
    }

    @Override
    public void clear() {
        cache.clear();
        codec.clear();
    }

    /**
     * Asks the cloud which script the device runs; LuaDownloadCallback keeps the cached one or
     * downloads the new one, and CacheResultCallback keeps it under the device's key for next.
     */
    private void resolve(String deviceType, String deviceSubType, String deviceSN, String type, String value,
                         MSDataCallback next) {
        final String key = type + "_" + deviceType + "_" + value;
        CachedLua known = cache.get(key);
        // A script whose file has gone from the script folder is fetched again.
        final CachedLua cached = known != null && new File(getLuaDir(), known.fileName).exists() ? known : null;
        final MSDataCallback onScript = new LuaDownloadCallback(this, cached,
                new CacheResultCallback(this, key, next), deviceSN, deviceType, deviceSubType);
        MSClientContext client = MSClientContext.getInstance();
        ApiClient apiClient = ApiTypes.getInstance().createClient(client.getWorkMode(), client.getConfig().serverHost);
        TokenRefreshRequest request = apiClient.parseResponse(ApiPaths.getLuaGetPath(client.getWorkMode()));
        JsonWrapper body = apiClient.createBody();
        body.putString("applianceType", deviceType);
        body.putString("applianceSubType", deviceSubType);
        body.putString("applianceSn", deviceSN);
        body.putString("enterpriseCode", type);
        body.putString("productId", value);
        request.setTimeout(10, TimeUnit.SECONDS);
        request.setBody(body);
        request.sendWithCallback(null, new MSDataCallback<MideaResponseBody>() {
            @Override
            public void onComplete(MideaResponseBody response) {
                if (response.getCode() != 0) {
                    onError(new MSErrorMessage(response.getCode(), response.getMessage(), null));
                    return;
                }
                DownloadInfo info = new DownloadInfo();
                info.key = response.getString("fileName", null);
                info.fileName = response.getString("url", null);
                info.md5 = response.getString("md5", null);
                CachedLua remote = new CachedLua();
                remote.fileName = info.key;
                remote.md5 = info.md5;
                try {
                    remote.version = Integer.parseInt(response.getString("version", "0"));
                } catch (NumberFormatException e) {
                    remote.version = 0;
                }
                if (info.key != null) {
                    cache.put(info.key, remote);
                }
                onScript.onComplete(info);
            }

            @Override
            public void onError(MSErrorMessage errorMessage) {
                SdkLogger.logError("LuaManager", "Get lua file info failed: " + errorMessage);
                onScript.onError(errorMessage);
            }
        });
    }

    /** Downloads the script at url into dir as name; null when it cannot be had. */
    public static File downloadLua(LuaManager manager, String url, String dir, String name) {
        if (url == null || name == null) {
            return null;
        }
        File file = new File(dir, name);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            // The script now on disk is the one its key names: a new state is loaded for it.
            manager.codec.clear();
            return file;
        } catch (Exception e) {
            SdkLogger.logError("LuaManager", "Download lua file failed: " + e.getMessage());
            return null;
        }
    }

    public static JSONObject mapToJson(Map map) throws JSONException {
        JSONObject json = new JSONObject();
        if (map != null) {
            for (Object entry : map.entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                json.put(String.valueOf(e.getKey()), e.getValue());
            }
        }
        return json;
    }

    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                value = jsonToMap((JSONObject) value);
            } else if (value instanceof JSONArray) {
                value = value.toString();
            }
            map.put(key, value);
        }
        return map;
    }
}
