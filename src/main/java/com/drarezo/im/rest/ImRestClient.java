package com.drarezo.im.rest;

import com.drarezo.im.api.model.CategoryTeams;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.model.UserCfgNetwork;
import com.drarezo.im.model.DepartmentGroup;
import com.google.gson.JsonElement;

import java.util.List;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/** REST side of the IM server (MIMClient.Builder.immHost): roaming history, access, team extras. */
public interface ImRestClient {
    @GET("im/v1/user/cfgNetwork")
    Observable<ImResult<UserCfgNetwork>> checkCfgNetwork();

    @GET("im/v1/user/access")
    Observable<ImResult<JsonElement>> getAppAccess();

    /** Messages of a session from a time (seconds) on, oldest first. */
    @GET("im/v1/roaming/messages")
    Call<ImResult<List<IMMessage>>> getRoamingChatMessages(@Query("sid") String sid, @Query("timestamp") long timestamp,
                                                          @Query("limit") int limit);

    /** Messages after the one with mid, oldest first. */
    @GET("im/v1/roaming/messages/after")
    Call<ImResult<List<IMMessage>>> getRoamingChatMessagesByBeginId(@Query("sid") String sid, @Query("mid") String mid,
                                                                   @Query("limit") int limit);

    /** Messages before the one with mid, newest first. */
    @GET("im/v1/roaming/messages/before")
    Call<ImResult<List<IMMessage>>> getRoamingChatMessagesByEndId(@Query("sid") String sid, @Query("mid") String mid,
                                                                 @Query("limit") int limit);

    @GET("im/v1/roaming/messages")
    Observable<ImResult<List<IMMessage>>> queryRoamingChatMessages(@Query("sid") String sid, @Query("timestamp") long timestamp,
                                                                  @Query("limit") int limit);

    @GET("im/v1/roaming/messages/after")
    Observable<ImResult<List<IMMessage>>> queryRoamingChatMessages(@Query("sid") String sid, @Query("mid") String mid,
                                                                  @Query("limit") int limit);

    @GET("im/v1/team/dept/list")
    Observable<ImResult<List<DepartmentGroup>>> getDeptGroupList();

    @FormUrlEncoded
    @POST("im/v1/team/dept/create")
    Observable<ImResult<TeamInfo>> createDeptGroup(@Field("type") String type);

    @FormUrlEncoded
    @POST("im/v1/team/dept/createByDepart")
    Observable<ImResult<TeamInfo>> createByDepart(@Field("type") String type, @Field("ouids") String[] ouids,
                                                  @Field("name") String name);

    @FormUrlEncoded
    @POST("im/v1/team/category/add")
    Observable<ImResult> addCategory(@Field("team_id") String teamId);

    @FormUrlEncoded
    @POST("im/v1/team/category/delete")
    Observable<ImResult> deleteCategory(@Field("team_id") String teamId);

    @GET("im/v1/team/category/list")
    Observable<ImResult<CategoryTeams>> getCategoryGroupList();

    @Multipart
    @POST("im/v1/team/head")
    Observable<ImResult<String>> uploadGroupHead(@Part("team_id") RequestBody teamId, @Part MultipartBody.Part file);
}
