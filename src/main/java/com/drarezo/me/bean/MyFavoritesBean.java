/*
 * Sends chat messages to a remote favorites service and deletes favorites from it. Every request
 * goes through one lazily built RxFavouriteClient held in a static field. Single messages and
 * share infos are passed to addAllToFavorites, which filters by sub type, turns each message into
 * an add request and posts them one after another. It toasts only if every message succeeded.
 * deleteFavorites sends its deletes concurrently, tracks which ids succeeded and hands them to an
 * OnDeleteListener. isFavoritable answers from chatSubTypes, which omits the location sub type
 * that the add filter accepts.
 */
package com.drarezo.me.bean;

import android.content.Context;

import com.google.gson.Gson;
import com.drarezo.http.result.Result;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.type.SidType;
import com.drarezo.log.MLog;
import com.drarezo.mam.MamSdk;
import com.drarezo.me.rest.RxFavouriteClient;
import com.drarezo.me.rest.request.MyFavoritesAddRequest;
import com.branoro.utils.BuildConfigHelper;
import com.drarezo.util.ToastUtils;
import com.branoro.bean.MessageBuilder;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.util.MD5Util;
import com.branoro.connect.R;
import com.branoro.map.sdk.model.MyFavoriteInfo;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.model.ShareInfo;

import app.display.CardProvider;
import app.config.rest.client.RestClientBuilderHolder;
import app.im.manager.GroupManagerAccessor;
import app.im.manager.SidManagerAccessor;
import app.config.rx.transformer.BindingTransformer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

public class MyFavoritesBean {

    /**
     * Created on the first call to getFavoriteClient and reused after that; as a static field it
     * holds one client for the whole process.
     */
    public static RxFavouriteClient client;

    /**
     * Wraps the message in a one-element list, so it takes the same filter, request and toast path
     * as batch favoriting.
     */
    public static void addToFavorites(CardProvider cardProvider, final IMMessage message) {
        addAllToFavorites(cardProvider, Collections.singletonList(message));
    }



    /**
     * 将分享信息拼接成一条消息后收藏
     */
    public static void addShareToFavorites(CardProvider cardProvider,ShareInfo shareInfo) {
        // Only the sub type and the Gson JSON of shareInfo are filled in; sid, uid and the target
        // fields are passed as null.
        IMMessage message = MessageBuilder.builder()
                .sid(null)
                .uid(null)
                .subType(MessageType.SubType.MESSAGE_CHAT_SHARE)
                .body(new Gson().toJson(shareInfo))
                .atIds(null)
                .atAppkeys(null)
                .toAppkey(null)
                .build();
        // The message id is the MD5 of the share URL, so favoriting the same URL twice sends the
        // same mid.
        message.setMid(MD5Util.getMd5(shareInfo.getUrl()));
        addToFavorites(cardProvider,message);
    }

    /**
     * 收藏多条消息
     */
    public static void addAllToFavorites(CardProvider cardProvider, final Collection<IMMessage> messages) {
        // Counts successful add responses. It is read once when the stream terminates, to decide
        // whether to show the success toast.
        final AtomicInteger successCount = new AtomicInteger();
        // Work runs on the io scheduler. Messages with other sub types are dropped, and because
        // the toast compares against messages.size(), a batch containing one of them shows no
        // success toast.
        Observable.fromIterable(messages).
                subscribeOn(Schedulers.io()).filter(message->{
                    return message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_LOCATION
                    || message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_FILE
                    || message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_IMAGE
                    || message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_CLOUD_DISK
                    || message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_SHARE
                    || message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_RICHTEXT
                    || message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_COMMON
                    || message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_AUDIO
                    || message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_STICKER;
                }).map(message -> {
            MyFavoritesAddRequest request = new MyFavoritesAddRequest();
            request.setUser_id(message.getFId());
            request.setUser_name(message.getFName());
            request.setMid(message.getMid());
            // Joins the string forms of type and sub type with an underscore, giving
            // "<type>_<subType>".
            request.setFavorite_type(message.getType() + "_" + message.getSubType());
            //获取群聊名称
            String crossDomainAppkey = SidManagerAccessor.getSidManager().getCrossDomainAppkey(message.getSId());
            String appKey = MIMClient.getAppKey();
            SidType sidType = SidManagerAccessor.getSidManager().getType(message.getSId(), crossDomainAppkey, appKey);
            // source_name is set only for group chats whose team is found by the LOCAL fetch.
            // Other chats, or a null team, leave it unset.
            if (sidType != null) {
                if (sidType == SidType.GROUPCHAT) {
                    TeamInfo team = GroupManagerAccessor.getGroupManager().getTeam(message.getSId(), DataFetchType.LOCAL);
                    if (team != null) {
                        request.setSource_name(team.getName());
                    }
                }
            }
            // Copies the message fields into a MyFavoriteInfo that becomes the request content, so
            // the stored favorite carries the whole message body and metadata.
            MyFavoriteInfo myFavoriteInfo = new MyFavoriteInfo();
            myFavoriteInfo.setSId(message.getSId());
            myFavoriteInfo.setScene(message.getScene());
            myFavoriteInfo.setFId(message.getFId());
            myFavoriteInfo.setFName(message.getFName());
            myFavoriteInfo.setToId(message.getToId());
            myFavoriteInfo.setType(message.getType());
            myFavoriteInfo.setSubType(message.getSubType());
            myFavoriteInfo.setBody(message.getBody());
            myFavoriteInfo.setSetting(message.getSetting());
            myFavoriteInfo.setPush(message.getPush());
            myFavoriteInfo.setMid(message.getMid());
            myFavoriteInfo.setTimestamp(message.getTimestamp());
            myFavoriteInfo.setRemoteExt(message.getRemoteExt());
            request.setContent(myFavoriteInfo);
            return request;
        }).concatMap(request -> {
            // concatMap subscribes to one add request at a time in input order. If one request
            // observable errors, the stream ends and the remaining messages are not sent.
            return getFavoriteClient(cardProvider.getContext()).myFavoritesAdd(request.toFiledMap());
        }).compose(new BindingTransformer<>())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(() -> {
                    if (successCount.get() == messages.size()) {
                        //新增所有成功则提示
                        ToastUtils.showShort(CommonApplication.getApp(),R.string.mc_chat_add_favorite_success);
                    }
                })
                .compose(cardProvider.bindToLifecycle())
                .subscribe(new MapObserver<Result>() {
                    @Override
                    public void onFailed(Throwable throwable) {
                        MLog.e(throwable);
                    }

                    @Override
                    public void onSuccess(Result result) {
                        successCount.incrementAndGet();
                    }
                });


    }

    /**
     * Sub types that isFavoritable accepts. It is public, static and mutable, and unlike the
     * addAllToFavorites filter it has no location entry.
     */
    public static MessageType.SubType[] chatSubTypes = new MessageType.SubType[]{
            MessageType.SubType.MESSAGE_CHAT_FILE,
            MessageType.SubType.MESSAGE_CHAT_IMAGE,
            MessageType.SubType.MESSAGE_CHAT_CLOUD_DISK,
            MessageType.SubType.MESSAGE_CHAT_SHARE,
            MessageType.SubType.MESSAGE_CHAT_RICHTEXT,
            MessageType.SubType.MESSAGE_CHAT_COMMON,
            MessageType.SubType.MESSAGE_CHAT_AUDIO,
            MessageType.SubType.MESSAGE_CHAT_STICKER

    };

    /**
     * 判断该子类型的消息是否可以收藏
     */
    public static boolean isFavoritable(MessageType.SubType subType) {
        // Linear scan comparing enum identity; a null subType matches nothing and returns false.
        for (MessageType.SubType chatSubType : chatSubTypes) {
            if (subType == chatSubType) {
                return true;
            }
        }
        return false;
    }


    /**
     * 删除多条收藏
     */
    public static void deleteFavorites(CardProvider cardProvider, List<String> messageId, OnDeleteListener onDeleteListener) {
        // Ids are pushed before each request and the failed id is removed on failure, so the
        // stack ends with the ids that succeeded.
        Stack<String> successIds = new Stack<>();
        // flatMap subscribes to every delete at once, each on io, so responses can arrive in any
        // order. Because every id is pushed before its own request, all ids are in the stack
        // before any outcome removes one.
        Observable.fromIterable(messageId).flatMap(s -> {
                    successIds.add(s);
                    return getFavoriteClient(cardProvider.getContext()).myFavoritesDel(s).subscribeOn(Schedulers.io())
                            .doOnNext(result -> {
                                if (!result.isSuccess()) {
                                    // Stack.remove(Object) drops only the first matching entry, so
                                    // if an id appears twice, one failure removes just one copy.
                                    successIds.remove(s);
                                }
                            })
                            .doOnError(e -> successIds.remove(s));
                })
                .compose(new BindingTransformer<>())
                .compose(cardProvider.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(() -> {
                    // With several ids the message shows success and failure counts, for example 5
                    // ids with 2 removed give 3 and 2. A single id always uses the plain deleted
                    // text.
                    if (messageId.size() > 1) {
                        ToastUtils.showShort(cardProvider.getContext(), cardProvider.getContext().getString(R.string.mc_chat_del_favorite_success, successIds.size(), (messageId.size() - successIds.size())));
                    } else {
                        ToastUtils.showShort(cardProvider.getContext(), cardProvider.getContext().getString(R.string.mc_chat_delete_favorite_success));
                    }
                    if (onDeleteListener != null) {
                        // The iterator walks the remaining ids bottom to top, which is their push
                        // order.
                        onDeleteListener.onDeleted(successIds.iterator());
                    }
                })
                .subscribe(new MapObserver<Result>() {
                    @Override
                    public void onFailed(Throwable throwable) {
                        // The failed id has already been removed where its request failed.
                    }

                    @Override
                    public void onSuccess(Result result) {

                    }
                });

    }

    public static RxFavouriteClient getFavoriteClient(Context context) {
        if (client == null) {
            // Built on the first call with the MAM HTTP builder for the given context and the
            // mamApi base URL; later calls ignore context and return the cached client.
            client = new RestClientBuilderHolder.RestClientBuilder().client(MamSdk.httpBuilder(context)).baseUrl(BuildConfigHelper.mamApi()).create(RxFavouriteClient.class);
        }
        return client;
    }

    public interface OnDeleteListener {
        /**
         * Called once from deleteFavorites after its stream terminates, whether it completed or
         * failed.
         */
        void onDeleted(Iterator<String> successMessages);
    }
}
