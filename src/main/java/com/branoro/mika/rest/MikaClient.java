package com.branoro.mika.rest;

import com.branoro.mika.rest.result.MikaScene;
import com.drarezo.http.result.Result;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;

/**
 * The Mika assistant's service, reached through the app's host: the scenes a service account's
 * assistant can invoke (MikaSceneBiz.checkScene).
 */
public interface MikaClient {

    @GET("mika/scene/list")
    Observable<Result<List<MikaScene>>> sceneList();
}
