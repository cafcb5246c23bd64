/*
 * Keeps process-wide static state for server configuration: a map from config codes to raw JSON
 * value strings, and a set of file-server URLs. storeMucServersFromApi first restores the map from
 * the "sys_muc_servers" config entry. It then fetches the server list over REST on the IO
 * scheduler, rebuilds the map, collects the file_server URLs, writes the map back to that config
 * entry and posts a sticky ready event. getValueUrl reads the "url" field of one entry. isVaild
 * checks a message body's "server" field against the collected URLs, and putFileServerToMessage
 * overwrites that field with the IM client's file server and port.
 */
package com.branoro.bean;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.drarezo.http.core.OkHttpClientFactory;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.mam.interceptor.MamLanguageInterceptor;
import com.branoro.utils.BuildConfigHelper;
import com.branoro.commonui.CommonApplication;
import com.branoro.event.MucServerListOkEvent;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;
import com.branoro.rest.MucServerClient;
import com.branoro.rest.result.MucServerResult;

import app.config.rest.client.RestClientBuilderHolder;

import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class MucServerListBean {
    /**
     * Stays null until loaded from config or from the API; loadServersFromConfig relies on null
     * meaning "not loaded yet". Values are JSON text, which getValueUrl parses as an object.
     */
    public static Map<String, String> serverMap = null;
    /**
     * While this set is empty, isVaild accepts every message. It only grows through addFileServer
     * and is emptied only by clearFileServerStore.
     */
    public static Set<String> fileServerUrls = new HashSet<>();
    public static final String KEY_SIGE = "sige_api";
    public static final String KEY_TALK_BAR = "talkbar_api_host";
    public static final String KEY_WEATHER = "weather_api_host";
    /**
     * Set to true by postServerListReady and never reset here.
     */
    public static boolean hasInit = false;
    public static final String KEY_WORKER_APPKEY = "worker_appkey";
    public static Map getServerMap() {
        return serverMap;
    }

    /**
     * Returns the map just assigned, so a caller can chain on it.
     */
    public static Map setServerMap(Map map) {
        return serverMap = map;
    }

    public static void addServerUrl(String url) {
        addFileServer(url);
    }

    public static void clearFileServerStore() {
        fileServerUrls.clear();
    }

    public static void notifyServersReady() {
        postServerListReady();
    }

    /**
     * Empty URLs and any URL containing "localhost" are dropped, and the set ignores duplicates.
     */
    public static void addFileServer(String url) {
        if (!TextUtils.isEmpty(url) && !url.contains("localhost")) {
            fileServerUrls.add(url);
        }
    }

    public static void postServerListReady() {
        hasInit = true;
        // The event is sticky, so subscribers that register after this call still receive it.
        EventBus.getDefault().postSticky(new MucServerListOkEvent());
    }

    /**
     * Parses the cached entry only while serverMap is null, so a map already filled by the API is
     * not overwritten. An empty cache posts no event.
     */
    public static void loadServersFromConfig() {
        String serviceData = ConfigBean.getInstance().get("sys_muc_servers");
        if (!TextUtils.isEmpty(serviceData)) {
            if (serverMap == null) {
                serverMap = new Gson().fromJson(serviceData, Map.class);
                postServerListReady();
            }
        }
    }

    public static MucServerClient getMucServerClient(Context context) {
        OkHttpClient.Builder clientBuilder = OkHttpClientFactory.createClientBuilder();
        clientBuilder.addNetworkInterceptor(new MapRestInterceptor()).addNetworkInterceptor(new MamLanguageInterceptor());
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        String BASE_URL = BuildConfigHelper.baseHost();
        BASE_URL = "https://mobiledemo.example/sysconfig/v5/";
        return new RestClientBuilderHolder.RestClientBuilder()
                .client(clientBuilder)
                .baseUrl(BASE_URL)
                .gson(gson)
                .create(MucServerClient.class);
    }

    /**
     * Gson writes a null map as the text "null".
     */
    public static String getServiceInfo() {
        Gson gson = new Gson();
        return gson.toJson(serverMap);
    }

    /**
     * Keeps "code" as a string and "value" as its JSON text, so
     * {"code":"file_server","value":{"url":"u"}} gives the value {"url":"u"}, and a string value
     * keeps its quotes. A missing "value" throws inside the try and leaves the value null. A
     * missing "code" throws out of deserialize.
     */
    public static class FileServerResultJsonDeserializer implements JsonDeserializer<MucServerResult>, Serializable {

        @Override
        public MucServerResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            String code = jsonObject.get("code").getAsString();
            String value = null;
            try {
                value = jsonObject.get("value").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            MucServerResult result = new MucServerResult();
            result.setCode(code);
            result.setValue(value);
            return result;
        }


    }

    /**
     * Uses the same two network interceptors and lenient Gson as getMucServerClient, takes its
     * base URL from BuildConfigHelper, and turns off the HTTP cache with cache(null).
     */
    public static MucServerClient getSysServerClient() {
        String BASE_URL = BuildConfigHelper.baseHost();
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();


        RestClientBuilderHolder.RestClientBuilder restClientBuilder = new RestClientBuilderHolder.RestClientBuilder()
                .client(OkHttpClientFactory.createClientBuilder()
                        .addNetworkInterceptor(new MapRestInterceptor())
                        .addNetworkInterceptor(new MamLanguageInterceptor())
                        .cache(null))
                .baseUrl(BASE_URL)
                .gson(gson);
        return restClientBuilder.create(MucServerClient.class);
    }

    /**
     * 获取配置服务器数据
     */
    public static String getValueUrl(String key) {
        String url = "";
        if (serverMap != null && serverMap.get(key) != null) {
            try {
                String kdata = serverMap.get(key);
                JSONObject jo = new JSONObject(kdata);
                url = jo.optString("url");
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
        return url;
    }

    /**
     * file_server表示群文件以及替换文件的地址，如果message消息里面的地址存在列表里面，就是true,如果是不在列表里面的文件消息，就是false
     */
    public static boolean isVaild(IMMessage mim) {
        // Returns true for: no known URLs, an empty body, an empty or missing "server" field, or a
        // server that is in the set. Otherwise it returns false only when the body text contains
        // both "taskId" and "fileKey". For example, server "h:1" against the set {"h:2"} with both
        // words present gives false. A body that is not JSON skips straight to the text check.
        boolean isOrangeServer = true;
        String messageBody = mim.getBody();
        if (fileServerUrls.isEmpty()) {
            return true;
        }
        if (TextUtils.isEmpty(messageBody)) {
            return true;
        }
        try {
            JSONObject jsonObject = new JSONObject(messageBody);
            String server = jsonObject.optString("server");
            if (TextUtils.isEmpty(server) || fileServerUrls.contains(server)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //文件消息存在taskId和fileKey并且上面没有判断到本橙服务器的
        if (messageBody.contains("taskId")) {
            if (messageBody.contains("fileKey")) {
                isOrangeServer = false;
            }
        }
        return isOrangeServer;
    }

    /**
     * 重新设置文件服务器到消息
     */
    public static void putFileServerToMessage(IMMessage mim) {
        // A null body throws here. Only bodies containing both "taskId" and "fileKey" are
        // rewritten. For example, fileServer "files.host" with port 80 sets "server" to
        // "files.host:80". A parse failure leaves the body unchanged.
        String content = mim.getBody();
        if (content.contains("taskId")) {
            if (content.contains("fileKey")) {
                try {
                    String fileServer = MIMClient.getBuilder().fileServer;
                    int filePort = MIMClient.getBuilder().filePort;
                    JSONObject jsonObject = new JSONObject(content);
                    jsonObject.put("server", fileServer + ":" + filePort);
                    mim.setBody(jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void storeMucServersFromApi() {
        // Restores the cached map first, so lookups work before the network reply arrives, or if
        // it fails.
        MucServerListBean.loadServersFromConfig();
        MucServerClient apiClient = getMucServerClient(CommonApplication.getAppContext());
        // Runs on the IO scheduler. onFailed does nothing, so on failure the cached map stays in
        // place.
        apiClient.getServers()
                .subscribeOn(Schedulers.io())
                .subscribe(new McObserver<Result<List<MucServerResult>>>(CommonApplication.getAppContext()) {

                    @Override
                    public void onFailed(Throwable e) {
                    }

                    @Override
                    public void onSuccess(Result<List<MucServerResult>> result) throws Exception {
                        if (result.isSuccess() == false)
                            return;

                        // The map is replaced, not merged, so codes missing from the reply
                        // disappear. fileServerUrls is not cleared, so URLs from earlier replies
                        // stay.
                        MucServerListBean.setServerMap(new HashMap<String, String>());
                        for (MucServerResult server : result.getData()) {
                            MucServerListBean.getServerMap().put(server.getCode(), server.getValue());
                            if ("file_server".equals(server.getCode())) {
                                String value = server.getValue();
                                if (TextUtils.isEmpty(value))
                                    continue;
                                // Accepts either an array of objects that each have a "url", or a
                                // single such object. Any other shape adds no URL, although the
                                // raw value is still kept in the map.
                                if (value.trim().startsWith("[")) {

                                    // Malformed JSON throws out of onSuccess. The map is then left
                                    // partly filled, and it is neither saved nor announced.
                                    JSONArray addressList = new JSONArray(value);
                                    for (int i = 0; i < addressList.length(); i++) {
                                        JSONObject addressParam = addressList.getJSONObject(i);
                                        String url = addressParam.optString("url");
                                        MucServerListBean.addServerUrl(url);
                                    }
                                } else if (value.trim().startsWith("{")) {
                                    JSONObject addressParam = new JSONObject(value);
                                    String url = addressParam.optString("url");
                                    MucServerListBean.addServerUrl(url);
                                }
                            }
                        }

                        // Persists the new map so the next loadServersFromConfig can restore it
                        // without a network call.
                        ConfigBean.getInstance().config("sys_muc_servers", new Gson().toJson(MucServerListBean.getServerMap()));
                        MucServerListBean.notifyServersReady();
                    }


                    @Override
                    public void report(Context ctx, Throwable error) {
                    }

                });


    }
}
