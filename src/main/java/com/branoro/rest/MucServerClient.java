/*
 * Retrofit declarations for the app server: listing servers, fetching a server configuration and
 * uploading face feature data. Each response body is wrapped in Result and delivered through an
 * RxJava Observable.
 */
package com.branoro.rest;

import com.drarezo.http.result.Result;
import com.branoro.rest.result.FacePhotoResult;
import com.branoro.rest.result.MucServerResult;
import com.branoro.rest.result.ServerInfoResult;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MucServerClient {

    @GET("app/getServers?platform=android")
    Observable<Result<List<MucServerResult>>> getServers();


    /**
     * 获取服务器配置
     *
     * @param currentIp
     * @param sysKey
     * @param sysClient
     * @return
     */
    @GET("sysconfig/v5/app/getServerConfig")
    Observable<Result<ServerInfoResult>> getServerConfig(@Query("platform") String currentIp,
                                                         @Query("key") String sysKey, @Query("appkey") String sysClient);


    /**
     * 上传用户人脸特征点
     * @param accessToken
     * @param featureList
     * @return
     */
    @POST("api/user/uploadFacePhoto")
    @FormUrlEncoded
    Observable<Result<FacePhotoResult>> uploadFacePhoto(@Field("accessToken") String accessToken, @Field("facePhoto") String featureList);
}
