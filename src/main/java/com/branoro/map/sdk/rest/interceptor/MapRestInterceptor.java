package com.branoro.map.sdk.rest.interceptor;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.branoro.map.sdk.MapSDK;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Puts the module platform's login on every request: accessToken, appKey and the employee (uid)
 * headers, each left out when there is none yet.
 */
public class MapRestInterceptor implements Interceptor {

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        if (MapSDK.getContext() != null) {
            String token = MapSDK.getAccessToken();
            if (!TextUtils.isEmpty(token)) {
                builder.header("accessToken", token);
            }
            String uid = MapSDK.getConfig(MapSDK.getContext()).getString(MapSDK.PREF_UID, null);
            if (!TextUtils.isEmpty(uid)) {
                builder.header("uid", uid);
            }
        }
        String appKey = MapSDK.getBaseAppKey();
        if (!TextUtils.isEmpty(appKey)) {
            builder.header("appKey", appKey);
        }
        return chain.proceed(builder.build());
    }
}
