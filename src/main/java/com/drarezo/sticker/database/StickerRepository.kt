/*
 * Singleton repository that pairs the sticker client's network calls with local DAOs. Downloaded
 * data is written to the database, and callers read results back from it, either directly or as
 * LiveData. Custom stickers are stored under package id "-1". getStickerList chooses local or
 * remote data by comparing a stored PackageConfig timestamp with the package's lastUpdateTime, and
 * it stores the config only after a successful download. Constructing the repository opens
 * StickerDatabase, which needs StickerCore's userId if no database is open yet.
 */
package com.drarezo.sticker.database

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.LiveData
import app.sticker.dao.StickerDaoAccessor
import app.sticker.base.data.Normal
import app.sticker.listener.StickerReloginRetry
import com.drarezo.http.result.Result
import com.drarezo.http.rx.OnHttpErrorNoReport
import com.drarezo.log.MLog
import com.drarezo.sticker.core.StickerCore
import com.drarezo.sticker.emojicon.Emoticon
import com.drarezo.sticker.model.PackageConfig
import com.drarezo.sticker.model.ReplySticker
import com.drarezo.sticker.model.Sticker
import com.drarezo.sticker.model.StickerChangeLiveData
import com.drarezo.sticker.model.StickerPackage
import io.reactivex.Observable
import kotlin.jvm.JvmStatic

class StickerRepository private constructor(private val context: Context) {
    private val stickerDao = StickerDaoAccessor.getStickerDao(context)
    private val replyStickerDao = StickerDatabase.getDatabase(context).getReplyStickerDao()
    val stickerChange by lazy { StickerChangeLiveData() }
    /**
     * Only forgets the singleton and closes nothing. The next obtain builds a new repository with
     * newly fetched DAOs.
     */
    fun clear() {
        instance = null
    }

    /**
     * 获取自定义表情数据
     */
    fun fetchCustomStickers(): Observable<Result<List<Sticker>>> {
        // On a successful body, the stored custom set is swapped for the response. The body is
        // emitted downstream whether or not it succeeded, after passing through
        // StickerReloginRetry and OnHttpErrorNoReport.
        return StickerCore.getInstance().getStickerClient()
            .listCustomEmoticon()
            .compose(StickerReloginRetry<Result<List<Sticker>>>())
            .onErrorResumeNext(OnHttpErrorNoReport<List<Sticker>>(context))
            .doOnNext { body ->
                if (body.isSuccess) {
                    val list = body.data.map {
                        // apply changes the response's own objects, so subscribers also see
                        // packageId "-1".
                        it.apply {
                            packageId = "-1"
                        }
                    }
                    stickerDao.replaceStickers("-1", list)
                }
            }
    }

    /**
     * 获取自定义表情
     */
    fun getCustomStickers(): LiveData<List<Sticker>> {
        return stickerDao.getStickersDescLive("-1")
    }

    /**
     * 获取默认表情数据
     */
    fun getDefaultEmoticons(): Observable<List<Emoticon>> {
        // Built-in emoticons come from the static Normal.DATA list, with no database or network
        // access.
        return Observable.just(Normal.DATA)
    }

    /**
     * The local lookup runs lazily on subscription. The result then either re-emits the cached
     * list or downloads, stores and re-queries it.
     */
    fun getStickerList(packageId: String): Observable<List<Sticker>> {
        return Observable.fromCallable {
            var lastQueryTimestamp: PackageConfig? =
                StickerDaoAccessor.getStickerGroupDao(context).getPackageConfig(packageId)
            val stickerPackage: StickerPackage? =
                StickerDaoAccessor.getStickerGroupDao(context).getPackageById(packageId)
            val localPackageConfig = lastQueryTimestamp
            var stickers: List<Sticker> = emptyList()

            // The stored Long is turned into a string for comparison, so 1700 matches "1700" but
            // not "01700". When both sides are null, "null" is compared with null and they differ,
            // so the call goes remote.
            if ("${localPackageConfig?.lastQueryTimestamp}" == stickerPackage?.lastUpdateTime) {
                MLog.i("getStickerList lastQueryTimestamp:"+stickerPackage?.lastUpdateTime)
                stickers = stickerDao.getStickersAsc(packageId)
            }else{
                // On first load, the config is built from lastUpdateTime; an unparsable or missing
                // value is stored as 0.
                if (localPackageConfig == null) {
                    lastQueryTimestamp = PackageConfig()
                    lastQueryTimestamp.id = packageId
                }
                lastQueryTimestamp?.lastQueryTimestamp =
                    stickerPackage?.lastUpdateTime?.toLongOrNull() ?: 0
                MLog.i("getStickerList lastQueryTimestamp:"+lastQueryTimestamp?.lastQueryTimestamp)
            }
            Pair(lastQueryTimestamp, stickers)
        }.concatMap {  pair ->
            if (pair.second.isEmpty()) {
                MLog.i("showEmoticonList from remote")
                StickerCore.getInstance().getStickerClient()
                    .showEmoticonList(packageId)
                    .compose(StickerReloginRetry<Result<List<Sticker>>>())
                    .onErrorResumeNext(OnHttpErrorNoReport<List<Sticker>>(context))
                    .map {  body ->
                        if (body.isSuccess) {
                            MLog.i("showEmoticonList success")
                            // When stale data is found and a config already exists, pair.first is
                            // that existing config with its timestamp set to lastUpdateTime.
                            stickerDao.insertStickers(body.data)
                            // The config is written only after a success body has been inserted. A
                            // failed download therefore keeps the old timestamp, and the next call
                            // tries the network again.
                            StickerDaoAccessor.getStickerGroupDao(context)
                                .insertPackageConfig(pair.first!!)
                        }
                        // Whether or not the body succeeded, the emitted list is re-read from the
                        // database.
                        stickerDao.getStickersAsc(packageId)
                    }
            }else{
                MLog.i("showEmoticonList from local")
                Observable.just(pair.second)
            }
        }
    }

    //表情新增排序逻辑
    fun saveStickers(stickerList: List<Sticker>) {
        // Empty input is ignored. The first sticker's packageId picks the seq range for the whole
        // list.
        if (stickerList.isNotEmpty()){
            val packageId = stickerList[0].packageId
            val maxSeq = stickerDao.getMaxSeq(packageId)

            //存储新的选中表情
            when{
                //当前表情总数已满 or 将满
                (maxSeq + stickerList.size) > Int.MAX_VALUE ->{
                    //获取目前已选中表情
                    val listDataDesc = stickerDao.getStickersAsc(packageId)

                    //重新初始化表情seq
                    val treeSet: MutableSet<Sticker> = LinkedHashSet()
                    for (i in listDataDesc.indices.reversed()) {
                        treeSet.add(listDataDesc[i])
                    }
                    treeSet.addAll(stickerList)
                    stickerList.forEachIndexed { index, sticker ->
                        sticker.seq = index
                    }
                    //treeSet是降序排列的，所以需要反序
                    //更新
                    stickerDao.insertStickers(treeSet.reversed())
                }
                //总数正常
                else ->{
                    //新增
                    var i = maxSeq + stickerList.size
                    // Example: with maxSeq 10 and three stickers, the seqs become 13, 12 and 11.
                    // The first input sticker gets the highest seq, and all of them land above the
                    // existing ones.
                    stickerList.forEach {
                        it.seq = i--
                    }
                    stickerDao.insertStickers(stickerList)
                }
            }
        }
    }

    /**
     * 获取回复表情
     */
    fun getReplyStickers(mid:String): LiveData<List<ReplySticker>> {
        return replyStickerDao.getReplyStickerList(mid)
    }

    /**
     * 保存回复表情
     */
    fun saveReplyStickers(list:List<ReplySticker>){
        return replyStickerDao.insertReplyStickers(list)
    }

    /**
     * 获取回复表情
     */
    fun fetchReplyStickers(mid: String): Observable<Result<List<ReplySticker>>> {
        // Unlike the other fetches, no relogin retry or error handler is applied here, so network
        // errors reach the subscriber. Successful data is inserted before the body is emitted.
        return StickerCore.getInstance().getStickerClient()
            .getReplyStickerList(mid).doOnNext { body ->
                if (body.isSuccess) {
                    replyStickerDao.insertReplyStickers(body.data)
                }
            }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: StickerRepository? = null

        @JvmStatic
        fun obtain(context: Context): StickerRepository {
            // Uses the same double-checked pattern as getDatabase. Keeping only the application
            // context means the singleton does not hold an Activity.
            return instance ?: synchronized(this) {
                instance ?: StickerRepository(
                    context.applicationContext
                ).also { instance = it }
            }
        }
    }

}
