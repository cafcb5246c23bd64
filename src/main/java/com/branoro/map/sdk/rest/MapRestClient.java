/*
 * Retrofit service interface declaring the SDK's HTTP calls for login and passwords, widgets and
 * favourites, comments and scores, update and patch checks, feedback, data-erase status, adverts
 * and avatars. Each method returns an RxJava Observable that sends its request only once
 * subscribed and emits the server's Result wrapper, typed with a payload model where one is
 * expected and raw where only the status matters. Relative paths resolve against the Retrofit base
 * URL, while the two avatar paths start with a slash and so resolve from the host root.
 * checkPatchForApp always sends platform=2 in its path before its own query values.
 */
package com.branoro.map.sdk.rest;

import androidx.annotation.NonNull;

import com.drarezo.http.result.Result;
import com.drarezo.mam.model.CommentAndScore;
import com.drarezo.mam.model.PatchResult;
import com.drarezo.mam.model.Template;
import com.branoro.map.sdk.model.AdPage;
import com.branoro.map.sdk.model.IncPatchInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.model.UserInfoData;
import com.branoro.map.sdk.rest.result.AdEntity;
import com.branoro.map.sdk.rest.result.AvatarInfo;
import com.branoro.map.sdk.rest.result.CheckUpdate;
import com.branoro.map.sdk.rest.result.CommentList;
import com.branoro.map.sdk.rest.result.DataEraseInfo;
import com.branoro.map.sdk.rest.result.FoundSetting;
import com.branoro.map.sdk.rest.result.GetWidgets;
import com.branoro.map.sdk.rest.result.LoginHref;
import com.branoro.map.sdk.rest.result.MailConfig;
import com.branoro.map.sdk.rest.result.PwdLogin;
import com.branoro.map.sdk.rest.result.Snapshot;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface MapRestClient {
    /**
     * Takes no parameters, so the request is identified only by whatever headers or session the
     * shared client adds.
     */
    @GET("user/get")
    Observable<Result<UserInfoData>> getUserInfo();

    @GET("sysconfig/getEmailConfig")
    Observable<Result<MailConfig>> getEmailConfig();

    @GET("app/getUserWidgets")
    Observable<Result<GetWidgets>> getWidgets();

    @GET("app/getUserWidgetList")
    Observable<Result<GetWidgets>> getWidgetsV5();

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null identifier sends this
     * request with no identifier at all.
     */
    @GET("app/getWidgetByAppInfo")
    Observable<Result<ModuleInfo>> getWidget(@Query("identifier") String identifier);

    @GET("app/getWidget")
    Observable<Result<ModuleInfo>> getWidgetDetail(@Query("identifier") String identifier);

    /**
     * Overload of getWidgets() scoped to an app rather than to the user; the int platform goes out
     * as its decimal text, e.g. 2 becomes platform=2.
     */
    @GET("app/getAppWidgets")
    Observable<Result<GetWidgets>> getWidgets(@Query("platform") int platform, @Query("appKey") String appKey, @Query("appVersion") String appVersion);

    /**
     * FieldMap writes every map entry as a form field; Retrofit rejects a null key or value in the
     * map with an exception instead of sending the request.
     */
    @FormUrlEncoded
    @POST("user/pwdlogin")
    Observable<Result<PwdLogin>> pwdLogin(@FieldMap Map<String, String> fields);

    @Deprecated
    @FormUrlEncoded
    @POST("app/feedback/add")
    Observable<Result> feedback(@Field("content") String content);

    /**
     * An array Field becomes one repeated form field per element, so {"a","b"} is sent as
     * modules=a&modules=b, and an empty array sends no modules field.
     */
    @FormUrlEncoded
    @POST("custom/favorite/add")
    Observable<Result> addFavorite(@Field("modules") String[] packageName);

    /**
     * widgetIds uses the same repeated-field encoding as modules in addFavorite.
     */
    @FormUrlEncoded
    @POST("widgetCard/addWidgetCard")
    Observable<Result> addFavCard(@Field("widgetIds") String[] widgetIds);

    @FormUrlEncoded
    @POST("custom/favorite/remove")
    Observable<Result> removeFavorite(@Field("modules") String[] packageName);

    @FormUrlEncoded
    @POST("widgetCard/removeWidgetCard")
    Observable<Result> delFavCard(@Field("widgetIds") String[] widgetIds);

    /**
     * Unlike addFavCard, this takes a single String and sends it as one widgetIds field, not a
     * repeated one.
     */
    @FormUrlEncoded
    @POST("widgetCard/setWidgetCard")
    Observable<Result> updateCards(@Field("widgetIds") String widgetId);

    /**
     * The fields are written in array order, so the request carries the modules exactly in the
     * order given.
     */
    @FormUrlEncoded
    @POST("custom/favorite/sort")
    Observable<Result> sort(@Field("modules") String[] packageName);

    /**
     * Both passwords are sent as form-encoded fields in the request body, as given by the caller.
     */
    @FormUrlEncoded
    @POST("user/updatepwd")
    Observable<Result> updatePwd(@Field("oldPassword") String oldPassword, @Field("newPassword") String newPassword);

    /**
     * Returns the same PwdLogin payload as pwdLogin, with all request fields supplied through the
     * caller's map.
     */
    @FormUrlEncoded
    @POST("user/autologin")
    Observable<Result<PwdLogin>> autoLogin(@FieldMap Map<String, String> fields);

    @GET("user/forgetpwd")
    Observable<Result> forgetPwd();

    @GET("user/logout")
    Observable<Result> logout();

    /**
     * The payload is a list, so one device and app key can yield several DataEraseInfo entries, or
     * none.
     */
    @GET("dataErase/waitingExecute")
    Observable<Result<List<DataEraseInfo>>> waitingExecute(@Query("deviceId") String deviceId, @Query("appKey") String appKey);

    @FormUrlEncoded
    @POST("dataErase/complete")
    Observable<Result> dataEraseComplete(@Field("id") String id);

    /**
     * Error counterpart of dataEraseComplete: same record id, plus a reason string.
     */
    @FormUrlEncoded
    @POST("dataErase/error")
    Observable<Result> dataEraseError(@Field("id") String id, @Field("reason") String reason);

    //h5获取加密的秘钥
    @FormUrlEncoded
    @POST("outerauth/getSecKey")
    Observable<Result> getSecKey(@Field("params") String params);

    @GET("app/getLoginHref")
    Observable<Result<List<LoginHref>>> getLoginHref(@Query("appKey") String appKey);

    @GET("app/getFindSetting")
    Observable<Result<FoundSetting>> getFindSetting();


    /**
     * 获取评论列表
     *
     * @param widgetId
     * @return
     */
    @GET("widget/comment/list")
    Observable<Result<CommentList>> getCommentList(@Query("identifier") String widgetId, @Query("pageNum") int pageNum);

    /**
     * 添加评论
     *
     * @param identifier
     * @param hiddenName
     * @param comment
     * @return
     */
    @FormUrlEncoded
    @POST("widget/comment/add")
    Observable<Result> addComment(@Field("identifier") String identifier, @Field("hiddenName") boolean hiddenName, @Field("content") String comment);

    @GET("widget/comment/getCommentAndScore")
    Observable<Result<CommentAndScore>> getCommentAndScore(@Query("identifier") String appIdentifier);

    /**
     * 添加评分
     *
     * @param identifier
     * @param hiddenName
     * @param score
     * @return
     */
    @FormUrlEncoded
    @POST("widget/score/add")
    Observable<Result> addScore(@Field("identifier") String identifier, @Field("hidden_name") boolean hiddenName, @Field("score") int score);


    @GET("app/advert/homepage")
    Observable<Result<AdPage>> getHomePage();

    /**
     * 获取最新版本
     *
     * @return
     */
    @GET("app/checkUpdateForUser")
    Observable<Result<CheckUpdate>> checkUpdate();

    /**
     * 获取最新版本
     *
     * @return
     */
    @GET("app/checkUpdateForApp")
    Observable<Result<CheckUpdate>> checkUpdate(@Query("platform") int platform, @Query("appKey") String appKey, @Query("appVersion") String appVersion);

    /**
     * 获取增量补丁包
     *
     * @return
     */
    @GET("app/getPatchPackage")
    Observable<Result<IncPatchInfo>> getIncrementalPatch(@Query("oldVersion") String oldVersion, @Query("newVersion") String newVersion, @Query("widgetId") long widgetId);


    /**
     * 获取反馈模版列表
     *
     * @return
     */
    @GET("app/feedback/template")
    Observable<Result<List<Template>>> getFeedbackTemplate();


    /**
     * A null version is omitted from the URL rather than sent empty.
     */
    @GET("app/widget/snapshot")
    Observable<Result<List<Snapshot>>> getSnapshots(@Query("identifier") String identifier, @Query("version") String version);

    /**
     * 添加反馈图文
     *
     * @return
     */
    @Multipart
    @POST("app/feedback/addFeedback")
    Observable<Result> addFeedback(@Part("content") RequestBody content, @Part MultipartBody.Part... file);

    /**
     * Url replaces the base URL: a full URL is used as given, a relative one is resolved against
     * the base, and the raw Result comes back with no typed payload.
     */
    @GET
    Observable<Result> getFromUrl(@Url String url);


    // ****************mam v5接口*****************************//

    /**
     * 获取启动页内容
     *
     * @return
     */
    @GET("mam/v5/app/app/advert/startpage")
    Observable<Result<List<AdEntity>>> getStartPage();


    //---------------------头像相关------------------------------
    @GET("/muc-api/api/user/getPhoto")
    Observable<Result<AvatarInfo>> getUserAvatar();

    /**
     * 上传更改的头像
     *
     * @param imgData
     * @return
     */
    @Multipart
    @POST("/muc-api/api/user/uploadPhoto")
    Observable<Result<AvatarInfo>> updateUserAvatar(@Part("appKey") RequestBody appkey, @Part("uid") RequestBody uid, @Part MultipartBody.Part imgData);


    /**
     * 检查补丁包信息接口
     *
     * @param appKey
     * @param appVersion
     * @return
     */
    @GET("app/checkPatchForApp?platform=2")
    Observable<Result<PatchResult>> checkPatchForApp(@Query("appKey") @NonNull String appKey, @Query("appVersion") @NonNull String appVersion);
}
