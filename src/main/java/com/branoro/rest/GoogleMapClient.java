/*
 * Retrofit declarations for two location lookups, each returning an Observable: one sends a
 * language and a latlng string, the other a location string, with the key fixed in each path.
 */
package com.branoro.rest;

import com.branoro.rest.result.GaoDeMapResult;
import com.branoro.rest.result.GoogleMapResult;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GoogleMapClient {

    @GET("geocode/json?sensor=true&key=YOUR_GOOGLE_MAPS_API_KEY")
    Observable<GoogleMapResult> getLocation(@Query("language") String language, @Query("latlng") String latlng);

    @GET("geocode/regeo?key=YOUR_GAODE_MAP_KEY")
    Observable<GaoDeMapResult> getLocation(@Query("location") String location);

}
