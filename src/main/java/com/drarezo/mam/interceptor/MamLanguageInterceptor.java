package com.drarezo.mam.interceptor;

import androidx.annotation.NonNull;

import com.branoro.map.sdk.MapSDK;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Response;

/** Tells the platform the app's language (Accept-Language), so it answers in it. */
public class MamLanguageInterceptor implements Interceptor {

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Locale locale = MapSDK.getContext() != null ? MapSDK.getLocale() : Locale.getDefault();
        return chain.proceed(chain.request().newBuilder()
                .header("Accept-Language", locale.toLanguageTag())
                .build());
    }
}
