/*
 * Retrofit interface for the Mas API that returns raw JSON as RxJava Observables. A lazily built
 * shared instance adds MucRestInterceptor to every request its client sends.
 */
package com.drarezo.mas

import app.config.rest.client.RestClientBuilderHolder
import com.google.gson.JsonElement
import com.drarezo.http.core.OkHttpClientFactory
import com.drarezo.muc.api.interceptor.MucRestInterceptor
import com.branoro.utils.BuildConfigHelper
import io.reactivex.Observable
import kotlin.LazyThreadSafetyMode
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface MasClient {
    @GET("proxy")
    fun proxy(@QueryMap query: Map<String, String>): Observable<JsonElement>

    @GET("restful/{path}")
    fun restful(@Path(value = "path", encoded = true) path: String
                , @QueryMap query: Map<String, String>): Observable<JsonElement>

    companion object {
        /**
         * Mas API
         */
        val MAS by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RestClientBuilderHolder.RestClientBuilder()
                    .baseUrl(BuildConfigHelper.masApi())
                    .client(OkHttpClientFactory.createClientBuilder().addInterceptor(MucRestInterceptor()))
                    .create(MasClient::class.java)
        }
    }

}
