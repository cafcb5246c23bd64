/*
 * Declares the Retrofit endpoints that ask whether a log upload is wanted and that upload a log
 * file, and builds a client for them. createClient adds a MUC rest interceptor and a language
 * interceptor as network interceptors to a builder from OkHttpClientFactory, turns off the
 * response cache and binds the interface to a fixed base URL. Both status calls post a string map
 * as the request body.
 */
package com.drarezo.dev

import android.content.Context
import com.drarezo.http.core.OkHttpClientFactory
import com.drarezo.http.interceptor.McLanguageInterceptor
import com.drarezo.http.result.Result
import com.drarezo.muc.api.interceptor.MucRestInterceptor
import com.drarezo.http.core.HttpClientFactory
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface UploadXlogClient {

    companion object UploadXlogClientFactory {

        /**
         * Passes the application context to the language interceptor, so the interceptor keeps the
         * application context rather than the caller's context.
         */
        fun createClient(context:Context): UploadXlogClient {
            return HttpClientFactory.Builder()
                    .okHttpClientBuilder(OkHttpClientFactory.createClientBuilder()
                            .addNetworkInterceptor(MucRestInterceptor())
                            .addNetworkInterceptor(McLanguageInterceptor(context.applicationContext))
                            .cache(null))
                    .url("https://mapsales.example")
                    .build(UploadXlogClient::class.java)
        }
    }

    @POST("mpm/v5/app/b/getLogUploadStatus")
    fun getLogUploadStatus(@Body params: Map<String, String>): Observable<Result<String>>

    /**
     * Sends the same kind of body as getLogUploadStatus, but the result data is parsed as a
     * TimeFrame instead of a plain string.
     */
    @POST("mpm/v5/app/b/getLogUploadStatusNewVersion")
    fun getLogUploadStatusNewVersion(@Body params: Map<String, String>): Observable<Result<TimeFrame>>

    /**
     * Each text field is its own named part and the file is a further part; Retrofit omits any
     * part whose argument is null, and the first parameter, named user, goes out under the part
     * name logId.
     */
    @POST("mpm/v5/app/b/uploadLog")
    @Multipart
    fun uploadLog(
            @Part("logId")
            user: RequestBody?,
            @Part("appVersion")
            appVersion: RequestBody?,
            @Part("packageName")
            packageName: RequestBody?,
            @Part("reportType")
            reportType: RequestBody?,
            @Part("batchId")
            batchId: RequestBody?,
            @Part("uploadFileType")
            uploadFileType: RequestBody?,
            @Part("deviceId")
            deviceId: RequestBody?,
            @Part file: MultipartBody.Part?): Observable<Result<String>>

}
