/*
 * Declares the Retrofit endpoints of the sysconfig service, each returning an RxJava Observable
 * that wraps a Result. Retrofit leaves out query parameters passed as null, so getServersScope
 * sends uid and deviceId only when they are given. The file-config path begins with a slash, so
 * Retrofit resolves it from the host root instead of under the base URL's path.
 */
package com.drarezo.sysconfig

import com.drarezo.http.result.Result
import com.drarezo.rest.result.PrivacyType
import com.drarezo.rest.result.SavePrivacyBean
import com.branoro.utils.BuildConfigHelper
import com.branoro.rest.result.ServerInfoResult
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 系统级别远程配置文件相关的接口
 */
interface SysConfigService {

    /**
     * 获取系统合规相关配置状态
     */
    @GET("sysconfig/v5/app/getPrivacyAgreement")
    fun getPrivacyAgreement(
        @Query("appKey") appKey: String?,
        @Query("sysKey") sysKey: String?,
        @Query("sign") sign: String?
    ): Observable<Result<MutableList<PrivacyType>>>

    /**
     * Sends savePrivacyBean as the request body. The response payload is untyped, so callers can
     * rely only on the Result wrapper.
     */
    @POST("sysconfig/v5/app/saveUserPrivacyAgreement")
    fun savePrivacyAgreement(@Body savePrivacyBean: SavePrivacyBean?): Observable<Result<Any?>>

    /**
     * 拿取服务器的服务配置信息，具体参照ServerInfoResult
     *
     * @param platform 当前接口需要的平台信息，目前使用的是android
     */
    @GET("sysconfig/v5/app/getServers")
    fun getServers(
        @Query(value = "platform") platform: String?
    ): Observable<Result<MutableList<ServerInfoResult>?>>

    /**
     * 获取文件存储系统的相关配置
     */
    @Deprecated("B端暂无该接口会404")
    @GET("/sysconfig/v5/app/serverFileConfig/getAllConfig")
    fun getFileSystemConfig(
        @Query(value = "code") code: String? = null,
        @Query(value = "platform") platform: String = "android",
        @Query("version") version: String = "5.4.0.250410001",
        @Query("appKey") appKey: String = BuildConfigHelper.appKey(),
    ): Observable<Result<MutableList<SysFileConfigResult>>>

    /**
     * 获取服务器范围相关配置信息
     */
    @GET("sysconfig/v5/app/getServers/scope")
    fun getServersScope(
        @Query("platform") platform: String,
        @Query("appKey") appKey: String,
        @Query("version") version: String,
        @Query("uid") uid: String? = null,
        @Query("deviceId") deviceId: String? = null,
    ): Observable<Result<MutableList<ServerInfoResult>?>>
}
