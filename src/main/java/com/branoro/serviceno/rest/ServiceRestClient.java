package com.branoro.serviceno.rest;

import com.google.gson.JsonElement;
import com.drarezo.http.result.Result;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServiceWelcomeInfo;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/** The service-number service (base: ServiceNoUtils.getSnHost2()). */
public interface ServiceRestClient {

    @GET("subscription/add")
    Observable<Result> addSubcription(@Query("sid") String sid);

    @GET("subscription/delete")
    Observable<Result> delSubcription(@Query("sid") String sid);

    @GET("subscription/list")
    Observable<Result<List<ServiceInfo>>> getSubService();

    @GET("service/detail")
    Observable<Result<ServiceInfo>> getServiceById(@Query("sid") String sid);

    @GET("service/search")
    Observable<Result<ServiceSearchResult>> getServiceForName(@Query("name") String name,
                                                             @Query("page") int page,
                                                             @Query("size") int size);

    @GET("service/welcome")
    Observable<Result<ServiceWelcomeInfo>> welcome(@Query("lang") String lang, @Query("sid") int sid);

    /** A message of the message center, by its full address. */
    @GET
    Observable<Result<JsonElement>> queryFromUrl(@Url String url, @QueryMap Map<String, String> query);
}
