/*
 * Holds the shared settings for red-envelope requests: the app key and pay token read from
 * LuckyMoneyConfig, a REST client built on first use, and a table of server status codes with
 * their messages. createTreeMap turns a request object into sorted string fields. buildHeaderInfo
 * signs those fields, and createTreeMap passes the fields and the signature to headerInterceptor.
 * getRestClient installs that same interceptor instance on its OkHttp client, so the two methods
 * work through one shared object.
 */
package com.branoro.luckymoney.bean;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarezo.http.core.OkHttpClientFactory;
import com.branoro.commonui.util.MD5Util;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.event.LmJumpEvent;
import com.branoro.luckymoney.model.LMHeaderInfo;
import com.branoro.luckymoney.rest.LMRxRestClient;
import com.branoro.luckymoney.rest.LMRxRestInterceptor;

import app.config.rest.client.RestClientBuilderHolder;
import app.luckymoney.LuckyMoneyConfig;

import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

/**
 * 红包bean
 */
public class LMBean {
    /**
     * Built by getInstance from the application context, so the singleton does not keep an
     * Activity alive.
     */
    private static LMBean instance;
    /**
     * Random source mixed into the cnonce.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    private Context context;
    private String appKey;
    private LMRxRestClient restClient;
    private LMRxRestInterceptor headerInterceptor;
    /**
     * Filled once in the constructor. Keys are server result codes, and LMRestHandlerBean treats 1
     * as success.
     */
    private HashMap<Integer, String> statusCodeMap;
    /**
     * An empty or null token makes useNewPay return false.
     */
    private String newPayToken;

    public LMBean(Context context) {
        this.context = context;
        appKey = LuckyMoneyConfig.getAppKey();
        newPayToken = LuckyMoneyConfig.getNewPayToken();
        headerInterceptor = new LMRxRestInterceptor();
        initStatusCodeMap();
    }

    public static LMBean getInstance(Context context) {
        if (instance == null) {
            instance = new LMBean(context.getApplicationContext());
        }
        return instance;
    }


    /**
     * 整理参数
     */
    public TreeMap<String, String> createTreeMap(Object fields) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic TreeMap type for Gson.
        Type mapType = new TypeToken<TreeMap<String, String>>() {
        }.getType();
        // The JSON round trip flattens the object's fields into a map, and Gson leaves out null
        // fields by default. Because TreeMap sorts its keys, the signing string is built in a
        // stable order.
        String json = gson.toJson(fields);
        TreeMap<String, String> header = gson.fromJson(json, mapType);
        LMHeaderInfo headerInfo = buildHeaderInfo(header);
        headerInterceptor.setLMHeaderInfo(header, headerInfo);
        // The returned map is a separate copy, so later changes by the caller do not touch the map
        // handed to the interceptor.
        TreeMap<String, String> fieldTreeMap = new TreeMap<>();
        Set<Map.Entry<String, String>> entrySet = header.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            fieldTreeMap.put(entry.getKey(), entry.getValue());
        }
        return fieldTreeMap;

    }


    public LMRxRestClient getRestClient() {
        if (restClient == null) {
            // Built only once, so the 30-second timeouts and the interceptor are fixed at the
            // first call.
            OkHttpClient.Builder builder = OkHttpClientFactory.createClientBuilder();
            builder.readTimeout(30, TimeUnit.SECONDS).
                    connectTimeout(30, TimeUnit.SECONDS)
                    .addNetworkInterceptor(headerInterceptor);
            restClient = new RestClientBuilderHolder.RestClientBuilder().client(builder)
                    .baseUrl(LuckyMoneyConfig.getBaseUrl()).create(LMRxRestClient.class);
        }
        return restClient;
    }


    /**
     * 构建头部信息
     */
    private LMHeaderInfo buildHeaderInfo(TreeMap<String, String> header) {
        LMHeaderInfo headerInfo = new LMHeaderInfo();
        // A new nonce on each call, so two identical requests get different signatures.
        String nonce = UUID.randomUUID().toString();

        String appKey = this.appKey;

        // Example: fields {amount=1, type=} with key K and nonce N give
        // "amount=1&appKey=K&nonce=N". Empty values are skipped, and appKey and nonce always go
        // last whatever their sort order. The sign is the upper-case MD5 of that string.
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : header.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (TextUtils.isEmpty(value)) continue;
            stringBuilder
                    .append(key)
                    .append("=")
                    .append(value)
                    .append("&");
        }

        stringBuilder
                .append("appKey=").append(appKey)
                .append("&")
                .append("nonce=").append(nonce);
        headerInfo.setAppKey(appKey);
        headerInfo.setNonce(nonce);
        headerInfo.setSign(MD5Util.getMd5(stringBuilder.toString()).toUpperCase());
        // The cnonce does not depend on the fields: it is the MD5 of the current time in
        // milliseconds joined with a random long.
        headerInfo.setCnonce(MD5Util.getMd5(String.valueOf(System.currentTimeMillis()) + RANDOM.nextLong()));
        return headerInfo;
    }

    private void initStatusCodeMap() {
        statusCodeMap = new HashMap<>();

        statusCodeMap.put(1, "成功");
        statusCodeMap.put(2, "失败");
        statusCodeMap.put(3, "异常");
        statusCodeMap.put(4, "参数错误");
        // Only code 10 is read from resources, so only its text follows the app's locale; the rest
        // are fixed strings.
        statusCodeMap.put(10, context.getResources().getString(R.string.lm_slow_luckmoney_sended_over));
        statusCodeMap.put(11, "抢到了");
        statusCodeMap.put(12, "抢过了");
        statusCodeMap.put(13, "手慢了，红包派完了");
        statusCodeMap.put(14, "拆到了");
        statusCodeMap.put(15, "拆过了");
        statusCodeMap.put(16, "抱歉，您没有得奖，请继续努力");
        statusCodeMap.put(17, "手慢了，红包过期了");
        statusCodeMap.put(20, "金额数据不对，最多保留两位小数！");
        statusCodeMap.put(21, "数量不对！");
        statusCodeMap.put(22, "人数太多，钱不够分！");
        statusCodeMap.put(23, "钱太多了！");
        statusCodeMap.put(31, "支付失败");
        // Read through getStatusMsg. A code not listed here gives null from get.
        statusCodeMap.put(40001, "红包已经抢完，不能继续发此红包！");
    }

    public HashMap<Integer, String> getStatusCodeMap() {
        return statusCodeMap;
    }

    public void openWallet() {
        // Only posts the event; a subscriber to LmJumpEvent does the navigation.
        EventBus.getDefault().post(new LmJumpEvent());
    }

    /**
     * 是否用新的支付方式
     */
    public boolean useNewPay() {
        return !TextUtils.isEmpty(newPayToken);
    }

}
