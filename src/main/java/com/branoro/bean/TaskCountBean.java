/*
 * Fetches a task count for a module: the module's count URL comes from the local ModuleDao, a
 * relative URL gets the base host prefixed, and an asynchronous GET goes through one shared OkHttp
 * client. That client is built on first use with a network interceptor that adds the current
 * access token as a query parameter. The response JSON is parsed into TaskCountResult and the
 * count string is passed to the CallBack on OkHttp's callback thread. Failures at any stage are
 * logged and shown as a toast, except setup errors, which are only printed.
 */
package com.branoro.bean;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.drarezo.http.core.OkHttpClientFactory;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.branoro.utils.BuildConfigHelper;
import com.drarezo.util.ToastUtils;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.rest.result.TaskCountResult;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TaskCountBean {

    public interface CallBack{

        /**
         * Receives the count exactly as the server returned it, as a string.
         */
        void count(String count);
    }

    /**
     * Built once by ensureClient and shared by every getTaskCount call.
     */
    public static OkHttpClient client;

    public static void ensureClient(Context context) {
        if (client == null) {
            OkHttpClient.Builder builder = OkHttpClientFactory.createClientBuilder();
            builder.addNetworkInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // The token is read on every request, so a newer token is used without
                    // rebuilding the client; with no token the request goes out unchanged.
                    if (!TextUtils.isEmpty(MucSdk.accessToken())) {
                        HttpUrl httpUrl = request.url().newBuilder().addQueryParameter("accessToken", MucSdk.accessToken()).build();
                        request = request.newBuilder().url(httpUrl).build();
                    }
                    return chain.proceed(request);
                }
            });
            client = builder.build();
        }
    }

    public static void getTaskCount(final Context context, String moduleId, final CallBack callBack){

        try {
            // If the module is not found, the resulting NullPointerException is caught by the
            // outer catch and only printed.
            String url = ModuleDao.getInstance(context)
                    .queryForIdentifier(moduleId)
                    .getTaskCountUrl();

            if(!url.startsWith("http")) url = BuildConfigHelper.baseHost() + url;
            // Must run before client.newCall, since client stays null until the first call.
            ensureClient(context);
            Request request = new Request.Builder().url(url).build();
            Call call = client.newCall(request);

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    MLog.e(e);
                    ToastUtils.showShort(context, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String json = response.body().string();
                        TaskCountResult taskCountResult = new Gson().fromJson(json, TaskCountResult.class);
                        MLog.i(new Gson().toJson(taskCountResult));
                        // The callback runs only when data is present and a callback was given;
                        // otherwise the response is logged and nothing else happens.
                        if(taskCountResult.getData()!=null && callBack!=null) callBack.count(taskCountResult.getData().getCount());
                    } catch (Exception e) {
                        MLog.e(e);
                        ToastUtils.showShort(context, e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // Catches errors raised before the request is queued, such as a failed lookup or a URL
            // that Request.Builder rejects; these are only printed and the callback is never
            // called.
            e.printStackTrace();
        }
    }
}
