package com.branoro.core.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.branoro.IOrgContext;
import com.branoro.common.sdk.util.URL;
import com.branoro.rest.OrgClient;
import com.branoro.rest.interceptor.OrgInterceptor;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The organization server's client and the local configuration of the organization part. The
 * server's base address is the "connect.server" setting (see {@link URL#serverUrl}).
 */
public class OrganizationCoreImpl {
    public final Context context;
    private OrgClient orgClient;
    private String clientBase;

    public OrganizationCoreImpl(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public synchronized OrgClient getOrgClient() {
        String base = URL.serverUrl("", "http://127.0.0.1/");
        if (orgClient == null || !base.equals(clientBase)) {
            OkHttpClient.Builder http = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS);
            if (context instanceof IOrgContext) {
                http.addInterceptor(new OrgInterceptor((IOrgContext) context));
            }
            orgClient = new Retrofit.Builder()
                    .baseUrl(base)
                    .client(http.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(OrgClient.class);
            clientBase = base;
        }
        return orgClient;
    }

    public SharedPreferences config() {
        return context.getSharedPreferences("organization_config", Context.MODE_PRIVATE);
    }
}
