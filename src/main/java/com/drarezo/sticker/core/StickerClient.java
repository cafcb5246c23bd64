package com.drarezo.sticker.core;

import com.drarezo.http.result.Result;
import com.drarezo.sticker.model.PackageRequest;
import com.drarezo.sticker.model.PackageSortRequest;
import com.drarezo.sticker.model.ReplySticker;
import com.drarezo.sticker.model.Sticker;
import com.drarezo.sticker.model.StickerPackage;
import com.drarezo.sticker.model.TopCustomRequest;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The sticker server's REST interface (relative to StickerCore's base URL).
 */
public interface StickerClient {

    /** 表情图片; keepOriginalSize picks the size the server scales the picture to (0 = big picture). */
    @Streaming
    @GET("emoticon/showBigPicByEmotionId")
    Call<ResponseBody> showBigPicByEmotionId(@Query("emoticonId") String emoticonId, @Query("keepOriginalSize") int keepOriginalSize);

    @Streaming
    @GET
    Call<ResponseBody> getFromUrl(@Url String url);

    /** 添加个人自定义表情 (multipart form: type, emoticonId / fileKey / file, size, storageType) */
    @POST("emoticon/addCustomEmoticon")
    Observable<Result<Sticker>> addCustomEmoticon(@Body RequestBody body);

    @POST("emoticon/removeCustomEmoticon")
    Observable<Result<Object>> removeCustomEmoticon(@Body TopCustomRequest request);

    /** 置顶个人自定义表情: answers the new seq of each sticker, in the order asked. */
    @POST("emoticon/topCustomEmoticon")
    Observable<Result<List<Integer>>> topCustomEmoticon(@Body TopCustomRequest request);

    @GET("emoticon/listCustomEmoticon")
    Observable<Result<List<Sticker>>> listCustomEmoticon();

    @GET("emoticon/showEmoticonList")
    Observable<Result<List<Sticker>>> showEmoticonList(@Query("packageId") String packageId);

    @POST("emoticon/saveReplySticker")
    Observable<Result<Object>> saveReplySticker(@Body Map<String, String> stickers);

    @GET("emoticon/getReplyStickerList")
    Observable<Result<List<ReplySticker>>> getReplyStickerList(@Query("mid") String mid);

    @GET("emoticon/getPackageList")
    Observable<Result<List<StickerPackage>>> getPackageList(@Query("appKey") String appKey);

    @POST("emoticon/addEmoticonPackageToUser")
    Observable<Result<Object>> addEmoticonPackageToUser(@Body PackageRequest request);

    @POST("emoticon/removeEmoticonPackageToUser")
    Observable<Result<Object>> removeEmoticonPackageToUser(@Body PackageRequest request);

    @POST("emoticon/sortPackage")
    Observable<Result<Object>> sortPackage(@Body PackageSortRequest request);
}
