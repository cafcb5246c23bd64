package com.drarezo.muc.api.interceptor;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.drarezo.muc.api.MucSdk;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Puts the current login on every request: accessToken, empId and appKey headers (each left out
 * when there is none yet).
 */
public class MucRestInterceptor implements Interceptor {

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        if (MucSdk.isSdkInitialized()) {
            String token = MucSdk.accessToken();
            if (!TextUtils.isEmpty(token)) {
                builder.header("accessToken", token);
            }
            try {
                String empId = MucSdk.empId();
                if (!TextUtils.isEmpty(empId)) {
                    builder.header("empId", empId);
                }
            } catch (Exception e) {
                // not logged in
            }
            String appKey = MucSdk.appKey();
            if (!TextUtils.isEmpty(appKey)) {
                builder.header("appKey", appKey);
            }
        }
        return chain.proceed(builder.build());
    }
}
