/*
 * Sends chat messages of many kinds from the app and ties file uploads and downloads to the
 * messages that carry them. A lazily created singleton registers with EventBus in its constructor,
 * so its @Subscribe handlers receive file-transfer, lucky-money and group-assistant events. Plain
 * messages are built with MessageBuilder and sent by prepareSendMsg followed by sendMsg on a
 * background scheduler. Messages that carry files are stored with a placeholder task id in their
 * JSON body and then uploaded. Either the v5 upload listeners or the FileTransDoneEvent handler
 * later replaces that placeholder with the real task id and sends the message. Two shared id sets,
 * pendingMessageIds for uploads and downloadingTaskIds for legacy downloads, let the event
 * handlers tell uploads from downloads.
 */
package com.branoro.bean;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarezo.base.BaseActivity;
import com.drarezo.base.BaseApplication;
import com.drarezo.http.rx.McObserver;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.events.FileErrorEvent;
import com.drarezo.im.api.events.FileTransDoneEvent;
import com.drarezo.im.api.events.FileTransProcessEvent;
import com.drarezo.im.api.listener.DownloadListener;
import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.listener.UploadVideoListener;
import com.drarezo.im.api.manager.IMTime;
import com.drarezo.im.api.model.BaseInfo;
import com.drarezo.im.api.model.FileStateInfo;
import com.drarezo.im.api.model.IMFile;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.UserIdentifierInfo;
import com.drarezo.im.api.type.FileState;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.type.SidType;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.im.model.IMElementFile;
import com.drarezo.im.network.file.FileTaskHelper;
import com.drarezo.imfile.FileSDK;
import com.drarezo.imfile.api.listenter.IUploadListener;
import com.drarezo.imfile.api.model.IMFileTask;
import com.drarezo.imfile.api.request.From;
import com.drarezo.imfile.api.request.IMFileRequest;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.sticker.model.Sticker;
import com.branoro.utils.FileUtil;
import com.drarezo.util.ToastUtils;
import com.branoro.assistant.event.GroupAssistantEvent;
import com.branoro.commonui.CommonApplication;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.events.ShareFileDeleteEvent;
import com.branoro.luckymoney.event.LMSplitEvent;
import com.branoro.luckymoney.event.LmChatEvent;
import com.branoro.model.BaseOrganizationUser;
import com.branoro.model.ShareInfo;
import com.branoro.model.VideoState;
import com.branoro.type.VideoStateType;
import com.branoro.utils.AppUtil;
import com.branoro.utils.BitmapUtil;
import com.branoro.utils.BuildConfigHelper;
import com.branoro.wrap.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.im.manager.ChatManagerAccessor;
import app.im.manager.FileManagerAccessor;
import app.im.manager.MessageManagerAccessor;
import app.im.manager.SidManagerAccessor;
import app.util.SidSeparatorHelper;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared entry point for chat sending. Use getInstance rather than the constructor, because each
 * constructed object registers its own EventBus subscriber and would handle every file event a
 * second time.
 */
@NBSInstrumented
public class ChatBean {
    /**
     * Placeholder written into IMElementFile.taskId before the upload task id is known. When the
     * upload completes, it is replaced inside the JSON body with the real id. Video messages
     * append the file path's hashCode, so the cover placeholder and the video placeholder differ:
     * with hypothetical hashes 11 and 22, the body holds "%taskid_pattern%11" and
     * "%taskid_pattern%22", and each completed upload swaps only its own one.
     */
    public static final String TASKID_PATTERN = "%taskid_pattern%";
    /**
     * Holds the single instance, assigned once by getInstance while instanceLock is held.
     */
    public static ChatBean instance;
    /**
     * Lock that makes the null check and the construction in getInstance one step, so two
     * concurrent first callers cannot both construct and register an instance.
     */
    public static final Object instanceLock = new Object();
    /**
     * Task ids of downloads started on the legacy path by downFile and downVideo. The event
     * handlers use membership here to treat a transfer as a download rather than an upload. Ids
     * are removed on completion or error, or all at once by clearDownloadSet.
     */
    public Set<String> downloadingTaskIds = new HashSet<>();
    /**
     * Local ids of messages whose files are still uploading on the legacy path. An id is added
     * before the upload starts and removed once the message is finally sent or marked
     * FILE_UPLOAD_FAILED. Events for messages not in this set are ignored as uploads.
     */
    public Set<Integer> pendingMessageIds = new HashSet<>();
    /**
     * Listener for v5 uploads started in chatFileObservable. Each request carries its IMMessage as
     * the request tag, so every callback recovers the message by casting the tag.
     */
    public IUploadListener uploadListener = new IUploadListener() {
        @Override
        public void onStart(String tag, IMFileRequest request) {

        }

        @Override
        public void onProcess(String tag, IMFileRequest request, long current, long total) {
        }

        @Override
        public void onSuccess(String tag, IMFileRequest request, IMFileTask task) {
            // The tag is the message that was passed to uploadV5, so this cast holds for requests
            // that chatFileObservable starts.
            IMMessage message = (IMMessage) request.getTag();
            message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING.getState());
            try {
                // Writes the uploaded task's file data into the message body, taking the place of
                // the placeholder task id written before the upload.
                ImMessageFileHelper.fillBody(message, task);
                // The message is persisted with its final body before serial and sendMsg, so the
                // stored copy matches what goes out even if sending throws.
                MessageManagerAccessor.getMessageManager().createOrUpdate(message);
                message.serial();
                // A process value of 1 marks the transfer as finished, which is the same value the
                // legacy path sets before sending.
                message.setProcess(1);
                // A SQLException from the store stops this block before sendMsg, so the message is
                // left unsent and is only logged.
                ChatManagerAccessor.getChatManager().sendMsg(message);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String tag,IMFileRequest request, Throwable error) {
            // Errors are logged and then handled exactly like a cancel, so both paths end with the
            // message marked FILE_UPLOAD_FAILED.
            MLog.e(error);
            onCancel(tag, request);
        }

        @Override
        public void onCancel(String tag, IMFileRequest request) {
            // Recovers the message from the tag so that its delivery state can be flipped to
            // failed. reSend later looks for this state to retry the upload.
            IMMessage message = (IMMessage) request.getTag();
            message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_UPLOAD_FAILED.getState());
            try {
                // This listener stores the failed state with createOrUpdateForNotify, while the
                // other failure paths in this class use createOrUpdate.
                MessageManagerAccessor.getMessageManager().createOrUpdateForNotify(message);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Listener for v5 downloads. Only downFile attaches it; downVideo starts its v5 download
     * without a listener.
     */
    public DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onStart(String taskId, IMFileRequest request) {

        }

        @Override
        public void onProcess(String taskId, IMFileRequest request, long current, long total) {

        }

        @Override
        public void onSuccess(String taskId, IMFileRequest request, IMFileTask task) {
            // Handles only requests whose tag is an IMMessage; any other tag is ignored.
            if (request.getTag() != null && request.getTag() instanceof IMMessage) {
                IMMessage message = (IMMessage) request.getTag();
                // The session type depends on the sid, the sid's cross-domain appkey and the
                // logged-in appkey, which is why all three are collected before the getType call.
                String sidAk = SidManagerAccessor.getSidManager().getCrossDomainAppkey(message.getSId());
                String loginAppKey = MIMClient.getAppKey();

                SidType sidType = SidManagerAccessor.getSidManager().getType(message.getSId(), sidAk, loginAppKey);
                // A download receipt is sent back only for ordinary chat files in one-to-one
                // (CONTACT) sessions. Group files, images and videos finish silently.
                if (sidType == SidType.CONTACT && message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_FILE) {
                    downloadCompleted(message, CommonApplication.getAppContext().getLastName());
                }
            }
        }

        @Override
        public void onCancel(String tag, IMFileRequest request) {

        }

        @Override
        public void onError(String tag,IMFileRequest request, Throwable error) {

        }
    };
    // 本地维护 消息和当前视频状态对应状态
    public HashMap<IMMessage, VideoState> videoStates = new HashMap<>();


    public ChatBean() {
        EventBus.getDefault().register(this);
    }

    /**
     * Forces the singleton into existence so its EventBus handlers are registered before any file
     * or lucky-money event is posted.
     */
    public static void init() {
        getInstance();
    }

    /**
     * Creates the instance on the first call under instanceLock and returns the same object on
     * every later call.
     */
    public static ChatBean getInstance() {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new ChatBean();
            }
        }
        return instance;
    }


    /**
     * Fire-and-forget send. It runs prepareSendMsg and sendMsg on the chat pool and only logs
     * failures. The success and report callbacks do nothing, so the caller gets no result back.
     */
    public void sendChatMessage(@NonNull Context context, @NonNull IMMessage imMessage) {
        getSendChatMessageObservable(context, imMessage).subscribeOn(AppUtil.chatPool()).subscribe(
                new McObserver<Boolean>(context.getApplicationContext()) {
                    @Override
                    public void onFailed(Throwable error) {
                        MLog.e(error);
                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) throws Exception {
                        // do nothing
                    }

                    @Override
                    public void report(Context context, Throwable e) {
                    }
                });
    }

    /**
     * Convenience overload for a plain text message that mentions nobody. It passes null for both
     * at-lists.
     */
    public void chatMessage(@NonNull Context context, String sid, String uid, String message, String appKey) {
        chatMessage(context, sid, uid, message, null, null, appKey);
    }

    /**
     * The at-lists are JSON strings handed to the builder as they are. The message is then sent
     * through sendChatMessage on the chat pool.
     */
    public void chatMessage(@NonNull Context context, String sid, String uid, String message, String atUidsJson, String atAppkeysJson, String appKey) {
        IMMessage imMessage = MessageBuilder.builder()//
                .sid(sid)//
                .uid(uid)//
                .subType(MessageType.SubType.MESSAGE_CHAT_COMMON)//
                .body(message)//
                .atIds(atUidsJson)//
                .atAppkeys(atAppkeysJson)//
                .toAppkey(appKey)//
                .build();
        sendChatMessage(context, imMessage);
    }

    /**
     * Returns a cold Observable, so nothing is sent until it is subscribed to, and the work runs
     * on the subscriber's scheduler. The share card is sent first, then the optional text message.
     * Unlike getSendChatMessageObservable, neither message goes through prepareSendMsg here.
     */
    public Observable<Boolean> chatMessage(@NonNull Context context, String sid, String uid, ShareInfo shareInfo, String message, String appKey) {
        return Observable.fromCallable(() -> {
            IMMessage imMessage = MessageBuilder.builder()//
                    .sid(sid)//
                    .uid(uid)//
                    .subType(MessageType.SubType.MESSAGE_CHAT_SHARE)//
                    .body(new Gson().toJson(shareInfo))//
                    .atIds(null)//
                    .atAppkeys(null)//
                    .toAppkey(appKey)//
                    .build();
            // The share card is sent even when message is empty; only the follow-up text depends
            // on it.
            ChatManagerAccessor.getChatManager().sendMsg(imMessage);
            // An empty or null message skips the follow-up text, and the Observable still emits
            // true.
            if (!TextUtils.isEmpty(message)) {
                IMMessage commonMessage = MessageBuilder.builder()//
                        .sid(sid)//
                        .uid(uid)//
                        .subType(MessageType.SubType.MESSAGE_CHAT_COMMON)//
                        .body(message)//
                        .toAppkey(appKey)
                        .build();
                ChatManagerAccessor.getChatManager().sendMsg(commonMessage);
            }
            return true;
        });

    }

    /**
     * 聊天语音
     *
     * @param filePath 文件路径
     * @param sid      消息Sid
     * @param toId     消息通道
     * @param appKey   appKey
     */
    public void chatAudioMessage(String sid, String toId, String filePath, long seconds, String appKey) {

        // Builds the audio message on the io scheduler, then hands it to chatFileObservable, which
        // queues it and starts the upload. Errors are only logged.
        Observable.fromCallable(() -> {
            File file = new File(filePath);
            IMMessage message = MessageBuilder.builder()//
                    .sid(sid)//
                    .uid(toId)//
                    .subType(MessageType.SubType.MESSAGE_CHAT_AUDIO)//
                    .body("")//
                    .atIds(null)//
                    .atAppkeys(null)//
                    .toAppkey(appKey)//
                    .build();
            // The file element holds name, size and duration. Its JSON becomes the body, which
            // takes the place of the empty body given to the builder.
            IMElementFile fileElement = new IMElementFile();
            fileElement.fName = file.getName();
            fileElement.fSize = file.length();
            fileElement.online = 0;
            // The placeholder is swapped for the real task id once the upload completes, either by
            // the v5 listener or by the FileTransDoneEvent handler.
            fileElement.taskId = TASKID_PATTERN;
            fileElement.duration = seconds;
            message.setBody(new Gson().toJson(fileElement));
            // Stores the local path and the duration (as a string) in the local extras. reSend
            // reads extra_file_path back from here to upload the file again.
            message.setLocalExtValue("extra_file_path", filePath, "extra_duration", seconds + "");
            return message;
        }).subscribeOn(Schedulers.io()).concatMap(message -> chatFileObservable(message, toId, filePath))
                .doOnError(MLog::e)
                .subscribe();
    }

    /**
     * Same shape as the text message, but with the bulletin subtype, and it keeps the caller's
     * at-lists.
     */
    public void chatBulletinMessage(@NonNull Context context, String sid, String uid, String message, String atUidsJson, String atAppkeysJson, String appKey) {
        IMMessage imMessage = MessageBuilder.builder()//
                .sid(sid)//
                .uid(uid)//
                .subType(MessageType.SubType.MESSAGE_CHAT_BULLETIN)//
                .body(message)//
                .atIds(atUidsJson)//
                .atAppkeys(atAppkeysJson)//
                .toAppkey(appKey)//
                .build();
        sendChatMessage(context, imMessage);
    }

    /**
     * 聊天图片，拍照发送
     *
     * @param imagePath 文件路径
     * @param sid       消息Sid
     * @param uid       消息通道
     * @param appKey    appKey
     */
    public <T extends BaseApplication> void chatCaptureImage(@NonNull BaseActivity<T> activity, @NonNull String imagePath,
                                                             @NonNull String sid, @NonNull String uid, @Nullable String appKey, boolean isSecret) {
        // Capture flow: the existence check and the loading indicator run on the main thread,
        // compression and the media-scan broadcast run on io, and the send runs back on main. A
        // missing file is dropped by the filter after a tip is shown. bindToLifecycle ties the
        // chain to the activity, and onFinal hides the dialog.
        Observable.just(new File(imagePath))
                .subscribeOn(AndroidSchedulers.mainThread()).filter(file -> {
                    if (file.exists()) {
                        // Loading is shown only when the file exists, and onFinal hides it again
                        // when the chain ends.
                        activity.showLoading();
                        return true;
                    }
                    activity.showTips(3, activity.getString(R.string.can_not_find_file));
                    return false;
                })
                .observeOn(Schedulers.io())
                .map(file -> {
                    // compressImage returns the path of the compressed copy. That path, not the
                    // original capture, is scanned and sent.
                    String path = BitmapUtil.compressImage(activity, file.getPath());
                    // 使系统相册能找到并显示刚拍摄的图片
                    File f = new File(path);
                    Uri contentUri = Uri.fromFile(f);
                    // The media-scanner broadcast targets the compressed file, so this is the copy
                    // the gallery picks up.
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
                    return path;
                })
                .compose(activity.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<String>(activity) {
                    @Override
                    public void onFailed(Throwable throwable) {
                        MLog.e(throwable);
                    }

                    @Override
                    public void onFinal() {
                        activity.hideTipsDialog();
                    }

                    @Override
                    public void report(Context context, Throwable throwable) {
                        ((BaseApplication) activity.getAppContext()).reportException(throwable);
                    }

                    @Override
                    public void onSuccess(String path) throws Exception {
                        // The path is already compressed, so chatImage sends it with originImage
                        // true and it is not compressed a second time.
                        ChatBean.getInstance().chatImage(activity, sid, uid, path, appKey, isSecret);
                    }
                });
    }

    /**
     * 聊天图片
     *
     * @param context   Context
     * @param filePath  文件路径
     * @param sid       消息Sid
     * @param uid       消息通道
     * @param appKey    appKey
     * @param isSecret
     */
    public void chatImage(@NonNull Context context, @NonNull String sid, @NonNull String uid, @NonNull String filePath, String appKey, boolean isSecret) {
        // Sends one image as the original, without compression, by reusing the list path with a
        // single entry.
        chatImageList(context, sid, uid, appKey, true, isSecret, filePath);
    }

    /**
     * 聊天图片
     *
     * @param context Context
     * @param sid     消息Sid
     * @param uid     消息通道
     * @param appKey  appKey
     * @param paths   文件路径
     */
    public void chatImageList(@NonNull Context context, @NonNull String sid, @NonNull String uid, String appKey, boolean originImage, boolean isSecret, String... paths) {
        // Paths are processed on the single scheduler. Each path is compressed unless originImage
        // is true, and concatMap starts one image send at a time, in order. Each inner Observable
        // finishes once its upload has been started, not once it has completed. The observer
        // ignores both the result list and any error, and an error ends the chain for the paths
        // after it.
        Observable.fromArray(paths)
                .subscribeOn(Schedulers.single())
                .map(filePath -> {
                    // 发送原图
                    if (originImage) {
                        return filePath;
                    }
                    // 压缩
                    return BitmapUtil.compressImage(context, filePath);
                })
                .concatMap(filePath -> chatImageObservable(context, sid, uid, filePath, appKey, isSecret))
                .toList().subscribe(new SingleObserver<List<Boolean>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(List<Boolean> booleans) {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Subscribes the video chain on io and only logs failures. The upload and the final send
     * happen later in the upload callbacks or the file events.
     */
    public void chatVideo(@NonNull Context context, @NonNull String sid, @NonNull String uid, @NonNull String imagePath, @NonNull String videoPath,
                          long recordTime, @NonNull String appKey) {
        // The McObserver gets the caller's context as given, whereas sendChatMessage passes the
        // application context.
        chatVideoObservable(context, sid, uid, imagePath, videoPath, recordTime, appKey).subscribeOn(Schedulers.io()).subscribe(new McObserver<Boolean>(context) {
            @Override
            public void onFailed(Throwable throwable) {
                MLog.e(throwable);
            }

            @Override
            public void onSuccess(Boolean aBoolean) throws Exception {
            }

            @Override
            public void report(Context context, Throwable e) {
            }
        });
    }

    /**
     * 聊天图片
     *
     * @param context   Context
     * @param filePath  文件路径
     * @param fromId    消息通道
     * @param toId      消息通道
     * @param appKey    appKey
     */
    public void chatImage(@NonNull Context context, @NonNull String fromId, @NonNull String toId, @NonNull String filePath, String appKey) {
        // Overload for a single image that is neither secret nor compressed.
        chatImageList(context, fromId, toId, appKey, true, false, filePath);
    }

    /**
     * 聊天文件
     *
     * @param context  Context
     * @param filePath 文件路径
     * @param fromId   消息通道
     * @param toId     消息通道
     * @param appKey   appKey
     */
    public void chatFile(@NonNull Context context, @NonNull String fromId, @NonNull String toId, @NonNull String filePath, String appKey) {
        // Runs the checks and the upload start on io. Failures are logged, and a missing or
        // oversized file only shows a toast.
        chatFileObservable(context, fromId, toId, filePath, appKey).subscribeOn(Schedulers.io()).subscribe(new McObserver<Boolean>(context) {
            @Override
            public void onFailed(Throwable throwable) {
                MLog.e(throwable);
            }

            @Override
            public void onSuccess(Boolean aBoolean) throws Exception {
            }

            @Override
            public void report(Context context, Throwable e) {
            }
        });
    }

    /**
     * 发送位置
     *
     * @param sid      消息Sid
     * @param toId     消息通道
     * @param address  位置
     * @param appKey   appKey
     * @param latitude 纬度
     */
    public void chatLocationMessage(@NonNull Context context, String sid, String toId, double latitude, double longitude, String address, String appKey) {
        // Coordinates are stored as strings in the location element, and its JSON becomes the
        // message body.
        IMMessage.ElementLocation elementLocation = new IMMessage.ElementLocation();
        elementLocation.latitude = String.valueOf(latitude);
        elementLocation.longitude = String.valueOf(longitude);
        elementLocation.desc = address;

        // At-lists are null here, so the location message mentions nobody.
        IMMessage imMessage = MessageBuilder.builder()//
                .sid(sid)//
                .uid(toId)//
                .subType(MessageType.SubType.MESSAGE_CHAT_LOCATION)//
                .body(elementLocation.toJson())//
                .atIds(null)//
                .atAppkeys(null)//
                .toAppkey(appKey)//
                .build();
        sendChatMessage(context, imMessage);
    }

    /**
     * 发送红包
     *
     * @param sid      消息Sid
     * @param toId     消息通道
     * @param body     红包内容
     * @param toAppKey appKey
     */
    public void chatLuckyMoneyMessage(@NonNull Context context, String sid, String toId, String body, String toAppKey) {
        // The body arrives already serialized; onEvent(LmChatEvent) passes the whole event as
        // JSON.
        IMMessage imMessage = MessageBuilder.builder()//
                .sid(sid)//
                .uid(toId)//
                .subType(MessageType.SubType.MESSAGE_CHAT_RED_PACKET)//
                .body(body)//
                .atIds(null)//
                .atAppkeys(null)//
                .toAppkey(toAppKey)//
                .build();
        sendChatMessage(context, imMessage);
    }

    /**
     * 视频会议
     *
     * @param sid      消息Sid
     * @param toId     消息通道
     * @param body     内容
     * @param atUids
     * @param atApps   appKey
     * @param toAppKey appKey
     */
    public void chatVideoConferenceMessage(@NonNull Context context, String sid, String toId, String body, String atUids, String atApps, String toAppKey) {
        // Unlike the lucky-money message, this video conference message passes the caller's
        // at-lists on to the builder.
        IMMessage imMessage = MessageBuilder.builder()//
                .sid(sid)//
                .uid(toId)//
                .subType(MessageType.SubType.MESSAGE_CHAT_VIDEO_CONFERENCE)//
                .body(body)//
                .atIds(atUids)//
                .atAppkeys(atApps)//
                .toAppkey(toAppKey)//
                .build();
        sendChatMessage(context, imMessage);
    }

    /**
     * 视频会议
     *
     * @param sid      消息Sid
     * @param toId     消息通道
     * @param toAppKey appKey
     * @param body     内容
     */
    public void zoomVideoMessage(@NonNull Context context, String sid, String toId, String toAppKey, String body) {
        // Passes empty strings rather than null for the at-lists.
        IMMessage imMessage = MessageBuilder.builder()//
                .sid(sid)//
                .uid(toId)//
                .subType(MessageType.SubType.MESSAGE_CHAT_ZOOM_CONFERENCE)//
                .body(body)//
                .atIds("")//
                .atAppkeys("")//
                .toAppkey(toAppKey)//
                .build();
        sendChatMessage(context, imMessage);
    }

    /**
     * Deprecated and empty; calling it sends nothing.
     */
    @Deprecated
    public void chatMideaCallMessage(String sid, String toId, String msg, String toAppKey) {

    }

    /**
     * Cold Observable shared by the send helpers and by reSend. prepareSendMsg runs with true
     * immediately before sendMsg, both on the subscriber's scheduler, and the Observable emits
     * true unless one of them throws.
     */
    public Observable<Boolean> getSendChatMessageObservable(@NonNull Context context, @NonNull IMMessage imMessage) {
        return Observable.fromCallable(() -> {
            // prepareSendMsg is called before sendMsg on every path in this class that queues a
            // message.
            ChatManagerAccessor.getChatManager().prepareSendMsg(imMessage, true);
            ChatManagerAccessor.getChatManager().sendMsg(imMessage);
            return true;
        });
    }

    /**
     * 发送贴纸
     *
     * @param sid     消息Sid
     * @param toId    消息通道
     * @param sticker 贴纸
     * @param appKey  appKey
     */
    public void chatStickerMessage(@NonNull Context context, String sid, String toId, Sticker sticker, String appKey) {
        // The sticker's JSON is the body, and its short string, built with the application
        // context, is set as the push text.
        IMMessage imMessage = MessageBuilder.builder()//
                .sid(sid)//
                .uid(toId)//
                .subType(MessageType.SubType.MESSAGE_CHAT_STICKER)//
                .body(sticker.toJson())//
                .push(sticker.toShortString(CommonApplication.getAppContext()))
                .toAppkey(appKey)//
                .build();
        sendChatMessage(context, imMessage);
    }

    /**
     * 云盘分享
     *
     * @param sid   消息Sid
     * @param toId  消息通道
     * @param body  消息内容
     * @param appKey appKey
     */
    public void chatSkyDriveShare(Context context, String sid, String toId, String body, String appKey) {
        // Observable.empty completes at once, so doOnTerminate runs the block on an appPool
        // thread. The message is built there, and sendChatMessage then moves the actual send to
        // the chat pool.
        Observable.empty().subscribeOn(AppUtil.appPool())
                .doOnTerminate(() -> {
                    IMMessage imMessage = MessageBuilder.builder()//
                            .sid(sid)//
                            .uid(toId)//
                            .subType(MessageType.SubType.MESSAGE_CHAT_CLOUD_DISK)//
                            .body(body)//
                            .atIds(null)//
                            .atAppkeys(null)//
                            .toAppkey(appKey)//
                            .build();
                    sendChatMessage(context, imMessage);
                })
                .subscribe();
    }

    /**
     * 发送自定义协议
     *
     * @param info
     */
    public void chatExOther(BaseInfo info) {
        // Uses the same empty-Observable trick to call sendExtendMsg off the caller's thread; the
        // result is only logged.
        Observable.empty().subscribeOn(AppUtil.appPool())
                .doOnTerminate(() -> {
                    MLog.d("result1:" + ChatManagerAccessor.getChatManager().sendExtendMsg(info));
                }).subscribe();
    }


    /**
     * 发送普通文件自定义协议
     */
    public void chatExFile(String filePath, String title) {
        // On an appPool thread: checks that the file exists, applies the size limit, builds a
        // message with subtype 31 addressed to a fixed uid, and hands it to chatFileObservable.
        // The upload then finishes through the listener or the FileTransDoneEvent handler.
        Observable.empty().subscribeOn(AppUtil.appPool())
                .doOnTerminate(() -> {
                    File file = new File(filePath);
                    if (file.exists()) {
                        // A limit of zero or less disables the size check.
                        long fileLimit = UserAppAccess.getFileLimit();
                        if (fileLimit > 0) {
                            // The limit is in megabytes. With fileLimit 20 the cap is 20 * 1024 *
                            // 1024 = 20,971,520 bytes, so a 21,000,000-byte file is refused with a
                            // toast that names the file and the limit.
                            if (file.length() > fileLimit * 1024 * 1024) {
                                ToastUtils.showShort(CommonApplication.getApp(), String.format(CommonApplication.getApp().getString(R.string.send_file_limit_msg), file.getName(), fileLimit));
                                return;
                            }
                        }

                        // The sid is built from the fixed uid and the logged-in username, and the
                        // same fixed uid becomes the message's uid.
                        String sId = SidManagerAccessor.getSidManager().getChatSid("demo_user", MIMClient.getUsername());
                        String uid = "demo_user";
                        String body = title;
                        IMMessage imMessage = MessageBuilder.builder()//
                                .sid(sId)//
                                .uid(uid)//
                                .body(body)//
                                .atIds(null)//
                                .atAppkeys(null)//
                                .toAppkey(MIMClient.getAppKey())//
                                .build();
                        IMElementFile fileElement = new IMElementFile();
                        fileElement.fName = file.getName();
                        fileElement.fSize = file.length();
                        fileElement.online = 0;
                        fileElement.taskId = TASKID_PATTERN;
                        try {
                            // inJustDecodeBounds makes the decode read only the dimensions. When
                            // the file is not an image, BitmapFactory reports -1 for both, and
                            // those values are stored.
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds = true;
                            NBSBitmapFactoryInstrumentation.decodeFile(filePath, opts);
                            fileElement.height = opts.outHeight;
                            fileElement.width = opts.outWidth;
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        imMessage.setBody(fileElement.toJson());
                        imMessage.setLocalExtValue("extra_file_path", filePath);

                        // The subtype is set after building, since the builder call here does not
                        // set one.
                        imMessage.setSubType(31);//自定义协议普通文件subtype
                        imMessage.setPush(body);//推送消息体
                        imMessage.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING.getState());

                        imMessage.setBody(fileElement.toJson());
                        // chatFileObservable queues the message, records it as pending and starts
                        // the upload. Nothing is sent until the upload finishes.
                        chatFileObservable(imMessage, uid, filePath).subscribeOn(Schedulers.io()).subscribe();

                    } else {
                        ToastUtils.showShort(CommonApplication.getApp(), R.string.file_err_not_found);
                    }
                })
                .subscribe();
    }

    /**
     * 发送txt自定义协议
     *
     * @param context
     */
    public void chatExCommon(@NonNull Context context) {
        // Builds a subtype 30 message with a fixed JSON-like body, addressed to the same fixed uid
        // used by chatExFile, and sends it through sendChatMessage.
        String sId = SidManagerAccessor.getSidManager().getChatSid(MIMClient.getUsername(), "demo_user");
        String uid = "demo_user";
        String body = "{'exCommonName':'testName','exCommonValue':1}";
        IMMessage imMessage = MessageBuilder.builder()//
                .sid(sId)//
                .uid(uid)//
                .body(body)//
                .atIds(null)//
                .atAppkeys(null)//
                .toAppkey(MIMClient.getAppKey())//
                .build();
        // As in chatExFile, the subtype is set after build because no subtype was given to the
        // builder.
        imMessage.setSubType(30);//txt消息subType
        imMessage.setPush(body);//推送消息体
        imMessage.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING.getState());
        sendChatMessage(context, imMessage);

    }

    /**
     * Lucky-money split tip. When the split is for someone else, the tip is sent normally. When it
     * is for the current user, it is stored locally as already sent and handed straight to the
     * message listeners.
     */
    private void sendLuckyMoneyTip(String sid, String uid, String body) {
        Observable.empty().subscribeOn(AppUtil.appPool())
                .doOnTerminate(() -> {
                    // 发送红包通用协议
                    IMMessage message = MessageBuilder.builder()//
                            .sid(sid)//
                            .uid(uid)//
                            .subType(MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP)//
                            .body(body)//
                            .atIds(null)//
                            .atAppkeys(null)//
                            .toAppkey(SidManagerAccessor.getSidManager().getCrossDomainAppkey(sid))//
                            .build();
                    // The body is the serialized LMSplitEvent, parsed back into the element to
                    // read sendToId.
                    IMMessage.ElementSplitLucyMoney elementSplitLucyMoney = new Gson().fromJson(body, IMMessage.ElementSplitLucyMoney.class);

                    // Compares the split's recipient with the logged-in username to choose between
                    // sending over the network and delivering locally.
                    if (!TextUtils.equals(elementSplitLucyMoney.sendToId, MIMClient.getUsername())) {
                        ChatManagerAccessor.getChatManager().sendMsg(message);
                    } else {
                        // The sid is set again before the type lookup, and the message's toId is
                        // then filled in according to the session type.
                        message.setSId(sid);
                        // 根据会话类型设置toId
                        SidType sidType = SidManagerAccessor.getSidManager().getType(sid, SidManagerAccessor.getSidManager()
                                        .getCrossDomainAppkey(sid), MIMClient.getAppKey());
                        // Only CONTACT and GROUPCHAT change toId; any other session type keeps the
                        // toId the builder produced.
                        switch (sidType) {
                            case CONTACT:
                                //判断是否为拼接的sid sid拼接逻辑
                                String sep = SidSeparatorHelper.getSidSeparator();
                                // When uid is the current user and the sid is two ids joined by
                                // the separator, toId becomes the part that is not the current
                                // user. For example, a sid A<sep>B viewed by user B gives toId A.
                                if (TextUtils.equals(uid, MucSdk.uid()) && sid.contains(sep)) {
                                    // The separator is escaped because String.split takes a
                                    // regular expression.
                                    String[] ids = sid.split(escapeRegex(sep));
                                    // Each half is checked separately, and when both halves differ
                                    // from the current user, the second one wins because it is
                                    // assigned last.
                                    if (!TextUtils.isEmpty(ids[0]) && !TextUtils.equals(ids[0], MucSdk.uid())) {
                                        message.setToId(ids[0]);
                                    }
                                    if (!TextUtils.isEmpty(ids[1]) && !TextUtils.equals(ids[1], MucSdk.uid())) {
                                        message.setToId(ids[1]);
                                    }
                                } else {
                                    // Any other contact sid simply addresses the given uid.
                                    message.setToId(uid);
                                }
                                break;
                            // In group chats the sid itself serves as the recipient id.
                            case GROUPCHAT:
                                message.setToId(sid);
                                break;
                        }
                        // The message is marked sent and saved before the listeners are told, so
                        // anything they read from the store already shows the final state.
                        message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SEND_SUCCESS.getState());
                        // The tip is written to local storage, and this branch never calls
                        // sendMsg.
                        MessageManagerAccessor.getMessageManager().createOrUpdate(message);
                        // 直接通知UI
                        Flowable.fromIterable(MIMClient.getListeners())
                                .filter(imListener -> imListener != null && imListener instanceof MessageListener)
                                .observeOn(Schedulers.io())
                                .subscribe(imListener -> {
                                    ((MessageListener) (imListener)).received(Collections.singletonList(message));
                                });
                    }


                }).subscribe();
    }

    /**
     * Escapes a string for use as a regular expression by putting a backslash in front of each
     * character that matches the pattern's class. For example, "a.b" becomes "a\.b", so split
     * treats the dot literally.
     */
    public String escapeRegex(String relacedStr) {
        // The single capture group is what the replacement's $1 refers to.
        Pattern pattern = Pattern.compile("([^a-zA-z0-9]|\\\\|\\[|\\]|\\^)");
        return pattern.matcher(relacedStr).replaceAll("\\\\$1");
    }

    /**
     * Empty; calling it has no effect.
     */
    public static void notifyInput(String toId) {
    }

    /**
     * Checks the file and then sends it as a generic chat file. Missing or oversized files are
     * dropped by the filters after a toast, so the Observable completes without emitting. A file
     * that passes gets a message with a file element and is handed to the message overload to
     * queue and upload.
     */
    public Observable<Boolean> chatFileObservable(@NonNull Context context, @NonNull String fromId, @NonNull String toId,
                                                  @NonNull String filePath, String appKey) {
        // Runs on whatever scheduler the caller subscribes on; chatFile uses io.
        return Observable.just(new File(filePath))
                .filter(file -> {
                    if (!file.exists()) {
                        ToastUtils.showShort(context, R.string.file_err_not_found);
                        return false;
                    }
                    return true;
                })
                .filter(file -> {
                    // The limit is read when the Observable runs, and zero or less means no limit.
                    int fileLimit = UserAppAccess.getFileLimit();
                    if (fileLimit > 0) {
                        // The limit is in megabytes and is computed in long, because of 1024L.
                        // With a limit of 50 the cap is 52,428,800 bytes.
                        if (file.length() > fileLimit * 1024L * 1024L) {
                            ToastUtils.showShort(context, String.format(context.getString(R.string.send_file_limit_msg), file.getName(), fileLimit));
                            return false;
                        }
                    }
                    return true;
                })
                .map(file -> {
                    // The empty body is a placeholder here; the file element's JSON replaces it a
                    // few lines below.
                    IMMessage imMessage = MessageBuilder.builder()//
                            .sid(fromId)//
                            .uid(toId)//
                            .subType(MessageType.SubType.MESSAGE_CHAT_FILE)//
                            .body("")//
                            .atIds(null)//
                            .atAppkeys(null)//
                            .toAppkey(appKey)//
                            .build();
                    // online 0 and the placeholder taskId mark the file as not yet uploaded, and
                    // the placeholder is swapped later for the real task id.
                    IMElementFile fileElement = new IMElementFile();
                    fileElement.fName = file.getName();
                    fileElement.fSize = file.length();
                    fileElement.online = 0;
                    fileElement.taskId = TASKID_PATTERN;
                    // Reads image dimensions when there are any. Any exception is ignored, so
                    // non-image files are still sent with whatever values the options hold.
                    try {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        NBSBitmapFactoryInstrumentation.decodeFile(filePath, opts);
                        fileElement.height = opts.outHeight;
                        fileElement.width = opts.outWidth;
                    } catch (Exception e) {
                    }
                    // The body is final apart from the task id placeholder.
                    imMessage.setBody(fileElement.toJson());
                    imMessage.setLocalExtValue("extra_file_path", filePath);
                    // Keeps the local path in the extras so a failed upload can be retried by
                    // reSend.
                    return imMessage;
                })
                .concatMap(message -> chatFileObservable(message, toId, filePath));
    }


    /**
     * Overload that sends a non-secret image.
     */
    public Observable<Boolean> chatImageObservable(@NonNull Context context, @NonNull String fromId, @NonNull String toId,
                                                   @NonNull String filePath, String appKey) {
        return chatImageObservable(context, fromId, toId, filePath, appKey, false);
    }

    /**
     * Gates on image permission, then on the file existing. It then picks the subtype from size
     * and pixel count, builds the message with the dimensions, and uploads it through the message
     * overload. A failed gate shows a toast and ends the chain without emitting.
     */
    public Observable<Boolean> chatImageObservable(@NonNull Context context, @NonNull String fromId, @NonNull String toId,
                                                   @NonNull String filePath, String appKey, boolean isSecret) {
        // hasImageAccess is read when this method is called, not when the Observable is
        // subscribed.
        return Observable.just(UserAppAccess.hasImageAccess())
                .filter(aBoolean -> {
                    if (aBoolean) {
                        return true;
                    }
                    ToastUtils.showShort(context, R.string.no_privilege_image_access);
                    return false;
                })
                .map(aBoolean -> {
                    return new File(filePath);
                })
                .filter(file -> {
                    if (!file.exists()) {
                        ToastUtils.showShort(context, R.string.file_err_not_found);
                        return false;
                    }
                    return true;
                })
                .map(file -> {
                    // getImageWidthHeight returns width at index 0 and height at index 1; both are
                    // used for the pixel count and the element size.
                    int[] size = BitmapUtil.getImageWidthHeight(filePath);
                    long pixel = size[0] * size[1];
                    //大于最大图片限制，将图片当做文件发送
                    MessageType.SubType subType = MessageType.SubType.MESSAGE_CHAT_IMAGE;
                    // Large images are sent as plain files. The byte cap is
                    // intV("APP_IMAGE_MAX_SIZE", 10) MB, which is 10,485,760 bytes with that
                    // default. The pixel cap is intV("APP_IMAGE_MAX_PIXEL", 50000000), so an 8000
                    // x 7000 image (56,000,000 pixels) goes out as a file.
                    if(file.length() >= BuildConfigHelper.intV("APP_IMAGE_MAX_SIZE", 10) * 1024 * 1024L ||
                            pixel >= BuildConfigHelper.intV("APP_IMAGE_MAX_PIXEL", 50000000)){
                        // Size takes priority over the secret flag, so an oversized secret image
                        // is still sent as an ordinary file.
                        subType = MessageType.SubType.MESSAGE_CHAT_FILE;
                    }else if(isSecret){
                        // Images within the limits are sent with the secret image subtype when
                        // isSecret is set.
                        subType = MessageType.SubType.MESSAGE_CHAT_NON_TRACE_IMAGE;
                    }

                    IMMessage imMessage = MessageBuilder.builder()//
                            .sid(fromId)//
                            .uid(toId)//
                            .subType(subType)//
                            .body("")//
                            .atIds(null)//
                            .atAppkeys(null)//
                            .toAppkey(appKey)//
                            .build();
                    IMElementFile fileElement = new IMElementFile();
                    fileElement.fName = file.getName();
                    fileElement.fSize = file.length();
                    fileElement.online = 0;
                    fileElement.taskId = TASKID_PATTERN;
                    // 设置图片的大小
                    fileElement.width = size[0];
                    fileElement.height = size[1];
                    // The body carries the placeholder task id until the upload completes.
                    imMessage.setBody(fileElement.toJson());
                    imMessage.setLocalExtValue("extra_file_path", filePath);
                    // Progress starts at 0, and the progress events raise it while the upload
                    // runs.
                    imMessage.setProcess(0);

                    // Logs the built message before it is queued.
                    MLog.i(imMessage);
                    return imMessage;
                })
                .concatMap(message -> {
                    return chatFileObservable(message, toId, filePath);
                });
    }

    /**
     * 返回true，发送消息成功 传文件或者是视频文件（视频文件带封面）
     *
     * @param message 对应的IMMessage消息
     * @param toId    发送消息的通道
     * @param filePaths
     * @return true//true表示发送成功
     */
    public Observable<Boolean> chatFileObservable(@NonNull IMMessage message, @NonNull String toId, String... filePaths) {
        // Queues an already built message and starts uploading its files. The Observable emits
        // true once all uploads have been started, not when they finish; the actual send happens
        // later, from the v5 upload listener or from the FileTransDoneEvent handler.
        return Observable.just(message)
                .map(imMessage -> {
                    // 单聊方式。加入发送队列
                    ChatManagerAccessor.getChatManager().prepareSendMsg(imMessage, true);
                    // 后台发送文件，发送完成再后台发送消息
                    pendingMessageIds.add(message.getId());
                    // The message id is recorded before any upload starts, so a quick completion
                    // event still finds it in pendingMessageIds.
                    return filePaths;
                })
                .map(paths -> {
                    // 文件发送
                    for (String filePath : paths) {
                        // A global switch chooses between v5 uploads, which report through
                        // uploadListener, and legacy uploads, which report through the file events
                        // handled below.
                        if(FileSDK.v5Sender){
                            FileSDK.getImFileManagerV5().uploadV5(From.IM, filePath, message)
                                    .listener(uploadListener, null)
                                    .start();
                        }else {
                            // Legacy uploads go to toId as offline files and carry the message,
                            // which comes back on the transfer events.
                            FileManagerAccessor.getFileManager().sendFileReq(toId, filePath, IMFile.FileType.FILE_TYPE_OFFLINE, message);
                        }
                    }
                    // Reaching this point means the uploads were started; an exception thrown
                    // while starting them ends the Observable with an error instead.
                    return true;
                });
    }

    public Observable<Boolean> chatVideoObservable(@NonNull Context context, @NonNull String sid, @NonNull String uid,
                                                   @NonNull String imagePath, @NonNull String videoPath,
                                                   long duration, @NonNull String appKey) {

        // Callbacks for the v5 video upload, which sends two files. isFirst tells the two requests
        // apart. Failures mark the message FILE_UPLOAD_FAILED only for the request where isFirst
        // is false, and onDone sends the message once both tasks exist.
        UploadVideoListener uploadVideoListener = new UploadVideoListener() {

            @Override
            public void onCancel(boolean isFirst, String tag, IMFileRequest request) {
                // A cancel of the request with isFirst true leaves the message state unchanged.
                if (!isFirst) {
                    IMMessage message = (IMMessage) request.getTag();
                    message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_UPLOAD_FAILED.getState());
                    try {
                        MessageManagerAccessor.getMessageManager().createOrUpdate(message);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onSuccess(boolean isFirst, String tag, IMFileRequest request, IMFileTask iImFileTask) {
            }

            @Override
            public void onError(boolean isFirst, String tag, IMFileRequest request, Throwable error) {
                // Same rule as onCancel: an error on the request with isFirst true is not
                // recorded.
                if (!isFirst) {
                    IMMessage message = (IMMessage) request.getTag();
                    message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_UPLOAD_FAILED.getState());
                    try {
                        MessageManagerAccessor.getMessageManager().createOrUpdate(message);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStart(boolean isFirst, String tag, IMFileRequest request) {
                if (!isFirst) {
                    IMMessage message = (IMMessage) request.getTag();
                }
            }

            @Override
            public void onProcess(boolean isFirst, String tag, IMFileRequest request, long current, long total) {
                // The message is only read here; the progress value is not stored.
                if (isFirst) {
                    IMMessage message = (IMMessage) request.getTag();
                }
            }


            // Called with both finished tasks. The body is filled, stored, serialized and sent in
            // that order, as in uploadListener.onSuccess.
            @Override
            public void onDone(IMFileRequest request, IMFileTask firstTask, IMFileTask secondTask) {
                IMMessage message = (IMMessage) request.getTag();
                message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING.getState());
                try {
                    // fillVideoBody receives secondTask before firstTask, the reverse of the order
                    // in which the callback delivers them.
                    ImMessageFileHelper.fillVideoBody(message, secondTask, firstTask);
                    MessageManagerAccessor.getMessageManager().createOrUpdate(message);
                    message.serial();
                    message.setProcess(1);
                    ChatManagerAccessor.getChatManager().sendMsg(message);

                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        };

        // Gates on small-video permission, then on both the cover image and the video existing.
        // The rest runs on io: it builds the video message, queues it, and starts either one v5
        // video upload or two legacy uploads.
        return Observable.just(UserAppAccess.hasSmallVideoAccess())
                .filter(aBoolean -> {
                            if (aBoolean) {
                                return true;
                            }
                            ToastUtils.showShort(context, R.string.no_privilege_video_access);
                            return false;
                        }
                )
                .map(aBoolean -> {
                            return new File[]{new File(imagePath), new File(videoPath)};
                        }
                )
                .filter(files -> {
                    // Both files are required, and if either is missing the chain ends after a
                    // toast.
                    if (files[0].exists() && files[1].exists()) {
                        return true;
                    }
                    ToastUtils.showShort(context, R.string.file_err_not_found);
                    return false;
                })
                .observeOn(Schedulers.io())
                .concatMap(files -> {
                    // One message is built for each emitted file pair; the upstream emits at most
                    // one pair.
                    IMMessage imMessage = MessageBuilder.builder()//
                            .sid(sid)//
                            .uid(uid)//
                            .subType(MessageType.SubType.MESSAGE_CHAT_VIDEO)//
                            .body("")//
                            .atIds(null)//
                            .atAppkeys(null)//
                            .toAppkey(appKey)//
                            .build();
                    // The local extras keep both paths and the duration. reSend reads
                    // extra_file_path and extra_video_file_path back to upload the cover and the
                    // video again.
                    imMessage.setLocalExtValue("extra_file_path", imagePath, "extra_video_file_path", videoPath, "extra_duration", duration + "");

                    // 设置大小 等信息
                    IMElementFile fileElement = new IMElementFile();
                    fileElement.fName = files[1].getName();
                    fileElement.fSize = files[1].length();
                    fileElement.coverFName = files[0].getName();
                    fileElement.online = 0;
                    // Each placeholder is the pattern plus its file path's hashCode, which is the
                    // same key the FileTransDoneEvent handler builds from the completed file's
                    // path.
                    fileElement.taskId = TASKID_PATTERN + imagePath.hashCode();
                    // The video placeholder is built the same way from the video path, so the two
                    // uploads replace different parts of the body.
                    fileElement.videoTaskId = TASKID_PATTERN + videoPath.hashCode();
                    fileElement.duration = duration;
                    // 设置图片的大小
                    int[] widthAndHeight = BitmapUtil.getImageWidthHeight(imagePath);
                    fileElement.width = widthAndHeight[0];
                    fileElement.height = widthAndHeight[1];
                    imMessage.setBody(fileElement.toJson());
                    // The message is queued before the upload starts on both branches.
                    ChatManagerAccessor.getChatManager().prepareSendMsg(imMessage, true);
                    // Unlike chatFileObservable, the v5 branch here starts one combined upload for
                    // both files, reported through uploadVideoListener.
                    if(FileSDK.v5Sender){
                        FileSDK.getImFileManagerV5()
                                .uploadVideoV5(From.IM, new File(videoPath),
                                        new File(imagePath), imMessage)
                                .listener(uploadVideoListener)
                                .start();
                        // The v5 branch does not add the id to pendingMessageIds, because
                        // completion goes through uploadVideoListener.onDone instead of the file
                        // events.
                        return Observable.just(true);
                    }else {
                        // The id is added here and again inside chatFileObservable; the set keeps
                        // a single copy.
                        pendingMessageIds.add(imMessage.getId());
                        // 上传文件&视频
                        return chatFileObservable(imMessage, uid, imagePath, videoPath);
                    }
                });
    }

    /**
     * Retries a failed message. The flag bit with value 4 is set first and is never set twice. A
     * send failure is retried as a plain send. An upload failure uploads the stored local files
     * again. Any other state returns an Observable that emits false.
     */
    public Observable<Boolean> reSend(@NonNull Context context, @NonNull IMMessage imMessage) {
        // Adds the bit only when it is missing, so calling reSend repeatedly leaves the flags
        // unchanged after the first call.
        if ((imMessage.getFlags() & 4) != 4) {
            imMessage.addFlags(4);
        }
        switch (imMessage.getDeliveryStateType()) {
            // The state is changed before the Observable is returned, so the message shows as
            // sending even before anyone subscribes.
            case MSG_SEND_FAILED:
                // The state is set to MSG_SENDING before sending again.
                imMessage.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING.getState());
                return getSendChatMessageObservable(context, imMessage);

            // Upload failures are retried from the paths kept in the message's local extras.
            case FILE_UPLOAD_FAILED: {
                // The extras JSON is parsed into an untyped Map, and the keys read below are the
                // ones written when the message was first built.
                Map<String, String> ext = new Gson().fromJson(imMessage.getMsgLocalExt(), Map.class);
                imMessage.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING.getState());
                // With no stored extras the case falls through to the final return, with the state
                // already set to MSG_SENDING.
                if (ext != null) {
                    // 文件发送
                    if (imMessage.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_VIDEO) {
                        // Video messages upload both the cover and the video. The placeholders
                        // already in the body are what the FileTransDoneEvent handler replaces.
                        return chatFileObservable(imMessage, imMessage.getToId(), ext.get("extra_file_path"), ext.get("extra_video_file_path"));
                    }
                    return chatFileObservable(imMessage, imMessage.getToId(), ext.get("extra_file_path"));
                }
            }
        }
        // Reached for every other delivery state, and for upload failures that have no stored
        // extras.
        return Observable.just(false);
    }

    /**
     * @param imMessage 消息
     * @param isGroup   true:转发到群；false:转发给个人
     */
    @WorkerThread
    public boolean forwardMsg(IMMessage imMessage, boolean isGroup, String sid, String appKey) throws Exception {
        // Works on a deep clone, so the source message keeps its sid, sender and scene. Must be
        // called off the main thread because it may query the organization user table.
        IMMessage forwardMessage = imMessage.deepClone();
        // One-to-one forward: the target uid becomes the recipient, and the sid is derived from
        // it.
        if (!isGroup) {
            // A missing appKey is looked up from the organization user for the target uid; if
            // there is no such user, it stays empty.
            if (TextUtils.isEmpty(appKey)) {
                BaseOrganizationUser user = OrganizationUserDao.getInstance().queryForId(sid, appKey);
                if (user != null) {
                    appKey = user.getAppkey();
                }
            }
            // The chat sid is built from the target and the logged-in uid, and is then made unique
            // across the login appkey and the target appkey.
            String newSid = SidManagerAccessor.getSidManager().getChatSid(sid, CommonApplication.getAppContext().getLastUid());
            forwardMessage.setSId(newSid);
            forwardMessage.setSId(SidManagerAccessor.getSidManager().createUniqueSid(forwardMessage.getSId(), MIMClient.getAppKey(), appKey));
            forwardMessage.setToId(sid);
            forwardMessage.setApp_key(appKey);
            // Forwarding to the user's own uid uses the scene "p2p_pc"; any other target uses
            // "p2p".
            if (TextUtils.equals(sid, CommonApplication.getAppContext().getLastUid()))
                forwardMessage.setScene("p2p_pc");
            else
                forwardMessage.setScene("p2p");
        } else {
            // In a group the sid is both the session and the recipient.
            forwardMessage.setSId(sid);
            forwardMessage.setToId(sid);
            forwardMessage.setScene("team_g");
            forwardMessage.setApp_key(appKey);
        }

        // 转发的消息重新设置序列化Id
        ImMessageFileHelper.serial(forwardMessage);
        // The clone is re-stamped with the current user as sender, so it does not keep the
        // original sender's id and name.
        forwardMessage.setFId(CommonApplication.getAppContext().getLastUid());
        forwardMessage.setFName(CommonApplication.getAppContext().getLastName());
        // Returns the chat manager's result for this single forward.
        return ChatManagerAccessor.getChatManager().forwardMsg(forwardMessage);
    }

    /**
     * Forwards each message in the collection's iteration order, then the optional text message.
     * An exception from any forward stops the rest and propagates to the caller.
     */
    @WorkerThread
    public void forwardMsg(Collection<IMMessage> imMessages, String commonMessage, boolean isGroup, String sid, String appKey) throws Exception {
        // Each message goes through the single-message forwardMsg, so each one gets its own clone
        // and new serial.
        for (IMMessage message : imMessages) {
            forwardMsg(message, isGroup, sid, appKey);
        }

        if (!TextUtils.isEmpty(commonMessage)) {
            // The extra text is built with sid as both sid and uid and is then rewritten by
            // forwardMsg like the forwarded messages.
            IMMessage message = MessageBuilder.builder()
                    .sid(sid)
                    .uid(sid)
                    .subType(MessageType.SubType.MESSAGE_CHAT_COMMON)
                    .body(commonMessage)
                    .toAppkey(appKey)
                    .build();

            forwardMsg(message, isGroup, sid, appKey);
        }

    }

    /**
     * Empty; calling it recalls nothing.
     */
    public void recall(IMMessage message, String sType, MessageType.SubType subType) {
    }

    /**
     * Empty as well.
     */
    public void recall(IMMessage message, String type) {
    }

    /**
     * Emits exactly one VideoState and then completes, working on io and delivering on the main
     * thread. Cached state from videoStates is updated in place, and a fresh one is used if none
     * is cached. A locally recorded video file wins. Otherwise the file state gives EXIST,
     * DOWNLOAD with progress, or NO_EXIST.
     */
    public Observable<VideoState> getVideoState(IMMessage message) {
        return Observable.create((ObservableEmitter<VideoState> emitter) -> {
            // 首先根据videoState的返回状态
            VideoState state = videoStates.get(message);
            // A new VideoState created here is not put into videoStates.
            if (state == null) {
                state = new VideoState();
            }

            // This path is only present for videos this client sent itself, set by
            // chatVideoObservable.
            String videoFilePath = message.getLocalExtValue("extra_video_file_path");

            //是否有视频文件
            if (!TextUtils.isEmpty(videoFilePath) && FileUtil.isExist(videoFilePath)) {
                state.setStateType(VideoStateType.EXIST);
                state.setVideoPath(videoFilePath);
                state.setProcess(1);
                emitter.onNext(state);
                emitter.onComplete();
                return;
            }

            //当前视频文件状态
            FileState fileState = ImMessageFileHelper.getFileState(message);
            // Only DONE and PROCESS are treated specially; every other file state reports NO_EXIST
            // with progress 0.
            switch (fileState) {
                case DONE:
                    state.setStateType(VideoStateType.EXIST);
                    state.setVideoPath(ImMessageFileHelper.filePath(message));
                    state.setProcess(1);
                    emitter.onNext(state);
                    emitter.onComplete();
                    break;
                // While downloading, the path is left empty and the progress comes from the
                // helper.
                case PROCESS:
                    state.setStateType(VideoStateType.DOWNLOAD);
                    state.setProcess(ImMessageFileHelper.getDownloadProcess(message));
                    state.setVideoPath("");
                    emitter.onNext(state);
                    emitter.onComplete();
                    break;
                // The path is set to an empty string rather than null, as in the PROCESS case.
                default:
                    state.setStateType(VideoStateType.NO_EXIST);
                    state.setProcess(0);
                    state.setVideoPath("");
                    emitter.onNext(state);
                    emitter.onComplete();
                    break;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 下载文件
     *
     * @param imMessage
     */
    public void downFile(IMMessage imMessage) {
        // v5 files are downloaded through the file SDK with downloadListener, which sends the
        // contact-file receipt on success. Legacy files are marked as downloading, saved, and
        // started on the file manager, with their task id recorded.
        if (ImMessageFileHelper.isWithV5File(imMessage)) {
            IMElementFile elementFile = ImMessageFileHelper.elementFile(imMessage);
            // The download is keyed by the file key and bucket, and the message is attached as the
            // tag that downloadListener reads.
            FileSDK.getImFileManagerV5().downloadV5(From.IM, ImMessageFileHelper.fileKey(imMessage), imMessage)
                    .bucket(ImMessageFileHelper.getBucket(imMessage))
                    .listener(downloadListener)
                    .fileName(elementFile.fName)
                    .start();
        } else {
            // A legacy file that is already downloading is not started again.
            if (imMessage.getDeliveryStateType() == IMMessage.DeliveryState.FILE_DOWNLOADING) {
                return;
            }
            // The state is written before the download starts, so the event handlers and the UI
            // see FILE_DOWNLOADING first.
            Observable.just(imMessage)
                    .map(message -> {
                        // 先设置状态 UI回调响应暂时由外面处理
                        message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_DOWNLOADING.getState());
                        // 更新状态
                        MessageManagerAccessor.getMessageManager().createOrUpdate(message);

                        // 文件下载
                        String id = ImMessageFileHelper.id(message);
                        // The id is recorded before downloadFile, so its progress and completion
                        // events are treated as a download.
                        downloadingTaskIds.add(id);
                        FileManagerAccessor.getFileManager().downloadFile(message, id);
                        return true;
                    })
                    .doOnError(MLog::e)
                    .subscribe();
        }
    }

    /**
     * 下载视频
     *
     * @param imMessage
     */
    public void downVideo(IMMessage imMessage) {
        // Video counterpart of downFile. The v5 download is keyed by the video id and has no
        // listener attached. The legacy path tracks videoTaskId.
        if (ImMessageFileHelper.isWithV5File(imMessage)) {
            FileSDK.getImFileManagerV5().downloadV5(From.IM, ImMessageFileHelper.videoId(imMessage), imMessage)
                    .bucket(ImMessageFileHelper.getBucket(imMessage))
                    .start();
        } else {
            // A video that is already downloading is not started again on the legacy path.
            if (imMessage.getDeliveryStateType() == IMMessage.DeliveryState.FILE_DOWNLOADING) {
                return;
            }
            Observable.just(imMessage)
                    .map(message -> {
                        message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_DOWNLOADING.getState());
                        MessageManagerAccessor.getMessageManager().createOrUpdate(message);
                        // 文件下载
                        IMElementFile imElementFile = ImMessageFileHelper.elementFile(imMessage);
                        // Only the video's task id is tracked, so events for the cover are not
                        // treated as this download.
                        downloadingTaskIds.add(imElementFile.videoTaskId);
                        FileManagerAccessor.getFileManager().downloadFile(message, imElementFile.videoTaskId);
                        return true;
                    })
                    .doOnError(MLog::e)
                    .subscribe();
        }
    }

    /**
     * 暂停下载文件
     */
    public void pauseFile(IMMessage imMessage) {
        // v5 transfers are cancelled by their message tag. Legacy transfers are paused by task id,
        // and the messages queued under that id are popped.
        if (ImMessageFileHelper.isWithV5File(imMessage)) {
            FileSDK.getImFileManagerV5().cancelByTag(imMessage);
        } else {
            // The legacy pause runs synchronously on the caller's thread, because no scheduler is
            // set; errors are only logged.
            Observable.fromCallable(() -> {
                String id = ImMessageFileHelper.id(imMessage);
                FileManagerAccessor.getFileManager().pause(id, imMessage);
                // Clears every message the file task helper has queued under this task id, after
                // the pause call.
                FileTaskHelper.popAllMessagesByTaskId(id);
                return true;
            }).doOnError(MLog::e).subscribe();
        }
    }

    /**
     * The hasMineRead and hasRead methods below are empty and only take the instance lock.
     */
    public synchronized void hasMineRead(String sid, String toId, boolean is) {
    }

    public synchronized void hasMineRead(Set<String> sids, String uid) {
    }

    public synchronized void hasRead(IMMessage sid, String toId, String isTeam) {
    }

    public synchronized void hasMineRead(IMMessage imMessage, String toId) {

    }

    /**
     * 文件下载完成之后处理，处理自己发给别人 对方收到消息触发通知给发送方(支持多终端事件消息机制)
     */
    public synchronized void downloadCompleted(IMMessage imMessage, String fromName) {
        // Sends a p2p file-tip notification to the original sender once a file received from them
        // has been downloaded. The notice carries the original sid, the file name, and the taskId
        // and fileKey when present. It is addressed to the sender's uid and app key.
        String lastUid = CommonApplication.getAppContext().getLastUid();
        // Skipped only when both the sender uid and the sender app match the current user and app,
        // so the user's own files produce no notice.
        if (!TextUtils.equals(imMessage.getFId(), lastUid) || !TextUtils.equals(imMessage.getfApp(), MucSdk.appKey())) {
            IMMessage message = new IMMessage();
            JSONObject jsonObject = new JSONObject();
            try {
                // The original sid is used both in the JSON and as the notice's sid.
                String sid = SidManagerAccessor.getSidManager().getOriginalSid(imMessage.getSId());
                IMElementFile imElementFile = ImMessageFileHelper.elementFile(imMessage);
                jsonObject.put("sid", sid);
                // A message without a file element still sends a notice that carries only the sid.
                if (imElementFile != null) {
                    jsonObject.put("fName", imElementFile.fName);
                    if (!TextUtils.isEmpty(imElementFile.taskId)) {
                        jsonObject.put("taskId", imElementFile.taskId);
                    }
                    if (!TextUtils.isEmpty(imElementFile.fileKey)) {
                        jsonObject.put("fileKey", imElementFile.fileKey);
                    }
                }

                message.setSId(sid);
                message.setBody(jsonObject.toString());// file多终端体
                message.setFId(lastUid);
                message.setFName(fromName);
                message.setfApp(MIMClient.getAppKey());
                // The target app key is the original sender's app, and the notice's own app is the
                // logged-in app key.
                message.setApp_key(imMessage.getfApp());
                message.setScene("p2p");
                message.setTimestamp(IMTime.currentTimeMillis());
                // Addressed back to whoever sent the file.
                message.setToId(imMessage.getFId());
                message.setType(MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue());
                message.setSubType(MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_FILE_TIP.getValue());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sent even when building the JSON threw, in which case the notice has only the fields
            // set before the failure.
            ChatManagerAccessor.getChatManager().sendMsg(message);
        }
    }

    /**
     * Forgets every tracked legacy download, so later events for those task ids are handled as
     * uploads.
     */
    public void clearDownloadSet() {
        if (downloadingTaskIds != null) {
            downloadingTaskIds.clear();
        }
    }

    /**
     * Completion handler, run on a background thread with priority 3. A tracked download id means
     * a download finished. Otherwise a pending message id means an upload finished: the
     * placeholder is replaced and the message is sent. Events without file state info are ignored.
     */
    @Subscribe(priority = 3, threadMode = ThreadMode.BACKGROUND)
    public synchronized void onEvent(FileTransDoneEvent fileTransDoneEvent) {
        // Both branches below need the file state info, so an event without it is dropped here.
        if (fileTransDoneEvent.getFileStateInfo() != null) {
            String taskId = fileTransDoneEvent.getTaskId();
            // Downloads are matched by task id and uploads by message id.
            if (downloadingTaskIds.contains(taskId)) {

                // For video messages the id is cleared only when the finished file is a video,
                // decided by its lowercased path, so finishing another file under this id keeps it
                // tracked.
                if (fileTransDoneEvent.getMessage() != null && fileTransDoneEvent.getMessage().getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_VIDEO) {
                    // isVideoFile receives the lowercased path, so upper-case extensions are
                    // matched as well.
                    if (fileTransDoneEvent.getFileStateInfo() != null && com.branoro.utils.FileUtil.isVideoFile(fileTransDoneEvent.getFileStateInfo().getFilePath().toLowerCase())) {
                        downloadingTaskIds.remove(taskId);
                    }
                } else {
                    // For non-video downloads the id is cleared first, and a one-to-one chat file
                    // then sends its receipt.
                    downloadingTaskIds.remove(taskId);

                    IMMessage message = fileTransDoneEvent.getMessage();
                    String sidAk = SidManagerAccessor.getSidManager().getCrossDomainAppkey(message.getSId());
                    String loginAppKey = MIMClient.getAppKey();

                    // Same session-type check as in downloadListener, so legacy and v5 downloads
                    // send receipts under the same rule.
                    SidType sidType = SidManagerAccessor.getSidManager().getType(message.getSId(), sidAk, loginAppKey);
                    if (message != null && sidType == SidType.CONTACT && message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_FILE) {
                        downloadCompleted(message, CommonApplication.getAppContext().getLastName());
                    }
                }


            } else {
                // Not a tracked download, so the event is treated as a possible upload completion
                // for a pending message.
                IMMessage message = fileTransDoneEvent.getMessage();
                // Messages not in pendingMessageIds are ignored here, which covers v5 uploads that
                // finish through their own listeners.
                if (message != null && pendingMessageIds.contains(message.getId())) {
                    try {
                        // 文件完成之后，再发消息出去
                        if (message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_VIDEO) {
                            // Rebuilds the placeholder for the file that just finished, for
                            // example "%taskid_pattern%" plus the cover path's hashCode, so that
                            // only that part of the body is replaced.
                            String key = TASKID_PATTERN + fileTransDoneEvent.getFileStateInfo().getFilePath().hashCode();
                            // The updated body is stored after each of the two uploads, so
                            // progress survives between the cover and the video completing.
                            message.setBody(message.getBody().replace(key, taskId));
                            MessageManagerAccessor.getMessageManager().createOrUpdate(message);
                            // serial is called after each replacement, before the check for
                            // remaining placeholders.
                            ImMessageFileHelper.serial(message);

                            // The message is sent only after both placeholders are gone, which is
                            // after the second of the two uploads finishes.
                            if(!message.getBody().contains(TASKID_PATTERN)){
                                message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING.getState());
                                message.setProcess(1);
                                ChatManagerAccessor.getChatManager().sendMsg(message);
                                pendingMessageIds.remove(message.getId());
                            }
                            // 发送图片也是文件
                        } else {
                            // Single-file messages have one placeholder, so the first completion
                            // fills it in and sends.
                            message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING.getState());
                            // replace swaps every occurrence of the pattern for the real task id.
                            message.setBody(message.getBody().replace(TASKID_PATTERN, taskId));
                            MessageManagerAccessor.getMessageManager().createOrUpdate(message);
                            ImMessageFileHelper.serial(message);

                            message.setProcess(1);
                            // The message leaves the pending set right after sending, so later
                            // events for it are ignored.
                            ChatManagerAccessor.getChatManager().sendMsg(message);
                            pendingMessageIds.remove(message.getId());
                        }
                    } catch (Exception e) {
                        // 发消息的时候失败了，在这里最要紧的需要处理UI状态为失败
                        message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_UPLOAD_FAILED.getState());
                        // The failure is stored if possible, and the id is removed from pending in
                        // finally, whether or not storing it succeeds.
                        try {
                            MessageManagerAccessor.getMessageManager().createOrUpdate(message);
                        } catch (SQLException e1) {
                            e1.printStackTrace();
                        }finally {
                            pendingMessageIds.remove(message.getId());
                        }
                    }
                }
            }
        }
    }

    /**
     * Progress handler, run on a background thread. Events for neither a tracked download nor a
     * pending upload are ignored. Video messages take progress only from their video file; all
     * other subtypes take every event. The message is saved after each event.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(FileTransProcessEvent fileTransProcessEvent) throws SQLException {
        FileStateInfo fileStateInfo = fileTransProcessEvent.getFileStateInfo();
        if (fileStateInfo != null) {
            // An event passes when either set knows it, so upload progress is matched by message
            // id and download progress by task id.
            if (!downloadingTaskIds.contains(fileStateInfo.getTaskId()) &&
                    !pendingMessageIds.contains(fileTransProcessEvent.getMessage().getId())) {
                return;
            }

            // For videos, progress from the cover file is ignored, so the bar follows the video
            // file alone.
            if (fileTransProcessEvent.getMessage().getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_VIDEO) {
                // The lowercased path is checked, as in the completion handler.
                if (com.branoro.utils.FileUtil.isVideoFile(fileTransProcessEvent.getFileStateInfo().getFilePath().toLowerCase())) {
                    float process = fileTransProcessEvent.getFileStateInfo().getProcess();
                    fileTransProcessEvent.getMessage().setProcess(process);
                }
            } else if (fileTransProcessEvent.getMessage().getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_FILE) {
                // Chat files and all other subtypes copy the progress value the same way.
                float process = fileTransProcessEvent.getFileStateInfo().getProcess();
                fileTransProcessEvent.getMessage().setProcess(process);
            } else {
                float process = fileTransProcessEvent.getFileStateInfo().getProcess();
                fileTransProcessEvent.getMessage().setProcess(process);
            }

            // The message is saved after every event, even for a video when the cover's progress
            // was skipped.
            MessageManagerAccessor.getMessageManager().createOrUpdate(fileTransProcessEvent.getMessage());

        }
    }


    /**
     * Error handler, run on a background thread. A tracked download is marked failed, or out of
     * date when the code is 18008, and is then untracked. A pending upload is marked
     * FILE_UPLOAD_FAILED. Events matching neither are only logged.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(FileErrorEvent fileErrorEvent) throws SQLException {
        MLog.d("ChatBean#FileErrorEvent ErrorCode: " + fileErrorEvent.getDes());
        String taskId = fileErrorEvent.getTaskId();
        IMMessage message = fileErrorEvent.getMessage();
        // The download check comes first, so an id in both sets is handled as a download.
        if (downloadingTaskIds.contains(taskId)) {
            // Code 18008 is the only code that maps to FILE_DOWNLOAD_OUT_OF_DATE; every other code
            // gives FILE_DOWNLOAD_FAILED.
            if (fileErrorEvent.getCode() == 18008) {
                message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_DOWNLOAD_OUT_OF_DATE.getState());
            } else {
                message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_DOWNLOAD_FAILED.getState());
            }
            // The id is removed before the save, so a failed save still leaves the download
            // untracked.
            downloadingTaskIds.remove(taskId);
            MessageManagerAccessor.getMessageManager().createOrUpdate(message);

        } else if (pendingMessageIds.contains(message.getId())) {
            // Upload failures leave pending before the state is saved, so reSend can add the
            // message again.
            pendingMessageIds.remove(message.getId());
            message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_UPLOAD_FAILED.getState());
            MessageManagerAccessor.getMessageManager().createOrUpdate(message);
        }
    }

    /**
     * 该消息为 文件已被远端删除，把一批已转发的消息状态改变呀
     *
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ShareFileDeleteEvent event) {
        // Remote-delete handler. The body holds a "mids" field whose value is a JSON array string
        // of message ids. Each message found gets FILE_REMOTE_DELETE both in storage and on the
        // loaded object.
        String body = event.getBody();
        if (TextUtils.isEmpty(body)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(body);
            // optString gives the field as text, and Gson then parses that text as a String array.
            String mids = jsonObject.optString("mids");
            // The parsed array must be a flat list of ids; the loop skips empty entries.
            String[] midArray = new Gson().fromJson(mids, String[].class);
            for (String mid : midArray) {
                if (!TextUtils.isEmpty(mid)) {
                    IMMessage message = MessageManagerAccessor.getMessageManager().queryByMid(mid);
                    // 拿到此消息的下载状态 -> 设置本地文件已被删除的状态
                    if (message != null) {
                        // The state is written by mid in storage, and is also set on the queried
                        // object.
                        MessageManagerAccessor.getMessageManager().updateDeliveryState(message.getMid(), IMMessage.DeliveryState.FILE_REMOTE_DELETE.getState());
                        message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_REMOTE_DELETE.getState());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns a lucky-money chat event into a red-packet message on the main thread. The whole
     * event, serialized with Gson, becomes the body.
     */
    @Subscribe(priority = 3, threadMode = ThreadMode.MAIN)
    public void onEvent(LmChatEvent lmChatEvent) {
        // receiveId is used as the sid and receiveUid as the uid, and the target app key is looked
        // up from receiveUid.
        chatLuckyMoneyMessage(CommonApplication.getApp(), lmChatEvent.getReceiveId(), lmChatEvent.getReceiveUid(), new Gson().toJson(lmChatEvent), SidManagerAccessor.getSidManager().getCrossDomainAppkey(lmChatEvent.getReceiveUid()));
    }

    /**
     * Turns a split event into a tip. The event's JSON is the body that sendLuckyMoneyTip parses
     * back.
     */
    @Subscribe(priority = 3, threadMode = ThreadMode.MAIN)
    public void onEvent(LMSplitEvent lmSplitEvent) {
        sendLuckyMoneyTip(lmSplitEvent.getSid(), lmSplitEvent.getUid(), new Gson().toJson(lmSplitEvent));
    }

    /**
     * Group assistant broadcast: one common text message for each listed account, each in its own
     * one-to-one sid. The whole list is handed to sendGroupAssistantMsg.
     */
    @Subscribe(priority = 3, threadMode = ThreadMode.MAIN)
    public void onEvent(GroupAssistantEvent event) {
        // A TypeToken is needed because Gson cannot recover the list's element type from a plain
        // class literal.
        Type type = new TypeToken<ArrayList<UserIdentifierInfo>>() {
        }.getType();

        // uids is a JSON array of account and app key pairs.
        ArrayList<UserIdentifierInfo> list = new Gson().fromJson(event.getUids(), type);
        // Stays null when nothing is parsed or the list is empty, and null is what
        // sendGroupAssistantMsg then receives.
        ArrayList<IMMessage> imMessageList = null;
        if (list != null && list.size() > 0) {
            imMessageList = new ArrayList<>();
            for (UserIdentifierInfo item : list) {
                // Each sid is built from the account and the logged-in username, and each message
                // gets the account's own app key.
                String sId = SidManagerAccessor.getSidManager().getChatSid(item.getAccount(), MIMClient.getUsername());
                String toAppkey = item.getAppKey();
                IMMessage imMessage = MessageBuilder.builder()//
                        .sid(sId)//
                        .uid(item.getAccount())//
                        .subType(MessageType.SubType.MESSAGE_CHAT_COMMON)//
                        .body(event.getContent())//
                        .atIds(null)//
                        .atAppkeys(null)//
                        .toAppkey(toAppkey)//
                        .build();
                imMessageList.add(imMessage);
            }
        }
        // The messages are passed as one batch rather than being sent one by one through sendMsg.
        ChatManagerAccessor.getChatManager().sendGroupAssistantMsg(imMessageList);
    }
}
