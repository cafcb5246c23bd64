/*
 * An OkHttp interceptor that adds accessToken and empId headers to every request whose values are
 * non-empty. For GET requests it also rewrites the URL by setting appKey and adding empId. When
 * both keys are configured and the request carries a securePath header, it swaps in that path,
 * restamps the request and appends a signature computed over the sorted query parameters. The
 * marker headers ignore and securePath are read from the incoming request and removed on the
 * branch that uses them.
 */
package com.branoro.rest.interceptor;

import android.text.TextUtils;

import com.drarezo.contacts.R;
import com.branoro.IOrgContext;

import platform.framework.core.security.SignatureUtils;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class OrgInterceptor implements Interceptor {
    public final IOrgContext mContext;
    public final String mSysKey;
    public final String mSecret;

    public OrgInterceptor(IOrgContext context) {
        mContext = context;
        // Both values are read once from string resources; if either is empty, no request is ever
        // signed.
        mSysKey = context.getApplicationContext().getString(R.string.sys_key);
        mSecret = context.getApplicationContext().getString(R.string.secret);
    }

    @NotNull
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();
        if (!TextUtils.isEmpty(mContext.getAccessToken())) {
            requestBuilder.addHeader("accessToken", mContext.getAccessToken());
        }
        if (!TextUtils.isEmpty(mContext.getEmpId())) {
            requestBuilder.addHeader("empId", mContext.getEmpId()).build();
        }
        // Non-GET requests leave with only the headers added above and their URL unchanged.
        if (TextUtils.equals(request.method(), "GET")) {//只有get请求带appKey
            HttpUrl httpUrl = request.url();
            if (TextUtils.isEmpty(request.header("ignore"))) {
                // Removing appKey first leaves exactly one appKey, the context's value, even if
                // the caller already set one.
                httpUrl = httpUrl.newBuilder()
                        .removeAllQueryParameters("appKey")
                        .addQueryParameter("appKey", mContext.getBaseAppKey())
                        .addQueryParameter("empId", mContext.getEmpId())
                        .build();
            } else {
                requestBuilder.removeHeader("ignore");
            }
            if (TextUtils.isEmpty(mSysKey) || TextUtils.isEmpty(mSecret)) {
                requestBuilder.url(httpUrl);
            } else {
                String securePath = request.header("securePath");
                if (TextUtils.isEmpty(securePath)) {
                    requestBuilder.url(httpUrl);
                } else {
                    HttpUrl.Builder builder = httpUrl.newBuilder();
                    builder.encodedPath(securePath)
                            .addQueryParameter("sysKey", mSysKey);
                    // A caller-supplied timestamp is kept as targetTimestamp, so the timestamp
                    // parameter always holds the send time; for example, timestamp=100 becomes
                    // targetTimestamp=100 plus timestamp set to the current milliseconds.
                    String timestamp = httpUrl.queryParameter("timestamp");
                    if (!TextUtils.isEmpty(timestamp)) {
                        builder.addQueryParameter("targetTimestamp", timestamp)
                                .removeAllQueryParameters("timestamp");
                    }
                    httpUrl = builder
                            .addQueryParameter("timestamp", String.valueOf(System.currentTimeMillis()))
                            .build();

                    // The map holds one value per name, which is the first one queryParameter
                    // finds, and sorts names by String.compareTo, which is case-sensitive; for
                    // example, appKey, empId, sysKey, targetTimestamp and timestamp sort in that
                    // order.
                    Map<String, String> tmpMap = new TreeMap<>(String::compareTo);
                    for (String key : httpUrl.queryParameterNames()) {
                        tmpMap.put(key, httpUrl.queryParameter(key));
                    }
                    requestBuilder.removeHeader("securePath");
                    // sign is appended after signing, so it is not part of the signed set.
                    String signature = SignatureUtils.sign(mSecret, tmpMap);
                    httpUrl = httpUrl
                            .newBuilder()
                            .addQueryParameter("sign", signature)
                            .build();
                    requestBuilder.url(httpUrl);
                }
            }
        }
        // Builds from the accumulated headers and URL, so the removals made above never reach the
        // network.
        return chain.proceed(requestBuilder.build());
    }
}
