package com.branoro.luckymoney.rest;

import com.branoro.commonui.CommonApplication;
import com.branoro.luckymoney.model.LMHeaderInfo;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LMRxRestInterceptor implements Interceptor {

    public LMHeaderInfo mLMHeaderInfo;

    public void setLMHeaderInfo(LMHeaderInfo LMHeaderInfo){
        mLMHeaderInfo = LMHeaderInfo;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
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
