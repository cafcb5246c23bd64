/*
 * Builds a Retrofit client for RoleApi that uses Gson conversion and RxJava2 call adapters. It
 * runs over an OkHttp client with a 30-second read timeout and two network interceptors, one from
 * Stetho and one MucRestInterceptor. Every call to getRoleClient creates a new HTTP client and a
 * new Retrofit instance and shares neither.
 */
package com.drarezo.role;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.drarezo.muc.api.interceptor.MucRestInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RoleClient {
    private OkHttpClient createHttpClient() {
        return new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .addNetworkInterceptor(new StethoInterceptor())
                .addNetworkInterceptor(new MucRestInterceptor())
                .build();
    }

    public RoleApi getRoleClient() {
        return new Retrofit.Builder()
                .client(createHttpClient())
                .baseUrl("https://role-api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(RoleApi.class);
    }
}
