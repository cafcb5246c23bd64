/*
 * Builds a new REST client on each call. An OkHttp builder from OkHttpClientFactory gets two
 * network interceptors, which run in the order added, and no response cache. RestClientBuilder
 * then binds that builder to the base host from BuildConfigHelper and creates a CcsRestClient
 * implementation.
 */
package app.network.rest;

import com.drarezo.http.core.OkHttpClientFactory;
import com.drarezo.mam.interceptor.MamLanguageInterceptor;
import com.drarezo.muc.api.interceptor.MucRestInterceptor;
import com.drarezo.rest.CcsRestClient;
import com.branoro.utils.BuildConfigHelper;

import app.config.rest.client.RestClientBuilderHolder;

import okhttp3.OkHttpClient;

public class RestClientFactory {

    public static CcsRestClient createRestClient() {
        OkHttpClient.Builder clientBuilder = OkHttpClientFactory.createClientBuilder();
        clientBuilder.addNetworkInterceptor(new MucRestInterceptor())
                .addNetworkInterceptor(new MamLanguageInterceptor())
                .cache(null);

        CcsRestClient dkRestClient = new RestClientBuilderHolder.RestClientBuilder()
                .client(clientBuilder)
                .baseUrl(BuildConfigHelper.baseHost())
                .debug(false)
                .create(CcsRestClient.class);
        return dkRestClient;
    }
}
