package com.branoro.rest;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.drarezo.muc.api.MucSdk;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Puts the signed-in IM user's uid on every request as the "uid" header, when there is one. */
public class McUidInterceptor implements Interceptor {

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        String uid = MucSdk.uid();
        if (!TextUtils.isEmpty(uid)) {
            builder.header("uid", uid);
        }
        return chain.proceed(builder.build());
    }
}
