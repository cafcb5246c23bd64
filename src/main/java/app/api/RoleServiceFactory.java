/*
 * Builds Retrofit clients for the RoleApi interface, with each call creating a fresh OkHttp client
 * and Retrofit instance that use Gson conversion and RxJava2 call adapters. The plain variant
 * targets the host from BuildConfigHelper and runs requests through MucRestInterceptor. The signed
 * variant targets the tracking URL from LocationTracker and passes requests through
 * SignRestInterceptor. Both clients use a 30-second read timeout and a Stetho network interceptor,
 * and are built through the NBSOkHttp3Instrumentation hook.
 */
package app.api;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.drarezo.http.core.OkHttpClientFactory;
import com.drarezo.muc.api.interceptor.MucRestInterceptor;
import com.drarezo.rest.SignRestInterceptor;
import com.drarezo.role.RoleApi;
import com.branoro.utils.BuildConfigHelper;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import app.network.signal.LocationTracker;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@NBSInstrumented
public class RoleServiceFactory {

    /**
     * Network interceptors see every request actually sent, including those produced by redirects,
     * along with the headers OkHttp adds itself. MucRestInterceptor therefore sees the final
     * outgoing request.
     */
    private OkHttpClient createClient() {
        OkHttpClient.Builder builder = OkHttpClientFactory.createClientBuilder()
                .readTimeout(30, TimeUnit.SECONDS)
                .addNetworkInterceptor(new StethoInterceptor())
                .addNetworkInterceptor(new MucRestInterceptor());
        return (builder instanceof OkHttpClient.Builder) ? NBSOkHttp3Instrumentation.builderInit(builder) : builder.build();
    }

    public RoleApi createRoleApi() {
        Retrofit retrofit = new Retrofit.Builder()
                .client(createClient())
                .baseUrl(BuildConfigHelper.baseHost())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        return retrofit.create(RoleApi.class);
    }

    public RoleApi createSignedRoleApi() {
        // SignRestInterceptor is added as an application interceptor. It runs once per call,
        // before OkHttp adds its own headers, unlike the network interceptors used in
        // createClient.
        OkHttpClient.Builder builder = OkHttpClientFactory.createClientBuilder()
                .readTimeout(30, TimeUnit.SECONDS)
                .addNetworkInterceptor(new StethoInterceptor())
                .addInterceptor(new SignRestInterceptor());
        OkHttpClient client = (builder instanceof OkHttpClient.Builder) ? NBSOkHttp3Instrumentation.builderInit(builder) : builder.build();

        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(LocationTracker.Companion.getTrackingUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        return retrofit.create(RoleApi.class);
    }
}
