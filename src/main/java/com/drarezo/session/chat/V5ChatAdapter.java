/*
 * Renders a chat conversation in a RecyclerView, one row per message plus up to two optional
 * footer rows. The messages list and the messageKeys set are changed together under lock, and each
 * change is followed by the matching RecyclerView notify call. Producers can also queue additions
 * and updates, then apply them in one batch with flushPendingAdds and flushPendingUpdates. A full
 * bind picks a bind method by the holder's content type, while a partial bind reads the OR-ed
 * PAYLOAD_* bit flags and redraws only those parts. Clicks, span taps, selection changes and
 * read-count taps are all sent to the ChatMessageListener.
 */
package com.drarezo.session.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.JsonElement;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.im.api.manager.NonTraceManager;
import com.drarezo.im.api.manager.NonTraceManagerKt;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.FileState;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.im.model.IMElementFile;
import com.drarezo.im.utils.GsonHelper;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.sticker.core.StickerCore;
import com.drarezo.sticker.model.Sticker;
import com.drarezo.util.FileUtils;
import com.drarezo.util.ResUtils;
import com.drarezo.util.SizeUtils;
import com.drarezo.util.TimeUtil;
import com.branoro.connect.R;
import com.branoro.core.impl.Organization;
import com.branoro.glide.GlideApp;
import com.branoro.glide.GlideUtil;
import com.branoro.glide.ImImageTextDrawable;
import com.branoro.glide.McUri;
import com.branoro.glide.listener.ImImageRequestListener;
import com.branoro.glide.listener.ImUriRequestListener;
import com.branoro.glide.model.IMUriLoader;
import com.branoro.glide.target.FileStateInfoTarget;
import com.branoro.glide.target.FileTarget;
import com.branoro.luckymoney.type.LMType;
import com.branoro.model.ImageSizeInfo;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.result.OrgObserver;
import com.branoro.utils.AvChatUtil;
import com.branoro.utils.BitmapUtil;
import com.branoro.utils.BuildConfigHelper;
import com.branoro.utils.FileUtil;
import com.branoro.utils.GroupUtil;
import com.branoro.widget.VideoProgressButton;

import com.drarezo.session.chat.ChatEnv;
import app.display.CardProvider;
import app.im.manager.MessageManagerAccessor;
import app.im.manager.SidManagerAccessor;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 聊天消息列表UI Adapter<br>
 * 主要功能：<br>
 * <ul>
 * <li>为不同的消息类型的聊天消息提供不同的数据绑定</li>
 * <li>为聊天消息内的头像、气泡等控件提供点击事件和监听接口</li>
 * <li>提供消息多选的功能，操作数据集的方法</li>
 * </ul>
 *
 */
public class V5ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each payload flag is a distinct power of two, so several can be OR-ed together and tested
     * with a mask in the payload overload of onBindViewHolder. PAYLOAD_DELIVERY redraws the
     * send-state icon.
     */
    public static final int PAYLOAD_DELIVERY = 1;
    /**
     * Redraws the read-receipt count of a sent message.
     */
    public static final int PAYLOAD_READ = 2;
    /**
     * Redraws the sender name label; updateFileName sends it to every row.
     */
    public static final int PAYLOAD_NAME = 4;
    /**
     * Toggles checkbox visibility and rebinds the selection click handlers; setSelectMode sends it
     * to every message row.
     */
    public static final int PAYLOAD_SELECT = 8;
    /**
     * Redraws download or upload progress for image, video and file rows.
     */
    public static final int PAYLOAD_PROGRESS = 16;
    /**
     * Updates only the checked state of the checkbox from selectedMessages, without rebinding
     * handlers.
     */
    public static final int PAYLOAD_CHECKED = 32;

    /**
     * 当前展示的消息列表
     */
    public List<IMMessage> messages;

    /**
     * 暂时缓存添加的消息, 累积一批消息后一起添加
     */
    public List<IMMessage> pendingAdds;

    /**
     * 暂时缓存更新的消息, 累积多个更新后合并刷新
     */
    public List<IMMessage> pendingUpdates;

    /**
     * Session flags read while binding: isGroupChat changes name, receipt and recall text, and
     * isReadOnly hides receipts and turns off avatar long-press.
     */
    public ChatEnv chatSession;

    /**
     * 消息唯一标识集合，用于判断消息列表中是否包含指定消息
     */
    public Set<String> messageKeys;

    /**
     * 已选择的消息
     */
    public Set<IMMessage> selectedMessages;

    /**
     * 是否多选模式
     */
    public boolean selectMode = false;

    /**
     * 是否显示尾部占位视图
     */
    public boolean showFooter = false;

    /**
     * 是否显示加载中布局
     */
    public boolean showLoadingFooter = false;

    /**
     * 列表是否处于惯性滚动中，滚动时暂停图片加载
     */
    public boolean scrolling = false;

    /**
     * 同步锁
     */
    public final Object lock = new Object();

    /**
     * Receives every user interaction from the rows. Most handlers check it for null before
     * calling it, but bindReadCount's click lambda calls it directly.
     */
    public ChatMessageListener listener;

    /**
     * Held from the constructor. No bind method in this class reads it.
     */
    public CardProvider sessionContext;

    /**
     * 当前列表中最大展示的位置
     */
    public int maxPosition;

    /**
     * The pending queues start with a capacity of 8 because they hold short bursts that are
     * flushed quickly. All collections start empty, and maxPosition starts at 0 until clear sets
     * it to -1.
     */
    public V5ChatAdapter(@NonNull CardProvider sessionContext, @NonNull ChatEnv chatSession) {
        this.sessionContext = sessionContext;
        this.messages = new ArrayList<>();
        this.pendingAdds = new ArrayList<>(8);
        this.pendingUpdates = new ArrayList<>(8);
        this.chatSession = chatSession;
        this.messageKeys = new HashSet<>();
        this.selectedMessages = new HashSet<>();
    }

    /**
     * 删除消息Key
     */
    private void removeMessageKey(IMMessage message) {
        // Keys come in two forms, matching addMessageKey: the numeric local id as a string for
        // local messages, and the server mid otherwise. Removal must use the same rule, or a stale
        // key would make migrateMessageKey report a removed message as still present.
        if (IMMessage.isLocalMsg(message)) {
            messageKeys.remove(String.valueOf(message.getId()));
        } else {
            messageKeys.remove(message.getMid());
        }
    }

    /**
     * 绑定群公告消息 MessageType.MESSAGE_CHAT + MESSAGE_CHAT_BULLETIN
     */
    private void bindBulletinMessage(V5ChatGroupBulletinHolder holder, IMMessage message) {
        // Used when the bulletin arrives as an ordinary chat message with the bulletin subtype.
        // The body text is shown directly, and the "from" line names the sender.
        holder.text.setText(message.getBody());
        holder.from.setText(String.format(holder.itemView.getContext().getString(R.string.mc_chat_bulletin_from), getSenderName(message)));
        // Read-only sessions never show receipts, so the view is hidden instead of evaluated.
        if (!chatSession.isReadOnly()) {
            bindReadReceipt(message, holder.messageReadState);
        } else {
            holder.messageReadState.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定其他群公告消息
     */
    private void bindBulletinElement(V5ChatGroupBulletinHolder holder, IMMessage message) {
        // The bulletin element is parsed lazily. If the message has not been deserialized yet, one
        // serial pass is run and the element is read again.
        IMMessage.ElementGroupBulletin elementGroupBulletin = message.getElementGroupBulletin();
        //first try to serial once
        if (elementGroupBulletin == null) {
            ImMessageFileHelper.serial(message);

            elementGroupBulletin = message.getElementGroupBulletin();
        }
        holder.text.setText(elementGroupBulletin.content);
        // Bulletins published from the console show a fixed console label in place of a sender
        // name.
        if (message.isFromImConsole(elementGroupBulletin.account)) {
            holder.from.setText(String.format(holder.itemView.getContext().getString(R.string.mc_chat_bulletin_from), holder.itemView.getContext().getString(R.string.mc_chat_bulletin_from_console)));
        } else {
            holder.from.setText(String.format(holder.itemView.getContext().getString(R.string.mc_chat_bulletin_from), getSenderName(message)));
        }
    }

    /**
     * Copies the precomputed pixel size into the view's layout params so the row reserves its
     * final size before the image loads. The size info must be non-null.
     */
    private void applyImageSize(ImageView view, ImageSizeInfo imageSizeInfo) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = imageSizeInfo.getWidth();
        params.height = imageSizeInfo.getHeight();
        view.setLayoutParams(params);
    }

    /**
     * Single place where a sender's display name is read. Name labels, bulletin "from" lines,
     * merge previews and recall notices all go through it.
     */
    @McAspect
    private String getSenderName(IMMessage message) {
        return message.getFName();
    }

    /**
     * Computes the display size once per message and caches it on the message under the
     * image_size_info tag. Later binds, including those from recycled rows, reuse it. When the
     * message has no file element, null is cached, so the lookup is repeated on the next bind.
     */
    private ImageSizeInfo getImageSizeInfo(@NonNull Context context, @NonNull IMMessage message) {
        ImageSizeInfo imageSizeInfo = (ImageSizeInfo) message.getTag(R.id.image_size_info);
        if (null == imageSizeInfo) {
            IMElementFile imElementFile = ImMessageFileHelper.elementFile(message);
            if (null != imElementFile) {
                imageSizeInfo = BitmapUtil.calculateImageSize(context, imElementFile.width, imElementFile.height);
            }
            message.setTag(R.id.image_size_info, imageSizeInfo);
        }
        return imageSizeInfo;
    }

    /**
     * count is the number of unread recipients, not the number who have read. In a one-to-one chat
     * only "unread" or "read" is shown. In a group the unread number is shown, or "all read" at
     * zero.
     */
    private void bindReadCount(TextView tv, int total, int count, IMMessage message) {
        Context c = tv.getContext();
        if (!chatSession.isGroupChat()) {
            if (count > 0) {
                tv.setText(c.getString(R.string.msg_unread));
            } else {
                tv.setText(c.getString(R.string.has_read));
            }
        } else {
            if (count > 0) {
                tv.setText(c.getString(R.string.unread_count, count));
            } else {
                tv.setText(c.getString(R.string.all_read));
            }
            // Only group rows get a click handler. It passes total and unread to the listener so
            // the caller can show who has or has not read the message.
            tv.setOnClickListener(v -> {
                listener.onReadCountClick(total, count, message);
            });
        }
    }

    /**
     * Shows the timestamp only when more than one minute has passed since the previous row's
     * message. For example, with the previous message at 10:00:00, a message at 10:01:30 (90000 ms
     * later) shows its time, but one at 10:00:45 does not. A gap of exactly 60000 ms also hides
     * it.
     */
    private void bindMessageTime(TextView datetime, IMMessage message, int position) {
        datetime.setTextColor(ContextCompat.getColor(datetime.getContext(), com.exmidea.R.color.M08));
        // The first row has no predecessor, so its time is always shown.
        if (position > 0) {
            IMMessage lastMsg = messages.get(position - 1);
            boolean visibility = message.getTimestamp() - lastMsg.getTimestamp() > 60 * 1000;
            if (visibility) {
                datetime.setVisibility(View.VISIBLE);
                datetime.setText(TimeUtil.transformMessageTime(datetime.getContext(), message.getTimestamp()));
            } else {
                datetime.setVisibility(View.GONE);
            }
        } else {
            datetime.setVisibility(View.VISIBLE);
            datetime.setText(TimeUtil.transformMessageTime(datetime.getContext(), message.getTimestamp()));
        }
    }

    /**
     * The body is a JSON object with an operation and a chatType. The call icon depends on the
     * chat type and on which side sent the message. The caption depends on the operation and on
     * whether this user started the call. Parse errors are caught and printed, so a bad body
     * leaves the row without a click handler.
     */
    private void bindAudioCallCell(@NonNull V5ChatCellHolder holder, IMMessage message, int position) {
        try {
            JSONObject jsonObject = new JSONObject(message.getBody());
            String operation = jsonObject.optString("operation");//当前通话的状态
            int chatType = jsonObject.optInt("chatType");//1为视频通话,否则为语音通话
            if (message.isSender()) {//如果是我发的通话状态
                if (chatType == 1) {
                    holder.asAudioCallHolder().text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_av_chat_message_video_right, 0, 0, 0);
                } else {
                    holder.asAudioCallHolder().text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_av_chat_message_audio_right, 0, 0, 0);
                }
                // For ACCEPT, and for any operation not listed here, the caption is not set. The
                // row keeps whatever text the view already had.
                if (TextUtils.equals(operation, "ACCEPT")) {
                    //已接听时不修改文字
                } else if (TextUtils.equals(operation, "HANGUP")) {//挂断
                    holder.asAudioCallHolder().text.setText("通话时长" + jsonObject.optString("callDuration"));
                } else if (TextUtils.equals(operation, "REFUSE")) {//拒绝
                    holder.asAudioCallHolder().text.setText("已拒绝");
                } else if (TextUtils.equals(operation, "CANCEL")) {//取消
                    holder.asAudioCallHolder().text.setText("已取消，点击重拨");
                } else if (TextUtils.equals(operation, "NOTACCEPT")) {//对方无应答
                    holder.asAudioCallHolder().text.setText("对方无应答，点击重拨");
                } else if (TextUtils.equals(operation, "START")) {//发起通话
                    if (chatType == 1) {
                        holder.asAudioCallHolder().text.setText("发起视频通话");
                    } else {
                        holder.asAudioCallHolder().text.setText("发起语音通话");
                    }
                }
            } else {//如果是别人发的通话状态
                if (chatType == 1) {
                    holder.asAudioCallHolder().text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_av_chat_message_video_left, 0, 0, 0);
                } else {
                    holder.asAudioCallHolder().text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_av_chat_message_audio_left, 0, 0, 0);
                }
                if (TextUtils.equals(operation, "ACCEPT")) {
                    //已接听时不修改文字
                } else if (TextUtils.equals(operation, "HANGUP")) {//挂断
                    holder.asAudioCallHolder().text.setText("通话时长" + jsonObject.optString("callDuration"));
                } else if (TextUtils.equals(operation, "REFUSE")) {//拒绝
                    holder.asAudioCallHolder().text.setText("已拒绝，点击重拨");
                } else if (TextUtils.equals(operation, "CANCEL")) {//取消
                    holder.asAudioCallHolder().text.setText("对方已取消");
                } else if (TextUtils.equals(operation, "NOTACCEPT")) {//对方无应答
                    holder.asAudioCallHolder().text.setText("无应答");
                } else if (TextUtils.equals(operation, "START")) {//发起通话
                    if (chatType == 1) {
                        holder.asAudioCallHolder().text.setText("发起视频通话");
                    } else {
                        holder.asAudioCallHolder().text.setText("发起语音通话");
                    }
                }
            }
            // The click runs the organization lookup off the main thread before redialing, using
            // the employee number of the other party of the call.
            String peerId = message.isSender() ? message.getToId() : message.getFId();
            // The peer is chosen by direction: the recipient for messages this user sent, and the
            // sender otherwise. That user is looked up before redialing. A failed lookup is only
            // logged.
            holder.asAudioCallHolder().text.setOnClickListener(v -> Organization.getInstance(v.getContext()).getUser(OrgRequestHeaderBuilder.min(), peerId, MucSdk.appKey()).observeOn(AndroidSchedulers.mainThread()).subscribe(new OrgObserver<OrganizationUser>(v.getContext()) {
                @Override
                public void onSuccess(OrganizationUser organizationUser) {
                    AvChatUtil.redial(message.getSId(), peerId, chatType, organizationUser.getEmployeenumber());
                }

                @Override
                public void onFailed(Throwable throwable) {
                    MLog.e(throwable);
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binding starts with the audio view disabled and a duration read from the message. The file
     * is then resolved through Glide's file pipeline, and the view is updated from the listener
     * callbacks, not from the target.
     */
    private void bindAudioCell(@NonNull V5ChatCellHolder holder, IMMessage message, int position) {
        int color = ResUtils.getAttrColor(holder.itemView.getContext(), com.exmidea.R.attr.colorPrimary);

        // Outgoing bubbles use a white tint, and incoming ones use the theme's primary color.
        holder.asAudioHolder().audioView.setTint(message.isSender() ? Color.WHITE : color);
        holder.asAudioHolder().audioView.setDuration(ImMessageFileHelper.getDuration(message));
        holder.asAudioHolder().audioView.setEnabled(false);
        // The message is passed to the custom loader through a request option under the
        // IMUriLoader.MSG key, so the loader can resolve the file from the message itself. The URI
        // alone is not enough.
        GlideApp.with(holder.itemView).asFile()
                .load(McUri.toImUri(message).build())
                .apply(new RequestOptions().set(IMUriLoader.MSG, message))
                .listener(new ImUriRequestListener<File>() {
                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        holder.asAudioHolder().audioView.setErrorState(FileState.DONE);
                        holder.asAudioHolder().audioView.setFilePath(resource.getAbsolutePath());
                        // If this file is the one now playing, the audio listener is attached
                        // again. A recycled row that scrolls back into view then keeps showing the
                        // ongoing playback.
                        if (holder.asAudioHolder().audioView.isAudioPlaying(resource.getAbsolutePath())) {
                            holder.asAudioHolder().audioView.bindAudioListener();
                        }
                        // Returning true here, under Glide's listener contract, means the resource
                        // was handled. The file path has already been applied to the audio view
                        // above.
                        return true;
                    }

                    @Override
                    public boolean onBucketIdError(Object model, Target<File> target, boolean isFirstResource) {
                        holder.asAudioHolder().audioView.setDescriptionTextColor(0xFF000000);
                        holder.asAudioHolder().audioView.setErrorState(FileState.ERROR_BUCKET);
                        return true;
                    }

                    @Override
                    public boolean onExpire(Object model, Target<File> target, boolean isFirstResource) {
                        holder.asAudioHolder().audioView.setDescriptionTextColor(0xFF000000);
                        holder.asAudioHolder().audioView.setErrorState(FileState.ERROR_EXPIRE);
                        return true;
                    }

                    @Override
                    public boolean onFileError(int errorCode, Object model, Target<File> target, boolean isFirstResource) {
                        holder.asAudioHolder().audioView.setErrorState(FileState.ERROR);
                        return true;
                    }
                }).into(new FileTarget(holder.asAudioHolder().audioView));

    }

    /**
     * Messages whose call element has messageType "0" hide the whole row. Two known describe
     * values are mapped to localized strings, and any other describe value is shown as is.
     */
    private void bindCallCell(@NonNull V5ChatCellHolder holder, IMMessage message, int position) {
        holder.asCallHolder().text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mc_ic_call_white, 0, 0, 0);
        IMMessage.ElementMideaCall body = message.getElementMideaCall();
        if (body != null) {
            holder.itemView.setVisibility(TextUtils.equals(body.messageType, "0") ? View.GONE : View.VISIBLE);
            if (TextUtils.equals(body.describe, "通话中,稍后拨打")) {
                holder.asCallHolder().text.setText(R.string.mc_dialed_busy_state);
            } else if (TextUtils.equals(body.describe, "发起群聊电话")) {
                holder.asCallHolder().text.setText(R.string.mc_create_group_call);
            } else {
                holder.asCallHolder().text.setText(body.describe);
            }
        }
    }

    /**
     * Title and summary are read from the JSON body. A null body leaves the views unchanged.
     */
    private void bindCocoTaskCell(@NonNull V5ChatCellHolder holder, IMMessage message, int position) {
        JsonElement body = message.getBodyElement();
        if (body != null) {
            holder.asCocoTaskHolder().title.setText(GsonHelper.getString(body.getAsJsonObject(), "title"));
            holder.asCocoTaskHolder().summary.setText(GsonHelper.getString(body.getAsJsonObject(), "summary"));
        }
    }

    /**
     * The file element is expected to be present. The icon is chosen from the file name's
     * extension, and the size is formatted into a readable unit. The state label depends on
     * whether the file is already available locally.
     */
    private void bindFileCell(@NonNull V5ChatCellHolder holder, IMMessage message, int position) {
        IMElementFile elementFile = ImMessageFileHelper.elementFile(message);
        holder.asFileHolder().name.setText(elementFile.fName);
        holder.asFileHolder().icon.setImageResource(FileUtil.getFileIcon(FileUtils.getFileExtension(elementFile.fName)));
        holder.asFileHolder().size.setText(FileUtils.byte2FitMemorySize(elementFile.fSize));
        if (ImMessageFileHelper.isOk(message)) {
            holder.asFileHolder().state.setText(R.string.p_session_action_view);
        } else {
            holder.asFileHolder().state.setText(com.branoro.wrap.R.string.no_download);
        }
    }

    /**
     * A bulletin carried as a chat message uses its body. Any other bulletin type is read from its
     * parsed bulletin element.
     */
    private void bindBulletinHolder(@NonNull V5ChatGroupBulletinHolder holder, IMMessage message, int position) {
        bindMessageTime(holder.datetime, message, position);
        if (message.getMessageType() == MessageType.MESSAGE_CHAT && message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_BULLETIN) {
            bindBulletinMessage(holder, message);
        } else {
            bindBulletinElement(holder, message);
        }
    }

    /**
     * The image and its loading overlay both get the cached display size, so the overlay covers
     * the image exactly.
     */
    private void bindImageCell(@NonNull V5ChatCellHolder holder, IMMessage message, int position) {
        ImageSizeInfo imageSizeInfo = getImageSizeInfo(holder.itemView.getContext(), message);
        applyImageSize(holder.asImageHolder().image, imageSizeInfo);
        applyImageSize(holder.asImageHolder().loading, imageSizeInfo);
        String fId = ImMessageFileHelper.id(message);

        // The transition name is built from the message id and the file id, so it is unique per
        // image. It is also stored as the view tag, with the file id under task_id, so a
        // shared-element transition can find the view.
        String transitionName = holder.itemView.getContext().getString(R.string.p_session_recycler_image_transition_name, message.getId(), fId);
        ViewCompat.setTransitionName(holder.asImageHolder().image, transitionName);
        holder.asImageHolder().image.setTag(transitionName);
        holder.asImageHolder().image.setTag(R.id.task_id, fId);
        holder.asImageHolder().image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Burn-after-reading messages that must stay hidden get a placeholder drawable with a
        // caption instead of the real image. No load request is started for them.
        if (NonTraceManagerKt.needHide(message)) {
            Context context = holder.itemView.getContext();
            ImImageTextDrawable drawable = new ImImageTextDrawable(ContextCompat.getDrawable(context, R.drawable.p_session_chat_non_trace_img_placeholder),
                    context.getString(R.string.p_session_non_trace_img_placeholder),
                    ContextCompat.getColor(context, com.exmidea.R.color.M07),
                    SizeUtils.dp2px(context, 12));
            holder.asImageHolder().image.setImageDrawable(drawable);
        } else {
            // For image cells, the progress bar is shown only while progress is strictly between 0
            // and 1.
            if (message.getProcess() > 0 && message.getProcess() < 1) {
                holder.asImageHolder().setProgress(message.getProcess());
            } else {
                holder.asImageHolder().hideLoading();
            }
            // The thumbnail is requested at exactly the cached display size and center-cropped to
            // fill the reserved box. The listener shows expired-file or bucket-error tips on the
            // image when those errors occur.
            GlideApp.with(holder.itemView.getContext())
                    .load(McUri.toImUri(message).appendQueryParameter("thum", "5").build())
                    .placeholder(GlideUtil.getImagePlaceholderDrawable(holder.itemView.getContext()))
                    .error(GlideUtil.getImageErrorDrawable(holder.itemView.getContext()))
                    .override(imageSizeInfo.width, imageSizeInfo.height)
                    .centerCrop()
                    .listener(new ImImageRequestListener<>(holder.asImageHolder().image, R.string.p_session_file_expire_tips, R.string.p_session_file_bucket_error_tips))
                    .into(holder.asImageHolder().image);
        }
    }

    /**
     * A message without a location element is not bound at all, so a recycled row keeps its
     * previous content.
     */
    private void bindLocationCell(@NonNull V5ChatCellHolder holder, IMMessage message, int position) {
        IMMessage.ElementLocation location = message.getElementLocation();
        if (location != null) {
            // The coordinate string is longitude first, then latitude. It is used twice in the
            // static map request: once as the map center and once as the marker position.
            String loc = location.longitude + "," + location.latitude;
            String path = String.format("http://restapi.amap.com/v3/staticmap?key=%s&location=%s&zoom=15&markers=small,0xFF0000,A:%s", BuildConfigHelper.string("GAODE_KEY_WEB", "YOUR_GAODE_WEB_KEY"), loc, loc);
            holder.asLocationHolder().address.setText(location.desc);
            holder.asLocationHolder().tipsGroup.setVisibility(View.VISIBLE);
            holder.asLocationHolder().tip.setText(R.string.p_session_location_loading);
            // The tip group shows a loading message until the map arrives. On success it is
            // hidden. On failure it stays visible with the failure text.
            GlideApp.with(holder.itemView)
                    .load(path)
                    .centerCrop()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.asLocationHolder().tipsGroup.setVisibility(View.GONE);
                            // Returning false lets Glide go on and deliver the map to the target,
                            // or the error handling to its usual path.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.asLocationHolder().tip.setText(R.string.p_session_location_load_failed);
                            return false;
                        }
                    })
                    .into(holder.asLocationHolder().map);
        }
    }

    /**
     * The item view's tag holds the merged message that was last drawn in this row. Binding the
     * same message again skips rebuilding the preview lines.
     */
    private void bindMergeCell(@NonNull V5ChatCellHolder holder, IMMessage message, int position) {
        boolean visibility = holder.itemView.getTag() == null ||
                !holder.itemView.getTag().equals(message);
        if (visibility && message.getElementMergeMsg() != null) {
            int size = message.getElementMergeMsg().size();
            for (int i = 0; i < 3; i++) {
                if (i >= size) {
                    holder.asMergeHolder().getTextAt(i).setVisibility(View.GONE);
                } else {
                    TextView tv = holder.asMergeHolder().getTextAt(i);
                    tv.setVisibility(View.VISIBLE);
                    IMMessage item = message.getElementMergeMsg().get(i);
                    tv.setText(getSenderName(item));
                    tv.append(":");
                    tv.append(ChatMessageHelper.getDigest(holder.itemView.getContext(), item));
                }
            }
            // Recorded only after a full rebuild, so the next equality check compares against what
            // is actually on screen.
            holder.itemView.setTag(message);
        }
    }

    /**
     * Title and total size come from the JSON body. The size is formatted into a readable unit.
     */
    private void bindNetDiskCell(@NonNull V5ChatCellHolder holder, IMMessage message, int position) {
        V5ChatCellHolder.NetDiskHolder netDiskHolder = holder.asNetDiskHolder();
        JsonElement body = message.getBodyElement();
        if (body != null) {
            netDiskHolder.shareTitle.setText(GsonHelper.getString(body.getAsJsonObject(), "title"));
            netDiskHolder.shareSize.setText(FileUtil.formatFileSize(GsonHelper.getLong(body.getAsJsonObject(), "totalsize")));
        }
    }

    /**
     * Builds the centered system-notice text. Recalled messages are checked first, then remotely
     * deleted files, then the message subtype. Some branches hide the whole row when there is
     * nothing to show.
     */
    private void bindNoticeCell(@NonNull V5ChatNoticeHolder holder, IMMessage message, int position) {
        Context context = holder.itemView.getContext();
        bindMessageTime(holder.datetime, message, position);
        // Needed so the ClickableSpan instances set below receive taps. Without a movement method
        // the spans would draw but not respond.
        holder.text.setMovementMethod(LinkMovementMethod.getInstance());
        if (message.isRecalled()) {
            //操作者userId
            String uid = message.getLocalExtValue("extra_manager_recall_uid");
            String opName = message.getLocalExtValue("extra_manager_recall_name");
            // The recalling user's id and name come from the message's local extras. When this
            // user recalled the message, the own-recall text is used. Otherwise the operator's
            // name is shown, or the raw uid if no name was stored.
            if (!TextUtils.isEmpty(uid)) {
                if (TextUtils.equals(MucSdk.uid(), uid)) {
                    holder.text.setText(context.getString(R.string.mc_u_withdrawed_message));
                } else {
                    if (!TextUtils.isEmpty(opName)) {
                        holder.text.setText(context.getString(R.string.msg_recall, opName));
                    } else {
                        holder.text.setText(context.getString(R.string.msg_recall, uid));
                    }
                }
            } else {
                if (message.isSender()) {
                    // A sender's own text message that is still recallable gets an extra tappable
                    // "re-edit" label. The tap goes to onReEditClick.
                    if (MessageType.isTextType(message.getMessageSubType()) && ChatMessageHelper.isRecallable(message)) {
                        SpannableStringBuilder builder = new SpannableStringBuilder(context.getString(R.string.mc_u_withdrawed_message));
                        // The span starts where the base text ends, so it covers the added space
                        // and the re-edit label but not the notice itself.
                        int start = builder.length();
                        builder.append(" ");
                        builder.append(holder.itemView.getContext().getString(R.string.mc_u_message_re_edit));
                        builder.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View v) {
                                if (listener != null) {
                                    listener.onReEditClick(v, message);
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(0xFF3DA4FE);
                                ds.setUnderlineText(false);
                            }
                        }, start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Incoming recalls name the sender in groups and use a generic phrase in
                        // one-to-one chats.
                        holder.text.setText(builder);
                    } else {
                        holder.text.setText(R.string.mc_u_withdrawed_message);
                    }
                } else {
                    if (chatSession.isGroupChat()) {
                        holder.text.setText(context.getString(R.string.msg_recall, getSenderName(message)));
                    } else {
                        holder.text.setText(R.string.mc_h_withdrawed_message);
                    }
                }
            }
        } else if (message.getMsgDeliveryState() == IMMessage.DeliveryState.FILE_REMOTE_DELETE.getState()) {
            // Messages whose delivery state is FILE_REMOTE_DELETE show the "file deleted" notice
            // in place of their content.
            holder.text.setText(R.string.mc_share_file_deleted);
        } else {
            switch (message.getMessageSubType()) {
                case MESSAGE_CHAT_VIBRATE:
                    holder.text.setVisibility(View.VISIBLE);
                    if (!message.isSender()) {
                        holder.text.setText(R.string.mc_h_vibration);
                    } else {
                        holder.text.setText(R.string.mc_u_vibration);
                    }
                    break;
                case MESSAGE_CHAT_TASK_NOTICE:
                    // The text is chosen from the task element's bus type. Then a comma and a
                    // tappable "click to view" label are appended, and taps on it go to
                    // onSpanClick.
                    if (message.getElementTaskmng() != null) {
                        holder.text.setVisibility(View.VISIBLE);
                        switch (message.getElementTaskmng().bus_type) {
                            case "TASK_UPDATE":
                                holder.text.setText(context.getString(R.string.team_update_task_progress, getSenderName(message)));
                                break;
                            case "SHARE_COMMENT":
                                holder.text.setText(context.getString(R.string.team_share_comment_at_you, getSenderName(message)));
                                break;
                            case "TASK_COMMENT":
                                holder.text.setText(context.getString(R.string.team_task_comment_at_you, getSenderName(message)));
                                break;
                        }
                        SpannableStringBuilder builder = new SpannableStringBuilder(context.getString(R.string.label_click_to_view));
                        builder.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                if (listener != null) {
                                    listener.onSpanClick(widget, message);
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(0xFF3DA4FE);
                                ds.setUnderlineText(false);
                            }
                        }, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.text.append(",");
                        holder.text.append(builder);
                    }
                    break;
                case MESSAGE_CHAT_RED_PACKET_TIP:
                case MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP:
                    IMMessage.ElementSplitLucyMoney splitLucyMoney = message.getElementSplitLucyMoney();
                    // The split-lucky-money element is parsed lazily. One serial pass runs if it
                    // is missing. If it is still missing, the text is left unchanged.
                    if (splitLucyMoney == null) {
                        ImMessageFileHelper.serial(message);

                        splitLucyMoney = message.getElementSplitLucyMoney();
                    }
                    if (splitLucyMoney != null) {
                        // The format takes two names. When this user sent it, they are "you" and
                        // either "yourself", if the recipient id is this user's uid, or the
                        // recipient's name. For received messages they are the splitter's name and
                        // "you".
                        String format = context.getString(R.string.message_session_type_split_redpack);
                        if (message.isSender()) {
                            if (TextUtils.equals(splitLucyMoney.sendToId, MucSdk.uid())) {
                                holder.text.setText(String.format(format, context.getString(R.string.you), context.getString(R.string.yourself)));
                            } else {
                                holder.text.setText(String.format(format, context.getString(R.string.you), splitLucyMoney.sendToName));
                            }
                        } else {
                            holder.text.setText(String.format(format, splitLucyMoney.splitName, context.getString(R.string.you)));
                        }
                    }
                    break;
                case MESSAGE_NOTIFICATION_NORMAL_P2P_FILE_TIP:
                    // The file name is derived once and stored on the message. A body with the
                    // "|,|" separator uses the part before the first separator, for example
                    // "report.pdf|,|123" gives "report.pdf". Any other body is parsed as JSON and
                    // fName is read. Parse errors leave the name empty.
                    if (TextUtils.isEmpty(message.elementFilename)) {
                        if (message.getBody().contains("|,|")) {
                            String[] temp = message.getBody().split("\\|,\\|");
                            message.elementFilename = temp[0];
                        } else {
                            try {
                                JSONObject object = new JSONObject(message.getBody());
                                message.elementFilename = object.optString("fName");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The notice wording depends on whether the session's file transfer goes to
                    // this app's own platform. That is decided from the session's cross-domain app
                    // key and this build's app key.
                    String mcCrossAppkey = SidManagerAccessor.getSidManager().getCrossDomainAppkey(message.getSId());
                    boolean isFtsMyPlatform = SidManagerAccessor.getSidManager().isFileTransfer(message.getSId(), mcCrossAppkey, com.branoro.utils.BuildConfigHelper.appKey());
                    if (isFtsMyPlatform) {
                        holder.text.setText(context.getString(com.branoro.wrap.R.string.message_session_type_downloaded_file_mine, message.elementFilename));
                    } else {
                        holder.text.setText(context.getString(com.branoro.wrap.R.string.message_session_type_downloaded_file, message.elementFilename));
                    }
                    break;
                case MESSAGE_NOTIFICATION_GROUP_P2P_JOINED:
                    String key = context.getString(R.string.mc_chat_tip_setting);
                    String tip = context.getString(R.string.mc_chat_to_setting, key);
                    SpannableStringBuilder spanBuilder = new SpannableStringBuilder(tip);
                    // The tappable part is found by searching the formatted tip for the key text,
                    // so the span covers the key wherever the translation puts it.
                    int start = tip.indexOf(key);
                    spanBuilder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (listener != null) {
                                listener.onSpanClick(widget, message);
                            }
                        }
                    }, start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.text.setText(spanBuilder);
                    break;
                case MESSAGE_CHAT_ONLINE_FILE:
                    holder.text.setText(context.getString(R.string.p_session_online_file_type));
                    break;
                case MESSAGE_CHAT_FILE:
                    // This is a plain substring test for the exact text "online":1 with no spaces.
                    // The online-file label is shown only when the body contains it.
                    if (!TextUtils.isEmpty(message.getBody()) && message.getBody().contains("\"online\":1")) {
                        holder.text.setText(context.getString(R.string.p_session_online_file_type));
                    }
                    break;
                default:
                    // Any other subtype uses the group notice text. If it is empty, the whole row
                    // is hidden, and visibility is set back to visible when text exists so
                    // recycled rows show again.
                    String txt = GroupUtil.getNotice(context, message);
                    if (TextUtils.isEmpty(txt)) {
                        holder.itemView.setVisibility(View.GONE);
                    } else {
                        holder.itemView.setVisibility(View.VISIBLE);
                        holder.text.setText(txt);
                    }
                    break;
            }
        }
    }

    private void bindOnlineFileCell(@NonNull V5ChatCellHolder holder, IMMessage message, int position) {
        holder.asOnlineFileHolder().text.setText(R.string.p_session_online_file_type);
    }

    /**
     * The lucky-money element is parsed lazily with one serial pass, then its message, the fixed
     * "look" subtitle and the type's display name are shown.
     */
    private void bindRedPackCell(@NonNull V5ChatCellHolder holder, IMMessage message, int position) {
        IMMessage.ElementLuckyMoney lm = message.getElementLuckyMoney();
        //first try to serial once
        if (lm == null) {
            ImMessageFileHelper.serial(message);

            lm = message.getElementLuckyMoney();
        }
        holder.asRedPackHolder().title.setText(lm.message);
        holder.asRedPackHolder().subtitle.setText(com.branoro.wrap.R.string.lm_look);
        holder.asRedPackHolder().type.setText(LMType.getLmTypeName(lm.lmType));
    }

    /**
     * Long-press on the rich text view itself is disabled, and a separate long-click handler is
     * installed below. In select mode a rich-item tap becomes a row click, so it toggles selection
     * and is not dispatched.
     */
    private void bindRichTextCell(@NonNull V5ChatCellHolder holder, IMMessage message, int position) {
        holder.asRichTextHolder().richText.render(message);
        holder.asRichTextHolder().richText.setLongClickable(false);
        holder.asRichTextHolder().richText.setOnRichItemClickListener((v, type) -> {
            if (selectMode) {
                holder.itemView.performClick();
            } else {
                if (listener != null) {
                    listener.onRichItemClick(v, message, type);
                }
            }
        });
        // The adapter position is read when the long-press happens, not taken from the bind. Rows
        // that have shifted since binding still report the message now shown.
        holder.asRichTextHolder().richText.setOnLongClickListener(v -> {
            if (selectMode) {
                return false;
            }
            if (listener != null) {
                int adapterPosition = holder.getAdapterPosition();
                return listener.onBubbleLongClick(holder, getItem(adapterPosition), adapterPosition);
            }
            return false;
        });
    }

    /**
     * The share icon is loaded with a placeholder and the profile transform. Title and subtitle
     * come from the share element, and a missing element leaves the row unchanged.
     */
    private void bindShareCell(@NonNull V5ChatCellHolder holder, IMMessage message, int position) {
        IMMessage.ElementShareInfo shareInfo = message.getElementShareInfo();
        if (shareInfo != null) {
            GlideApp.with(holder.itemView).load(shareInfo.imageUrl).placeholder(R.drawable.mc_ic_url_no_img).transform(GlideUtil.createProfileTransform(holder.itemView.getContext())).into(holder.asShareHolder().icon);
            holder.asShareHolder().title.setText(shareInfo.title);
            holder.asShareHolder().description.setText(shareInfo.subTitle);
        }
    }

    /**
     * Local messages are keyed by their numeric id as a string, and others by their mid.
     * migrateMessageKey relies on this pairing to move a message from the first form to the
     * second.
     */
    private void addMessageKey(IMMessage message) {
        if (IMMessage.isLocalMsg(message)) {
            messageKeys.add(String.valueOf(message.getId()));
        } else {
            messageKeys.add(message.getMid());
        }
    }

    /**
     * Sticker bubbles turn off the bubble shape so the sticker is drawn without a bubble outline.
     */
    private void bindStickerCell(@NonNull V5ChatCellHolder holder, IMMessage message, int position) {
        holder.bubbleLayout.setDisableShape(true);
        // The sticker is parsed from the JSON body once and cached on the message under the
        // sticker_image tag, so later binds skip parsing.
        Sticker sticker = (Sticker) message.getTag(com.branoro.wrap.R.id.sticker_image);
        if (null == sticker) {
            sticker = Sticker.parseFromJson(message.getBody());
            //缓存sticker数据
            message.setTag(com.branoro.wrap.R.id.sticker_image, sticker);
        }
        ImageSizeInfo imageSizeInfo = getImageSizeInfo(holder.itemView.getContext(), message);
        applyImageSize(holder.asStickerHolder().image, imageSizeInfo);
        StickerCore.render(holder.asStickerHolder().image, sticker);
    }

    /**
     * Shared daily, weekly and "say" items get their own icons. Any other bus type gets the
     * generic team-task icon.
     */
    private void bindTaskmngCell(@NonNull V5ChatCellHolder holder, IMMessage message, int position) {
        IMMessage.ElementTaskmng taskmng = message.getElementTaskmng();
        if (taskmng != null) {
            holder.asTaskmngHolder().title.setText(taskmng.title1);
            holder.asTaskmngHolder().description.setText(taskmng.title2);
            switch (taskmng.bus_type) {
                case "SHARE_DAILY":
                    holder.asTaskmngHolder().icon.setImageResource(R.drawable.mc_ic_share_daily);
                    break;
                case "SHARE_WEEKLY":
                    holder.asTaskmngHolder().icon.setImageResource(R.drawable.mc_ic_share_weekly);
                    break;
                case "SHARE_SAY":
                    holder.asTaskmngHolder().icon.setImageResource(R.drawable.mc_ic_share_say);
                    break;
                default:
                    holder.asTaskmngHolder().icon.setImageResource(R.drawable.mc_ic_team_task);
                    break;
            }
        }
    }

    /**
     * Taps on the text are forwarded to the bubble, so the bubble's click handler alone decides
     * between a selection toggle and onBubbleClick.
     */
    private void bindTextCell(@NonNull V5ChatCellHolder holder, IMMessage message, int position) {
        holder.asTextHolder().text.setClickable(true);
        holder.asTextHolder().text.setOnClickListener(v -> {
            holder.bubbleLayout.performClick();
        });
        // Hidden burn-after-reading text shows a placeholder and a selected-looking foreground.
        // Only visible text gets the forwarded long-press.
        if (NonTraceManagerKt.needHide(message)) {
            holder.asTextHolder().text.setText(R.string.p_session_non_trace_txt_placeholder);
            holder.bubbleLayout.setForegroundResource(R.drawable.p_session_chat_txt_bubble_selected_foreground_left);
        } else {
            holder.bubbleLayout.setForegroundResource(R.drawable.p_session_chat_txt_bubble_foreground_left);
            holder.asTextHolder().text.setText(ChatMessageHelper.getDigest(holder.itemView.getContext(), message));
            holder.asTextHolder().text.setOnLongClickListener(v -> holder.bubbleLayout.performLongClick());
        }
    }

    /**
     * The checkbox forwards its clicks to the row, so both paths go through the one toggle below.
     * In normal mode the row's click handler is removed and the row is made non-clickable.
     */
    private void bindSelection(V5ChatCellHolder holder, IMMessage message) {
        if (selectMode) {
            holder.checkBox.setChecked(selectedMessages.contains(message));
            holder.checkBox.setOnClickListener(v -> {
                holder.itemView.performClick();
            });
            // A click toggles the message in selectedMessages and sets the checkbox to match. The
            // listener then gets the whole set and the new checked state.
            holder.itemView.setOnClickListener(v -> {
                if (selectedMessages.contains(message)) {
                    holder.checkBox.setChecked(false);
                    selectedMessages.remove(message);
                } else {
                    holder.checkBox.setChecked(true);
                    selectedMessages.add(message);
                }
                if (null != listener) {
                    listener.onSelectionChanged(selectedMessages, holder.checkBox.isChecked());
                }
            });
        } else {
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
        }
    }

    private void bindUnknownCell(@NonNull V5ChatCellHolder holder, IMMessage message, int position) {
        holder.asUnknownHolder().text.setText(R.string.mc_chat_unknown_type);
    }

    /**
     * The file state is loaded first, with IMMEDIATE priority and both caches skipped, so every
     * bind reads the current state. The thumbnail is loaded afterwards as a separate request.
     */
    private void bindVideoCell(@NonNull V5ChatCellHolder holder, IMMessage message, int position) {
        holder.asVideoHolder().thumbnail.setClickable(false);
        //先加载文件状态
        GlideApp.with(holder.itemView.getContext())
                .as(FileState.class).load(McUri.toGetFileStateUri(message))
                .priority(Priority.IMMEDIATE)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(new FileStateInfoTarget<View>(holder.asVideoHolder().progressBtn) {


                    // Converts milliseconds to minutes or seconds. When there is at least one
                    // whole minute, only the minutes are shown, so 95000 ms becomes 1' and 45000
                    // ms becomes 45''.
                    private String formatDuration(long duration) {
                        long min = duration / 60 / 1000;
                        long second = duration / 1000 % 60;
                        return min > 0 ? min + "'" : second + "''";
                    }

                    @Override
                    public void onResourceReady(@NonNull FileState fileState, @Nullable Transition<? super FileState> transition) {
                        // The file element is read for its size, and the message is serialized
                        // before the state is applied.
                        IMElementFile elementFile = ImMessageFileHelper.elementFile(message);
                        message.serial();

                        // PROCESS shows the progress button with the current progress and the file
                        // size. DONE shows the complete state and the video duration. Every state
                        // not listed below shows the start state with the file size.
                        switch (fileState) {
                            case PROCESS:
                                holder.asVideoHolder().progressBtn.setState(VideoProgressButton.STATE.PROGRESS);
                                holder.asVideoHolder().progressBtn.setProcess(message.getProcess());
                                holder.asVideoHolder().size.setText(FileUtils.byte2FitMemorySize(elementFile.fSize));
                                break;
                            case DONE:
                                holder.asVideoHolder().progressBtn.setState(VideoProgressButton.STATE.COMPLETE);
                                holder.asVideoHolder().size.setText(formatDuration(ImMessageFileHelper.getDuration(message)));
                                break;
                            // Error states leave the button and label as they are.
                            case ERROR:
                            case ERROR_EXPIRE:
                                break;
                            default:
                                holder.asVideoHolder().progressBtn.setState(VideoProgressButton.STATE.START);
                                holder.asVideoHolder().size.setText(FileUtils.byte2FitMemorySize(elementFile.fSize));
                                break;
                        }
                    }
                });
        //再加载视频缩略图
        GlideApp.with(holder.itemView.getContext()).load(McUri.toImUri(message).build())
                .placeholder(com.branoro.wrap.R.drawable.wrap_default_image_placeholder)
                .error(R.drawable.wrap_default_image_load_failed)
                .centerCrop()
                .listener(new ImImageRequestListener<>(holder.asVideoHolder().thumbnail,
                        R.string.p_session_file_expire_tips,
                        R.string.p_session_file_bucket_error_tips))
                .into(holder.asVideoHolder().thumbnail);
    }

    /**
     * Draws the contact avatar for the message. Received messages also get a small icon for the
     * sender's app, from the sender's app key. Sent messages hide that icon.
     */
    @McAspect
    private void bindAvatar(AppCompatImageView holderAvatar, IMMessage message, ImageView linkAppImg) {
        GlideUtil.createContactHead(holderAvatar, message);

        String appKey = message.isSender() ? message.getApp_key() : message.getfApp();
        if (!message.isSender()) {
            AvChatUtil.otherAppUserIcon(linkAppImg, appKey);
        } else {
            linkAppImg.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定群视频卡片.
     */
    private void bindZoomCell(@NonNull V5ChatCellHolder holder, IMMessage message, int position) {
        // The body's mid field picks the card. An empty or missing mid gives the invite card with
        // the start color, and a present mid gives the ended card with the end color. Both cards
        // use the same drawable.
        Context context = holder.asZoomVideoHolder().left_img.getContext();
        String mid = null;
        if (message.getBodyElement() != null) {
            mid = GsonHelper.getString(message.getBodyElement().getAsJsonObject(), "mid");
        }
        if (TextUtils.isEmpty(mid)) {
            //开始
            holder.asZoomVideoHolder().message.setText(context.getString(R.string.p_session_zoom_invite));
            holder.asZoomVideoHolder().left_img.setBackgroundResource(R.drawable.p_session_shortcut_new_create_zoom);
            holder.asZoomVideoHolder().right_img.setBackgroundResource(R.drawable.p_session_shortcut_new_create_zoom);
            holder.asZoomVideoHolder().view_chat_image_right_layout.setBackgroundColor(context.getResources().getColor(R.color.p_session_zoom_start));

        } else {
            //结束
            holder.asZoomVideoHolder().message.setText(holder.asZoomVideoHolder().message.getContext().getString(R.string.p_session_zoom_end));
            holder.asZoomVideoHolder().left_img.setBackgroundResource(R.drawable.p_session_shortcut_new_create_zoom);
            holder.asZoomVideoHolder().right_img.setBackgroundResource(R.drawable.p_session_shortcut_new_create_zoom);
            holder.asZoomVideoHolder().view_chat_image_right_layout.setBackgroundColor(context.getResources().getColor(R.color.p_session_zoom_end));

        }

    }

    /**
     * 处理阅后即焚状态
     */
    private void bindReadState(V5ChatCellHolder holder, IMMessage message, int position) {
        // Holders without burn-after-reading views have a null tips view and are skipped.
        if (holder.nonTrackTips == null) {
            return;
        }
        // Both indicators are hidden first so a recycled row never keeps a countdown or logo from
        // another message.
        holder.nonTrackTips.setVisibility(View.GONE);
        holder.nonTrackLogo.setVisibility(View.GONE);
        if(NonTraceManagerKt.isNonTrackMsg(message)){
            int remain = NonTraceManager.Companion.get().remainingTime(message.getMid());
            // The remaining time from the non-trace manager is mapped to a read state. State 1
            // shows the remaining seconds, so 7 gives "7s". State 2 removes the message. Any other
            // state shows the burn logo.
            switch (NonTraceManagerKt.getReadState(remain)) {
                case 1:
                    // 倒计时中
                    holder.nonTrackTips.setText(remain + "s");
                    holder.nonTrackTips.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // 阅后即焚消息读完后先从列表移除，再将数据库中的消息改为不可见
                    holder.itemView.post(() -> removeMessage(message));
                    // The removal is posted to the item view so it runs after the current bind
                    // pass, not while the list is being bound. The database is then marked
                    // invisible on the io scheduler, and errors are only logged.
                    Observable.just(message)
                            .subscribeOn(Schedulers.io())
                            .subscribe(m->{
                                MessageManagerAccessor.getMessageManager().updateVisible(message.getMid(), 0);
                            }, MLog::e);
                    break;
                default:
                    holder.nonTrackLogo.setVisibility(View.VISIBLE);
                    break;
            }
        }

    }

    /**
     * 处理消息是否显示回执数量/确认回执的逻辑.
     *
     * @param message 当前展示的消息对象
     * @param tv      回执数量展示view
     */
    private void bindReadReceipt(IMMessage message, TextView tv) {
        // Each early return hides the receipt view. It is shown only when all the checks pass.
        if (tv == null) {
            return;
        }
        // Messages sent from the PC client never show receipts.
        if (message.isPcMessage()) {
            tv.setVisibility(View.GONE);
            return;
        }
        if (message.getMsgDeliveryState() == 2  //这两种发送状态下不显示回执
                || message.getMsgDeliveryState() == 1) {
            tv.setVisibility(View.GONE);
            return;
        }
        if (message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_BULLETIN
                && !message.isSender()) { //别人发的群公告消息不显示回执
            tv.setVisibility(View.GONE);
            return;
        }
        if (message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_AV_CHAT) { //音视频通话不显示回执
            tv.setVisibility(View.GONE);
            return;
        }
        // Receipts need a non-empty mention list. A null or empty list, or the literal "[]", hides
        // the view.
        if (TextUtils.isEmpty(message.getAtIds()) || "[]".equals(message.getAtIds())) { //@谁 为空不显示回执
            tv.setVisibility(View.GONE);
            return;
        }
        // Both lists are comma-separated ids. The unread count is the number of mentioned ids
        // minus the number of read ids. For example, atIds "a,b,c" with readIds "a" gives total 3
        // and unread 2. An empty readIds string counts as zero readers.
        int readSize = TextUtils.isEmpty(message.getReadIds()) ? 0 : message.getReadIds().split(",").length;
        int total = message.getAtIds().split(",").length;
        bindReadCount(tv, total, total - readSize, message);
        tv.setVisibility(View.VISIBLE);
    }

    /**
     * 将Adapter缓存的消息一批添加到列表
     */
    public void flushPendingAdds() {
        // The batch is inserted at the end with one range notification, then the queue is cleared,
        // all while holding the lock.
        synchronized (lock) {
            if (pendingAdds.size() > 0) {
                appendMessages(pendingAdds);
                pendingAdds.clear();
            }
        }
    }

    /**
     * 展示消息发送状态的图标
     */
    public void bindDeliveryState(V5ChatCellHolder holder, IMMessage message) {
        // Failed states show the failure icon. Sending and uploading show a spinner. Every other
        // state hides the icon.
        IMMessage.DeliveryState state = message.getDeliveryStateType();
        switch (state) {
            case MSG_SEND_FAILED:
            case FILE_UPLOAD_FAILED:
                holder.tipsIcon.setImageResource(R.drawable.p_session_ic_send_failed);
                holder.tipsIcon.setVisibility(View.VISIBLE);
                break;
            case MSG_SENDING:
            case FILE_UPLOADING:
                // One spinner per tips view is created and cached under the msg_state_progress
                // tag, so rebinding during a long send does not allocate a new drawable. It is
                // restarted if it has stopped.
                CircularProgressDrawable progress = (CircularProgressDrawable) holder.tipsIcon.getTag(R.id.msg_state_progress);
                if (progress == null) {
                    progress = new CircularProgressDrawable(holder.itemView.getContext());
                    progress.setStyle(CircularProgressDrawable.DEFAULT);
                    progress.setColorSchemeColors(ResUtils.getAttrColor(holder.itemView.getContext(), com.exmidea.R.attr.colorPrimary));
                    progress.setArrowEnabled(false);
                    holder.tipsIcon.setTag(R.id.msg_state_progress, progress);
                    progress.start();
                }
                holder.tipsIcon.setImageDrawable(progress);
                holder.tipsIcon.setVisibility(View.VISIBLE);
                if (!progress.isRunning()) {
                    progress.start();
                }
                break;
            default:
                holder.tipsIcon.setVisibility(View.GONE);
        }
        // For incoming audio the tips icon is shrunk to 8 dp and becomes an unplayed dot. It shows
        // when the local extra extra_audio_played equals "0", and is hidden otherwise, after the
        // state icon logic above.
        if (!message.isSender() && holder.holder instanceof V5ChatCellHolder.AudioHolder) {
            String audio = message.getLocalExtValue("extra_audio_played");
            ViewGroup.LayoutParams params = holder.tipsIcon.getLayoutParams();
            params.width = SizeUtils.dp2px(holder.tipsIcon.getContext(), 8);
            params.height = SizeUtils.dp2px(holder.tipsIcon.getContext(), 8);
            holder.tipsIcon.setLayoutParams(params);
            if (TextUtils.equals(audio, "0")) {
                holder.tipsIcon.setImageResource(R.drawable.p_session_audio_unread_shape);
                holder.tipsIcon.setVisibility(View.VISIBLE);
            } else {
                holder.tipsIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 将Adapter缓存的消息一批更新
     */
    public void flushPendingUpdates() {
        synchronized (lock) {
            // With two or more pending updates, each one replaces its equal entry and the whole
            // list is refreshed once. With exactly one, only that row is refreshed. Updates for
            // messages not in the list are dropped.
            if (pendingUpdates.size() > 1) {
                for (IMMessage msg : pendingUpdates) {
                    int index = messages.indexOf(msg);
                    if (index > -1) {
                        messages.set(index, msg);
                    }
                }
                notifyDataSetChanged();
            } else if (pendingUpdates.size() > 0) {
                // Goes through refreshItem, which takes the same lock again. This is allowed
                // because Java monitors are reentrant.
                refreshItem(pendingUpdates.get(0));
            }
            pendingUpdates.clear();
        }
    }

    /**
     * Binary search by timestamp only. The list must be sorted in ascending time order for the
     * result to mean anything. A missing timestamp gives the usual negative value, minus the
     * insertion point minus one. With duplicate timestamps any matching index may be returned.
     */
    public int findIndexByTime(@NonNull IMMessage target) {
        return Collections.binarySearch(messages, target,
                (IMMessage l, IMMessage r) -> Long.compare(l.getTimestamp(), r.getTimestamp()));
    }

    /**
     * 最后一个消息出现的index，比较的是位置，不是时间
     */
    public int lastIndexOfMessage(IMMessage target) {
        // Scans from the end using equals, so with duplicates the highest index is returned. -1
        // means not found.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (target.equals(messages.get(i)))
                return i;
        }
        return -1;
    }

    /**
     * 第一个消息出现的index，比较的是位置，不是时间
     */
    public int indexOfMessage(@NonNull IMMessage target) {
        // Scans from the start using equals and returns the lowest matching index, or -1.
        for (int i = 0; i < messages.size(); i++) {
            if (target.equals(messages.get(i)))
                return i;
        }
        return -1;
    }

    /**
     * Entering select mode starts with an empty selection. Leaving it keeps the set as it is.
     */
    public void setSelectMode(boolean selectMode) {
        if (selectMode) {
            selectedMessages.clear();
        }
        this.selectMode = selectMode;
        // Only message rows get the PAYLOAD_SELECT rebind; footer rows past messages.size() are
        // not included.
        notifyItemRangeChanged(0, messages.size(), PAYLOAD_SELECT);
    }

    public void setListener(ChatMessageListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null for footer positions at or past the end of the message list.
     */
    public IMMessage getItem(int position) {
        if (position >= messages.size()) {
            return null;
        }
        return messages.get(position);
    }

    public int getMaxPosition() {
        return maxPosition;
    }

    /**
     * The footer position is computed before the flag changes. For example, with 10 messages and
     * the footer off, the count is 10 and a row is inserted at 10. When hiding, the count is 11
     * and row 10 is removed.
     */
    public void setShowFooter(boolean showFooter) {
        synchronized (lock) {
            if (this.showFooter != showFooter) {
                int footerPosition = getItemCount();
                this.showFooter = showFooter;
                if (showFooter) {
                    notifyItemInserted(footerPosition);
                } else {
                    notifyItemRemoved(footerPosition - 1);
                }
            }
        }
    }

    public List<IMMessage> getMessages() {
        return messages;
    }

    /**
     * Uses the same before-toggle counting as setShowFooter, for the loading footer row.
     */
    public void setShowLoadingFooter(boolean showLoadingFooter) {
        synchronized (lock) {
            if (this.showLoadingFooter != showLoadingFooter) {
                int footerPosition = getItemCount();
                this.showLoadingFooter = showLoadingFooter;
                if (showLoadingFooter) {
                    notifyItemInserted(footerPosition);
                } else {
                    notifyItemRemoved(footerPosition - 1);
                }
            }
        }
    }

    public Set<IMMessage> getSelectedMessages() {
        return selectedMessages;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * 刷新消息状态
     */
    public void refreshItem(IMMessage message) {
        // Replaces the equal entry with the given instance, so the bind sees the new object, then
        // asks for a full rebind of that row.
        synchronized (lock) {
            int index = messages.indexOf(message);
            if (index > -1) {
                messages.set(index, message);
                notifyItemChanged(index);
            }
        }
    }

    /**
     * Like refreshItem, but sends a payload so only the flagged parts are redrawn.
     */
    public void refreshItemWithPayload(IMMessage message, int payload) {
        synchronized (lock) {
            int index = messages.indexOf(message);
            if (index > -1) {
                messages.set(index, message);
                notifyItemChanged(index, payload);
            }
        }
    }

    /**
     * 根据fId更新对应消息的发送者名称
     */
    public void updateFileName(String fId, String name) {
        // Every message whose fId matches the given fId, ignoring case, gets the new sender name.
        // Nothing changes when fId or name is empty. All rows are then refreshed with
        // PAYLOAD_NAME.
        synchronized (lock) {
            for (IMMessage msg : messages) {
                if (!TextUtils.isEmpty(msg.getFId()) && !TextUtils.isEmpty(fId) && !TextUtils.isEmpty(name) &&
                        msg.getFId().equalsIgnoreCase(fId.toLowerCase())) {
                    msg.setFName(name);
                }
            }
            notifyItemRangeChanged(0, getItemCount(), PAYLOAD_NAME);
        }
    }

    /**
     * 用于图片/视频/文件消息，在下载的过程中刷新进度
     */
    public void refreshProgress(@NonNull IMMessage message) {
        // The PAYLOAD_PROGRESS handler decides per content type what to redraw.
        refreshItemWithPayload(message, PAYLOAD_PROGRESS);
    }

    /**
     * 用于刷新已读人数
     */
    public void refreshRead(@NonNull IMMessage message) {
        refreshItemWithPayload(message, PAYLOAD_READ);
    }

    /**
     * 用于刷新发送中，发送失败等发送状态
     */
    public void refreshState(@NonNull IMMessage message) {
        refreshItemWithPayload(message, PAYLOAD_DELIVERY);
    }

    /**
     * 用于刷新选择状态
     */
    public void refreshSelection() {
        // Syncs every checkbox with selectedMessages, then reports the set with isChecked false.
        notifyItemRangeChanged(0, messages.size(), PAYLOAD_CHECKED);
        if (null != listener) {
            listener.onSelectionChanged(selectedMessages, false);
        }
    }

    /**
     * 清除所有消息
     */
    public void clear() {
        // Also resets maxPosition to -1, so the next attached row sets it again.
        synchronized (lock) {
            messages.clear();
            messageKeys.clear();
            pendingUpdates.clear();
            pendingAdds.clear();
            maxPosition = -1;
            notifyDataSetChanged();
        }
    }

    /**
     * Each footer flag that is set adds one row after the messages.
     */
    @Override
    public int getItemCount() {
        int itemCount = messages.size();
        if (showFooter) {
            itemCount++;
        }
        if (showLoadingFooter) {
            itemCount++;
        }
        return itemCount;
    }

    /**
     * Only valid for positions inside the message list.
     */
    @Override
    public long getItemId(int position) {
        return messages.get(position).getId();
    }

    /**
     * Positions past the last message get view type 200 when showFooter is set and -200 otherwise.
     * Message rows get their type from the message.
     */
    @Override
    public int getItemViewType(int position) {
        if (position >= messages.size()) {
            return showFooter ? 200 : -200;
        }
        IMMessage message = messages.get(position);
        return ChatViewType.getViewType(message);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Glide requests are paused while a fling settles and resumed on the next state change.
        // For example, dragging and then releasing goes to settling, which pauses, and then to
        // idle, which resumes.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (!scrolling && newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    scrolling = true;
                    Glide.with(recyclerView).pauseRequests();
                } else if (scrolling) {
                    scrolling = false;
                    Glide.with(recyclerView).resumeRequests();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
    }

    /**
     * Partial bind. An empty payload list means a full rebind. For message cells all payloads are
     * OR-ed into one flag word, so payloads [1, 16] give 17, and both the delivery state and the
     * progress are redrawn.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        if (holder instanceof V5ChatCellHolder) {
            //noinspection unchecked
            int flags = 0;
            for (Object payload : payloads) {
                flags |= (int) payload;
            }
            IMMessage message = messages.get(position);
            if ((flags & PAYLOAD_DELIVERY) == PAYLOAD_DELIVERY) {
                bindDeliveryState((V5ChatCellHolder) holder, message);
            }
            // A receipt is redrawn only for messages sent in a writable session that is one-to-one
            // or has mentions. This is the same rule the full bind uses.
            if ((flags & PAYLOAD_READ) == PAYLOAD_READ && message.isSender() && !chatSession.isReadOnly() &&
                    (!chatSession.isGroupChat() || !TextUtils.isEmpty(message.getAtIds()))) {
                bindReadReceipt(message, ((V5ChatCellHolder) holder).readState);
            }
            if ((flags & PAYLOAD_NAME) == PAYLOAD_NAME) {
                ((V5ChatCellHolder) holder).name.setText(getSenderName(message));
            }
            if ((flags & PAYLOAD_SELECT) == PAYLOAD_SELECT) {
                ((V5ChatCellHolder) holder).checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
                bindSelection(((V5ChatCellHolder) holder), message);
            }
            if ((flags & PAYLOAD_PROGRESS) == PAYLOAD_PROGRESS) {
                // Image rows show the overlay only when progress is strictly between 0 and 1.
                // Video rows use 0 or less for start, below 1 for progress and 1 or more for
                // complete. File rows change only once progress reaches 1.
                V5ChatCellHolder.BaseCellHolder cellHolder = ((V5ChatCellHolder) holder).holder;
                if (cellHolder instanceof V5ChatCellHolder.ImageHolder) {
                    // In this branch progress is compared against the range 0..1, the same scale
                    // that bindImageCell uses.
                    if (message.getProcess() > 0 && message.getProcess() < 1) {
                        ((V5ChatCellHolder) holder).asImageHolder().setProgress(message.getProcess());
                    } else {
                        ((V5ChatCellHolder) holder).asImageHolder().hideLoading();
                    }
                } else if (cellHolder instanceof V5ChatCellHolder.VideoHolder) {
                    ((V5ChatCellHolder) holder).asVideoHolder().progressBtn.setProcess(message.getProcess());
                    // Progress is on a 0 to 1 scale. For example 0.4 puts the button in the
                    // progress state, and 1.0 marks it complete.
                    if (message.getProcess() <= 0) {
                        ((V5ChatCellHolder) holder).asVideoHolder().progressBtn.setState(VideoProgressButton.STATE.START);
                    } else if (message.getProcess() < 1) {
                        ((V5ChatCellHolder) holder).asVideoHolder().progressBtn.setState(VideoProgressButton.STATE.PROGRESS);
                        ((V5ChatCellHolder) holder).asVideoHolder().progressBtn.setProcess(message.getProcess());
                    } else {
                        ((V5ChatCellHolder) holder).asVideoHolder().progressBtn.setState(VideoProgressButton.STATE.COMPLETE);
                    }
                } else if (cellHolder instanceof V5ChatCellHolder.FileHolder && message.getProcess() >= 1) {
                    if (ImMessageFileHelper.isOk(message)) {
                        ((V5ChatCellHolder) holder).asFileHolder().state.setText(R.string.p_session_action_view);
                    } else {
                        ((V5ChatCellHolder) holder).asFileHolder().state.setText(com.branoro.wrap.R.string.no_download);
                    }
                }
            }
            if ((flags & PAYLOAD_CHECKED) == PAYLOAD_CHECKED) {
                ((V5ChatCellHolder) holder).checkBox.setChecked(selectedMessages.contains(message));
            }
        } else if (holder instanceof V5ChatGroupBulletinHolder) {
            //noinspection unchecked
            int flags = (int) payloads.get(0);
            // Bulletin rows look only at the first payload, and redraw the receipt only when it is
            // exactly PAYLOAD_READ.
            IMMessage message = messages.get(position);
            if (flags == PAYLOAD_READ) {
                bindReadReceipt(message, ((V5ChatGroupBulletinHolder) holder).messageReadState);
            }
        } else if (holder instanceof V5ChatNoticeHolder) {
            // Notice rows have no partial bind and are always fully rebound.
            onBindViewHolder(holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The builder picks the holder layout and class from the view type returned by
        // getItemViewType.
        return new ChatViewHolderBuilder()
                .parent(parent)
                .viewType(viewType)
                .build();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Keeps the highest adapter position that has been attached so far. Inserts and removals
        // shift it so it stays on the same message.
        maxPosition = Math.max(holder.getAdapterPosition(), maxPosition);
    }

    /**
     * 添加一条新消息到列表末尾
     */
    public void addMessage(@NonNull IMMessage message) {
        // Appends one message at the end and records its key. No duplicate check is done here;
        // callers can use migrateMessageKey first.
        synchronized (lock) {
            int index = messages.size();
            addMessageKey(message);
            messages.add(index, message);
            notifyItemInserted(index);
        }
    }

    /**
     * 在列表指定位置插入一批消息
     *
     * @param index    消息插入的目标位置，小于0时添加到末尾
     * @param messages 消息列表
     */
    public void insertMessages(int index, @NonNull List<IMMessage> messages) {
        // A non-negative index inserts the batch there. A negative index appends it.
        synchronized (lock) {
            if (index > -1) {
                this.messages.addAll(index, messages);
                // Shifts maxPosition by the batch size. For example, with maxPosition 20,
                // inserting 5 messages at index 0 gives 25.
                maxPosition = maxPosition + messages.size();
            } else {
                // For an append, the insert position is the old size, used in the range
                // notification.
                index = this.messages.size();
                this.messages.addAll(messages);
            }
            notifyItemRangeInserted(index, messages.size());

            //更新key索引
            for (IMMessage msg : messages) {
                addMessageKey(msg);
            }
        }
    }

    /**
     * 添加一批消息到列表末尾
     *
     * @param messages 消息列表
     */
    public void appendMessages(@NonNull List<IMMessage> messages) {
        // Appending is an insert with a negative index.
        insertMessages(-1, messages);
    }

    /**
     * 将消息加入缓存队列
     *
     * @param message 消息
     */
    public V5ChatAdapter queuePendingAdd(@NonNull IMMessage message) {
        // Only queues the message. Nothing is shown until flushPendingAdds. It returns this so
        // calls can be chained.
        pendingAdds.add(message);
        return this;
    }

    /**
     * 将更新消息加入缓存队列
     *
     * @param message 消息
     */
    public V5ChatAdapter queuePendingUpdate(@NonNull IMMessage message) {
        // Only queues the update. flushPendingUpdates applies it. It returns this for chaining.
        pendingUpdates.add(message);
        return this;
    }

    /**
     * 判断消息是否已经在展示的消息列表中
     * 对于远端消息，如果存在本地Id对应的Key，则替换为远端MId
     */
    public boolean migrateMessageKey(IMMessage message) {
        // Reports whether the message is already in the list. A non-local message that still has
        // the key from its local id has that key replaced with its mid. For example, key "42"
        // becomes "m1", and true is returned.
        synchronized (lock) {
            // The local-id key is checked first for both kinds of message.
            boolean hadKey = messageKeys.contains(String.valueOf(message.getId()));
            if (IMMessage.isLocalMsg(message)) { //本地消息只根据Id判断
                return hadKey;
            } else { //当前消息是远端消息
                // Without this swap, a later arrival of the same message, looked up by mid, would
                // not be found and could be added twice.
                if (hadKey) { //存在本地Id，则关联新的远端MId
                    //移除映射关系
                    messageKeys.remove(String.valueOf(message.getId()));
                    //添加新的映射关系
                    messageKeys.add(message.getMid());
                    return true;
                }
                return messageKeys.contains(message.getMid());
            }
        }
    }

    /**
     * 逐条删除消息
     */
    public void removeMessage(@NonNull IMMessage message) {
        synchronized (lock) {
            // Removes the first equal entry, moves maxPosition back by one but not below zero, and
            // removes its key.
            int index = messages.indexOf(message);
            if (index > -1) {
                messages.remove(index);
                maxPosition = Math.max(0, maxPosition - 1);
                notifyItemRemoved(index);
                removeMessageKey(message);
            }
        }
    }

    /**
     * 一次删除多个指定消息
     */
    public void removeMessages(@NonNull Collection<IMMessage> msgs) {
        // For each given message, the last equal entry is removed, by scanning from the end.
        // Duplicates beyond that one stay.
        synchronized (lock) {
            int beforeRemove = messages.size();
            for (IMMessage msg : msgs) {
                for (int i = messages.size() - 1; i >= 0; i--) {
                    if (msg.equals(messages.get(i))) {
                        messages.remove(i);
                        removeMessageKey(msg);
                        break;
                    }
                }
            }
            int afterRemove = messages.size();
            // maxPosition drops by the number actually removed, floored at zero. For example,
            // going from 30 to 27 entries moves 10 to 7. Because removals may be spread out, the
            // whole list is refreshed.
            maxPosition = Math.max(0, maxPosition - (beforeRemove - afterRemove));
            notifyDataSetChanged();
        }
    }

    /**
     * Full bind. Notice and bulletin holders have their own binders. Cell holders get shared parts
     * first (avatar, selection, click wiring, name, time, delivery, burn state, receipt,
     * translation) and then the content for their type.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        IMMessage message = getItem(position);
        if (holder instanceof V5ChatNoticeHolder) {
            bindNoticeCell(((V5ChatNoticeHolder) holder), message, position);
        } else if (holder instanceof V5ChatGroupBulletinHolder) {
            bindBulletinHolder(((V5ChatGroupBulletinHolder) holder), message, position);
        } else if (holder instanceof V5ChatCellHolder) {
            // Placeholder cells show this user's avatar, no name or receipt, a half-transparent
            // bubble and a 100 dp text width.
            if (((V5ChatCellHolder) holder).holder instanceof V5ChatCellHolder.PlaceHolder) {
                GlideUtil.createContactHead(((V5ChatCellHolder) holder).avatar, MucSdk.uid());
                ((V5ChatCellHolder) holder).name.setVisibility(View.GONE);
                ((V5ChatCellHolder) holder).readState.setVisibility(View.GONE);
                ((V5ChatCellHolder) holder).bubbleLayout.setAlpha(0.5f);
                ViewGroup.LayoutParams params = ((V5ChatCellHolder) holder).asPlaceHolder().text.getLayoutParams();
                params.width = SizeUtils.dp2px(((V5ChatCellHolder) holder).itemView.getContext(), 100f);
                ((V5ChatCellHolder) holder).asPlaceHolder().text.setLayoutParams(params);
            } else {
                //展示用户头像
                bindAvatar(((V5ChatCellHolder) holder).avatar, message, ((V5ChatCellHolder) holder).linkAppImg);
                //消息选择
                ((V5ChatCellHolder) holder).checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
                // The shared click handlers are installed after the selection binding. In select
                // mode each of them becomes a row click and toggles selection.
                bindSelection(((V5ChatCellHolder) holder), message);
                //设置事件分发
                ((V5ChatCellHolder) holder).avatar.setOnClickListener(v -> {
                    if (selectMode) {
                        ((V5ChatCellHolder) holder).itemView.performClick();
                    } else {
                        if (listener != null) {
                            // Each handler reads the adapter position when the click happens, so
                            // rows that have moved since binding still report the message now
                            // shown there.
                            int adapterPosition = holder.getAdapterPosition();
                            listener.onAvatarClick(v, getItem(adapterPosition), adapterPosition);
                        }
                    }
                });
                ((V5ChatCellHolder) holder).avatar.setOnLongClickListener(v -> {
                    // Avatar long-press is ignored in select mode and in read-only sessions.
                    if (!selectMode && !chatSession.isReadOnly()) {
                        if (listener != null) {
                            int adapterPosition = holder.getAdapterPosition();
                            return listener.onAvatarLongClick(v, getItem(adapterPosition), adapterPosition);
                        }
                    }
                    return false;
                });
                ((V5ChatCellHolder) holder).bubbleLayout.setOnClickListener(v -> {
                    if (selectMode) {
                        ((V5ChatCellHolder) holder).itemView.performClick();
                    } else {
                        if (listener != null) {
                            int adapterPosition = holder.getAdapterPosition();
                            listener.onBubbleClick((V5ChatCellHolder) holder, getItem(adapterPosition), adapterPosition);
                        }
                    }
                });
                ((V5ChatCellHolder) holder).bubbleLayout.setOnLongClickListener(v -> {
                    if (selectMode) {
                        return false;
                    }
                    if (listener != null) {
                        int adapterPosition = holder.getAdapterPosition();
                        return listener.onBubbleLongClick((V5ChatCellHolder) holder, getItem(adapterPosition), adapterPosition);
                    }
                    return false;
                });
                ((V5ChatCellHolder) holder).tipsIcon.setOnClickListener(v -> {
                    if (selectMode) {
                        ((V5ChatCellHolder) holder).itemView.performClick();
                    } else {
                        if (listener != null) {
                            int adapterPosition = holder.getAdapterPosition();
                            listener.onTipsIconClick((V5ChatCellHolder) holder, getItem(adapterPosition), adapterPosition);
                        }
                    }
                });
                // Sender names are shown only on incoming messages in group chats.
                if (chatSession.isGroupChat() && !message.isSender()) {
                    ((V5ChatCellHolder) holder).name.setVisibility(View.VISIBLE);
                    ((V5ChatCellHolder) holder).name.setText(getSenderName(message));
                } else {
                    ((V5ChatCellHolder) holder).name.setVisibility(View.GONE);
                }
                //展示消息时间
                bindMessageTime(((V5ChatCellHolder) holder).datetime, message, position);
                //展示消息状态
                bindDeliveryState(((V5ChatCellHolder) holder), message);
                bindReadState(((V5ChatCellHolder) holder), message, position);

                // Receipts are considered only for sent messages in writable sessions, and in
                // groups only when the message mentions someone. bindReadReceipt then applies its
                // own checks.
                if (message.isSender() && !chatSession.isReadOnly() &&
                        (!TextUtils.isEmpty(message.getAtIds()) || !chatSession.isGroupChat())) {
                    bindReadReceipt(message, ((V5ChatCellHolder) holder).readState);
                } else {
                    ((V5ChatCellHolder) holder).readState.setVisibility(View.GONE);
                }
                //展示消息翻译结果
                if (((V5ChatCellHolder) holder).translateLayout != null) {
                    ((V5ChatCellHolder) holder).translateLayout.refresh(message);
                }
                //绑定不同消息类型对应的UI
                V5ChatCellHolder.BaseCellHolder contentHolder = ((V5ChatCellHolder) holder).holder;
                // The content holder's class picks the binder. Any unknown holder gets the
                // "unknown type" text.
                if (contentHolder instanceof V5ChatCellHolder.TextHolder) {
                    bindTextCell(((V5ChatCellHolder) holder), message, position);
                } else if (contentHolder instanceof V5ChatCellHolder.RichTextHolder) {
                    bindRichTextCell(((V5ChatCellHolder) holder), message, position);
                } else if (contentHolder instanceof V5ChatCellHolder.ImageHolder) {
                    bindImageCell(((V5ChatCellHolder) holder), message, position);
                } else if (contentHolder instanceof V5ChatCellHolder.AudioHolder) {
                    bindAudioCell(((V5ChatCellHolder) holder), message, position);
                } else if (contentHolder instanceof V5ChatCellHolder.StickerHolder) {
                    bindStickerCell(((V5ChatCellHolder) holder), message, position);
                } else if (contentHolder instanceof V5ChatCellHolder.RedPackHolder) {
                    bindRedPackCell(((V5ChatCellHolder) holder), message, position);
                } else if (contentHolder instanceof V5ChatCellHolder.LocationHolder) {
                    bindLocationCell(((V5ChatCellHolder) holder), message, position);
                } else if (contentHolder instanceof V5ChatCellHolder.FileHolder) {
                    bindFileCell(((V5ChatCellHolder) holder), message, position);
                } else if (contentHolder instanceof V5ChatCellHolder.ShareHolder) {
                    bindShareCell(((V5ChatCellHolder) holder), message, position);
                } else if (contentHolder instanceof V5ChatCellHolder.TaskmngHolder) {
                    bindTaskmngCell(((V5ChatCellHolder) holder), message, position);
                } else if (contentHolder instanceof V5ChatCellHolder.CallHolder) {
                    bindCallCell(((V5ChatCellHolder) holder), message, position);
                } else if (contentHolder instanceof V5ChatCellHolder.AudioCallHolder) {
                    bindAudioCallCell(((V5ChatCellHolder) holder), message, position);
                } else if (contentHolder instanceof V5ChatCellHolder.VideoHolder) {
                    bindVideoCell(((V5ChatCellHolder) holder), message, position);
                } else if (contentHolder instanceof V5ChatCellHolder.MergeHolder) {
                    bindMergeCell(((V5ChatCellHolder) holder), message, position);
                } else if (contentHolder instanceof V5ChatCellHolder.CocoTaskHolder) {
                    bindCocoTaskCell(((V5ChatCellHolder) holder), message, position);
                } else if (contentHolder instanceof V5ChatCellHolder.NetDiskHolder) {
                    bindNetDiskCell(((V5ChatCellHolder) holder), message, position);
                } else if (contentHolder instanceof V5ChatCellHolder.ZoomVideoHolder) {
                    bindZoomCell(((V5ChatCellHolder) holder), message, position);
                } else if (contentHolder instanceof V5ChatCellHolder.OnlineFileHolder) {
                    bindOnlineFileCell(((V5ChatCellHolder) holder), message, position);
                } else {
                    bindUnknownCell(((V5ChatCellHolder) holder), message, position);
                }
            }
        }
    }

    /**
     * Callback interface the adapter uses to pass user actions to its host. The position arguments
     * are adapter positions read when the action happens.
     */
    public interface ChatMessageListener {
        /**
         * 列表项头像单击事件
         */
        void onAvatarClick(View view, IMMessage msg, int position);

        /**
         * 列表项头像长按事件
         */
        boolean onAvatarLongClick(View view, IMMessage msg, int position);

        /**
         * 消息气泡单击事件
         */
        void onBubbleClick(V5ChatCellHolder holder, IMMessage msg, int position);

        /**
         * 消息气泡长按事件
         */
        boolean onBubbleLongClick(V5ChatCellHolder holder, IMMessage msg, int position);

        /**
         * 消息右侧提示图标被点击事件，用于显示发送错误，发送中等提示
         */
        void onTipsIconClick(V5ChatCellHolder holder, IMMessage msg, int position);

        /**
         * 消息被撤回，用户点击了重新编辑
         */
        void onReEditClick(View view, IMMessage msg);

        void onMessageAction(IMMessage msg, int action);

        /**
         * 回执数量被点击
         */
        void onReadCountClick(int total, int count, IMMessage message);

        /**
         * 消息选择状态更改
         */
        void onSelectionChanged(Set<IMMessage> selections, boolean isChecked);

        /**
         * Called from the clickable spans in task and group-join notices.
         */
        void onSpanClick(View view, IMMessage message);
        
        /**
         * Called for taps on items inside rich text, with the item type, unless select mode is on.
         */
        void onRichItemClick(View view, IMMessage message, int type);
    }
}
