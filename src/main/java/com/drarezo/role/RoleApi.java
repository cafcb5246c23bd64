/*
 * Retrofit interface declaring three endpoints, each returning an RxJava Observable of its
 * response type.
 */
package com.drarezo.role;

import com.drarezo.http.result.Result;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RoleApi {

    /**
     * The appkey argument is sent as the sysCode query parameter.
     */
    @GET("/auth/v5/app/role/list")
    Observable<Result<List<RoleBean>>> getRoleData(@Query("sysCode") String appkey);

    /**
     * The RequestBody is sent unchanged, so the caller sets its content and media type.
     */
    @POST("/c-css/wom-bff-ipms/bff/mmp/encrypt/savebatchengineerposition")
    Observable<LocationInfoResult> savebatchengineerposition(@Body RequestBody serviceGroup);

    @GET("/c-css/sys-bff-ipms/read/paas/config/value")
    Observable<LocationConfig> getConfigValue(@Query("configName") String configName);
}
