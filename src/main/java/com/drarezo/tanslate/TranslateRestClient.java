package com.drarezo.tanslate;

import com.drarezo.http.result.Result;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The translate service (BuildConfigHelper.translateApi()): translates a text into a language; the
 * answer's data is a TranslateResult as JSON text.
 */
public interface TranslateRestClient {

    @FormUrlEncoded
    @POST("trans")
    Observable<Result<String>> trans(@Field("query") String query, @Field("to") String language);
}
