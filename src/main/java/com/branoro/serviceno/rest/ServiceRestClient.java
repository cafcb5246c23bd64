package com.branoro.serviceno.rest;

import com.google.gson.JsonElement;
import com.drarezo.http.result.Result;
import com.branoro.serviceno.info.ServiceHistoryPage;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServiceMenu;
import com.branoro.serviceno.info.ServiceWelcomeInfo;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/** The service-number service (base: ServiceNoUtils.getSnHost()). */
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

    /** Every service number, a page at a time, each marked when the user has subscribed. */
    @GET("service/list")
    Observable<Result<ServicePage>> getServiceAll(@Query("page") int page);

    /** A service number's past pushes, newest first; before (a push id) is optional. */
    @GET("service/history")
    Observable<Result<ServiceHistoryPage>> getHistory(@Query("sid") String sid, @Query("page") int page,
                                                     @Query("size") int size, @Query("before") String before);

    /** A service number's menu (ServiceChatActivity shows it under the messages). */
    @GET("service/menu")
    Observable<Result<ServiceMenu>> getMenu(@Query("sid") String sid);

    @GET("service/welcome")
    Observable<Result<ServiceWelcomeInfo>> welcome(@Query("lang") String lang, @Query("sid") int sid);

    /** A message of the message center, by its full address. */
    @GET
    Observable<Result<JsonElement>> queryFromUrl(@Url String url, @QueryMap Map<String, String> query);
}
