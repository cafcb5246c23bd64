/*
 * Adds signing headers to outgoing OkHttp requests. setLMHeaderInfo stores header info as the
 * latest value and also under the field map it was built for. intercept looks up the Retrofit
 * call's first argument in that map and falls back to the latest value. If either is found, it
 * rebuilds the request with appKey, nonce, sign, cnonce and the app's current access token;
 * otherwise the request passes through unchanged.
 */
package com.branoro.luckymoney.rest;

import com.branoro.commonui.CommonApplication;
import com.branoro.luckymoney.model.LMHeaderInfo;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Invocation;

public class LMRxRestInterceptor implements Interceptor {

    public LMHeaderInfo mLMHeaderInfo;
    // each request's header info, by the fields it was signed for
    public Map<Map<String, String>, LMHeaderInfo> mLMHeaderInfos = new ConcurrentHashMap<>();

    public void setLMHeaderInfo(Map<String, String> fields, LMHeaderInfo LMHeaderInfo){
        mLMHeaderInfo = LMHeaderInfo;
        mLMHeaderInfos.put(fields, LMHeaderInfo);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // a request whose fields were signed goes out with its own sign; others keep the last one
        Invocation invocation = request.tag(Invocation.class);
        // A request not built by Retrofit has no Invocation tag and goes straight to the fallback.
        LMHeaderInfo mLMHeaderInfo = invocation == null ? null : mLMHeaderInfos.get(invocation.arguments().get(0));
        if (mLMHeaderInfo == null) mLMHeaderInfo = this.mLMHeaderInfo;
        if (mLMHeaderInfo != null) {
            Request.Builder builder = request.newBuilder();
            builder.addHeader("appKey", mLMHeaderInfo.getAppKey());
            builder.addHeader("nonce", mLMHeaderInfo.getNonce());
            builder.addHeader("sign", mLMHeaderInfo.getSign());
            builder.addHeader("accessToken", CommonApplication.getApp().getAccessToken());
            builder.addHeader("cnonce", mLMHeaderInfo.getCnonce());
            request = builder.build();
        }
        return chain.proceed(request);
    }
}
