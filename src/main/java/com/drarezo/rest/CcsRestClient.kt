/*
 * Retrofit service interface in which each method describes one HTTP call and returns an RxJava
 * Observable that emits the parsed response. Three calls use paths relative to the client's base
 * URL and wrap their payload in Result. The last call takes its full address when it is called.
 */
package com.drarezo.rest

import com.drarezo.http.result.Result
import com.drarezo.rest.result.PrivacyType
import com.drarezo.rest.result.PwdExpirationTimeBean
import com.drarezo.rest.result.SavePrivacyBean
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface CcsRestClient {
    /**
     * 获取密码过期时间
     */
    @GET("muc/v5/app/emp/getExpirationTime")
    fun getExpirationTime():Observable<Result<PwdExpirationTimeBean>>

    /**
     * 获取隐私协议列表
     */
    @GET("sysconfig/v5/app/getPrivacyAgreement")
    fun getPrivacyAgreement(@Query("appKey") appKey: String?, @Query("sysKey") sysKey: String?, @Query("sign") sign: String?): Observable<Result<List<PrivacyType>>>


    /**
     * 保存用户选择的隐私协议
     */
    @POST("sysconfig/v5/app/saveUserPrivacyAgreement")
    fun savePrivacyAgreement(@Body body:SavePrivacyBean?):Observable<Result<Any>>


    @POST
    fun saveengineerposition(@Url url:String,@Body body:RequestBody):Observable<String>
}
