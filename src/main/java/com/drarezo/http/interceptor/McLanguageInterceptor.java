package com.drarezo.http.interceptor;

import android.content.Context;

import com.drarezo.util.LocaleHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Sends the app's chosen language with every request (Accept-Language and a "language" header). */
public class McLanguageInterceptor implements Interceptor {
    private final Context context;

    public McLanguageInterceptor(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String language = LocaleHelper.getLanguage(context);
        Request request = chain.request().newBuilder()
                .header("Accept-Language", LocaleHelper.getLocale(context).toLanguageTag())
                .header("language", language)
                .build();
        return chain.proceed(request);
    }
}
