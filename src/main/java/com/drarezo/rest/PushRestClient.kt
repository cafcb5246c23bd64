/*
 * Retrofit service for the push server, with a form-encoded channel lookup and a bind call that
 * returns a Call the caller can run itself. The companion factory builds the OkHttp client:
 * AuthInterceptor adds a Basic Authorization header to each request, MucRestInterceptor runs at
 * the network level, caching is off, and the base URL comes from BuildConfigHelper.pushApi().
 */
package com.drarezo.rest

import android.content.Context
import android.util.Base64
import app.config.rest.client.RestClientBuilderHolder
import com.drarezo.http.core.OkHttpClientFactory
import com.drarezo.muc.api.interceptor.MucRestInterceptor
import com.drarezo.rest.result.ChannelListBean
import com.branoro.utils.BuildConfigHelper
import com.drarezo.push.core.PushBindRequest
import com.drarezo.push.core.PushResult
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.http.Body
import okhttp3.Interceptor
import okhttp3.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import java.io.IOException

interface PushRestClient {
    /**
     * 获取推送通道的渠道信息
     */
    @FormUrlEncoded
    @POST("getChannel")
    fun getChannel(@Field("appKey")appKey:String,@Field("model")model:String,@Field("type")type:String):Observable<ChannelListBean>?

    /**
     * 绑定推送Token（token 为空即解绑）
     */
    @POST("bind")
    fun bind(@Body request: PushBindRequest): Call<PushResult>

    companion object RestClientFactory {
        // AuthInterceptor is an application interceptor, so its header is already on the request
        // when the network interceptor MucRestInterceptor sees it. cache(null) turns off OkHttp's
        // response cache.
        fun createClient(context: Context): PushRestClient {
            return RestClientBuilderHolder.RestClientBuilder()
                    .client(OkHttpClientFactory.createClientBuilder()
                            .addInterceptor(AuthInterceptor)
                            .addNetworkInterceptor(MucRestInterceptor())
                            .cache(null))
                    .baseUrl(BuildConfigHelper.pushApi())
                    .debug(false)
                    .create(PushRestClient::class.java)
        }


        /**
         * 为请求添加 Basic 认证头
         */
        object AuthInterceptor : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                // OkHttp requests are immutable, so a builder copy is needed to attach the header,
                // and addHeader appends rather than replaces.
                val builder = request.newBuilder()
                val authorization = "YOUR_APP_KEY:YOUR_APP_SECRET"
                // NO_WRAP keeps the encoded value on one line, because Base64 line breaks would
                // make the header invalid.
                builder.addHeader("Authorization", "Basic " + Base64.encodeToString(authorization.toByteArray(), Base64.NO_WRAP))

                return chain.proceed(builder.build())
            }
        }

    }


}
