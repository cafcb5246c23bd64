package com.drarezo.im.rest;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.core.ImConnect;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Signs IM REST calls with the logged-in user's name, token and the app key. */
public class ImInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        String username = MIMClient.getUsername();
        if (username != null) {
            builder.header("username", username);
        }
        if (ImConnect.getInstance().getOption() != null && ImConnect.getInstance().getOption().accessToken != null) {
            builder.header("accessToken", ImConnect.getInstance().getOption().accessToken);
        }
        if (MIMClient.getAppKey() != null) {
            builder.header("appKey", MIMClient.getAppKey());
        }
        return chain.proceed(builder.build());
    }
}
