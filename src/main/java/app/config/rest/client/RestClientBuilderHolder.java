package app.config.rest.client;

import android.text.TextUtils;

import com.branoro.common.sdk.util.URL;
import com.branoro.utils.BuildConfigHelper;
import com.drarezo.http.core.OkHttpClientFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.io.File;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Holds the builder every REST client of the app is made with (Retrofit + Gson + RxJava 2). */
public final class RestClientBuilderHolder {
    private RestClientBuilderHolder() {
    }

    public static class RestClientBuilder {
        private OkHttpClient.Builder clientBuilder;
        private String baseUrl;
        private Gson gson;
        private boolean debug;
        private boolean strictMode = true;
        private boolean option = true;
        private boolean enableCache;
        private String accessToken;

        public RestClientBuilder client(OkHttpClient.Builder builder) {
            this.clientBuilder = builder;
            return this;
        }

        public RestClientBuilder client(OkHttpClient client) {
            this.clientBuilder = client.newBuilder();
            return this;
        }

        public RestClientBuilder clientBuilder(OkHttpClient.Builder builder) {
            return client(builder);
        }

        public RestClientBuilder okHttpClient(OkHttpClient.Builder builder) {
            return client(builder);
        }

        public RestClientBuilder httpBuilder(OkHttpClient.Builder builder) {
            return client(builder);
        }

        public RestClientBuilder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public RestClientBuilder gson(Gson gson) {
            this.gson = gson;
            return this;
        }

        /** Logs each request and answer in full when on. */
        public RestClientBuilder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /** Strict JSON parsing when on; lenient Gson when off. */
        public RestClientBuilder strictMode(boolean strictMode) {
            this.strictMode = strictMode;
            return this;
        }

        /** Whether a request is tried again when its connection fails. */
        public RestClientBuilder option(boolean option) {
            this.option = option;
            return this;
        }

        /** An HTTP cache in the system temp folder when on (off by default). */
        public RestClientBuilder enableCache(boolean enableCache) {
            this.enableCache = enableCache;
            return this;
        }

        /** Sends the token as the accessToken query parameter of every request. */
        public RestClientBuilder accessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public <T> T create(Class<T> service) {
            OkHttpClient.Builder builder = clientBuilder != null ? clientBuilder : OkHttpClientFactory.createClientBuilder();
            builder.retryOnConnectionFailure(option);
            if (enableCache) {
                builder.cache(new Cache(new File(System.getProperty("java.io.tmpdir"), "rest-cache"), 10L * 1024 * 1024));
            }
            final String token = accessToken;
            if (!TextUtils.isEmpty(token)) {
                builder.addInterceptor(chain -> {
                    Request request = chain.request();
                    HttpUrl url = request.url().newBuilder().setQueryParameter("accessToken", token).build();
                    return chain.proceed(request.newBuilder().url(url).build());
                });
            }
            if (debug) {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.BODY);
                builder.addInterceptor(logging);
            }
            Gson g = gson;
            if (g == null) {
                GsonBuilder gb = new GsonBuilder();
                if (!strictMode) {
                    gb.setLenient();
                }
                g = gb.create();
            }
            String base = baseUrl;
            if (TextUtils.isEmpty(base)) {
                base = TextUtils.isEmpty(URL.ROOT_URL) ? BuildConfigHelper.baseHost() : URL.ROOT_URL;
            }
            if (!base.endsWith("/")) {
                base = base + "/";
            }
            return new Retrofit.Builder()
                    .baseUrl(base)
                    .client(builder.build())
                    .addConverterFactory(GsonConverterFactory.create(g))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(service);
        }
    }
}
