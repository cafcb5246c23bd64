/*
 * Builds the REST client for the serial-code service and holds a lazily created shared instance.
 * createSnRestClient starts from the factory's OkHttp builder and sets a 30-second read timeout.
 * It adds a JSON content-type header to each outgoing request. It then passes that builder and a
 * base URL taken from app resources to the RestClientBuilder, which creates an SnRestClient.
 */
package com.branoro.web.sncode;

import android.content.Context;

import com.drarezo.http.core.OkHttpClientFactory;
import com.branoro.web.sncode.rest.SnRestClient;

import app.config.rest.client.RestClientBuilderHolder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SnCodeBean {
    public static SnCodeBean instance;


    public static SnCodeBean getInstance() {
        if (instance == null) {
            instance = new SnCodeBean();
        }
        return instance;
    }

    public SnRestClient createSnRestClient(Context context) {
        OkHttpClient.Builder builder = OkHttpClientFactory.createClientBuilder()
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // addHeader appends rather than replaces, so a request that already has a
                        // Content-Type ends up carrying both values.
                        request = request.newBuilder().addHeader("Content-Type", "application/json").build();
                        return chain.proceed(request);
                    }
                });

        // base url 来自可选的 String 资源，没有时为空。
        int stringResId = context.getResources().getIdentifier("base_sn", "string", context.getPackageName());
        String url = "";
        // getIdentifier returns 0 when the app package has no string named base_sn, which leaves
        // url as the empty string.
        if (stringResId != 0) {
            url = context.getString(stringResId);
        }
        return new RestClientBuilderHolder.RestClientBuilder()
                .client(builder)
                .baseUrl(url)
                .create(SnRestClient.class);
    }
}
