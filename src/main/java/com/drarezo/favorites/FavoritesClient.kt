package com.drarezo.favorites

import com.drarezo.http.result.Result
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * The favorites REST API of the module platform (under BuildConfigHelper.mamApi()), as Favorites
 * calls it: add a favorite, delete favorites by id, list a page of favorites.
 */
interface FavoritesClient {

    @FormUrlEncoded
    @POST("favorite/add")
    fun addFavorite(@Field("sessionMip") sessionMip: String?,
                    @Field("sessionName") sessionName: String?,
                    @Field("sessionType") sessionType: Int,
                    @Field("favoriteSubtype") favoriteSubType: Int,
                    @Field("title") title: String?,
                    @Field("content") content: String,
                    @Field("sourceName") sourceName: String?): Observable<Result<String>>

    @FormUrlEncoded
    @POST("favorite/delete")
    fun delFavorite(@Field("ids") vararg id: String): Observable<Result<Any>>

    @GET("favorite/list")
    fun getFavoriteList(@QueryMap params: FavoritesParam): Observable<Result<Page>>
}
