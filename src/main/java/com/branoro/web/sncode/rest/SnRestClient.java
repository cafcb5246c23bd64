package com.branoro.web.sncode.rest;

import com.branoro.web.sncode.rest.result.SnRequestResult;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The SN service (its base URL is the optional string resource base_sn). */
public interface SnRestClient {

    @GET("sn")
    Observable<SnRequestResult> getSn(@Query("action") String action, @Query("sn") String sn, @Query("lc") String lc);
}
