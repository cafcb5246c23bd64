/*
 * Saves chat messages, shared pages and service pushes to a favorites REST service and reads
 * favorite lists back. One instance, built by getInstance from the application context, creates a
 * client with MUC, access-token and language interceptors and registers itself on the default
 * EventBus. Each add path builds the favorite's fields and title text, copies V5 files from chat
 * keys to favor keys where needed, and passes the call to subscribeAddFavorite. That method runs
 * the call on the io scheduler behind a loading dialog, ties it to the provider's lifecycle and
 * shows a tip on the main thread. List reads pass through FavoriteListFilter.
 */
package com.drarezo.favorites

import android.content.Context
import android.text.TextUtils
import app.config.rest.client.RestClientBuilderHolder
import app.config.rx.transformer.BindingTransformer
import app.display.ActivityTracker
import app.display.CardProvider
import com.google.gson.Gson
import com.drarezo.base.BaseActivity
import com.drarezo.base.ITipsDialog
import com.drarezo.http.core.OkHttpClientFactory
import com.drarezo.http.interceptor.McLanguageInterceptor
import com.drarezo.http.result.Result
import com.drarezo.http.rx.McObserver
import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.type.MessageType
import com.drarezo.im.api.utils.ImMessageFileHelper
import com.drarezo.imfile.FileSDK
import com.drarezo.muc.api.MucSdk
import com.drarezo.muc.api.interceptor.MucRestInterceptor
import com.branoro.utils.BuildConfigHelper
import com.branoro.bean.MessageBuilder
import com.branoro.connect.R
import com.branoro.model.ShareInfo
import com.branoro.serviceno.event.ServiceFavEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The context is used only to build the language interceptor.
 */
class Favorites(context: Context) : FavoritesClient {


    /**
     * Interceptors run in this order: MUC rest, access token, then language; this client serves
     * addFavorite, delFavorite and getFavoriteList.
     */
    private val restClient: FavoritesClient = RestClientBuilderHolder.RestClientBuilder()
            .baseUrl(BuildConfigHelper.mamApi())
            .clientBuilder(OkHttpClientFactory.createClientBuilder()
                    .addInterceptor(MucRestInterceptor())
                    .addInterceptor(AccessTokenInterceptor)
                    .addInterceptor(McLanguageInterceptor(context))).create(FavoritesClient::class.java)

    init {
        // Registration lets onEvent receive every ServiceFavEvent posted on the default bus.
        EventBus.getDefault().register(this)
    }

    // Copies the message's V5 files from the chat path to the favorites path
    private fun copyV5Files(message: IMMessage) {
        // Messages without V5 files need no copy.
        if (!ImMessageFileHelper.isWithV5File(message)) {
            return
        }
        val buckets: MutableList<Int> = ArrayList()
        val srcKeys: MutableList<String> = ArrayList()
        val desKeys: MutableList<String> = ArrayList()
        // Rich text can hold several files, one per element; elements missing either bucketId or
        // fileKey are skipped.
        if (message.messageSubType == MessageType.SubType.MESSAGE_CHAT_RICHTEXT) {
            val elementContents = message.elementContents
            if (elementContents != null) {
                for (richText in elementContents) {
                    if (!TextUtils.isEmpty(richText.bucketId) && !TextUtils.isEmpty(richText.fileKey)) {
                        buckets.add(richText.bucketId.toInt())
                        srcKeys.add(richText.fileKey)
                        // The destination key is the source with "/chat" replaced by "/favor", so
                        // "a/chat/x.png" becomes "a/favor/x.png"; bucketId must be a decimal
                        // integer string or toInt throws.
                        desKeys.add(richText.fileKey.replace("/chat", "/favor"))
                    }
                }
            }
        } else if (message.messageSubType == MessageType.SubType.MESSAGE_CHAT_FILE
                || message.messageSubType == MessageType.SubType.MESSAGE_CHAT_AUDIO
                || message.messageSubType == MessageType.SubType.MESSAGE_CHAT_IMAGE) {
            // File, audio and image messages carry a single file element.
            val file = ImMessageFileHelper.elementFile(message)
            if (!TextUtils.isEmpty(file.bucketId) && !TextUtils.isEmpty(file.fileKey)) {
                buckets.add(file.bucketId.toInt())
                srcKeys.add(file.fileKey)
            }
            desKeys.add(file.fileKey.replace("/chat", "/favor"))
        }
        // Other subtypes leave the lists empty, so nothing is copied for them.
        if (buckets.isNotEmpty() && srcKeys.isNotEmpty() && desKeys.isNotEmpty()) {
            FileSDK.getImFileManagerV5().copy(buckets, srcKeys, desKeys)
        }
    }

    /**
     * Every add path subscribes here; provider must also implement ITipsDialog, because the
     * loading consumer and both callbacks cast it.
     */
    private fun subscribeAddFavorite(provider: CardProvider, obs: Observable<Result<String>>, onSuccess: Action?) {
        // Subscribing on io makes the upstream concatMap blocks, which serialize messages and copy
        // files, run off the main thread.
        obs.subscribeOn(Schedulers.io())
                .doOnSubscribe(LoadingConsumer(provider))
                .compose<Result<String>>(BindingTransformer<Result<String>>())
                .compose<Result<String>>(provider.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : McObserver<Result<String>>(provider.context) {
                    override fun report(context: Context, e: Throwable) {
                    }

                    override fun showToast(e: Throwable): Boolean {
                        return true
                    }

                    // A failure only hides the loading dialog.
                    override fun onFailed(e: Throwable) {
                        (provider as ITipsDialog).hideTipsDialog()
                    }

                    @Throws(Exception::class)
                    override fun onSuccess(mamResult: Result<String>) {
                        (provider as ITipsDialog).showTips(2, provider.context.getString(R.string.p_session_added_favorites))
                        onSuccess?.run()
                    }
                })
    }

    override fun addFavorite(sessionMip: String?, sessionName: String?, sessionType: Int, favoriteSubType: Int, title: String?, content: String, sourceName: String?): Observable<Result<String>> {
        return restClient.addFavorite(sessionMip, sessionName, sessionType, favoriteSubType, title, content, sourceName)
    }

    override fun delFavorite(vararg id: String): Observable<Result<Any>> {
        return restClient.delFavorite(*id)
    }

    fun addFavoriteMessages(activity: BaseActivity<*>, sessionName: String?, onSuccess: Action? = null, vararg messages: IMMessage) {
        // Nothing is sent for an empty message array.
        if (messages.isEmpty()) {
            return
        }
        // Several messages become one merged favorite: they are sorted oldest first by
        // millisTimestamp, each is serialized and has its files copied, and the list's JSON
        // becomes the body of a MESSAGE_CHAT_MERGE message.
        if (messages.size > 1) {
            subscribeAddFavorite(activity, Observable.just(messages.toList().sortedWith(MessageTimeComparator())).concatMap {
                for (msg in it) {
                    msg.serial()
                    copyV5Files(msg)
                }
                var message = MessageBuilder.builder()
                        .subType(MessageType.SubType.MESSAGE_CHAT_MERGE)
                        .body(IMMessage.getGson().toJson(it))
                        .build()

                // A merged favorite uses the current user's uid and name as the session fields,
                // has no title, and stores the merged message's string form as content.
                getInstance(activity).addFavorite(MucSdk.uid(), MucSdk.curUserInfo().name, message.type,
                        message.subType, null, message.toString(), sessionName)
            }, onSuccess)
        } else {
            // A single message is saved as itself, with a title built from its subtype: rich-text
            // text parts joined, the common body, the file name or the share title; any other
            // subtype gets an empty title.
            var message = messages[0]
            subscribeAddFavorite(activity, Observable.just(message).concatMap {
                message.serial()
                val content = StringBuilder()
                if (it.messageSubType == MessageType.SubType.MESSAGE_CHAT_RICHTEXT) {
                    for (richText in it.elementContents) {
                        if (!TextUtils.isEmpty(richText.text)) {
                            content.append(richText.text)
                        }
                    }
                } else if (it.messageSubType == MessageType.SubType.MESSAGE_CHAT_COMMON) {
                    if (!TextUtils.isEmpty(it.body)) {
                        content.append(it.body)
                    }
                } else if (it.messageSubType == MessageType.SubType.MESSAGE_CHAT_FILE) {
                    val file = ImMessageFileHelper.elementFile(it)
                    if (!TextUtils.isEmpty(file.fName)) {
                        content.append(file.fName)
                    }
                } else if (it.messageSubType == MessageType.SubType.MESSAGE_CHAT_SHARE) {
                    if (!TextUtils.isEmpty(it.elementShareInfo.title)) {
                        content.append(it.elementShareInfo.title)
                    }
                }
                copyV5Files(it)
                // Without a sessionName, the message's getSId() is used as the source name.
                val realSessionName = if (TextUtils.isEmpty(sessionName)) {
                    it.getSId()
                } else {
                    sessionName
                }
                // The message's fId and fName fill the session fields, and the message's string
                // form is the content.
                getInstance(activity).addFavorite(it.fId, it.fName, it.type, it.subType,
                        content.toString(), it.toString(), realSessionName)
            }, onSuccess)
        }
    }

    fun addShareFavorite(activity: CardProvider, shareInfo: ShareInfo, onSuccess: Action? = null) {
        // The share page title is preferred over the share title and serves as both session name
        // and source name; the full ShareInfo JSON is stored as content with session type 2.
        val content = if (TextUtils.isEmpty(shareInfo.getSharePageTitle())) {
            shareInfo.getTitle()
        } else {
            shareInfo.getSharePageTitle()
        }
        subscribeAddFavorite(activity, addFavorite(shareInfo.getSid(), content, 2, MessageType.SubType.MESSAGE_CHAT_SHARE.value, shareInfo.getTitle(), Gson().toJson(shareInfo), content), onSuccess)
    }

    override fun getFavoriteList(params: FavoritesParam): Observable<Result<Page>> {
        // Each list response is pruned by FavoriteListFilter before it reaches subscribers.
        return restClient.getFavoriteList(params).doOnNext(FavoriteListFilter)
    }

    @Subscribe
    fun onEvent(event: ServiceFavEvent) {
        val context = ActivityTracker.topActivity()
        // The event is dropped unless the top activity is a BaseActivity, which supplies the
        // dialogs and lifecycle the subscription needs.
        if (context is BaseActivity<*>) {
            val info = event.getServiceInfo()
            val push = event.getServicePushInfo()
            // Service pushes are stored with the image subtype and session type 2, the service
            // title as session and source name, and the push content as content.
            subscribeAddFavorite(context as CardProvider, addFavorite(info.getSid().toString(), info.getTitle(), 2, MessageType.SubType.MESSAGE_CHAT_IMAGE.value, null, push.getContent(), info.getTitle()), null)
        }
    }

    companion object {

        /**
         * Volatile lets a thread that skips the lock still see an instance written inside it.
         */
        @Volatile
        private var instance: Favorites? = null

        /**
         * FavoriteListFilter removes list entries whose subtype value is not in this list.
         */
        internal val favoriteSubTypes = arrayListOf(MessageType.SubType.MESSAGE_CHAT_FILE,
                MessageType.SubType.MESSAGE_CHAT_IMAGE,
                MessageType.SubType.MESSAGE_CHAT_SHARE,
                MessageType.SubType.MESSAGE_CHAT_RICHTEXT,
                MessageType.SubType.MESSAGE_CHAT_LOCATION,
                MessageType.SubType.MESSAGE_CHAT_COMMON,
                MessageType.SubType.MESSAGE_CHAT_AUDIO,
                MessageType.SubType.MESSAGE_CHAT_MERGE,
                MessageType.SubType.MESSAGE_CHAT_VIDEO)

        @JvmStatic
        fun getInstance(context: Context): Favorites {
            if (instance == null) {
                // The second check inside the lock keeps two racing callers from building two
                // instances; applicationContext keeps the singleton from holding the caller's
                // activity.
                synchronized(Favorites::class) {
                    if (instance == null) {
                        instance = Favorites(context.applicationContext)
                    }
                }
            }
            return instance!!
        }


        @JvmStatic
        fun isFavoriteSubType(type: MessageType.SubType): Boolean {
            return favoriteSubTypes.contains(type)
        }
    }
}
