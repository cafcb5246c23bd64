package com.drarezo.im.rest;

import com.drarezo.im.api.model.IMMessage;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Builds the IM REST client: Retrofit on the given OkHttp builder, Gson as IMMessage reads it, RxJava 2. */
public final class ImHttpClientFactory {
    private ImHttpClientFactory() {
    }

    public static class Builder {
        private OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        private String url;

        public Builder okHttpClientBuilder(OkHttpClient.Builder builder) {
            this.okHttpClientBuilder = builder;
            return this;
        }

        public Builder url(String url) {
            this.url = url.endsWith("/") ? url : url + "/";
            return this;
        }

        public <T> T build(Class<T> service) {
            return new Retrofit.Builder()
                    .baseUrl(url)
                    .client(okHttpClientBuilder.build())
                    .addConverterFactory(GsonConverterFactory.create(IMMessage.getGson()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(service);
        }
    }
}
