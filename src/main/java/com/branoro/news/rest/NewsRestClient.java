package com.branoro.news.rest;

import com.branoro.news.rest.result.AdListResult;
import com.branoro.news.rest.result.NewsListResult;
import com.branoro.news.rest.result.NoticeResult;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The news portal: news lists (recommended, by region), the carousel, the notice list.
 */
public interface NewsRestClient {

    @GET
    Observable<NewsListResult> getNewsList(@Url String url, @Query("dataVersion") String dataVersion,
                                           @Query("langType") String langType, @Query("isRecommend") String isRecommend,
                                           @Query("region") String region, @Query("pageNo") String pageNo,
                                           @Query("rowSize") String rowSize, @Query("keyword") String keyword);

    @GET
    Observable<AdListResult> getAdList(@Url String url, @Query("dataVersion") String dataVersion,
                                       @Query("langType") String langType, @Query("isRecommend") String isRecommend,
                                       @Query("region") String region, @Query("pageNo") String pageNo,
                                       @Query("rowSize") String rowSize, @Query("keyword") String keyword);

    @GET("mip-cms/rest/content/notices")
    Observable<List<NoticeResult>> getNoticeResult(@Query("method") String method, @Query("service") String service,
                                                   @Query("fdId") String fdId, @Query("pageNo") int pageNo,
                                                   @Query("rowSize") int rowSize);
}
