/*
 * Central sticker singleton: init creates one instance bound to the application context, a base
 * URL and an app key, then registers the emoticon table. Each remote operation sends its request
 * through the lazily built StickerClient and wraps it in StickerReloginRetry. On a successful
 * Result it writes the change into the local DAOs or repository, then notifies the optional
 * StickerListener. Interceptors must be added before the first getStickerClient call, because the
 * client is built once and cached. fetchPackageList sets remotePackageListFetched, which later
 * non-refresh calls read to skip the network; destroy resets that flag and the user id.
 */
package com.drarezo.sticker.core;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.AbsRequestReLoginFunction;
import com.drarezo.http.rx.McObserver;
import com.drarezo.http.rx.NeverRequestReLoginFunction;
import com.drarezo.http.rx.OnHttpErrorNoReport;
import com.drarezo.log.MLog;
import com.drarezo.sticker.R;
import com.drarezo.sticker.database.StickerDatabase;
import com.drarezo.sticker.database.StickerRepository;
import com.drarezo.sticker.emojicon.EmojiconHandler;
import com.drarezo.sticker.model.PackageRequest;
import com.drarezo.sticker.model.PackageSort;
import com.drarezo.sticker.model.PackageSortRequest;
import com.drarezo.sticker.model.ReplySticker;
import com.drarezo.sticker.model.Sticker;
import com.drarezo.sticker.model.StickerChange;
import com.drarezo.sticker.model.StickerPackage;
import com.drarezo.sticker.model.TopCustomRequest;

import app.config.rest.client.RestClientBuilderHolder;
import app.sticker.dao.StickerDaoAccessor;
import app.sticker.dao.StickerPackageRepository;
import app.sticker.listener.StickerListener;
import app.sticker.listener.StickerReloginRetry;
import h.f0.sticker.ui.StickerImageCacheKey;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kotlin.Pair;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;

/**
 * 主要的操作类
 */
public final class StickerCore {

    /**
     * Volatile so the double-checked locking in init publishes a fully constructed instance to
     * threads that read it without the lock.
     */
    public volatile static StickerCore instance;

    /**
     * Throws IllegalStateException instead of returning null when init has not run yet; callers
     * that cannot be sure should ask isInitialized first.
     */
    public static StickerCore getInstance() {
        if (instance == null) {
            throw new IllegalStateException("must invoke init first");
        }
        return instance;
    }

    /**
     * Double-checked locking: the outer check skips the monitor on repeat calls, and the inner
     * check stops two racing threads from both constructing. Later calls with different arguments
     * are ignored, so the first base URL and app key stay in effect. The emoticon table is filled
     * only on the call that creates the instance.
     */
    public static void init(@NonNull Application application, @NonNull String baseUrl, @NonNull String appKey) {
        if (instance == null) {
            synchronized (StickerCore.class) {
                if (instance == null) {
                    instance = new StickerCore(application, baseUrl, appKey);
                    initEmojiconData();
                }
            }
        }
    }

    /**
     * Registers each bracketed text token with EmojiconHandler, paired with a drawable resource
     * and that resource's name as a string; the calls run in the order written. It is public, so
     * it can also be called outside init.
     */
    public static void initEmojiconData() {
        EmojiconHandler.addEmojicon("[微笑]", R.drawable.smiley_weixiao, "smiley_weixiao");
        EmojiconHandler.addEmojicon("[眨眼]", R.drawable.smiley_zhayan, "smiley_zhayan");
        EmojiconHandler.addEmojicon("[调皮]", R.drawable.smiley_tiaopi, "smiley_tiaopi");
        EmojiconHandler.addEmojicon("[嘻嘻]", R.drawable.smiley_xixi, "smiley_xixi");
        EmojiconHandler.addEmojicon("[汗]", R.drawable.smiley_han, "smiley_han");
        EmojiconHandler.addEmojicon("[流汗]", R.drawable.smiley_liuhan, "smiley_liuhan");
        EmojiconHandler.addEmojicon("[笑哭]", R.drawable.smiley_xiaoku, "smiley_xiaoku");
        EmojiconHandler.addEmojicon("[鄙视]", R.drawable.smiley_bishi, "smiley_bishi");
        EmojiconHandler.addEmojicon("[无语]", R.drawable.smiley_wuyu, "smiley_wuyu");
        EmojiconHandler.addEmojicon("[困]", R.drawable.smiley_kun, "smiley_kun");
        EmojiconHandler.addEmojicon("[白眼]", R.drawable.smiley_baiyan, "smiley_baiyan");
        EmojiconHandler.addEmojicon("[晕]", R.drawable.smiley_yun, "smiley_yun");
        EmojiconHandler.addEmojicon("[捂脸]", R.drawable.smiley_wulian, "smiley_wulian");
        EmojiconHandler.addEmojicon("[擦泪]", R.drawable.smiley_calei, "smiley_calei");
        EmojiconHandler.addEmojicon("[得意]", R.drawable.smiley_deyi, "smiley_deyi");
        EmojiconHandler.addEmojicon("[酷]", R.drawable.smiley_ku, "smiley_ku");
        EmojiconHandler.addEmojicon("[好的]", R.drawable.smiley_haode, "smiley_haode");
        EmojiconHandler.addEmojicon("[让我看看]", R.drawable.smiley_rangwokankan, "smiley_rangwokankan");
        EmojiconHandler.addEmojicon("[收到]", R.drawable.smiley_shoudao, "smiley_shoudao");
        EmojiconHandler.addEmojicon("[机智]", R.drawable.smiley_jizhi, "smiley_jizhi");
        EmojiconHandler.addEmojicon("[嘿哈]", R.drawable.smiley_heiha, "smiley_heiha");
        EmojiconHandler.addEmojicon("[emm]", R.drawable.smiley_emm, "smiley_emm");
        EmojiconHandler.addEmojicon("[慌张]", R.drawable.smiley_huangzhang, "smiley_huangzhang");
        EmojiconHandler.addEmojicon("[懵逼]", R.drawable.smiley_mengbi, "smiley_mengbi");
        EmojiconHandler.addEmojicon("[惊讶]", R.drawable.smiley_jingya, "smiley_jingya");
        EmojiconHandler.addEmojicon("[哦吼]", R.drawable.smiley_ohou, "smiley_ohou");
        EmojiconHandler.addEmojicon("[疑问]", R.drawable.smiley_yiwen, "smiley_yiwen");
        EmojiconHandler.addEmojicon("[再见]", R.drawable.smiley_bye, "smiley_bye");
        EmojiconHandler.addEmojicon("[叹气]", R.drawable.smiley_tanqi, "smiley_tanqi");
        EmojiconHandler.addEmojicon("[囧]", R.drawable.smiley_jiong, "smiley_jiong");
        EmojiconHandler.addEmojicon("[戴口罩]", R.drawable.smiley_daikouzhao, "smiley_daikouzhao");
        EmojiconHandler.addEmojicon("[裂开]", R.drawable.smiley_liekai, "smiley_liekai");
        EmojiconHandler.addEmojicon("[天使]", R.drawable.smiley_tianshi, "smiley_tianshi");
        EmojiconHandler.addEmojicon("[爱你]", R.drawable.smiley_aini, "smiley_aini");
        EmojiconHandler.addEmojicon("[NICE]", R.drawable.smiley_nice, "smiley_nice");
        EmojiconHandler.addEmojicon("[哇哦]", R.drawable.smiley_wao, "smiley_wao");
        EmojiconHandler.addEmojicon("[饮茶先啦]", R.drawable.smiley_yinchaxianla, "smiley_yinchaxianla");
        EmojiconHandler.addEmojicon("[递茶]", R.drawable.smiley_dicha, "smiley_dicha");
        EmojiconHandler.addEmojicon("[干饭人]", R.drawable.smiley_ganfanren, "smiley_ganfanren");
        EmojiconHandler.addEmojicon("[摸鱼]", R.drawable.smiley_moyu, "smiley_moyu");
        EmojiconHandler.addEmojicon("[吃瓜]", R.drawable.smiley_chigua, "smiley_chigua");
        EmojiconHandler.addEmojicon("[气到拍桌]", R.drawable.smiley_qidaopaizhuo, "smiley_qidaopaizhuo");
        EmojiconHandler.addEmojicon("[滑稽]", R.drawable.smiley_huaji, "smiley_huaji");
        EmojiconHandler.addEmojicon("[令人头秃]", R.drawable.smiley_lingrentoutu, "smiley_lingrentoutu");
        EmojiconHandler.addEmojicon("[搓手手]", R.drawable.smiley_cuoshoushou, "smiley_cuoshoushou");
        EmojiconHandler.addEmojicon("[社会社会]", R.drawable.smiley_shehuishehui, "smiley_shehuishehui");
        EmojiconHandler.addEmojicon("[奥利给]", R.drawable.smiley_come_on, "smiley_come_on");
        EmojiconHandler.addEmojicon("[打call]", R.drawable.smiley_dacall, "smiley_dacall");
        EmojiconHandler.addEmojicon("[拍砖]", R.drawable.smiley_paizhuan, "smiley_paizhuan");
        EmojiconHandler.addEmojicon("[猪猪]", R.drawable.smiley_zhuzhu, "smiley_zhuzhu");
        EmojiconHandler.addEmojicon("[狗头]", R.drawable.smiley_goutou, "smiley_goutou");
        EmojiconHandler.addEmojicon("[菜狗]", R.drawable.smiley_caigou, "smiley_caigou");
        EmojiconHandler.addEmojicon("[邪魅一笑]", R.drawable.smiley_xiemeiyixiao, "smiley_xiemeiyixiao");
        EmojiconHandler.addEmojicon("[酸了]", R.drawable.smiley_suanle, "smiley_suanle");
        EmojiconHandler.addEmojicon("[庆祝]", R.drawable.smiley_qingzhu, "smiley_qingzhu");
        EmojiconHandler.addEmojicon("[屎]", R.drawable.smiley_shi, "smiley_shi");
        EmojiconHandler.addEmojicon("[玫瑰]", R.drawable.smiley_meigui, "smiley_meigui");
        EmojiconHandler.addEmojicon("[爱心]", R.drawable.smiley_aixin, "smiley_aixin");
        EmojiconHandler.addEmojicon("[心碎]", R.drawable.smiley_xinsui, "smiley_xinsui");
        EmojiconHandler.addEmojicon("[+1]", R.drawable.smiley_and_one, "smiley_and_one");
        EmojiconHandler.addEmojicon("[点赞]", R.drawable.smiley_like, "smiley_like");
        EmojiconHandler.addEmojicon("[踩]", R.drawable.smiley_cai, "smiley_cai");
        EmojiconHandler.addEmojicon("[鼓掌]", R.drawable.smiley_applaud, "smiley_applaud");
        EmojiconHandler.addEmojicon("[握手]", R.drawable.smiley_woshou, "smiley_woshou");
        EmojiconHandler.addEmojicon("[抱拳]", R.drawable.smiley_baoquan, "smiley_baoquan");
        EmojiconHandler.addEmojicon("[拜托]", R.drawable.smiley_baituo, "smiley_baituo");
        EmojiconHandler.addEmojicon("[上指]", R.drawable.smiley_shangzhi, "smiley_shangzhi");
        EmojiconHandler.addEmojicon("[下指]", R.drawable.smiley_xiazhi, "smiley_xiazhi");
        EmojiconHandler.addEmojicon("[比心]", R.drawable.smiley_bixin, "smiley_bixin");
        EmojiconHandler.addEmojicon("[闪亮]", R.drawable.smiley_shanliang, "smiley_shanliang");
        EmojiconHandler.addEmojicon("[OK]", R.drawable.smiley_ok, "smiley_ok");
        EmojiconHandler.addEmojicon("[加油]", R.drawable.smiley_jiayou, "smiley_jiayou");
    }

    /**
     * The Glide signature is built from context, sticker id and update time. A sticker whose
     * update time changes therefore gets a new cache key instead of reusing a stale cached image.
     * The loading drawable shows until the image is ready, and the failed drawable shows on error.
     */
    public static void render(@NonNull ImageView view, @NonNull Sticker sticker) {
        Glide.with(view.getContext())
                .load(sticker)
                .signature(new StickerImageCacheKey(view.getContext(), sticker.getId(), sticker.getUpdateTime()))
                .apply(new RequestOptions().placeholder(R.drawable.sticker_ic_loading).error(R.drawable.sticker_ic_loading_failed))
                .into(view);
    }

    /**
     * Same key and drawables as render, but asBitmap makes Glide decode a single static bitmap, so
     * an animated source shows only its first frame.
     */
    public static void renderAsBitmap(@NonNull ImageView view, @NonNull Sticker sticker) {
        Glide.with(view.getContext())
                .asBitmap()
                .load(sticker)
                .signature(new StickerImageCacheKey(view.getContext(), sticker.getId(), sticker.getUpdateTime()))
                .apply(new RequestOptions().placeholder(R.drawable.sticker_ic_loading).error(R.drawable.sticker_ic_loading_failed))
                .into(view);
    }

    /**
     * Uses the caller's drawable as the placeholder instead of the loading icon and sets no error
     * drawable, unlike the other two render methods.
     */
    public static void renderWithThumbnail(@NonNull ImageView view, @NonNull Drawable thumbnail, @NonNull Sticker sticker) {
        Glide.with(view.getContext())
                .load(sticker)
                .signature(new StickerImageCacheKey(view.getContext(), sticker.getId(), sticker.getUpdateTime()))
                .placeholder(thumbnail)
                .into(view);
    }

    /**
     * Stored without validation; destroy sets it back to null.
     */
    public void setUserId(@NonNull String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return this.userId;
    }

    /**
     * Tears down local state: closes the database, clears the sticker repository and the package
     * repository instance, then forgets the user and the fetched flag so the next fetchPackageList
     * goes to the network. The singleton, its cached client, interceptors and callback are left as
     * they are.
     */
    public void destroy() {
        StickerDatabase.getDatabase(context).close();
        StickerRepository.obtain(context).clear();
        StickerPackageRepository.getInstance(context).clearInstance();
        this.userId = null;
        remotePackageListFetched = false;
    }

    /**
     * Holds the application context taken in the constructor, so this long-lived object keeps no
     * reference to an Activity.
     */
    public final Context context;
    public final String baseUrl;
    public final String appKey;

    /**
     * Null until getStickerClient first builds it; reused after that.
     */
    public StickerClient stickerClient;
    /**
     * Read only when getStickerClient builds the client, so interceptors added afterwards never
     * reach the cached client.
     */
    public final List<Interceptor> interceptors = new ArrayList<>();
    public String userId;
    public StickerListener callback;
    /**
     * Starts as NeverRequestReLoginFunction from the constructor; replaced through
     * setRequestReLoginFunction.
     */
    public AbsRequestReLoginFunction<?> requestReLoginFunction;
    /**
     * Set true inside fetchPackageList, on the io thread, once a successful non-null list is
     * stored; a later non-refresh fetch then reads only the database.
     */
    public boolean remotePackageListFetched = false;
    /**
     * A style resource id; the light sticker style is the default.
     */
    public int theme = R.style.Sticker_Light;


    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Public, so other instances can be built, but getInstance only ever returns the one created
     * by init.
     */
    public StickerCore(@NonNull Context context, @NonNull String baseUrl, @NonNull String appKey) {
        this.context = context.getApplicationContext();
        this.baseUrl = baseUrl;
        this.appKey = appKey;
        this.requestReLoginFunction = new NeverRequestReLoginFunction<>();
    }


    public AbsRequestReLoginFunction<?> getRequestReLoginFunction() {
        return requestReLoginFunction;
    }

    /**
     * Delegates with keepOriginalSize 0.
     */
    public Call<ResponseBody> showBigPicByEmotionId(String emoticonId) {
        return getStickerClient().showBigPicByEmotionId(emoticonId, 0);
    }

    public Call<ResponseBody> showBigPicByEmotionId(String emoticonId, int keepOriginalSize) {
        return getStickerClient().showBigPicByEmotionId(emoticonId, keepOriginalSize);
    }

    /**
     * Goes through the same cached client, so every interceptor registered before it was built
     * also applies here.
     */
    public Call<ResponseBody> getFromUrl(@NonNull String url) {
        return getStickerClient().getFromUrl(url);
    }

    /**
     * 添加个人自定义表情
     */
    @NonNull
    public Observable<Result<Sticker>> addCustomEmoticon(String emoticonId) {
        // Type 1 refers to an existing sticker by emoticonId; a width and height of 0 keep the
        // size fields out of the form.
        return addCustomEmoticon(1, null, null, emoticonId, 0, 0, null);
    }

    /**
     * 添加个人自定义表情
     *
     * @param storageType 文件存储类型
     * @param fileKey     文件存放的key
     * @param width       自定义表情的宽度
     * @param height      自定义表情的高度
     */
    @NonNull
    public Observable<Result<Sticker>> addCustomEmoticon(@NonNull String storageType, @NonNull String fileKey, int width, int height) {
        // Type 2 registers an already stored file by its storage type and key, together with its
        // size.
        return addCustomEmoticon(2, storageType, fileKey, null, width, height, null);
    }

    /**
     * 上传大图
     *
     * @param file        图片本地文件
     * @param storageType 文件存储类型
     */
    @NonNull
    public Observable<Result<Sticker>> addCustomEmoticon(@NonNull String storageType, @NonNull File file) {
        // Type 3 uploads the local file itself as a multipart part, with no key and no size.
        return addCustomEmoticon(3, storageType, null, null, 0, 0, file);
    }

    /**
     * Builds a multipart form in which only type is always present; each other field is added only
     * when set. Example: type 2, storageType "s", fileKey "k", width 200, height 0 yields type,
     * fileKey and storageType, but no size fields. On success, the returned sticker is inserted
     * into the DAO and passed to the callback as a one-item list. A failed Result passes through
     * unchanged.
     */
    @NonNull
    private Observable<Result<Sticker>> addCustomEmoticon(int type, @Nullable String storageType, @Nullable String fileKey, @Nullable String emoticonId, int bigpicWidth, int bigpicHeight, @Nullable File file) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.addFormDataPart("type", String.valueOf(type));
        if (!TextUtils.isEmpty(emoticonId)) {
            builder.addFormDataPart("emoticonId", String.valueOf(emoticonId));
        }
        if (!TextUtils.isEmpty(fileKey)) {
            builder.addFormDataPart("fileKey", fileKey);
        }
        // Both dimensions must be positive; if either is zero or negative, neither one is sent.
        if (bigpicWidth > 0 && bigpicHeight > 0) {
            builder.addFormDataPart("bigpicWidth", String.valueOf(bigpicWidth));
            builder.addFormDataPart("bigpicHeight", String.valueOf(bigpicHeight));
        }
        if (!TextUtils.isEmpty(storageType)) {
            builder.addFormDataPart("storageType", storageType);
        }
        if (file != null) {
            // The file's bytes are sent with the multipart form media type, and the part is named
            // after the file's own name.
            RequestBody requestFile = RequestBody.create(MultipartBody.FORM, file);
            builder.addPart(MultipartBody.Part.createFormData("file", file.getName(), requestFile));
        }
        RequestBody requestBody = builder.build();
        // Nothing is sent until the caller subscribes. No scheduler is set here, so the caller
        // picks threads, and the DAO insert in doOnNext runs on whichever thread emits the result.
        return getStickerClient().addCustomEmoticon(requestBody)
                .compose(new StickerReloginRetry<Result<Sticker>>())
                .doOnNext(new Consumer<Result<Sticker>>() {
                    @Override
                    public void accept(Result<Sticker> result) throws Exception {
                        if (result.isSuccess()) {
                            StickerDaoAccessor.getStickerDao(context).insertSticker(result.getData());
                            if (callback != null) {
                                callback.onStickersLoaded(Collections.singletonList(result.getData()));
                            }
                        }
                    }
                });
    }

    /**
     * 移除个人自定义表情
     */
    public Observable<Result<Object>> removeCustomEmoticon(@NonNull final List<Sticker> stickers) {
        // Only ids go to the server; the full sticker objects are kept so the local delete and the
        // callback can use them.
        List<String> ids = new ArrayList<>();
        for (Sticker sticker : stickers) {
            ids.add(sticker.getId());
        }
        // A successful result deletes exactly the passed stickers from the DAO and reports them as
        // removed; a failed Result leaves local data untouched.
        return getStickerClient().removeCustomEmoticon(new TopCustomRequest(ids))
                .compose(new StickerReloginRetry<Result<Object>>())
                .doOnNext(new Consumer<Result<Object>>() {
                    @Override
                    public void accept(Result<Object> result) throws Exception {
                        if (result.isSuccess()) {
                            StickerDaoAccessor.getStickerDao(context).deleteStickers(stickers);
                            if (callback != null) {
                                callback.onStickersRemoved(stickers);
                            }
                        }
                    }
                });
    }

    /**
     * 置顶个人自定表情（多个顺序一致）
     */
    public Observable<Result<List<Integer>>> topCustomEmoticon(@NonNull final List<Sticker> stickers) {
        // Ids are sent in list order, and the reply is matched back to the stickers by that same
        // position.
        List<String> ids = new ArrayList<>();
        for (Sticker sticker : stickers) {
            ids.add(sticker.getId());
        }
        return getStickerClient().topCustomEmoticon(new TopCustomRequest(ids))
                .compose(new StickerReloginRetry<Result<List<Integer>>>())
                .doOnNext(new Consumer<Result<List<Integer>>>() {
                    @Override
                    public void accept(Result<List<Integer>> result) throws Exception {
                        if (result.isSuccess()) {
                            // Assigns the returned seq values by index, so the data list must have
                            // at least as many entries as stickers. Otherwise get throws inside
                            // doOnNext and the stream ends in onError. Example: stickers [a, b]
                            // with data [7, 8] give a seq 7 and b seq 8.
                            for (int i = 0; i < stickers.size(); i++) {
                                stickers.get(i).setSeq(result.getData().get(i));
                            }
                            // The updated seq values are saved through StickerRepository, not the
                            // DAO used by add and remove.
                            StickerRepository.obtain(context).saveStickers(stickers);
                            if (callback != null) {
                                callback.onStickersUpdated(stickers);
                            }
                        }
                    }
                });
    }

    /**
     * 添加回复表情
     */
    public Observable<Result<Object>> saveReplySticker(Map<String, String> stickers) {
        // Unlike the other remote calls, this adds no relogin retry, makes no local write and
        // sends no callback.
        return getStickerClient().saveReplySticker(stickers);
    }

    /**
     * Deferred: the delete runs only on subscribe, on the subscriber's thread, and then emits
     * true. A DAO exception becomes onError. No callback is notified.
     */
    public Observable<Boolean> removeLocalSticker(@NonNull final List<Sticker> stickers) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                StickerDaoAccessor.getStickerDao(context).deleteStickers(stickers);
                return true;
            }
        });
    }

    /**
     * Deferred like removeLocalSticker, but it saves through StickerRepository; the callback is
     * not notified.
     */
    public Observable<Boolean> insertLocalSticker(@NonNull final List<Sticker> stickers) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                StickerRepository.obtain(context).saveStickers(stickers);
                return true;
            }
        });
    }


    /**
     * Runs synchronously on the calling thread, so it should not be called on the main thread if
     * the repository does disk work there.
     */
    public void insertReplySticker(List<ReplySticker> replyStickers) {
        StickerRepository.obtain(context).saveReplyStickers(replyStickers);
    }

    /**
     * Posts a StickerChange with only forceUpdate set to the repository's change channel;
     * observers of that channel decide what to reload.
     */
    public void notifyForceUpdate() {
        StickerChange change = new StickerChange();
        change.setForceUpdate(true);
        StickerRepository.obtain(context).getStickerChange().postChange(change);
    }

    /**
     * Same channel as notifyForceUpdate, but the change carries only the favourite-package flag.
     */
    public void notifyPackageChange() {
        StickerChange change = new StickerChange();
        change.setFavPacketChange(true);
        StickerRepository.obtain(context).getStickerChange().postChange(change);
    }


    /**
     * 添加图标包到个人收藏
     */
    public Observable<Result<Object>> addEmoticonPackageToUser(final StickerPackage stickerPackage) {
        // PackageRequest carries the package id and this instance's app key. On success, the local
        // package row is marked as user-added and the callback receives the package as a one-item
        // list.
        return getStickerClient().addEmoticonPackageToUser(new PackageRequest(stickerPackage.getId(), appKey))
                .compose(new StickerReloginRetry<Result<Object>>())
                .doOnNext(new Consumer<Result<Object>>() {
                    @Override
                    public void accept(Result<Object> result) throws Exception {
                        if (result.isSuccess()) {
                            StickerDaoAccessor.getStickerGroupDao(context).setUserAdded(stickerPackage.getId(), true);
                            if (callback != null) {
                                callback.onPackagesUpdated(Collections.singletonList(stickerPackage));
                            }
                        }
                    }
                });
    }

    /**
     * 从个人收藏移除图标包
     */
    public Observable<Result<Object>> removeEmoticonPackageToUser(final StickerPackage stickerPackage) {
        // Mirror of addEmoticonPackageToUser: on success the local flag is cleared instead of set.
        return getStickerClient().removeEmoticonPackageToUser(new PackageRequest(stickerPackage.getId(), appKey))
                .compose(new StickerReloginRetry<Result<Object>>())
                .doOnNext(new Consumer<Result<Object>>() {
                    @Override
                    public void accept(Result<Object> result) throws Exception {
                        if (result.isSuccess()) {
                            StickerDaoAccessor.getStickerGroupDao(context).setUserAdded(stickerPackage.getId(), false);
                            if (callback != null) {
                                callback.onPackagesUpdated(Collections.singletonList(stickerPackage));
                            }
                        }
                    }
                });
    }

    /**
     * 获取图标包列表
     */
    public void fetchPackageList(final boolean isRefresh, @Nullable Runnable finalAction) {
        // Wraps finalAction so the doOnDispose step below can drop it.
        final DisposableRunnable disposable = new DisposableRunnable(finalAction);
        Observable<Result<List<StickerPackage>>> observable;
        // After one successful remote fetch, a non-refresh call makes no request; the empty Result
        // still flows on so the local list is reloaded below.
        if (remotePackageListFetched && !isRefresh) {
            observable = Observable.just(Result.empty());
        } else {
            observable = getStickerClient().getPackageList(appKey)
                    .compose(new StickerReloginRetry<Result<List<StickerPackage>>>())
                    .onErrorResumeNext(new OnHttpErrorNoReport<List<StickerPackage>>(context));
        }
        // The request and all database work run on the io scheduler; the subscriber runs on the
        // main thread.
        observable.subscribeOn(Schedulers.io())
                .doOnNext(new Consumer<Result<List<StickerPackage>>>() {
                    @Override
                    public void accept(final Result<List<StickerPackage>> result) throws Exception {
                        if (result.isSuccess() && result.getData() != null) {
                            remotePackageListFetched = true;
                            // Marking every package deprecated and inserting the fresh list run in
                            // one database transaction, so the table is never left with the old
                            // rows marked but the new ones missing.
                            StickerDatabase.Companion.getDatabase(context).runInTransaction(new Runnable() {
                                @Override
                                public void run() {
                                    StickerDaoAccessor.getStickerGroupDao(context).markAllDeprecated();
                                    StickerDaoAccessor.getStickerGroupDao(context).insertPackages(result.getData());
                                }
                            });
                        }
                        // This runs whatever the Result was, even after a skip or a failed
                        // request. It sets code 0 and replaces the data with every package now in
                        // the database, so the subscriber always gets the local list.
                        List<StickerPackage> stickerPackages = StickerDaoAccessor.getStickerGroupDao(context).queryForAll();
                        result.setCode(0);
                        result.setData(stickerPackages);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .doFinally(disposable)
                .doOnDispose(new Action() {
                    @Override
                    public void run() throws Exception {
                        disposable.clear();
                    }
                })
                .subscribe(new McObserver<Result<List<StickerPackage>>>(context) {
                    @Override
                    public void onSuccess(Result<List<StickerPackage>> result) throws Exception {
                        MLog.i("fetchPackageList success");
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e("get sticker package list error:" + e.getMessage());
                    }

                    @Override
                    public void report(Context context, Throwable e) {
                    }
                });
    }

    /**
     * Forwards the DAO's LiveData of local sticker ids, delivered to observer only while owner's
     * lifecycle allows it.
     */
    public void observeCustomStickerIds(@NonNull LifecycleOwner owner, @NonNull Observer<? super List<String>> observer) {
        StickerDaoAccessor.getStickerDao(context).getLocalStickerIds().observe(owner, observer);
    }

    @NonNull
    public Observable<Pair<Boolean, LiveData<List<ReplySticker>>>> getReplyStickerList(@NonNull final String scene, boolean isRefresh) {

        // Without refresh no request is made, and an empty Result is used instead, so the Boolean
        // reflects isSuccess of that empty Result.
        Observable<Result<List<ReplySticker>>> observable = isRefresh ?
                StickerRepository.obtain(context).fetchReplyStickers(scene) : Observable.just(Result.<List<ReplySticker>>empty());
        // Request errors are swapped for the Result stream OnHttpErrorNoReport supplies, so the
        // map below still runs and the repository LiveData is always returned.
        return observable.onErrorResumeNext(new OnHttpErrorNoReport<List<ReplySticker>>(context))
                .map(new Function<Result<List<ReplySticker>>, Pair<Boolean, LiveData<List<ReplySticker>>>>() {
                    @Override
                    public Pair<Boolean, LiveData<List<ReplySticker>>> apply(@NotNull Result<List<ReplySticker>> result) throws Exception {
                        // Pairs whether the Result succeeded with the repository's LiveData for
                        // the same scene; the data itself arrives through the LiveData, not
                        // through the Result.
                        return new Pair<>(result.isSuccess(), StickerRepository.obtain(StickerCore.this.context).getReplyStickers(scene));
                    }
                });
    }

    /**
     * 一键排序图标包
     */
    @NonNull
    public Observable<Result<Object>> sortPackage(@NonNull final List<StickerPackage> stickerGroups) {
        // Gives seq values in descending order by list position: the first package gets size - 1
        // and the last gets 0. Example: [A, B, C] becomes A 2, B 1, C 0. The passed objects keep
        // the new seq even if the request fails; only the local database update and the callback
        // wait for success.
        List<PackageSort> packageSorts = new ArrayList<>(stickerGroups.size());
        final int size = stickerGroups.size();
        int seq = size - 1;
        for (int i = 0; i < size; i++) {
            StickerPackage group = stickerGroups.get(i);
            group.setSeq(seq);
            packageSorts.add(new PackageSort(group.getId(), seq));
            seq--;
        }
        return getStickerClient().sortPackage(new PackageSortRequest(packageSorts, appKey))
                .compose(new StickerReloginRetry<Result<Object>>())
                .doOnNext(new Consumer<Result<Object>>() {
                    @Override
                    public void accept(Result<Object> result) throws Exception {
                        if (result.isSuccess()) {
                            StickerDaoAccessor.getStickerGroupDao(context).updatePackages(stickerGroups);
                            if (callback != null) {
                                callback.onPackagesUpdated(stickerGroups);
                            }
                        }
                    }
                });
    }

    /**
     * 只执行一次的结束动作，dispose 后清空
     */
    public static final class DisposableRunnable implements Action {

        /**
         * Set to null by clear, after which run does nothing.
         */
        public Runnable runnable;

        public DisposableRunnable(Runnable runnable) {
            this.runnable = runnable;
        }

        public void clear() {
            this.runnable = null;
        }

        @Override
        public void run() {
            // Copied into a local so that a clear between the null check and the call cannot lead
            // to a NullPointerException.
            Runnable runnable = this.runnable;
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * Exposes the flag that decides whether a non-refresh fetchPackageList skips the network.
     */
    public boolean remotePackageListFetched() {
        return remotePackageListFetched;
    }


    /**
     * Prefers the app-specific external files directory when external storage is mounted. It falls
     * back to the internal files directory when storage is not mounted or getExternalFilesDir
     * returns null. The result ends with a separator, for example the files directory followed by
     * /sticker/. The directory is not created here.
     */
    public String getSavePath() {
        String savePath = "";
        File file = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            file = context.getExternalFilesDir(null);
        }
        if (file == null) {
            file = context.getFilesDir();
        }
        savePath = file.getPath() + File.separator + "sticker" + File.separator;
        return savePath;
    }

    /**
     * Replaces the constructor's NeverRequestReLoginFunction; other code reads it through
     * getRequestReLoginFunction.
     */
    public void setRequestReLoginFunction(AbsRequestReLoginFunction<?> requestReLoginFunction) {
        this.requestReLoginFunction = requestReLoginFunction;
    }

    /**
     * May be null; every notification in this class checks for null before calling it.
     */
    public void setCallback(StickerListener callback) {
        this.callback = callback;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Stores a style resource id for readers of getTheme; nothing in this class applies it.
     */
    public void setTheme(@StyleRes int theme) {
        this.theme = theme;
    }

    public int getTheme() {
        return theme;
    }

    /**
     * Has an effect only if called before the first getStickerClient, which copies the list once.
     */
    public void addInterceptor(@NonNull Interceptor interceptor) {
        interceptors.add(interceptor);
    }

    /**
     * On first use, builds an OkHttp builder holding every registered interceptor in the order
     * added. It hands the builder with the base URL to RestClientBuilder to create the
     * StickerClient, then caches it. Later calls return the cached client even if the interceptors
     * or user have changed since.
     */
    public StickerClient getStickerClient() {
        if (stickerClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
            stickerClient = new RestClientBuilderHolder.RestClientBuilder()
                    .clientBuilder(builder)
                    .baseUrl(baseUrl).create(StickerClient.class);
        }
        return stickerClient;
    }

}
