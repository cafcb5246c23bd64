package com.drarezo.http.core;

import com.google.gson.Gson;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Makes Retrofit clients (Gson, RxJava 2) on the shared OkHttp dispatcher. */
public final class HttpClientFactory {
    private HttpClientFactory() {
    }

    public static class Builder {
        private String url;
        private OkHttpClient.Builder clientBuilder;
        private Gson gson;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder okHttpClientBuilder(OkHttpClient.Builder builder) {
            this.clientBuilder = builder;
            return this;
        }

        public Builder gson(Gson gson) {
            this.gson = gson;
            return this;
        }

        public <T> T build(Class<T> service) {
            OkHttpClient.Builder builder = clientBuilder != null ? clientBuilder : OkHttpClientFactory.createClientBuilder();
            String base = url.endsWith("/") ? url : url + "/";
            return new Retrofit.Builder()
                    .baseUrl(base)
                    .client(builder.build())
                    .addConverterFactory(gson != null ? GsonConverterFactory.create(gson) : GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(service);
        }
    }
}
