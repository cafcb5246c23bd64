/*
 * Shows one chat session as a scrolling message list and keeps it in step with the messaging
 * client. When the view is created it builds the list and adapter and wires taps and long presses
 * on message cells to viewers, downloads, resends and other screens. In writable sessions it also
 * registers client listeners that add, refresh or queue messages whose session id matches this
 * one. History is paged through getIMMessageList, which guards concurrent and exhausted loads with
 * the bit flags in loadingMsgData and noMoreData; read-only sessions page roaming history around a
 * date argument instead of the local list. Scroll callbacks mark visible messages read and drive
 * three floating tips: new messages below, unread messages above, and messages that mention the
 * user.
 */
package com.drarezo.session.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.SharedElementCallback;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.drarezo.base.BaseActivity;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.coco.CocoHelperKt;
import com.drarezo.contacts.activity.V5VCardActivity;
import com.drarezo.favorites.Favorites;
import com.drarezo.favorites.MergeMsgListActivity;
import com.drarezo.http.rx.McObserver;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.listener.NonTraceMessageListener;
import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.manager.AudioManager;
import com.drarezo.im.api.manager.NonTraceManagerKt;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMMessage.DeliveryState;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.type.MessageType.SubType;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.im.utils.GsonHelper;
import com.drarezo.imfile.api.IMFileEvent;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.activity.ChatFileActivity;
import com.drarezo.session.activity.ImageViewerActivity;
import com.drarezo.session.activity.MapActivity;
import com.drarezo.session.activity.MessageReadStateActivityV5;
import com.drarezo.session.setting.GroupSettingActivity;
import com.drarezo.session.utils.ChatPopupMenuHelper;
import com.drarezo.util.ToastUtils;
import com.drarezo.widget.dialog.McActionSheet;
import com.branoro.bean.ChatBean;
import com.branoro.bean.MessageBuilder;
import com.branoro.bean.MucServerListBean;
import com.branoro.bean.UserAppAccess;
import com.branoro.connect.R;
import com.branoro.fragment.McBaseFragment;
import com.branoro.glide.GlideUtil;
import com.branoro.glide.McUri;
import com.branoro.utils.AppUtil;
import com.branoro.utils.NetDiskUtil;
import com.branoro.widget.watermark.WaterContainer;

import com.drarezo.util.RxBus;
import com.drarezo.session.chat.ChatEnv;
import app.chat.panel.ChatEnvProvider;
import session.zoom.ZoomMessageTypes;
import app.im.manager.AudioManagerAccessor;
import app.im.manager.ChatManagerAccessor;
import app.im.manager.GroupManagerAccessor;
import app.im.manager.MessageManagerAccessor;
import app.chat.util.WaterMarkBuilder;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import static com.drarezo.im.api.model.IMMessage.DeliveryState.FILE_UPLOAD_FAILED;
import static com.drarezo.im.api.type.MessageType.SubType.MESSAGE_CHAT_AUDIO;

/**
 * Fragment that draws the message list for a host that supplies the ChatEnv: session id and name,
 * the read-only flag, the unread count, the message manager and control of the input panel. When
 * the host is a V5ChatActivity, selection changes also drive that activity's action layout.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class V5ChatFragment extends McBaseFragment implements ChatEnvProvider {
    // Load types are distinct bits (1, 2, 4), so they can be OR-ed into loadingMsgData and
    // noMoreData and tested independently of each other.
    public static final int IDLE = 0x1;
    public static final int UP_LOAD_MORE = 0x2;
    public static final int DOWN_LOAD_MORE = 0x4;
    // Page size for every history request; the first load may ask for more, and the scroll helpers
    // use twice this value as the distance beyond which they jump before animating.
    public static final int PAGE_SIZE = 15;
    public static final int LAST_UNREAD_RECORD = 15;
    // Request code checked in onActivityResult to capture the image viewer's returned transition
    // state.
    public static final int IMAGE_VIEWER_REQUEST_CODE = 0x1;

    @BindView(R.id.chat_layout)
    public FrameLayout chatLayout;
    @BindView(R.id.chat_list_view)
    public RecyclerView chatListView;
    @BindView(R.id.chat_new_msg_layout)
    public View chatNewMsgLayout;
    @BindView(R.id.chat_new_msg_tv)
    public TextView chatNewMsgTv;
    @BindView(R.id.chat_tips_layout)
    public View chatTipsLayout;
    @BindView(R.id.chat_tips_head_iv)
    public ImageView chatTipsHeadIv;
    @BindView(R.id.chat_unread_layout)
    public View chatUnreadLayout;
    @BindView(R.id.chat_unread_tv)
    public TextView chatUnreadTv;
    // Set by a group avatar long press so the ACTION_UP that ends the press does not also hide the
    // input panel and keyboard; the touch listener clears it on every ACTION_UP.
    public boolean skipTouch = false;
    public TextView mAVChatTip;
    public V5ChatAdapter mChatAdapter;
    // Messages in this group that mention the user, filled by the first page load; entries are
    // removed as they are read or visited through the tip, and the tip hides once the list is
    // empty.
    public List<IMMessage> atMeMsgList;
    // Message at the first unread position, captured when the unread tip is shown; the tip hides
    // once the list is scrolled up to it.
    public IMMessage firstUnReadMsg;
    // Message to scroll to and flash, read from the "msgId" argument during the first load; it is
    // cleared after the flash, and while set it stops the first load from scrolling to the bottom.
    public IMMessage locationMsg;
    public LinearLayoutManager linearLayoutManager;
    // Bits of the load types now running; set inside getDataSource and XOR-ed off in onFinal.
    public int loadingMsgData = 0;
    // Bits of the load types that returned a short page; a set IDLE bit blocks every later load
    // until roamingSyncDone resets the flags.
    public int noMoreData = 0;
    // Set by scrollUpTo so the next upward scroll event it causes does not trigger an older-page
    // load; that event consumes it.
    public boolean skipUpLoadMore = false;

    // Extras returned by the image viewer, used once by the shared element callback in
    // previewImage to remap the return transition and then cleared.
    public Bundle mReenterState;
    public static V5ChatFragment newInstance() {
        return new V5ChatFragment();
    }


    // The host context must implement ChatEnv; otherwise this cast throws ClassCastException.
    @Override
    public ChatEnv getChatEnv() {
        return (ChatEnv) getContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound here, so every bound field used in onViewCreated and later exists only
        // from this point on.
        View view = inflater.inflate(R.layout.p_session_fragment_chat, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    // mAVChatTip sits in the grandparent of chatLayout rather than inside this fragment's own
    // layout, so it has to be removed from there explicitly.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAVChatTip != null) {
            ((ViewGroup) chatLayout.getParent().getParent()).removeView(mAVChatTip);
        }
    }

    // Applies the updates that sendSuccess and readStatusChange queued while the fragment was not
    // resumed.
    @Override
    public void onResume() {
        super.onResume();
        mChatAdapter.flushPendingUpdates();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        linearLayoutManager = new LinearLayoutManager(getContext());
        // Writable sessions stack from the end so a short conversation sits at the bottom next to
        // the input; read-only sessions start from the top.
        linearLayoutManager.setStackFromEnd(!getChatEnv().isReadOnly());
        chatListView.setLayoutManager(linearLayoutManager);
        chatListView.setHasFixedSize(false);
        chatListView.setItemAnimator(null);
        chatListView.setLayoutAnimation(null);
        // The adapter subclass flashes the located message after it is bound: the runnable
        // rechecks locationMsg after 500 ms and clears it after flashing, so only the first
        // runnable to fire flashes, even if the row is bound several times.
        mChatAdapter = new V5ChatAdapter(this, getChatEnv()) {
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                if (locationMsg != null && locationMsg.equals(getItem(position))) {
                    holder.itemView.postDelayed(() -> {
                        if (locationMsg != null) {
                            flashMsg(holder);
                            locationMsg = null;
                        }
                    }, 500);
                }

            }
        };

        if (!getChatEnv().isReadOnly()) {
            // Follows new messages only when the user was at the bottom. Example: with 20 items
            // and the last visible position 19, one item inserted at 20 gives 19 == 20 - 1, so the
            // list scrolls down; with the last visible position at 10 the tail insert (20 == 21 -
            // 1) shows the new-message tip instead. Older pages inserted at the head start at 0
            // and match neither branch.
            mChatAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    if (linearLayoutManager.findLastVisibleItemPosition() == positionStart - 1) {
                        scrollToBottom();
                    } else if (positionStart == mChatAdapter.getItemCount() - itemCount) {
                        showNewMsgTip();
                    }
                }
            });
        }
        addWaterMarkDrawable(chatLayout, getChatEnv().getSid(), getChatEnv().getName());
        // Returns false so the list still scrolls and its children still get the event; the parent
        // gets the same listener, so an ACTION_UP reaching either view closes the panel and
        // keyboard.
        View.OnTouchListener touchListener = (view1, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (!skipTouch){
                        getChatEnv().hidePanelAndKeyboard();
                    }
                    skipTouch = false;
                    break;
            }
            return false;
        };
        chatListView.setOnTouchListener(touchListener);
        ((View) chatListView.getParent()).setOnTouchListener(touchListener);

        // One popup menu helper serves every long press; it is given the adapter so its menu
        // actions can act on the list.
        final ChatPopupMenuHelper popupMenuHelper = new ChatPopupMenuHelper(getChatEnv());
        popupMenuHelper.setAdapter(mChatAdapter);
        mChatAdapter.setListener(new V5ChatAdapter.ChatMessageListener() {

            // While an audio cell is playing, its tips icon toggles the play mode; otherwise the
            // icon retries a message whose send or upload failed.
            @Override
            public void onTipsIconClick(V5ChatCellHolder holder, IMMessage msg, int pos) {
                if (holder.holder instanceof V5ChatCellHolder.AudioHolder && holder.asAudioHolder().audioView.isPlaying()) {
                    holder.asAudioHolder().audioView.switchPlayMode();
                    return;
                }
                IMMessage.DeliveryState deliveryStateType = msg.getDeliveryStateType();
                if (deliveryStateType == IMMessage.DeliveryState.MSG_SEND_FAILED ||
                        deliveryStateType == FILE_UPLOAD_FAILED) {
                    // The message is marked sending only long enough to rebind the cell's state
                    // view, then its failed state is restored on the object before reSend is
                    // called; if reSend errors, the state is set to send-failed and the cell
                    // rebound.
                    msg.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING.getState());
                    mChatAdapter.bindDeliveryState(holder, msg);
                    msg.setMsgDeliveryState(deliveryStateType.getState());
                    ChatBean.getInstance().reSend(getContext(), msg).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnError(throwable -> {
                        msg.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SEND_FAILED.getState());
                        mChatAdapter.bindDeliveryState(holder, msg);
                    }).subscribe(o -> { }, MLog::e);
                }
            }

            @Override
            public void onSelectionChanged(Set<IMMessage> selectedMessages, boolean checkable) {
                // All three flags passed to setMessageMoreLayoutEnable are true exactly when at
                // least one message is selected.
                if (getActivity() != null && getActivity() instanceof V5ChatActivity) {
                    ((V5ChatActivity) getActivity()).setMessageMoreLayoutEnable(selectedMessages.size() > 0, selectedMessages.size() > 0, selectedMessages.size() > 0);
                }
            }

            @Override
            public void onRichItemClick(View receivedAvatar, IMMessage msg, int pos) {
                // The thumbnail URL carries the clicked view's tag as the taskId query parameter,
                // so that view must carry a tag.
                if (receivedAvatar instanceof ImageView) {
                    previewImage(receivedAvatar, msg, McUri.toImUri(msg).appendQueryParameter("thum", "1").appendQueryParameter("taskId", receivedAvatar.getTag().toString()).build().toString());
                }
            }

            @Override
            public void onReadCountClick(int groupPosition, int childPosition, IMMessage msg) {
                // Opens the read-state screen for this message, keyed by its mid.
                Intent intent = new Intent(getContext(), MessageReadStateActivityV5.class);
                intent.putExtra("msgId", msg.getMid());
                startActivity(intent);
            }

            @Override
            public void onAvatarClick(View receivedAvatar, IMMessage msg, int pos) {
                startV5VCardActivity(msg);
            }

            @Override
            public void onBubbleClick(V5ChatCellHolder holder, IMMessage msg, int pos) {
                // Dispatches on the message subtype. The image and video branches first refuse a
                // message whose server is not valid, and a cell whose view carries the file_expire
                // or file_bucket_error tag, showing a toast instead of opening anything.
                switch (msg.getMessageSubType()) {
                    case MESSAGE_CHAT_LOCATION:
                        IMMessage.ElementLocation elementLocation = msg.getElementLocation();
                        if (elementLocation != null) {
                            MapActivity.Companion.startNavigation(getContext(), Double.valueOf(elementLocation.latitude), Double.valueOf(elementLocation.longitude));
                        }
                        break;
                    case MESSAGE_CHAT_NON_TRACE_TEXT:
                        // Hidden non-trace content is not opened directly: requestReadNonTrace
                        // sends a hidden notification referencing the message, and the row is
                        // refreshed later in the NonTraceMessageListener read callback.
                        if (NonTraceManagerKt.needHide(msg)) {
                            requestReadNonTrace(msg);
                        }
                        break;
                    case MESSAGE_CHAT_IMAGE:
                        if (!MucServerListBean.isVaild(msg)) {
                            ToastUtils.showShort(getContext(), R.string.file_err_server);
                            return;
                        }
                        if (holder.asImageHolder().image.getTag(R.id.file_expire) == Boolean.TRUE){
                            ToastUtils.showShort(getContext(),R.string.p_session_file_expire_tips);
                            return;
                        }
                        if (holder.asImageHolder().image.getTag(R.id.file_bucket_error) == Boolean.TRUE){
                            ToastUtils.showShort(getContext(),R.string.p_session_file_bucket_error_tips);
                            return;
                        }
                        String defaultUrl = McUri.toImUri(msg).appendQueryParameter("thum", "1").build().toString();
                        previewImage(holder.asImageHolder().image, msg, defaultUrl);
                        break;
                    case MESSAGE_CHAT_NON_TRACE_IMAGE:
                        if (!MucServerListBean.isVaild(msg)) {
                            ToastUtils.showShort(getContext(), R.string.file_err_server);
                            return;
                        }
                        if (holder.asImageHolder().image.getTag(R.id.file_expire) == Boolean.TRUE){
                            ToastUtils.showShort(getContext(),R.string.p_session_file_expire_tips);
                            return;
                        }
                        if (holder.asImageHolder().image.getTag(R.id.file_bucket_error) == Boolean.TRUE){
                            ToastUtils.showShort(getContext(),R.string.p_session_file_bucket_error_tips);
                            return;
                        }
                        if (NonTraceManagerKt.needHide(msg)) {
                            requestReadNonTrace(msg);
                        } else {
                            View receivedImage = holder.itemView.findViewById(com.exmidea.R.id.image);
                            ImageViewerActivity.previewImage(V5ChatFragment.this, receivedImage, msg, true);
                        }
                        break;
                    case MESSAGE_CHAT_FILE:
                        // Copies the activity's intent so its extras travel on to
                        // ChatFileActivity, then retargets the component and adds the message.
                        Intent intent = new Intent(getActivity().getIntent());
                        intent.setComponent(new ComponentName(getContext(), ChatFileActivity.class));
                        intent.putExtra("message", msg);
                        startActivity(intent);
                        break;
                    case MESSAGE_CHAT_VIDEO:
                        if (!MucServerListBean.isVaild(msg)) {
                            ToastUtils.showShort(getContext(), R.string.file_err_server);
                            return;
                        }
                        if (holder.asVideoHolder().thumbnail.getTag(R.id.file_expire) == Boolean.TRUE){
                            ToastUtils.showShort(getContext(),R.string.p_session_file_expire_tips);
                            return;
                        }
                        if (holder.asVideoHolder().thumbnail.getTag(R.id.file_bucket_error) == Boolean.TRUE){
                            ToastUtils.showShort(getContext(),R.string.p_session_file_bucket_error_tips);
                            return;
                        }
                        // The tap acts on the current file state: an existing video plays, a
                        // missing one starts downloading, and one that is downloading is paused.
                        ChatBean.getInstance().getVideoState(msg).compose(bindToLifecycle())
                                .subscribe(videoState -> {
                                    switch (videoState.getStateType()) {
                                        case EXIST:
                                            ChatMessageHelper.playVideo(mContext, videoState.getVideoPath());
                                            break;
                                        case NO_EXIST:
                                            ChatBean.getInstance().downVideo(msg);
                                            break;
                                        case DOWNLOAD:
                                            ChatBean.getInstance().pauseFile(msg);
                                            break;
                                    }
                                });

                        break;
                    case MESSAGE_CHAT_AUDIO:
                        // Passing hasScrolled false lets this audio message through
                        // setMsgHasRead's filter, which skips audio when messages are only
                        // scrolled past.
                        holder.asAudioHolder().audioView.play(msg);
                        holder.tipsIcon.setVisibility(View.GONE);
                        setMsgHasRead(Collections.singletonList(msg), false);
                        break;
                    case MESSAGE_CHAT_TASKMNG:
                        ChatMessageHelper.openTaskManager(getContext(), msg, getChatEnv().getSid());
                        break;
                    case MESSAGE_CHAT_RED_PACKET:
                        ChatMessageHelper.openLuckyMoney(getContext(), msg, getChatEnv().getSid());
                        break;
                    case MESSAGE_CHAT_SHARE:
                        ChatMessageHelper.openShareInfo(getContext(), msg.getElementShareInfo());
                        break;
                    case MESSAGE_CHAT_MERGE:
                        MergeMsgListActivity.start(getContext(), getChatEnv().getName(), msg);
                        break;
                    case MESSAGE_CHAT_COCO_TASK:
                        CocoHelperKt.openMessageDetail(getActivity(), msg);
                        break;
                    case MESSAGE_CHAT_ZOOM_CONFERENCE:
                        clickZoomVideoItem(getActivity(), msg);
                        break;
                    case MESSAGE_CHAT_CLOUD_DISK:
                        JsonElement bodyElement = msg.getBodyElement();
                        if (bodyElement != null) {
                            JsonObject entryObj = bodyElement.getAsJsonObject();
                            // sharelink must be present in the body; groupId is passed only when
                            // the body has it, null otherwise.
                            NetDiskUtil.toNetDiskShareList(getActivity(), entryObj.getAsJsonPrimitive("sharelink").getAsString(), entryObj.has("groupId") ? entryObj.getAsJsonPrimitive("groupId").getAsString() : null);
                            break;
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public boolean onBubbleLongClick(V5ChatCellHolder holder, IMMessage msg, int pos) {
                popupMenuHelper.showMenu((BaseActivity) getActivity(), holder, msg, pos);
                return true;
            }

            @Override
            public boolean onAvatarLongClick(View receivedAvatar, IMMessage msg, int pos) {
                // Only group chats add a mention of the sender to the input; one-to-one chats
                // return false, so the press is not consumed.
                if (getChatEnv().isGroupChat()) {
                    skipTouch = true;
                    getChatEnv().addRemind(msg.getFId(), msg.getfApp(), msg.getFName());
                    return true;
                }
                return false;
            }

            @Override
            public void onReEditClick(View receivedAvatar, IMMessage msg) {
                getChatEnv().reEdit(msg);
            }

            @Override
            public void onMessageAction(IMMessage msg, int pos) {

            }

            @Override
            public void onSpanClick(View receivedAvatar, IMMessage msg) {
                // A group join notice opens the group settings for this session; a task notice
                // opens the task manager just as a task message bubble does.
                switch (msg.getMessageSubType()) {
                    case MESSAGE_NOTIFICATION_GROUP_P2P_JOINED:
                        GroupSettingActivity.intent(getContext()).withSid(getChatEnv().getSid()).withUid(getChatEnv().getUid()).withName(getChatEnv().getName()).start();
                        break;
                    case MESSAGE_CHAT_TASK_NOTICE:
                        ChatMessageHelper.openTaskManager(getContext(), msg, getChatEnv().getSid());
                        break;
                    default:
                        break;
                }
            }
        });
        chatListView.setAdapter(mChatAdapter);
        chatListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Scrolling toward older messages with fewer than 5 items above the first visible
                // one loads an older page, unless the scroll came from scrollUpTo.
                if (dy < 0 && linearLayoutManager.findFirstVisibleItemPosition() < 5) {
                    if (skipUpLoadMore) {
                        skipUpLoadMore = false;
                    } else {
                        getIMMessageList(UP_LOAD_MORE);
                    }
                }
                // Only read-only sessions page toward newer messages; writable sessions already
                // load from the newest message.
                if (getChatEnv().isReadOnly() && dy > 0 && (mChatAdapter.getItemCount() - linearLayoutManager.findLastVisibleItemPosition() < 5)
                ) {
                    getIMMessageList(DOWN_LOAD_MORE);
                }
                // RecyclerView reports onScrolled with dy 0 after a layout pass rather than a
                // drag; while idle, this marks the visible range read and then either moves on
                // toward a pending located message above the view or shows the mention tip.
                if (dy == 0 && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
                    int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
                    markReadRange(firstVisible, lastVisible);
                    if (locationMsg != null) {
                        int pos = mChatAdapter.findIndexByTime(locationMsg);
                        if (pos < firstVisible) {
                            // The scroll waits until the main queue is idle so the current layout
                            // finishes first; returning false runs the handler only once.
                            Looper.myQueue().addIdleHandler(() -> {
                                scrollUpTo(pos);
                                return false;
                            });
                        }
                    } else {
                        showAtMsgTip();
                    }
                }
                if (chatNewMsgLayout.getVisibility() == View.VISIBLE) {
                    // Counts the items after the highest position the adapter reports; e.g. 30
                    // items with getMaxPosition 25 gives 30 - 1 - 25 = 4, shown as "99+" once
                    // above 99. With nothing left, the tip hides.
                    int unRead = mChatAdapter.getItemCount() - 1 - mChatAdapter.getMaxPosition();
                    if (unRead > 0) {
                        chatNewMsgTv.setText(unRead > 99 ? "99+" : String.valueOf(unRead));
                    } else {
                        hideNewMsgTip();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int first = linearLayoutManager.findFirstVisibleItemPosition();
                    // When scrolling stops, only completely visible items at the bottom count as
                    // read here, while onScrolled also counts a partly visible last item.
                    markReadRange(first, linearLayoutManager.findLastCompletelyVisibleItemPosition());
                    if (chatNewMsgLayout.getVisibility() == View.VISIBLE && mChatAdapter.getItemCount() - 1 == mChatAdapter.getMaxPosition()) {
                        hideNewMsgTip();
                    }
                    // Hides the unread tip once the first visible message is at or before the
                    // first unread one by timestamp, that is, once the user has scrolled up to it.
                    if (chatUnreadLayout.getVisibility() == View.VISIBLE && firstUnReadMsg != null &&
                            mChatAdapter.getItem(first).getTimestamp() <= firstUnReadMsg.getTimestamp()) {
                        hideUnreadTip();
                    }
                }
            }

            // Ignores the -1 positions returned when nothing is visible, and clamps the end to the
            // size of the message list before taking the sub-list.
            private void markReadRange(int first, int last) {
                if (first < 0 || last < 0 || last < first) {
                    return;
                }
                setMsgHasRead(mChatAdapter.getMessages().subList(first, Math.min(mChatAdapter.getMessages().size(), last + 1)), true);
            }
        });
        // The first tap scrolls up to the next mentioning message and later taps scroll down, each
        // tap consuming the head of atMeMsgList; firstClick lives in this listener instance, so it
        // resets only when the view is created again.
        chatTipsLayout.setOnClickListener(new View.OnClickListener() {
            boolean firstClick = true;

            @Override
            public void onClick(View v) {
                if (atMeMsgList != null && atMeMsgList.size() > 0) {
                    IMMessage msg = atMeMsgList.remove(0);
                    if (firstClick) {
                        firstClick = false;
                        scrollUpTo(mChatAdapter.findIndexByTime(msg));
                    } else {
                        scrollDownTo(mChatAdapter.findIndexByTime(msg));
                    }
                }
                if (atMeMsgList != null && atMeMsgList.isEmpty()) {
                    v.startAnimation(AnimationUtils.loadAnimation(getContext(), com.exmidea.R.anim.slide_out_right));
                    v.setVisibility(View.GONE);
                }
            }
        });
        // Scrolls to the first unread item; e.g. 50 items with 20 unread targets position 30, and
        // the max with 0 covers an unread count larger than the list.
        chatUnreadLayout.setOnClickListener(v -> {
            scrollUpTo(Math.max(0, mChatAdapter.getItemCount() - getChatEnv().getUnReadCount()));
            hideUnreadTip();
        });
        chatNewMsgLayout.setOnClickListener(v -> {
            scrollToBottom();
            hideNewMsgTip();
        });

        // Client listeners are registered only for writable sessions; a read-only view shows only
        // the history it pages in itself.
        if (!getChatEnv().isReadOnly()) {
            MIMClient.registerListener(getLifecycle(), new NonTraceMessageListener() {
                @Override
                public void read(@NotNull IMMessage message) {
                    // Refreshes the last occurrence of the message, and for a non-trace image
                    // opens the viewer from the row's image view when the row is on screen, or
                    // with a null view otherwise.
                    int position = mChatAdapter.lastIndexOfMessage(message);
                    mChatAdapter.notifyItemChanged(position);
                    RecyclerView.ViewHolder viewHolder = chatListView.findViewHolderForAdapterPosition(position);
                    ImageView receivedImage = viewHolder != null ? viewHolder.itemView.findViewById(com.exmidea.R.id.image) : null;
                    if (message.getMessageSubType() == SubType.MESSAGE_CHAT_NON_TRACE_IMAGE) {
                        ImageViewerActivity.previewImage(V5ChatFragment.this, receivedImage, message, true);
                    }
                }
            });
            MIMClient.registerListener(getLifecycle(), new MessageListener() {

                // beforeSend and notifications of local messages both go through sending, so a
                // message shows in the list as soon as it is created.
                @Override
                public void beforeSend(IMMessage request, Throwable throwable) {
                    sending(request);
                }

                @Override
                public void notify(IMMessage message) {
                    if (IMMessage.isLocalMsg(message)) {
                        sending(message);
                    }
                }

                @Override
                public void sending(final IMMessage reply) {
                    // Messages with visible 0 are never shown. The serial step runs on the calling
                    // thread; the adapter is touched only on the UI thread, where a true result
                    // from migrateMessageKey is treated as the message already being in the list,
                    // so its row is refreshed, and otherwise the message is appended.
                    if (reply != null && reply.getVisible() != 0) {
                        ImMessageFileHelper.serial(reply);

                        runOnUiThread(() -> {
                            if (TextUtils.equals(reply.getSId(), getChatEnv().getSid())) {
                                if (mChatAdapter.migrateMessageKey(reply)) {
                                    mChatAdapter.refreshItem(reply);
                                    MLog.d(reply);
                                } else {
                                    mChatAdapter.addMessage(reply);
                                    MLog.d(reply);
                                }
                            }
                        });
                    }
                }

                @Override
                public void sendSuccess(IMMessage request) {
                    if (request != null && request.getVisible() != 0) {
                        ImMessageFileHelper.serial(request);
                        // The adapter is touched after a 100 ms delay; if the fragment is not
                        // resumed by then, the update is queued and applied in onResume.
                        postDelayed(() -> {
                            if (TextUtils.equals(request.getSId(), getChatEnv().getSid())) {
                                if (isResumed()) {
                                    mChatAdapter.refreshItemWithPayload(request, 3);
                                } else {
                                    mChatAdapter.queuePendingUpdate(request);
                                }
                            }
                        }, 100);
                    }
                }

                @Override
                public void sendFailed(IMMessage request, String code, String msg) {
                    // Here the session id is checked before the UI hop, and only the row's state
                    // is refreshed.
                    if (request != null && request.getVisible() != 0 && TextUtils.equals(request.getSId(), getChatEnv().getSid())) {
                        ImMessageFileHelper.serial(request);
                        runOnUiThread(() -> mChatAdapter.refreshState(request));
                    }
                }

                @Override
                public void readStatusChange(IMMessage msg) {
                    if (msg == null || msg.getVisible() == 0) {
                        return;
                    }
                    ImMessageFileHelper.serial(msg);
                    runOnUiThread(() -> {
                        if (TextUtils.equals(msg.getSId(), getChatEnv().getSid())) {
                            if (isResumed()) {
                                mChatAdapter.refreshRead(msg);
                            } else {
                                mChatAdapter.queuePendingUpdate(msg);
                            }
                        }
                    });
                }

                // Each matching message is queued either as a new row or as an update of a row
                // already present, and both queues are flushed together on the UI thread after the
                // loop.
                @Override
                public void received(List<IMMessage> messages) {
                    // Messages for other sessions are skipped, since the listener receives traffic
                    // for all of them; so are read receipts, which only change the read state
                    // (readStatusChange).
                    for (IMMessage message : messages) {
                        if (message == null || message.getMessageSubType() == SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_READ || TextUtils.isEmpty(message.getSId()) ||
                                !TextUtils.equals(message.getSId(), getChatEnv().getSid())) {
                            continue;
                        }
                        ImMessageFileHelper.serial(message);
                        if (!mChatAdapter.migrateMessageKey(message)) {
                            // A member-info change also reloads that member from local or remote
                            // storage on the io scheduler, then updates the names shown for that
                            // account on the main thread; errors are logged.
                            if (message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MEMBER_INFO_CHANGED) {
                                Observable.fromCallable(() ->
                                        GroupManagerAccessor.getGroupManager().getMember(getChatEnv().getSid(), message.getFId(), message.getfApp(), DataFetchType.LOCAL_REMOTE))
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .compose(bindToLifecycle()).doOnError(MLog::e)
                                        .subscribe(member -> {
                                            mChatAdapter.updateFileName(member.getAccount(), member.getNick_in_team());
                                        });
                            }
                            mChatAdapter.queuePendingAdd(message);
                        } else {
                            mChatAdapter.queuePendingUpdate(message);
                        }
                    }
                    runOnUiThread(() -> {
                        mChatAdapter.flushPendingAdds();
                        mChatAdapter.flushPendingUpdates();
                    });
                }

                @Override
                public void hasRead(String... messageIds) {

                }

                // After a roaming sync the list is rebuilt: both flag sets are cleared so
                // getIMMessageList's guard lets the first load run again, then the adapter is
                // emptied and the first page reloaded.
                @Override
                public void roamingSyncDone() {
                    runOnUiThread(() -> {
                        loadingMsgData = 0;
                        noMoreData = 0;
                        mChatAdapter.clear();
                        getIMMessageList(IDLE);
                    });
                }

                // Each recalled message is queued as an update of its row, and the queue is
                // flushed on the UI thread.
                @Override
                public void recall(List<IMMessage> messages) {
                    for (IMMessage m : messages) {
                        mChatAdapter.queuePendingUpdate(m);
                    }
                    runOnUiThread(() -> mChatAdapter.flushPendingUpdates());
                }


                // Empties the adapter's backing list directly and redraws every row.
                @Override
                public void clear(String sid) {
                    if (TextUtils.equals(sid, getChatEnv().getSid())) {
                        mChatAdapter.getMessages().clear();
                        mChatAdapter.notifyDataSetChanged();
                    }
                }


                // With no session ids, only messages in this list whose mid is listed are marked
                // locally read; when the session ids include this session, every message in the
                // list is marked. Only the in-memory flags change; no row is redrawn here.
                @Override
                public void mineRead(String[] messageIds, String[] sessionIds) {
                    if ((sessionIds == null || sessionIds.length == 0) && messageIds != null && messageIds.length > 0) {
                        for (IMMessage o : mChatAdapter.getMessages()) {
                            if (Arrays.asList(messageIds).contains(o.getMid())) {
                                o.setIsLocalRead(1);
                            }
                        }
                        return;
                    }
                    if (sessionIds != null && (Arrays.asList(sessionIds).contains(getChatEnv().getSid()))) {
                        for (IMMessage o : mChatAdapter.getMessages()) {
                            o.setIsLocalRead(1);
                        }
                    }
                }
                // Handles conference-end messages, whose body names the mid of an earlier
                // conference message: that stored message takes the end message's body, is saved
                // and queued for refresh. A failure for one message is logged and the loop goes
                // on; the UI flush runs only if something was updated.
                @Override
                public void unhandled(List<IMMessage> messages) {
                    boolean msgUpdated = false;
                    for (IMMessage msg : messages) {
                        if (msg.getType() == MessageType.MESSAGE_CHAT.getTypeValue()
                                && msg.getSubType() == SubType.MESSAGE_CHAT_ZOOM_CONFERENCE_END.getValue()) {
                            try {
                                if (msg.getBodyElement() != null) {
                                    String mid = GsonHelper.getString(msg.getBodyElement().getAsJsonObject(), "mid");
                                    if (!TextUtils.isEmpty(mid)) {
                                        IMMessage localMid = MessageManagerAccessor.getMessageManager().queryByMid(mid);
                                        // Writes the same mid back into the body before that body
                                        // is copied onto the stored message.
                                        msg.getBodyElement().getAsJsonObject().addProperty("mid", mid);
                                        localMid.setBody(msg.getBodyElement().toString());
                                        MessageManagerAccessor.getMessageManager().createOrUpdate(localMid);
                                        ImMessageFileHelper.serial(localMid);
                                        mChatAdapter.queuePendingUpdate(localMid);
                                        msgUpdated = true;
                                    }
                                }
                            } catch (Exception e) {
                                MLog.e(e);
                            }
                        }
                    }
                    if (msgUpdated){
                        runOnUiThread(() -> {
                            mChatAdapter.flushPendingUpdates();
                        });
                    }
                }
            });
            MIMClient.listener(new TeamListener() {

                @Override
                public void p2pJoined(TeamInfo team, IMMessage m) {
                    // Only when the current user owns the team is the join notice shown, using the
                    // same refresh-or-append rule as sending.
                    if (TextUtils.equals(team.getOwner(), MucSdk.uid()) && m != null &&
                            m.getVisible() != 0) {
                        ImMessageFileHelper.serial(m);
                        runOnUiThread(() -> {
                            if (TextUtils.equals(m.getSId(), getChatEnv().getSid())) {
                                if (mChatAdapter.migrateMessageKey(m)) {
                                    mChatAdapter.refreshItem(m);
                                } else {
                                    mChatAdapter.addMessage(m);
                                }
                            }
                        });
                    }
                }
            });
        }

        getIMMessageList(IDLE);
        // File transfer events for rows in this list: progress is current divided by total, e.g.
        // 512 of 2048 gives 0.25, and 0 when the total is 0; DONE sets 1 and ERROR redraws the
        // whole row. Image, non-trace image and audio events are ignored unless the file is a
        // local chat file, as are events whose message migrateMessageKey rejects.
        RxBus.Companion.getDefault().toObservable(IMFileEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(fileEvent -> {
                    if (fileEvent.getRequest().getTag() instanceof IMMessage) {
                        IMMessage msg = (IMMessage) fileEvent.getRequest().getTag();
                        if (!ImMessageFileHelper.isLocalChatFile(msg)) {
                            switch (msg.getMessageSubType()) {
                                case MESSAGE_CHAT_IMAGE:
                                case MESSAGE_CHAT_NON_TRACE_IMAGE:
                                case MESSAGE_CHAT_AUDIO:
                                    return;
                            }
                        }
                        if (!mChatAdapter.migrateMessageKey(msg)) {
                            return;
                        }
                        switch (fileEvent.getState()) {
                            case PROCESS:
                                msg.setProcess(fileEvent.getTotal() > 0 ? (float) fileEvent.getCurrent() / fileEvent.getTotal() : 0f);
                                mChatAdapter.refreshProgress(msg);
                                break;
                            case DONE:
                                msg.setProcess(1f);
                                mChatAdapter.refreshProgress(msg);
                                break;
                            case ERROR:
                                mChatAdapter.refreshItem(msg);
                                break;
                        }
                    }

                }, MLog::e);
        // Starts the 500 ms timer that rechecks visible recalled text messages.
        startTimer();
    }

    // Blinks the bubble: alpha from 0.1 to 1 over 300 ms, repeated 3 more times in reverse, so
    // four passes of about 1.2 s in all; the animation is detached when it ends. Holders that are
    // not V5ChatCellHolder are left alone.
    private void flashMsg(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof V5ChatCellHolder)) {
            return;
        }
        View bubbleLayout = ((V5ChatCellHolder) holder).bubbleLayout;
        AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(300);
        animation.setRepeatCount(3);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (bubbleLayout != null) {
                    bubbleLayout.setAnimation(null);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bubbleLayout.startAnimation(animation);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Read-only sessions load roaming history around the "date" argument;
     * other sessions page through the local chat list.
     */
    private Observable<List<IMMessage>> getDataSource(int type) {
        // Read-only paging is anchored on message ids: an older page ends at the first item's mid,
        // a newer page begins at the last item's mid, and the first load asks for 2 * PAGE_SIZE
        // messages for the "date" argument converted to seconds. Without arguments nothing is
        // emitted.
        if (getChatEnv().isReadOnly()) {
            if (getArguments() == null) {
                return Observable.empty();
            }
            return Observable.just((Date) getArguments().getSerializable("date")).map(date -> {
                // Marks this load type as running; getIMMessageList clears the bit in onFinal.
                loadingMsgData = loadingMsgData | type;
                String sid = getChatEnv().getSid();
                // Drops everything from "{&}" onward before querying roaming history, e.g.
                // "abc{&}x" becomes "abc".
                if (sid.contains("{&}")) {
                    sid = sid.substring(0, sid.indexOf("{&}"));
                }
                if (type == UP_LOAD_MORE) {
                    return MessageManagerAccessor.getMessageManager().getRoamingMessageByEndId(sid, mChatAdapter.getItem(0).getMid(), PAGE_SIZE,ZoomMessageTypes.getZoomMessageTypes());
                } else if (type == DOWN_LOAD_MORE) {
                    return MessageManagerAccessor.getMessageManager().getRoamingMessageByBeginId(sid,mChatAdapter.getItem(mChatAdapter.getItemCount()-1).getMid(), PAGE_SIZE,ZoomMessageTypes.getZoomMessageTypes());
                } else {
                    return MessageManagerAccessor.getMessageManager().getRoamingMessage(sid, date.getTime() / 1000, PAGE_SIZE * 2,ZoomMessageTypes.getZoomMessageTypes());
                }
            }).subscribeOn(Schedulers.io()).doOnNext(list -> {
                // A newer page starts with the anchor message itself, which is already in the
                // list, so it is dropped; refreshMessageListUI therefore expects PAGE_SIZE - 1
                // items from a full newer page.
                if (type == DOWN_LOAD_MORE && list.size() > 0) {
                    list.remove(0);
                }
                if (list.size() > 0) {
                    for (IMMessage message : list) {
                        // Roaming timestamps are in seconds; they become milliseconds with the
                        // last three digits of timestamp_u as the fraction, e.g. 100 and 123456
                        // give 100456. Each row is stored hidden (visible 0), read locally and
                        // remotely, and saved only if not already present.
                        message.setTimestamp(message.getTimestamp() * 1000 + (message.getTimestamp_u() % 1000));
                        message.setVisible(0);
                        message.setIsLocalRead(1);
                        message.setMsgIsRemoteRead(1);
                        message.setMsgState("3");
                    }
                    MessageManagerAccessor.getMessageManager().createIfNotExists(list);
                }
            });
        } else {
            // The current adapter size is passed as the offset, so each call continues below the
            // messages already shown.
            return Observable.fromCallable(() -> {
                loadingMsgData = loadingMsgData | type;
                long pageSize = PAGE_SIZE;
                // The first load grows to cover every unread message, the first message mentioning
                // the user in a group, and the located message, plus one extra page. Example: 40
                // unread and a mention at offset 60 give max(15, 40, 60) + 15 = 75.
                if (type == IDLE) {
                    pageSize = Math.max(pageSize, getChatEnv().getUnReadCount());
                    // The assignments inside these conditions fill atMeMsgList and locationMsg as
                    // side effects of the first load.
                    if (getChatEnv().isGroupChat() && (atMeMsgList = getChatEnv().getMessageManager().queryAtMsgList(getChatEnv().getSid(), true)).size() > 0) {
                        IMMessage atMsg = atMeMsgList.get(0);
                        pageSize = Math.max(pageSize, getChatEnv().getMessageManager().queryMsgOffset(atMsg));
                    }
                    if (getArguments() != null && (locationMsg = (IMMessage) getArguments().getSerializable("msgId")) != null) {
                        pageSize = Math.max(pageSize, getChatEnv().getMessageManager().getMsgOffset(getChatEnv().getSid(), locationMsg.getTimestamp()));
                    }
                    pageSize += PAGE_SIZE;
                }
                return getChatEnv().getMessageManager().queryChatList(getChatEnv().getSid(), pageSize, mChatAdapter.getMessages().size(), true);
            });
        }
    }

    // Skips a load whose type is already running or exhausted, and every load once the first load
    // came back short. Data is fetched on the chat pool, each message goes through
    // ImMessageFileHelper.serial, and the result is applied on the main thread while the lifecycle
    // binding allows.
    private void getIMMessageList(final int type) {
        if ((loadingMsgData & type) == type || (noMoreData & type) == type || (noMoreData & IDLE) == IDLE) {
            return;
        }
        getDataSource(type)
                .doOnNext(list -> {
                    for (IMMessage m : list) {
                        ImMessageFileHelper.serial(m);
                    }
                })
                .subscribeOn(AppUtil.chatPool())
                .compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<List<IMMessage>>(getContext()) {
                    @Override
                    public void onSuccess(List<IMMessage> list) {
                        refreshMessageListUI(list, type);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                    }

                    @Override
                    public void report(Context context, Throwable e) {

                    }

                    @Override
                    public void onFinal() {
                        super.onFinal();
                        // XOR clears the bit that the data source set for this type.
                        loadingMsgData = loadingMsgData ^ type;
                    }
                });
    }

    private void refreshMessageListUI(List<IMMessage> list, int type) {
        if (list != null) {
            // A page shorter than expected marks its type exhausted: an older page of 12 is below
            // 15 and stops older loads, while a newer page of 14 (15 minus the dropped anchor)
            // still counts as full.
            if (list.size() < (type == DOWN_LOAD_MORE ? PAGE_SIZE - 1 : PAGE_SIZE)) {
                noMoreData = noMoreData | type;
            }
            // Older pages go to the head; first and newer pages go to the tail, and for a writable
            // session without a located message the list then scrolls to the bottom and may show
            // the unread tip.
            if (type == UP_LOAD_MORE) {
                mChatAdapter.insertMessages(0, list);
            } else {
                mChatAdapter.appendMessages(list);
                if (!getChatEnv().isReadOnly() && locationMsg == null) {
                    scrollToBottom();
                    showUnreadTip();
                }
            }
        }
    }

    // The callback remaps the return transition when the viewer reports ending on a different
    // image than it started on: the list's view tagged with the end name becomes the only shared
    // element. Each returned state is used once.
    private void previewImage(@NonNull View receivedImage, @NonNull IMMessage msg, @NonNull String defaultUrl) {
        ImageViewerActivity.previewImage(this, receivedImage, msg.getSId(), defaultUrl, new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                if (mReenterState != null) {
                    String startViewName = mReenterState.getString("start_share_element_id");
                    String endViewName = mReenterState.getString("end_share_element_id");
                    if (!TextUtils.equals(startViewName, endViewName)) {
                        View view = chatListView.findViewWithTag(endViewName);
                        if (view != null) {
                            names.clear();
                            sharedElements.clear();
                            names.add(ViewCompat.getTransitionName(view));
                            sharedElements.put(ViewCompat.getTransitionName(view), view);
                        }
                    }
                    mReenterState = null;
                }
            }
        });
    }

    // Far targets are reached in two steps: a jump to 2 * PAGE_SIZE items below the target, then a
    // smooth scroll posted for after that jump. Example: first visible 100 and target 50 differ by
    // 50 > 30, so the list jumps to 80 and animates to 50. skipUpLoadMore keeps this scroll from
    // loading an older page.
    public void scrollUpTo(int position) {
        if (chatListView == null || mChatAdapter == null) {
            return;
        }
        runOnUiThread(() -> {
            skipUpLoadMore = true;
            if (linearLayoutManager.findFirstVisibleItemPosition() - position > PAGE_SIZE * 2) {
                chatListView.scrollToPosition(position + PAGE_SIZE * 2);
                chatListView.post(() -> chatListView.smoothScrollToPosition(position));
            } else {
                chatListView.smoothScrollToPosition(position);
            }
        });
    }

    // Mirror of scrollUpTo: with the last visible at 10 and target 60, 50 > 30, so the list jumps
    // to 30 and animates to 60. No skip flag is set, as scrolling down does not load older pages.
    public void scrollDownTo(int position) {
        if (chatListView == null || mChatAdapter == null) {
            return;
        }
        runOnUiThread(() -> {
            if (position - linearLayoutManager.findLastVisibleItemPosition() > PAGE_SIZE * 2) {
                chatListView.scrollToPosition(position - PAGE_SIZE * 2);
                chatListView.post(() -> chatListView.smoothScrollToPosition(position));
            } else {
                chatListView.smoothScrollToPosition(position);
            }
        });

    }

    // More than 10 items from the end, the list first jumps to 10 items before the end and then
    // animates to the item count, so the animated stretch stays short.
    public void scrollToBottom() {
        if (chatListView == null || mChatAdapter == null) {
            return;
        }
        runOnUiThread(() -> {
            if (mChatAdapter.getItemCount() - linearLayoutManager.findLastVisibleItemPosition() > 10) {
                chatListView.scrollToPosition(mChatAdapter.getItemCount() - 10);
                chatListView.smoothScrollToPosition(mChatAdapter.getItemCount());
            } else {
                chatListView.smoothScrollToPosition(mChatAdapter.getItemCount());
            }
        });
    }

    // Read-only sessions never report reads. Mention entries for these messages are cleared from
    // the tip first, whatever their read state.
    private void setMsgHasRead(List<IMMessage> messages, boolean hasScrolled) {
        if (getChatEnv().isReadOnly()) {
            return;
        }

        removeAtMsgTip(messages);
        // The loop stops at the first locally unread message, so the session-level hasMineRead
        // request is made at most once per batch.
        for (IMMessage message : messages) {
            if (message.getIsLocalRead() == 0) {
                Observable.fromCallable(ChatManagerAccessor.getChatManager().hasMineRead(getChatEnv().getSid(), MucSdk.curUserInfo().getName()))
                        .subscribeOn(AppUtil.chatPool())
                        .subscribe();
                break;
            }
        }

        // Filtering runs on io: while scrolling, audio messages are skipped unless they mention
        // the user, so a voice message counts as read only when played; only messages in the
        // send-success or file-downloading state are reported.
        Observable.fromIterable(messages).subscribeOn(Schedulers.io())
                .filter(imMessage -> !hasScrolled || (imMessage.getMessageSubType() != MESSAGE_CHAT_AUDIO || imMessage.getIsAtMe() != 0))
                .filter(message -> {
                    DeliveryState dStateType = message.getDeliveryStateType();
                    return dStateType != null && (dStateType == DeliveryState.MSG_SEND_SUCCESS || dStateType == DeliveryState.FILE_DOWNLOADING);
                })
                .compose(bindToLifecycle())
                .subscribe(new McObserver<IMMessage>(getContext()) {
                    @Override
                    public void onSuccess(IMMessage message) {
                        // Each message is reported read for the current user and its mention flag
                        // cleared; audio also gets the local extra "extra_audio_played" set to "1"
                        // and is saved, with failures logged.
                        ChatManagerAccessor.getChatManager().hasRead(message, MucSdk.uid(), message.getfApp());
                        message.setIsAtMe(0);
                        try {
                            if (message.getMessageSubType() == MESSAGE_CHAT_AUDIO) {
                                message.setLocalExtValue("extra_audio_played", "1");
                                message.update();
                            }
                        } catch (Exception e) {
                            MLog.e(e);
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                    }

                    @Override
                    public void report(Context context, Throwable e) {

                    }
                });
    }

    // The count is taken when the main queue is idle, so it uses positions after the work already
    // queued; the tip slides in only if it was hidden, and returning false runs the handler once.
    private void showNewMsgTip() {
        Looper.myQueue().addIdleHandler(() -> {
            int unRead = mChatAdapter.getItemCount() - 1 - mChatAdapter.getMaxPosition();
            if (unRead > 0) {
                chatNewMsgTv.setText(unRead > 99 ? "99+" : String.valueOf(unRead));
                if (chatNewMsgLayout.getVisibility() != View.VISIBLE) {
                    chatNewMsgLayout.setVisibility(View.VISIBLE);
                    chatNewMsgLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), com.exmidea.R.anim.slide_in_right));
                }
            }
            return false;
        });
    }

    private void hideNewMsgTip() {
        chatNewMsgLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), com.exmidea.R.anim.slide_out_right));
        chatNewMsgLayout.setVisibility(View.GONE);
    }

    // Shows the first mentioning sender's avatar once the queue is idle, checking the list again
    // since it may have emptied in the meantime.
    private void showAtMsgTip() {
        if (atMeMsgList == null || atMeMsgList.isEmpty()) {
            return;
        }
        Looper.myQueue().addIdleHandler(() -> {
            if (atMeMsgList != null && atMeMsgList.size() > 0) {
                chatTipsLayout.setVisibility(View.VISIBLE);
                IMMessage msg = atMeMsgList.get(0);
                GlideUtil.createContactHead(chatTipsHeadIv, msg);
                chatTipsLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), com.exmidea.R.anim.slide_in_right));
            }
            return false;
        });
    }

    private void hideAtMsgTip() {
        chatTipsLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), com.exmidea.R.anim.slide_out_right));
        chatTipsLayout.setVisibility(View.GONE);
    }

    // Removes each message that mentions the user from atMeMsgList, matched with equals and one
    // entry per message; then hides the tip when none remain, or shows the next sender's avatar.
    private void removeAtMsgTip(List<IMMessage> mMessages) {
        if (atMeMsgList != null && atMeMsgList.size() > 0) {
            for (IMMessage m : mMessages) {
                if (m.getIsAtMe() == 0) {
                    continue;
                }
                Iterator<IMMessage> iterator = atMeMsgList.iterator();
                while (iterator.hasNext()) {
                    if (m.equals(iterator.next())) {
                        iterator.remove();
                        break;
                    }
                }
            }
            if (atMeMsgList.isEmpty()) {
                hideAtMsgTip();
            } else {
                GlideUtil.createContactHead(chatTipsHeadIv, atMeMsgList.get(0));
            }
        }
    }

    // Shown only when there are more than PAGE_SIZE unread messages; e.g. 40 items with 25 unread
    // make item 15 the first unread and show "25".
    private void showUnreadTip() {
        Looper.myQueue().addIdleHandler(() -> {
            if (getChatEnv().getUnReadCount() > PAGE_SIZE) {
                firstUnReadMsg = mChatAdapter.getItem(Math.max(0, mChatAdapter.getItemCount() - getChatEnv().getUnReadCount()));
                chatUnreadLayout.setVisibility(View.VISIBLE);
                chatUnreadTv.setText(getChatEnv().getUnReadCount() > 99 ? "99+" : String.valueOf(getChatEnv().getUnReadCount()));
                chatUnreadLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), com.exmidea.R.anim.slide_in_right));
            }
            return false;
        });
    }

    private void hideUnreadTip() {
        chatUnreadLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), com.exmidea.R.anim.slide_out_right));
        chatUnreadLayout.setVisibility(View.GONE);
    }

    @Nullable
    public V5ChatAdapter getChatAdapter() {
        return mChatAdapter;
    }

    // Returns the adapter's selection, or null before onViewCreated has built the adapter.
    @Nullable
    public Set<IMMessage> getSelectedMessage() {
        if (mChatAdapter != null) {
            return mChatAdapter.getSelectedMessages();
        }
        return null;
    }

    public boolean isEditMode() {
        return mChatAdapter != null && mChatAdapter.isSelectMode();
    }

    public void setEditMode(boolean enable) {
        if (mChatAdapter != null) {
            mChatAdapter.setSelectMode(enable);
        }
    }

    public void setShowLeftPlaceholder(boolean enable) {
        if (mChatAdapter != null) {
            mChatAdapter.setShowFooter(enable);
        }
    }

    public void setShowRightPlaceholder(boolean enable) {
        if (mChatAdapter != null) {
            mChatAdapter.setShowLoadingFooter(enable);
        }
    }

    // Drops messages that cannot be forwarded from the selection, then compares the count before
    // and after: nothing dropped forwards at once, everything dropped shows an OK-only notice, and
    // a partial drop asks before forwarding the rest.
    public void showTransferMsgPopup() {
        if (getSelectedMessage() == null) {
            return;
        }
        int size = getSelectedMessage().size();
        Iterator<IMMessage> iterator = getSelectedMessage().iterator();
        while (iterator.hasNext()) {
            IMMessage message = iterator.next();
            if (!ChatMessageHelper.canForward(message)) {
                iterator.remove();
            }
        }
        DialogInterface.OnClickListener clickListener = (dialog, which) -> {
            // One message is forwarded with the merged flag false; for several, the action sheet's
            // first option forwards them merged and any other option forwards them one by one.
            if (getSelectedMessage().size() == 1) {
                ChatMessageHelper.forwardMessagesAsMerged((BaseActivity) getActivity(), getSelectedMessage(), false);
            } else {
                String[] options = getResources().getStringArray(R.array.p_session_forward_option);
                McActionSheet.ListAdapter adapter = new McActionSheet.ListAdapter(options);
                adapter.setOnItemClickListener((sheet, holder, item) -> {
                    if (getActivity() == null || getSelectedMessage() == null) {
                        return;
                    }
                    boolean forEach = holder.getAdapterPosition() != 0;
                    ChatMessageHelper.forwardMessagesAsMerged((BaseActivity) getActivity(), getSelectedMessage(), !forEach);
                });
                McActionSheet.Builder builder = new McActionSheet.Builder();
                builder.setAdapter(adapter).build().show(getFragmentManager());
            }
        };

        int remainingSize = getSelectedMessage() == null ? 0 : getSelectedMessage().size();
        if (size == remainingSize) {
            // Calls the listener directly with a null dialog; the listener ignores both of its
            // arguments.
            clickListener.onClick(null, 0);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (remainingSize == 0) {
            builder
                    .setMessage(R.string.p_session_cannot_forward_unsupported_msg)
                    .setPositiveButton(android.R.string.ok, null);
        } else {
            builder
                    .setMessage(R.string.p_session_forward_contain_unsupported_msg_tip)
                    .setPositiveButton(R.string.p_session_forward_remaining_msg, clickListener)
                    .setNegativeButton(android.R.string.cancel, null);
        }
        // Any dismissal redraws the adapter's selection so rows reflect the filtered set.
        builder.setOnDismissListener(dialog -> mChatAdapter.refreshSelection());
        builder.setCancelable(false);
        builder.show();
    }

    // Runs each time UserAppAccess notifies the observer: with the watermark enabled and a
    // non-empty text the layout's foreground becomes the watermark drawable, and with it disabled
    // the foreground is cleared. An empty text leaves the current foreground as it is.
    @McAspect
    private void addWaterMarkDrawable(final FrameLayout layout, final String sid, final String gName) {
       UserAppAccess.addObserver(getLifecycle(), () -> {
            if (UserAppAccess.hasBGWaterMark()) {
                String currentWaterMark = WaterMarkBuilder.buildSidWaterMark(getContext(), sid, MucSdk.uid(), MucSdk.curUserInfo().getName(), gName);
                if (!TextUtils.isEmpty(currentWaterMark)) {
                    layout.setForeground(WaterContainer.getDefaultDrawable(getContext(), currentWaterMark));
                }
            } else {
                layout.setForeground(null);
            }
        });
    }

    @McAspect
    public void clickZoomVideoItem(Activity context, IMMessage msg) {
    }

    // Opens the sender's contact card, identified by sender id and app key.
    @McAspect
    private void startV5VCardActivity(IMMessage message) {
        Intent intent = new Intent(getContext(), V5VCardActivity.class);
        intent.putExtra("uid", message.getFId());
        intent.putExtra("appkey", message.getfApp());
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the image viewer stores its extras for the next shared
        // element mapping.
        if (requestCode == IMAGE_VIEWER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mReenterState = data.getExtras();
        }
    }

    // Sends a hidden notification of the non-trace subtype referencing the message on the app
    // pool; the empty JsonObject is returned because RxJava's fromCallable does not accept a null
    // result.
    private void requestReadNonTrace(IMMessage imMessage) {
        Observable.fromCallable(() -> {
                    MessageBuilder
                            .notifyMsgBuilder()
                            .mids(imMessage)
                            .visible(false)
                            .subType(SubType
                                    .MESSAGE_NOTIFICATION_NORMAL_P2P_NON_TRACE)
                            .buildAndSend();
                    return new JsonObject();
                }
        ).subscribeOn(AppUtil.appPool()).subscribe();
    }

    // Ticks at once and then every 500 ms on the main thread until the lifecycle binding ends.
    private void startTimer() {
        Observable.interval(0, 500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    checkReEditExpire();
                }, MLog::e);
    }

    /**
     * 可编辑时间过期之后，刷新列表
     */
    private void checkReEditExpire() {
        // Also skips while no item is visible (-1). For each visible recalled text message for
        // which ChatMessageHelper.isRecallable is false, a refresh of its row, found by timestamp,
        // is posted; this repeats on every tick.
        if (!isResumed()) {
            return;
        }
        int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        if (firstVisibleItemPosition < 0) {
            return;
        }
        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
            IMMessage message = mChatAdapter.getItem(i);
            if (message == null) {
                continue;
            }
            if (message.isRecalled() && MessageType.isTextType(message.getMessageSubType()) && !ChatMessageHelper.isRecallable(message)) {
                chatListView.post(() -> mChatAdapter.notifyItemChanged(mChatAdapter.findIndexByTime(message)));
            }
        }

    }

    // While resumed, posts a refresh for every visible non-trace message at its current position.
    private void updateNonTrackMessage() {
        if (!isResumed()) {
            return;
        }
        int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        if (firstVisibleItemPosition < 0) {
            return;
        }
        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
            IMMessage message = mChatAdapter.getItem(i);
            if (message == null) {
                continue;
            }
            if (NonTraceManagerKt.isNonTrackMsg(message)) {
                int finalI = i;
                chatListView.post(() -> mChatAdapter.notifyItemChanged(finalI));
            }

        }

    }

    /**
     * Tip bar shown while audio plays, switching output between speaker and receiver.
     */
    private void handleAudioPlay() {
        // The code treats play mode 3 as receiver output: the mode text then names the receiver
        // and the switch offers the speaker, and the reverse for any other mode.
        String modeFormat = getString(R.string.p_session_chat_audio_tips_mode);
        String switchFormat = getString(R.string.p_session_chat_audio_tips_switch);
        String speaker = getString(R.string.p_session_chat_audio_tips_speaker);
        String receiver = getString(R.string.p_session_chat_audio_tips_receiver);
        AudioManager audioManager = AudioManagerAccessor.getAudioManager();
        int playMode = audioManager.getPlayMode();
        View tipsView = LayoutInflater.from(getActivity()).inflate(R.layout.p_session_chat_audio_tips, null, false);
        tipsView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView modeTv = tipsView.findViewById(R.id.p_session_audio_tip_mode);
        TextView switchTv = tipsView.findViewById(R.id.p_session_audio_tip_switch);
        ImageView closeIv = tipsView.findViewById(R.id.p_session_audio_tip_close);
        modeTv.setText(String.format(modeFormat, playMode == 3 ? receiver : speaker));
        switchTv.setText(String.format(switchFormat, playMode == 3 ? speaker : receiver));
        // Clicks are throttled to one per second; closing only hides the bar until the next onPlay
        // shows it.
        RxView.clicks(closeIv).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> tipsView.setVisibility(View.GONE));
        RxView.clicks(switchTv).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (audioManager.getPlayMode() == 3) {
                        audioManager.changeToSpeaker();
                    } else {
                        audioManager.changeToReceiver();
                    }
                    int mode = audioManager.getPlayMode();
                    modeTv.setText(String.format(modeFormat, mode == 3 ? receiver : speaker));
                    switchTv.setText(String.format(switchFormat, mode == 3 ? speaker : receiver));
                });
        // The bar is added to chatLayout hidden; the audio listener shows it on onPlay and hides
        // it on onFinish.
        chatLayout.addView(tipsView);
        tipsView.setVisibility(View.GONE);
        // The listener is also added as a lifecycle observer, and its onDestroy removes it from
        // the audio manager.
        AudioManager.OnAudioListener audioListener = new AudioManager.OnAudioListener() {
            @Override
            public void onDestroy() {
                getChatEnv().getAudioManager().removeOnAudioModeChangeListener(this);
            }

            @Override
            public void onFinish() {
                tipsView.setVisibility(View.GONE);
            }

            @Override
            public void onChangeMode() {
                int mode = audioManager.getPlayMode();
                modeTv.setText(String.format(modeFormat, mode == 3 ? receiver : speaker));
                switchTv.setText(String.format(switchFormat, mode == 3 ? speaker : receiver));
            }

            @Override
            public void onPlay() {
                tipsView.setVisibility(View.VISIBLE);
            }
        };
        getLifecycle().addObserver(audioListener);
        getChatEnv().getAudioManager().addOnAudioModeChangeListener(audioListener);
    }

    // Same filtering and dialog flow as showTransferMsgPopup, but keeps only subtypes that
    // Favorites accepts and saves them as favorites.
    public void favMsg() {
        if (getSelectedMessage() == null) {
            return;
        }
        int size = getSelectedMessage().size();
        Iterator<IMMessage> iterator = getSelectedMessage().iterator();
        while (iterator.hasNext()) {
            IMMessage message = iterator.next();
            if (!Favorites.isFavoriteSubType(message.getMessageSubType())) {
                iterator.remove();
            }
        }

        DialogInterface.OnClickListener clickListener = (dialog, which) ->
                ChatMessageHelper.favoriteMessages((BaseActivity) getActivity(),
                        getSelectedMessage());

        // The selection size is read again after filtering and compared with the size taken before
        // it.
        int remainingSize = getSelectedMessage() == null ? 0 : getSelectedMessage().size();
        if (size == remainingSize) {
            clickListener.onClick(null, 0);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (remainingSize == 0) {
            builder
                    .setMessage(R.string.p_session_cannot_fav_unsupported_msg)
                    .setPositiveButton(android.R.string.ok, null);
        } else {
            builder
                    .setMessage(R.string.p_session_fav_contain_unsupported_msg_tip)
                    .setPositiveButton(R.string.p_session_fav_remaining_msg, clickListener)
                    .setNegativeButton(android.R.string.cancel, null);
        }
        builder.setOnDismissListener(dialog -> mChatAdapter.refreshSelection());
        builder.setCancelable(false);
        builder.show();
    }


}
