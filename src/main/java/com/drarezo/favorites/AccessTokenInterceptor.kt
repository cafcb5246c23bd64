/*
 * Adds an accessToken header, taken from WebAidlManger's application interface, to each outgoing
 * OkHttp request that lacks one, then passes the request down the chain.
 */
package com.drarezo.favorites

import android.text.TextUtils
import com.branoro.web.WebAidlManger
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

object AccessTokenInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        try {
            // A header already set by the caller is kept; if fetching the token throws, the
            // request proceeds without the header.
            if (request.header("accessToken") == null) {
                val token = WebAidlManger.getInterface().getIApplication().getAccessToken()
                if (!TextUtils.isEmpty(token)) {
                    val builder = request.newBuilder().addHeader("accessToken", token)
                    request = builder.build()
                }
            }
        } catch (ignored: Exception) {
        }
        return chain.proceed(request)
    }
}
