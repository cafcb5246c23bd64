/*
 * Declares the Retrofit endpoints for the user center: login, photo reset and upload, IDM single
 * sign-on data, user detail and signature updates. Paths are relative to the base URL the Retrofit
 * instance is built with, and form endpoints send their map as URL-encoded fields. Most methods
 * return an RxJava Observable of a typed Result, while loginCall hits the same emp/login path as
 * login but returns a Call yielding raw JSON for callers that parse the response themselves.
 */
package com.drarezo.muc.api.rest;

import com.google.gson.JsonObject;
import com.drarezo.http.result.Result;
import com.drarezo.muc.api.model.IdmInfo;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.muc.api.model.UploadPhotoInfo;
import com.drarezo.muc.api.model.UserDetail;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * <p/>
 * muc重要接口<br/>
 */
public interface MucRestClient {

    //////////////////////////////////////////////////////////////////////
    // 登录相关
    //////////////////////////////////////////////////////////////////////


    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("emp/login")
    Observable<Result<LoginInfo>> login(
            @FieldMap Map<String, String> params);


    /**
     * 重置头像
     */
    @GET("emp/deleteUserPhoto")
    Observable<Result<String>> resetUserPhoto();

    /**
     * 上传图片生成二进制流文件
     */
    @Multipart
    @POST("emp/uploadPhoto")
    Observable<Result<UploadPhotoInfo>> uploadPhoto(
            @Part MultipartBody.Part image);


    /**
     * idm单点登录信息
     */
    @FormUrlEncoded
    @POST("idm/getIDMSingleSignOnInfo")
    Observable<Result<IdmInfo>> getIDMSingleSignOnInfo(@FieldMap Map<String, String> params);


    /**
     * 获取个人信息
     */
    @GET("emp/get")
    Observable<Result<UserDetail>> userInfo();

    /**
     * Sends the given map as form fields; the Result carries a plain string.
     */
    @FormUrlEncoded
    @POST("emp/updateSignature")
    Observable<Result<String>> updateSignature(
            @FieldMap Map<String, String> params);


    /**
     * 自定义登录
     */
    @FormUrlEncoded
    @POST("emp/login")
    Call<Result<JsonObject>> loginCall(@FieldMap Map<String, String> params);


}
