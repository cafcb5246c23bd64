/*
 * Static helpers behind a chat screen's message actions: recall, delete, reply, favorite and
 * forward (one by one, in a batch, or merged into one message), plus opening lucky-money,
 * shared-link, task-manager and video screens by intent. buildDigest turns a message into one line
 * of preview text by switching on its subtype, with an optional group-chat sender prefix. Deleting
 * and forwarding run on RxJava, with storage work on the io scheduler and UI work on the main
 * thread, bound to the activity lifecycle. Each delete path appends the removed message id to a
 * per-session "delIds_" config value. Every forward path ends in forwardMessagesChecked, which
 * sorts by timestamp, drops local files that fail a download check and then opens ChooseActivity.
 */
package com.drarezo.session.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.drarezo.base.BaseActivity;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.favorites.Favorites;
import com.drarezo.http.rx.McObserver;
import com.drarezo.im.api.manager.FileBean;
import com.drarezo.im.api.manager.IMTime;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.type.SidType;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.im.model.IMElementFile;
import com.drarezo.im.utils.GsonHelper;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.sticker.model.Sticker;
import com.branoro.utils.BuildConfigHelper;
import com.drarezo.util.NetworkUtils;
import com.drarezo.util.ToastUtils;
import com.branoro.ConnectApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.MessageBuilder;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.fragment.McDialogFragment;
import com.branoro.luckymoney.activity.UnPackActivity;
import com.branoro.luckymoney.type.LMType;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.model.TeamMngExtra;
import com.branoro.news.activity.DetailActivity;
import com.branoro.utils.GroupUtil;
import com.branoro.videorecord.record.VideoPlayerActivity;
import com.branoro.wrap.R;

import app.im.manager.ChatManagerAccessor;
import app.im.manager.GroupManagerAccessor;
import app.im.manager.MessageManagerAccessor;
import app.im.manager.SessionManagerAccessor;
import app.im.manager.SidManagerAccessor;

import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Stack;


import org.json.JSONObject;

/**
 * Has no instance state: every member is static and the two constants are the only fields.
 */
public class ChatMessageHelper {
    /**
     * Request code for the ChooseActivity launched by forwardMessagesChecked; the caller's
     * onActivityResult has to match this value to receive the chosen targets.
     */
    public static final int REQUEST_CODE_CHOOSE = 20001;
    /**
     * 7 * 60 * 1000 = 420000 ms, the upper bound that isRecallable checks.
     */
    public static final long RECALL_WINDOW_MS = 7 * 60 * 1000L; // 7 minutes

    /**
     * The file path travels under the "video_path" extra; nothing checks that the file exists
     * before the player starts.
     */
    public static void playVideo(Context context, String filePath) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("video_path", filePath);
        context.startActivity(intent);
    }

    /**
     * Checks connectivity first and the time window second, and stops after either check fails, so
     * recall is only called when both pass.
     */
    public static void recallMessage(@NonNull final Context context, @NonNull final IMMessage imMessage, @NonNull final String label) {
        if (!NetworkUtils.isConnected(context)) {
            ToastUtils.showShort(context, com.branoro.connect.R.string.p_session_msg_recalled_failed);
            return;
        }

        if (!isRecallable(imMessage)) {
            final AlertDialog dlg = new AlertDialog.Builder(context)
                    .setMessage(context.getString(com.branoro.connect.R.string.mc_recall_over2minute, 5))
                    .setPositiveButton(R.string.ok, null).create();
            // The cast requires the context to be an AppCompatActivity whenever the message is
            // outside the window; any other Context throws ClassCastException here.
            McDialogFragment.newInstance(dlg).show(((AppCompatActivity) context).getSupportFragmentManager());
            return;
        }

        // Recall runs on the io scheduler as fire-and-forget: no Disposable is kept, the result is
        // ignored and errors are only logged. If the current user sent the message, the notice
        // subtype is MSG_CANCEL, otherwise MSG_CANCEL2.
        Observable.fromCallable(() -> ChatManagerAccessor.getChatManager().recall(imMessage, label, imMessage.isSender() ?
                MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL :
                MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL2))
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {}, MLog::e);
    }

    /**
     * buildDigest uses this for the group-chat "Name:" prefix; it returns the message's getFName
     * value unchanged.
     */
    @McAspect
    public static String getSenderName(IMMessage imMessage) {
        return imMessage.getFName();
    }

    /**
     * 撤回两分钟内的消息，撤回者名称使用当前用户的 LastName
     */
    public static void recallWithLastName(IMMessage imMessage) {
        // The window here is 2 * 60 * 1000 = 120000 ms and includes its end. Unlike isRecallable,
        // a zero or negative age also passes. Outside the window the method does nothing and
        // reports nothing. Recall runs on the caller's thread.
        if (IMTime.currentTimeMillis() - imMessage.getTimestamp() <= (2 * 60 * 1000)) {
            ChatManagerAccessor.getChatManager().recall(imMessage, ConnectApplication.getInstance().getLastName());
        }
    }

    /**
     * A message is recallable only when its age is in (0, 420000] ms. For example, sent 3 minutes
     * ago gives diff 180000 and true, 8 minutes gives 480000 and false, and a timestamp equal to
     * now or in the future gives diff <= 0 and false.
     */
    public static boolean isRecallable(@NonNull IMMessage message) {
        long now = IMTime.currentTimeMillis();
        long messageTimestamp = message.getTimestamp();
        long diff = now - messageTimestamp;
        return diff <= RECALL_WINDOW_MS && diff > 0;
    }

    /**
     * Does nothing unless the context is a V5ChatActivity.
     */
    public static void replyMessage(@NonNull Context context, @NonNull IMMessage message) {
        if (context instanceof V5ChatActivity) {
            ((V5ChatActivity) context).reply(message);
        }
    }

    @NonNull
    public static IMMessage stripAudioFromMerge(@NonNull IMMessage imMessage) {
        // Only rewrites merged chat messages, and only when voice forwarding is disabled by build
        // config; every other message is returned untouched.
        if (BuildConfigHelper.fDisableForwardVoice()
                && imMessage.getMessageType() == MessageType.MESSAGE_CHAT
                && imMessage.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_MERGE) {
            // serial() runs before the merge elements are read, as every other branch here does
            // before it reads element getters.
            imMessage.serial();
            for (final IMMessage ele : imMessage.getElementMergeMsg()) {
                if (ele.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_AUDIO) {
                    // Each audio element becomes a TRANSFER_AUDIO element with no body, so the
                    // merged message no longer carries the audio payload.
                    ele.setSubType(MessageType.SubType.MESSAGE_CHAT_TRANSFER_AUDIO.getValue());
                    ele.setBody(null);
                }
            }
            // The edited element list is written back as the message body, so the change survives
            // in the serialized form. The same instance is mutated and returned.
            imMessage.setBody(imMessage.getElementMergeMsg().toJson());
        }
        return imMessage;
    }

    public static boolean canForward(@NonNull IMMessage message) {
        // Because && binds tighter than ||, the build flag only affects audio. Red packets, zoom
        // conferences, stickers, online files and unknown subtypes can never be forwarded.
        return !(
                message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_AUDIO && BuildConfigHelper.fDisableForwardVoice()
                        || message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_RED_PACKET
                        || message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_ZOOM_CONFERENCE
                        || message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_STICKER
                        || message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_ONLINE_FILE
                        || message.getMessageSubType() == MessageType.SubType.UNKNOWN
        );
    }

    /**
     * Does nothing when the message has no lucky-money element. The raw lmType goes through
     * LMType.getLmType, and the sender's getFName is passed as "sendToName".
     */
    public static void openLuckyMoney(Context context, IMMessage message, String sid) {
        IMMessage.ElementLuckyMoney lm = message.getElementLuckyMoney();
        if (lm != null) {
            Intent intent = new Intent(context, UnPackActivity.class);
            intent.putExtra("rid", lm.rid);
            intent.putExtra("sid", sid);
            intent.putExtra("type", LMType.getLmType(lm.lmType));
            intent.putExtra("sendRecordId", lm.sendRecordId);
            intent.putExtra("message", lm.message);
            intent.putExtra("sendId", lm.sendId);
            intent.putExtra("sendToName", message.getFName());
            context.startActivity(intent);
        }
    }

    public static void openShareInfo(Context context, IMMessage.ElementShareInfo shareInfo) {
        String actionType = shareInfo.actionType;
        // Only actionType "0" or "1" leads anywhere; any other value, including null, ignores the
        // share. The action then picks an H5 widget, a local detail screen, or a plain web page
        // for every other value.
        if ("1".equals(actionType) || "0".equals(actionType)) {
            String action = shareInfo.action;
            if ("openH5".equals(action)) {
                String widgetId = shareInfo.widgetId;
                String widgetExtra = shareInfo.widgetExtra;
                String title = shareInfo.title;
                // The widget extra goes to the PluginBean singleton rather than onto the intent,
                // so it must be set before start() opens the page.
                PluginBean.getInstance(context).setExtrasStr(widgetExtra);
                WebHelper.intent(context)
                        .identifier(widgetId)
                        .from(From.MAIN)
                        .userAgent(UserAgentType.IMPush)
                        .start();
            } else if ("openLocal".equals(action)) {
                String widgetId = shareInfo.widgetId;
                String widgetExtra = shareInfo.widgetExtra;
                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra("identifier", widgetId);
                intent.putExtra("extra", widgetExtra);
                context.startActivity(intent);
            } else {
                String url = shareInfo.url;
                // shareRange stays 0 when the field is null or not a number, because
                // Integer.valueOf throws and the exception is caught.
                int shareRange = 0;
                try {
                    shareRange = Integer.valueOf(shareInfo.shareRange);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                WebHelper.Builder builder = WebHelper.intent(context);
                // The sid is set only when it is non-empty and parses as an int; otherwise the
                // builder has no sid and the page still opens.
                if (!TextUtils.isEmpty(shareInfo.sid)) {
                    try {
                        builder.sid(Integer.parseInt(shareInfo.sid));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                builder.url(url)
                        .from(From.WEB)
                        .title(shareInfo.title)
                        .imageUrl(shareInfo.imageUrl)
                        .sharePageTitle(shareInfo.sharePageTitle)
                        .shareRange(shareRange)
                        .userAgent(UserAgentType.IMPush)
                        .start();
            }
        }
    }

    /**
     * Does nothing when the message has no task element. The team comes from local data only, and
     * a failed or empty lookup shows a toast and stops before any screen opens.
     */
    public static void openTaskManager(Context context, IMMessage message, String sid) {
        if (message.getElementTaskmng() != null) {
            TeamInfo teamInfo = null;
            try {
                teamInfo = GroupManagerAccessor.getGroupManager().getTeam(sid, DataFetchType.LOCAL);
            } catch (Exception e) {
                MLog.e(e);
            }
            if (teamInfo == null) {
                ToastUtils.showShort(context, com.branoro.connect.R.string.error_get_team_info);
                return;
            }
            TeamMngExtra extra = new TeamMngExtra(teamInfo.getTaskmng_id());

            // The task element's bus_type must not be null, since a String switch on null throws
            // NullPointerException. TASK, TASK_UPDATE and TASK_COMMENT open the task view, the
            // four SHARE_* types open the share view, and anything else opens the team view.
            switch (message.getElementTaskmng().bus_type) {
                case "TASK_UPDATE":
                case "TASK_COMMENT":
                case "TASK":
                    extra.task();
                    break;
                case "SHARE_DAILY":
                case "SHARE_WEEKLY":
                case "SHARE_SAY":
                case "SHARE_COMMENT":
                    extra.share();
                    break;
                default:
                    extra.team();
                    break;
            }
            extra.typeId(String.valueOf(message.getElementTaskmng().bus_id));
            // The extra goes to PluginBean before the web screen with the fixed taskManagerNew
            // identifier starts.
            PluginBean.getInstance(context).createExtra(extra);
            WebHelper.intent(context).identifier("com.branoro.msd.taskManagerNew")
                    .from(From.MAIN)
                    .userAgent(UserAgentType.IMPush)
                    .start();
        }
    }

    /**
     * The Observable is cold: nothing is deleted until someone subscribes. Then, on io, it removes
     * the message, appends its mid and ";" to the "delIds_<sid>" value (for example "12;" plus mid
     * 15 gives "12;15;"), restores the session's previous message and emits the message.
     */
    public static Observable<IMMessage> deleteMessageAsync(IMMessage message, int nextMessageId) {
        return Observable.just(message)
                .subscribeOn(Schedulers.io())
                .map(msg -> {
                    MessageManagerAccessor.getMessageManager().remove(msg);
                    ConfigBean configBean = ConfigBean.getInstance();
                    String delKey = "delIds_" + msg.getSId();
                    configBean.config(delKey, configBean.get(delKey, "", true) + msg.getMid() + ";", true);
                    SessionManagerAccessor.getSessionManager().restorePreMessage(msg);
                    return msg;
                });
    }

    /**
     * Deletes each message on io and records its id the same way deleteMessageAsync does, then
     * updates the adapter and action mode on the main thread. The collection must be non-empty:
     * with size 0, index - 1 is -1 and the array access in doFinally throws.
     */
    public static void deleteMessages(BaseActivity chatActivity, V5ChatAdapter chatAdapter, Collection<IMMessage> redundancy) {
        // Filled by onSuccess on the main thread. doOnTerminate sits downstream of observeOn, so
        // it reads this list only after every success has been delivered.
        List<IMMessage> delSuccList = new ArrayList<>();
        Observable.fromIterable(redundancy)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> chatActivity.showLoading(false))
                .doOnNext(imMessage -> {
                    MessageManagerAccessor.getMessageManager().remove(imMessage);
                    ConfigBean configBean = ConfigBean.getInstance();
                    String delKey = "delIds_" + imMessage.getSId();
                    configBean.config(delKey, configBean.get(delKey, "", true) + imMessage.getMid() + ";", true);
                })
                .doOnError(MLog::e)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(() -> {
                    chatActivity.hideTipsDialog();
                    chatAdapter.removeMessages(delSuccList);
                    chatActivity.exitActionMode();
                })
                .doFinally(() -> {
                    // Runs on completion, error or lifecycle disposal alike. The session's preview
                    // is restored from the last message in the collection's iteration order, not
                    // from the newest timestamp.
                    int index = redundancy.size();
                    IMMessage lastDelMsg = redundancy.toArray(new IMMessage[index])[index - 1];
                    SessionManagerAccessor.getSessionManager().restorePreMessage(lastDelMsg);
                })
                .compose(chatActivity.bindToLifecycle())
                .subscribe(new McObserver<IMMessage>(chatActivity) {
                    @Override
                    public void onSuccess(IMMessage imMessage) {
                        delSuccList.add(imMessage);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                    }

                    @Override
                    public void report(Context context, Throwable e) {}
                });
    }

    public static void favoriteMessages(BaseActivity chatActivity, Collection<IMMessage> favorites) {
        // The activity's "name" intent extra names the source session, and exitActionMode runs as
        // the completion callback.
        Favorites.getInstance(chatActivity).addFavoriteMessages(
                chatActivity,
                chatActivity.getIntent().getStringExtra("name"),
                chatActivity::exitActionMode,
                favorites.toArray(new IMMessage[0]));
    }

    /**
     * 转发单条消息
     */
    public static void forwardMessage(@NonNull BaseActivity context, @NonNull IMMessage message) {
        // isLocal is true, so local file messages get the download check before the picker opens.
        forwardMessageChecked(context, message, true);
    }

    /**
     * 转发单条消息
     */
    public static void forwardMessageChecked(@NonNull BaseActivity context, @NonNull IMMessage message, boolean isLocal) {
        forwardMessagesChecked(context, Collections.singletonList(message), isLocal);
    }

    /**
     * Forwards each message separately; merge is false here.
     */
    public static void forwardMessages(@NonNull BaseActivity context, @NonNull Collection<IMMessage> redundancy) {
        forwardMessagesAsMerged(context, redundancy, false);
    }

    public static void forwardMessagesChecked(@NonNull BaseActivity chatActivity, @NonNull Collection<IMMessage> redundancy, boolean isLocal) {
        // An empty collection returns at once, with no loading view and no picker.
        if (redundancy.size() == 0) return;

        List<IMMessage> messages = new ArrayList<>(redundancy);
        // The copy is sorted ascending by millisecond timestamp, so recipients get the messages in
        // the order they were sent.
        messages.sort(java.util.Comparator.comparingLong(IMMessage::getMillisTimestamp));

        // Stack extends Vector and iterates from bottom to top, so the messages handed to the
        // picker keep the sorted order.
        Stack<IMMessage> fileMsgStack = new Stack<>();
        Observable.fromIterable(messages)
                .concatMap(imMessage -> {
                    // concatMap runs one inner check at a time, so when that check emits once, the
                    // stack top in doOnNext is the message just checked and pop removes exactly
                    // it.
                    fileMsgStack.push(imMessage);
                    // Only local file messages are checked; every other message passes as true
                    // without waiting.
                    if (isLocal && isFileMessage(imMessage)) return FileBean.checkFileCanDown(imMessage);
                    return Observable.just(true);
                })
                .doOnNext(success -> {
                    if (!success) {
                        ToastUtils.showShort(chatActivity, com.branoro.connect.R.string.mc_file_not_exist);
                        fileMsgStack.pop();
                    }
                })
                .compose(chatActivity.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .toList()
                .subscribe(new SingleObserver<List<Boolean>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        chatActivity.showLoading();
                    }

                    @Override
                    public void onSuccess(List<Boolean> booleans) {
                        chatActivity.hideTipsDialog();
                        Intent intent = ChooseActivity.intent(chatActivity).action(0).forward(true).messages(fileMsgStack).build();
                        chatActivity.startActivityForResult(intent, REQUEST_CODE_CHOOSE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        MLog.e(e);
                        chatActivity.hideTipsDialog();
                    }
                });
    }


    public static void forwardMessagesAsMerged(@NonNull BaseActivity context, @NonNull Collection<IMMessage> messages, boolean merge) {
        // With two or more messages the list is sorted by timestamp first. With merge set, they
        // are packed into one MERGE message whose body is the Gson JSON of that list and whose
        // push text is the merge label; otherwise each is forwarded on its own.
        if (messages.size() > 1) {
            List<IMMessage> messageList = new ArrayList<>(messages);
            messageList.sort(java.util.Comparator.comparingLong(IMMessage::getMillisTimestamp));
            if (merge) {
                IMMessage bodyMessage = MessageBuilder.builder()
                        .subType(MessageType.SubType.MESSAGE_CHAT_MERGE)
                        .body(IMMessage.getGson().toJson(messageList))
                        .push(context.getString(com.branoro.connect.R.string.message_session_type_merge))
                        .build();
                forwardMessagesChecked(context, Collections.singletonList(bodyMessage), true);
            } else {
                forwardMessagesChecked(context, messageList, true);
            }
        } else {
            // Zero or one message skips sorting; forwardMessagesChecked returns early on zero.
            forwardMessagesChecked(context, messages, true);
        }
    }

    public static String richTextToString(@NonNull Context context, @NonNull IMMessage.ElementRichText elementRichText) {
        // The type must be non-null. "remind" gets a trailing space so the following text doesn't
        // run into it, and any type not listed gives "". For example, text "Hi ", remind "@Ann"
        // and text "see" give "Hi @Ann see".
        switch (elementRichText.type) {
            case "remind":
                return elementRichText.text + " ";
            case "image":
                return context.getString(com.branoro.connect.R.string.message_session_type_image);
            case "text":
                return elementRichText.text;
        }
        return "";
    }

    public static String getDigest(@NonNull Context context, @NonNull IMMessage imMessage) {
        // The unformatted digest has no sender prefix and no brackets around labels.
        return buildDigest(context, imMessage, false);
    }

    /**
     * @param formatted 是否是格式化过的文本
     */
    public static String buildDigest(@NonNull Context context, @NonNull IMMessage imMessage, boolean formatted) {
        StringBuilder sb = new StringBuilder();

        // The session type is resolved from the sid with both the cross-domain app key and this
        // build's app key. Group-chat chat messages with a non-empty name get a "Name:" prefix,
        // for example "Ann:" followed by the label.
        if (formatted) {
            String crossDomainAppkey = SidManagerAccessor.getSidManager().getCrossDomainAppkey(imMessage.getSId());
            String domainAppKey = BuildConfigHelper.appKey();
            SidType sidType = SidManagerAccessor.getSidManager().getType(imMessage.getSId(), crossDomainAppkey, domainAppKey);
            if (sidType == SidType.GROUPCHAT && imMessage.getMessageType() == MessageType.MESSAGE_CHAT
                    && !TextUtils.isEmpty(imMessage.getFName())) {
                sb.append(getSenderName(imMessage)).append(":");
            }
        }

        switch (imMessage.getMessageSubType()) {
            case MESSAGE_CHAT_TOMAN:
            case MESSAGE_CHAT_COMMON:
                sb.append(imMessage.getBody());
                break;
            case MESSAGE_CHAT_RICHTEXT:
                imMessage.serial();
                List<IMMessage.ElementRichText> richTexts = imMessage.getElementContents();
                if (richTexts == null || richTexts.isEmpty()) {
                    sb.append(context.getString(R.string.message_session_type_rich_text));
                } else {
                    for (IMMessage.ElementRichText item : richTexts) {
                        sb.append(richTextToString(context, item));
                    }
                }
                break;
            case MESSAGE_CHAT_STICKER: {
                // The parsed sticker is cached in the message tag, so later digests of the same
                // message skip JSON parsing.
                Sticker sticker = (Sticker) imMessage.getTag(R.id.sticker_image);
                if (sticker == null) {
                    sticker = Sticker.parseFromJson(imMessage.getBody());
                    imMessage.setTag(R.id.sticker_image, sticker);
                }
                sb.append(sticker.toShortString(context));
                break;
            }
            case MESSAGE_CHAT_IMAGE:
                sb.append(context.getString(com.branoro.connect.R.string.message_session_type_image));
                break;
            case MESSAGE_CHAT_VIDEO:
                sb.append(context.getString(R.string.message_session_type_video));
                break;
            case MESSAGE_CHAT_FILE:
                imMessage.serial();
                // An online file is recognised by the raw substring "\"online\":1" in the body.
                // Other files get the file label plus the file name when the file element can be
                // read.
                if (!TextUtils.isEmpty(imMessage.getBody()) && imMessage.getBody().contains("\"online\":1")) {
                    sb.append(context.getString(com.branoro.connect.R.string.p_session_online_file_type));
                } else {
                    sb.append(context.getString(com.branoro.connect.R.string.message_session_type_file));
                    IMElementFile file = ImMessageFileHelper.elementFile(imMessage);
                    if (file != null) {
                        sb.append(file.fName);
                    }
                }
                break;
            case MESSAGE_CHAT_LOCATION:
                sb.append(context.getString(com.branoro.connect.R.string.message_session_type_location));
                break;
            case MESSAGE_CHAT_TASKMNG:
            case MESSAGE_CHAT_TASK_NOTICE:
                imMessage.serial();
                IMMessage.ElementTaskmng elementTaskmng = imMessage.getElementTaskmng();
                if (elementTaskmng != null) {
                    switch (elementTaskmng.bus_type) {
                        case "SHARE_DAILY":
                            sb.append(context.getString(com.branoro.connect.R.string.message_session_type_daily));
                            break;
                        case "SHARE_WEEKLY":
                            sb.append(context.getString(com.branoro.connect.R.string.message_session_type_weekly));
                            break;
                        case "SHARE_SAY":
                            sb.append(context.getString(com.branoro.connect.R.string.message_session_type_say));
                            break;
                        case "SHARE_COMMENT":
                            // The prefix is cleared here and in the next two cases because these
                            // strings already include the sender's name.
                            sb.delete(0, sb.length());
                            sb.append(context.getString(com.branoro.connect.R.string.team_share_comment_at_you, imMessage.getFName()));
                            break;
                        case "TASK_COMMENT":
                            sb.delete(0, sb.length());
                            sb.append(context.getString(com.branoro.connect.R.string.team_task_comment_at_you, imMessage.getFName()));
                            break;
                        case "TASK_UPDATE":
                            sb.delete(0, sb.length());
                            sb.append(context.getString(com.branoro.connect.R.string.team_update_task_progress, imMessage.getFName()));
                            break;
                        default:
                            sb.append(context.getString(com.branoro.connect.R.string.message_session_type_task));
                            break;
                    }
                }
                break;
            case MESSAGE_CHAT_BULLETIN:
                sb.append(context.getString(com.branoro.connect.R.string.message_session_type_bulletin));
                sb.append(imMessage.getBody());
                break;
            case MESSAGE_CHAT_VIBRATE:
                sb.append(context.getString(com.branoro.connect.R.string.message_session_type_vibrate));
                break;
            case MESSAGE_CHAT_SHARE:
                imMessage.serial();
                sb.append(context.getString(R.string.message_session_type_link));
                // The share element is read right after serial(); a message without one throws
                // NullPointerException here.
                sb.append(imMessage.getElementShareInfo().title);
                break;
            case MESSAGE_CHAT_TRANSFER_AUDIO:
            case MESSAGE_CHAT_AUDIO:
                sb.append(context.getString(com.branoro.connect.R.string.message_session_type_audio));
                break;
            case MESSAGE_CHAT_TELEPHONE:
                sb.append(context.getString(com.branoro.connect.R.string.message_session_type_telephone));
                break;
            case MESSAGE_CHAT_RED_PACKET:
                sb.append(context.getString(com.branoro.connect.R.string.message_session_type_red_pack));
                break;
            case MESSAGE_CHAT_RED_PACKET_TIP:
            case MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP:
                // When the split element is present the prefix is cleared and one of three
                // wordings is used: the current user sent it to themselves (you, yourself), sent
                // it to someone else (you, sendToName), or received it (splitName, you). With no
                // element nothing is appended.
                IMMessage.ElementSplitLucyMoney elementSplitLucyMoney = imMessage.getElementSplitLucyMoney();
                if (elementSplitLucyMoney != null) {
                    sb.delete(0, sb.length());
                    if (imMessage.isSender()) {
                        if (TextUtils.equals(elementSplitLucyMoney.sendToId, MucSdk.uid())) {
                            sb.append(String.format(context.getString(com.branoro.connect.R.string.message_session_type_split_redpack),
                                    context.getString(com.branoro.connect.R.string.you),
                                    context.getString(com.branoro.connect.R.string.yourself)));
                        } else {
                            sb.append(String.format(context.getString(com.branoro.connect.R.string.message_session_type_split_redpack),
                                    context.getString(com.branoro.connect.R.string.you),
                                    elementSplitLucyMoney.sendToName));
                        }
                    } else {
                        sb.append(String.format(context.getString(com.branoro.connect.R.string.message_session_type_split_redpack),
                                elementSplitLucyMoney.splitName,
                                context.getString(com.branoro.connect.R.string.you)));
                    }
                }
                break;
            case MESSAGE_CHAT_VIDEO_CONFERENCE:
                sb.append(context.getString(com.branoro.connect.R.string.message_session_type_video_conference));
                break;
            case MESSAGE_CHAT_MERGE:
                sb.append(context.getString(com.branoro.connect.R.string.message_session_type_merge));
                break;
            case MESSAGE_CHAT_AV_CHAT:
                try {
                    JSONObject jsonObject = new JSONObject(imMessage.getBody());
                    // chatType 2 gives the audio-call label; any other value, including a missing
                    // key (optInt returns 0), gives the video-call label. A body that isn't JSON
                    // appends nothing.
                    int chatType = jsonObject.optInt("chatType");
                    if (chatType == 2) {
                        sb.append(context.getString(R.string.message_session_type_audio_call));
                    } else {
                        sb.append(context.getString((R.string.message_session_type_video_call)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MESSAGE_CHAT_CLOUD_DISK:
                sb.append(context.getString(R.string.message_session_type_netdisk));
                break;
            case MESSAGE_NOTIFICATION_NORMAL_P2P_FILE_TIP:
                try {
                    if (TextUtils.isEmpty(imMessage.elementFilename)) {
                        // The file name is the body's first segment, split on the literal "|,|",
                        // and is cached on the message; for example "report.pdf|,|123" gives
                        // "report.pdf".
                        imMessage.elementFilename = imMessage.getBody().split("\\|,\\|")[0];
                    }

                    // Only a received message that isn't from PC uses the plain downloaded
                    // wording; sent messages and PC messages use the "mine" wording. Any
                    // exception, such as a null body, is logged and nothing is appended.
                    if (!imMessage.isPcMessage() && !imMessage.isSender()) {
                        sb.append(String.format(context.getString(R.string.message_session_type_downloaded_file),
                                imMessage.elementFilename));
                    } else {
                        sb.append(String.format(context.getString(R.string.message_session_type_downloaded_file_mine),
                                imMessage.elementFilename));
                    }
                } catch (Exception e) {
                    MLog.e(e);
                }
                break;
            case MESSAGE_CHAT_COCO_TASK:
                // Appends the "title" field of the JSON body, or nothing when there is no body
                // element.
                if (imMessage.getBodyElement() != null) {
                    JsonObject jsonObject = imMessage.getBodyElement().getAsJsonObject();
                    sb.append(GsonHelper.getString(jsonObject, "title"));
                }
                break;
            case MESSAGE_CHAT_ZOOM_CONFERENCE:
                JsonObject bodyEle = imMessage.getBodyElement() == null ? null : imMessage.getBodyElement().getAsJsonObject();
                // A missing body or an empty "mid" field means the invite label; a non-empty mid
                // means the meeting-ended label.
                if (TextUtils.isEmpty(bodyEle == null ? null : GsonHelper.getString(bodyEle, "mid"))) {
                    sb.append(context.getString(com.branoro.connect.R.string.p_session_zoom_invite));
                } else {
                    sb.append(context.getString(com.branoro.connect.R.string.p_session_zoom_end));
                }
                break;
            case MESSAGE_CHAT_ONLINE_FILE:
                // Formatted digests put brackets around this label, and around the non-trace and
                // unknown labels below; unformatted ones use the bare label.
                if (formatted) {
                    sb.append("[");
                    sb.append(context.getString(com.branoro.connect.R.string.p_session_online_file_type));
                    sb.append("]");
                } else {
                    sb.append(context.getString(com.branoro.connect.R.string.p_session_online_file_type));
                }
                break;
            case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL2:
                // The second cancel notice takes its text from GroupUtil.getNotice instead of a
                // fixed label.
                sb.append(GroupUtil.getNotice(context, imMessage));
                break;
            case MESSAGE_CHAT_NON_TRACE_IMAGE:
            case MESSAGE_CHAT_NON_TRACE_TEXT:
                if (formatted) {
                    sb.append("[");
                    sb.append(context.getString(com.branoro.connect.R.string.p_session_non_trace_message));
                    sb.append("]");
                } else {
                    sb.append(context.getString(com.branoro.connect.R.string.p_session_non_trace_message));
                }
                break;
            default:
                // Any subtype not listed, including UNKNOWN, falls back to the unknown-type label.
                if (formatted) {
                    sb.append("[");
                    sb.append(context.getString(com.branoro.connect.R.string.mc_chat_unknown_type));
                    sb.append("]");
                } else {
                    sb.append(context.getString(com.branoro.connect.R.string.mc_chat_unknown_type));
                }
                break;
        }
        return sb.toString();
    }

    public static boolean hasLocalFilePath(IMMessage imMessage) {
        // Checks for the "extra_file_path" substring in the local extension string; a null
        // extension gives false.
        return imMessage.getMsgLocalExt() != null && imMessage.getMsgLocalExt().contains("extra_file_path");
    }

    /**
     * forwardMessagesChecked uses this to decide which messages need the download check.
     */
    public static boolean isFileMessage(IMMessage imMessage) {
        return imMessage.isFileType();
    }
}
