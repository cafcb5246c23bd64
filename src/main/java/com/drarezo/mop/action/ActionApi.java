/*
 * Retrofit service with two POST endpoints for action logs: sendMessage posts one message as
 * form-encoded fields taken from a map, and sendBatchMessage uploads a batch as a single multipart
 * file part.
 */
package com.drarezo.mop.action;

import com.drarezo.http.result.Result;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ActionApi {
    /**
     * 发送日志
     */
    @FormUrlEncoded
    @POST("actions/sendmsg")
    Call<Result> sendMessage(@FieldMap Map<String, String> map);


    /**
     * 批量发送日志
     */
    @Multipart
    @POST("actions/batchmsg")
    Call<Result> sendBatchMessage(@Part MultipartBody.Part file);

}
