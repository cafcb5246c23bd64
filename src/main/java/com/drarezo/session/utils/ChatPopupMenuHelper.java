/*
 * Shows a popup menu of message actions anchored to a chat bubble and runs the chosen action. The
 * helper builds one fixed, ordered list of ChatMessageCallback actions when it is constructed.
 * showMenu asks each action through isActionAvailable whether it applies to the message, and lists
 * only those, in the same order. MenuAdapter draws the rows inside a CardView in a PopupWindow
 * placed near the bubble, and a tap calls the action's onChatAction and dismisses the popup. The
 * V5ChatAdapter set through setAdapter is shared state that DeleteAction uses to drop a deleted
 * message from the list.
 */
package com.drarezo.session.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.base.BaseActivity;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.coco.CocoHelperKt;
import com.drarezo.coco.TaskType;
import com.drarezo.favorites.Favorites;
import com.drarezo.http.rx.McObserver;
import com.drarezo.im.api.manager.NonTraceManagerKt;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.model.GroupMemberLiveData;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.chat.ChatMessageHelper;
import com.drarezo.session.chat.V5ChatAdapter;
import com.drarezo.session.chat.V5ChatCellHolder;
import com.drarezo.tanslate.TranslateResult;
import com.branoro.utils.BuildConfigHelper;
import com.drarezo.util.ResUtils;
import com.drarezo.util.ToastUtils;
import com.branoro.ConnectApplication;
import com.branoro.bean.UserAppAccess;
import com.branoro.utils.AppUtil;
import com.branoro.wrap.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import com.drarezo.session.chat.ChatEnv;
import app.im.manager.MessageManagerAccessor;
import session.chat.callback.ChatMessageCallback;
import translate.TranslateHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class ChatPopupMenuHelper {
    /**
     * Every action the helper knows, in menu order. The constructor fills it once, and it is then
     * filtered for each message; showMenu never changes it.
     */
    public List<ChatMessageCallback> actions = new ArrayList<>();
    /**
     * Chat context passed to every availability check, and passed to every action as its env
     * argument.
     */
    public ChatEnv chatView;
    /**
     * Chat list adapter. It stays null until setAdapter is called, and while it is null
     * DeleteAction still deletes the message but leaves the list as it is.
     */
    public V5ChatAdapter adapter;

    public ChatPopupMenuHelper(ChatEnv chatView) {
        this.chatView = chatView;
        initActions(chatView);
    }

    /**
     * Keeps the actions whose isActionAvailable accepts this message and preserves list order.
     * Returns an empty list, not null, when none apply.
     */
    private List<ChatMessageCallback> filterActions(IMMessage message, int position) {
        List<ChatMessageCallback> filterActions = new ArrayList<>();
        for (ChatMessageCallback action : actions) {
            if (action.isActionAvailable(chatView, message, position)) {
                filterActions.add(action);
            }
        }
        return filterActions;
    }

    private void initActions(ChatEnv chatView) {
        // The isEmpty guard makes a second call a no-op, so the actions cannot be added twice.
        if (actions.isEmpty()) {
            actions.add(new AudioSpeakerAction(chatView.getContext()));
            actions.add(new CopyAction(chatView.getContext()));
            actions.add(new TransferAction(chatView.getContext()));
            actions.add(new DeleteAction(chatView.getContext()));
            // WithdrawAction takes the whole chat context because in a group chat it starts
            // observing the current member's group data at once.
            actions.add(new WithdrawAction(chatView));
            actions.add(new FavoriteAction(chatView.getContext()));
            actions.add(new ReplyAction(chatView.getContext()));
            actions.add(new TranslateAction(chatView.getContext()));
            // The three CocoTaskAction entries share one class and differ only by label resource
            // and task type.
            actions.add(new CocoTaskAction(chatView.getContext(), R.string.mc_chat_pop_menu_coco_task, TaskType.Mission));
            actions.add(new CocoTaskAction(chatView.getContext(), R.string.mc_chat_pop_menu_coco_schedule, TaskType.Schedule));
            actions.add(new CocoTaskAction(chatView.getContext(), R.string.mc_chat_pop_menu_coco_meeting, TaskType.Meeting));
            // MoreAction is added last, so when it is available it is the bottom row.
            actions.add(new MoreAction(chatView.getContext()));
        }
    }


    public void setAdapter(V5ChatAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Builds and shows the menu for one message, or does nothing when no action applies. Order
     * matters: the recycler gets its adapter and parent before the card is measured, and the
     * measured height is set on the popup before showPopupWindow reads it for placement.
     */
    public void showMenu(final BaseActivity activity, final V5ChatCellHolder holder, final IMMessage msg, final int position) {
        Context context = holder.itemView.getContext();
        List<ChatMessageCallback> actions = filterActions(msg, position);
        if (actions == null || actions.isEmpty()) {
            return;
        }

        // The card gives the menu a rounded, raised frame, and compat padding keeps room for its
        // shadow.
        CardView cardView = new CardView(context);
        cardView.setUseCompatPadding(true);
        cardView.setCardElevation(5);
        cardView.setRadius(5);

        RecyclerView rv = new RecyclerView(holder.itemView.getContext());
        PopupWindow popupWindow = new PopupWindow(cardView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This local adapter lists the filtered actions. It is separate from the chat list adapter
        // held in the field.
        MenuAdapter adapter = new MenuAdapter(actions);

        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        // rowPosition is the row's adapter position within the filtered list, not the message
        // position. The message itself is captured from showMenu.
        adapter.setItemClickListener((view, action, rowPosition) -> {
            action.onChatAction(activity, holder, chatView, msg, rowPosition);
            popupWindow.dismiss();
        });
        rv.setAdapter(adapter);
        cardView.addView(rv);
        // Measuring with UNSPECIFIED lets the card report the full height of all rows. Example: a
        // measured height of 1200 px with a 1000 px root view gives a popup height of min(1200,
        // 900) = 900 px, so the menu never exceeds 90% of the root view's height.
        cardView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow.setHeight(Math.min(cardView.getMeasuredHeight(), (int) (holder.bubbleLayout.getRootView().getHeight() * 0.9)));
        // The bubble is marked selected while the menu is open, and this listener clears it
        // however the popup is dismissed.
        popupWindow.setOnDismissListener(() -> holder.bubbleLayout.setSelected(false));
        // A background drawable is set so that, together with focusable and outside-touchable, a
        // touch outside the popup dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The menu needs no keyboard, and the adjust-nothing mode keeps the window from resizing
        // or panning while the menu is shown.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        holder.bubbleLayout.setSelected(true);
        showPopupWindow(popupWindow, holder.bubbleLayout);
    }

    /**
     * Places the popup beside the anchor in window coordinates. Vertically it goes above the
     * bubble when there is room. Otherwise it starts at the bubble's top, unless it would run past
     * the root's bottom, in which case it is centred. Example with a 1000 px root and a 300 px
     * popup: a bubble top of 600 gives y = 300, and a bubble top of 100 keeps y = 100. A 950 px
     * popup at 100 overflows, so y = 500 - 475 = 25.
     */
    private void showPopupWindow(PopupWindow popupWindow, View anchorView) {
        int[] location = new int[2];
        View contentView = anchorView.getRootView();
        anchorView.getLocationInWindow(location);

        if (location[1] >= popupWindow.getHeight()) {
            location[1] = location[1] - popupWindow.getHeight();
        } else if (location[1] + popupWindow.getHeight() > contentView.getHeight()) {
            location[1] = contentView.getHeight() / 2 - popupWindow.getHeight() / 2;
        }
        // The horizontal position follows the same three cases, using the popup width and the root
        // view width.
        if (location[0] >= popupWindow.getWidth()) {
            location[0] = location[0] - popupWindow.getWidth();
        } else if (location[0] + popupWindow.getWidth() > contentView.getWidth()) {
            location[0] = contentView.getWidth() / 2 - popupWindow.getWidth() / 2;
        }
        // With NO_GRAVITY, x and y are offsets from the window's top-left corner, which matches
        // getLocationInWindow.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1]);
    }

    /**
     * Adapter for the menu rows: one row per action, labelled by the action's toString, with taps
     * forwarded to the single listener.
     */
    @NBSInstrumented
    public static class MenuAdapter extends RecyclerView.Adapter {

        public interface OnItemClickListener {
            /**
             * Receives the tapped row's view, its action, and its adapter position at the time of
             * the tap.
             */
            void onItemClick(View view, ChatMessageCallback callback, int position);
        }

        public List<ChatMessageCallback> items;

        /**
         * Read at each tap rather than at bind time, so a listener set after binding is still
         * used. A null listener makes taps do nothing.
         */
        public OnItemClickListener itemClickListener;

        public MenuAdapter(List<ChatMessageCallback> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        @NonNull
        @Override
        public MenuItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The root of simple_list_item_1 is a TextView, and MenuItemHolder relies on that when
            // it casts the view.
            return new MenuItemHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Tags the row for the instrumentation library before binding.
            NBSActionInstrumentation.setRowTagForList(holder,position);
            bindItem((MenuItemHolder) holder, position);
        }

        public void bindItem(@NonNull MenuItemHolder holder, int position) {
            ChatMessageCallback callback = items.get(position);
            // Applies the theme's selectable background so the row shows touch feedback.
            holder.textView.setBackground(ResUtils.getAttrDrawable(holder.itemView.getContext(), com.exmidea.R.attr.selectableItemBackground));
            holder.textView.setText(callback.toString());
            // The instrumentation enter and exit calls bracket the listener call for each click.
            holder.textView.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                OnItemClickListener listener = itemClickListener;
                if(listener!=null) {
                    // getAdapterPosition is read at tap time, and RecyclerView returns NO_POSITION
                    // (-1) if the row is no longer bound to a position.
                    listener.onItemClick(v, callback, holder.getAdapterPosition());
                }
                NBSActionInstrumentation.onClickEventExit();
            });
        }

        public void setItemClickListener(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
    }

    /**
     * Holds the row, which is itself the TextView.
     */
    public static class MenuItemHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public MenuItemHolder(View view) {
            super(view);
            // The cast relies on the root of the row layout being a TextView.
            this.textView = (TextView) view;
        }
    }


    /**
     * Common base that keeps the context each action uses to resolve its label string in toString.
     */
    public static class BaseMenuAction {
        public Context context;

        public BaseMenuAction(Context context) {
            this.context = context;
        }
    }

    /**
     * Copies the message digest text to the clipboard. It is offered only for text-like messages.
     */
    public static class CopyAction extends BaseMenuAction implements ChatMessageCallback {

        public CopyAction(Context context) {
            super(context);
        }

        @Override
        public void onChatAction(BaseActivity activity, V5ChatCellHolder holder, ChatEnv env, IMMessage msg, int position) {
            // When the clipboard service is unavailable, the copy is skipped silently.
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // The clip has no label, and its text is the digest that ChatMessageHelper builds
                // for the message.
                ClipData clip = ClipData.newPlainText(null, ChatMessageHelper.getDigest(activity, msg));
                clipboard.setPrimaryClip(clip);
            }
        }

        @Override
        public boolean isActionAvailable(ChatEnv chatView, IMMessage msg, int position) {
            return isTextMessage(msg);
        }

        @Override
        public String toString() {
            return context.getString(com.branoro.connect.R.string.mc_chat_pop_menu_cop);
        }
    }

    /**
     * Forwards the message through ChatMessageHelper.
     */
    public static class TransferAction extends BaseMenuAction implements ChatMessageCallback {

        public TransferAction(Context context) {
            super(context);
        }

        @Override
        public void onChatAction(BaseActivity activity, V5ChatCellHolder holder, ChatEnv env, IMMessage msg, int position) {
            ChatMessageHelper.forwardMessage(activity, msg);
        }

        /**
         * The checks run in order: non-trace first, then the text check, then canForward, then
         * image access. Example: an image that passes canForward is still hidden when the user
         * lacks image access.
         */
        @Override
        public boolean isActionAvailable(ChatEnv chatView, IMMessage msg, int position) {
            if (NonTraceManagerKt.isNonTrackMsg(msg)) {
                return false;
            }
            // Text messages skip the canForward check
            if (isTextMessage(msg)){
                return true;
            }
            if (!ChatMessageHelper.canForward(msg)) {
                return false;
            }
            return !(msg.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_IMAGE && !UserAppAccess.hasImageAccess());
        }

        @Override
        public String toString() {
            return context.getString(com.branoro.connect.R.string.mc_chat_pop_menu_transfer);
        }
    }

    /**
     * An inner class, so the delete result can update the helper's adapter field. Deleting needs a
     * writable chat and a message that is not non-trace.
     */
    public class DeleteAction extends BaseMenuAction implements ChatMessageCallback {

        public DeleteAction(Context context) {
            super(context);
        }

        @Override
        public void onChatAction(BaseActivity activity, V5ChatCellHolder holder, ChatEnv env, IMMessage msg, int position) {
            // The delete stream is tied to the chat lifecycle and delivered on the main thread,
            // and then the emitted message is removed from the list. Errors are only logged.
            ChatMessageHelper.deleteMessageAsync(msg, position).compose(env.getLifecycleProvider().bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(message -> {
                        if (adapter != null) {
                            adapter.removeMessage(message);
                        }
                    }, MLog::e);
        }

        @Override
        public boolean isActionAvailable(ChatEnv chatView, IMMessage msg, int position) {
            if (NonTraceManagerKt.isNonTrackMsg(msg)) {
                return false;
            }
            // A null chat context counts as writable here.
            return chatView == null ? true : !chatView.isReadOnly();
        }

        @Override
        public String toString() {
            return context.getString(com.branoro.connect.R.string.mc_chat_pop_menu_delete);
        }
    }

    /**
     * Recalls a sent message. It also observes Member data so that in group chats the current
     * user's member data can be read when availability is checked.
     */
    public class WithdrawAction extends BaseMenuAction implements ChatMessageCallback, Observer<Member> {
        public GroupMemberLiveData memberLiveData;

        public WithdrawAction(ChatEnv chatView) {
            super(chatView.getContext());
            if (chatView.isGroupChat()) {
                // Member data is built from this chat's sid and the signed-in user's uid and app
                // key. The chat context must be a FragmentActivity, because it is cast to one to
                // act as the lifecycle owner.
                memberLiveData = new GroupMemberLiveData(chatView.getContext(), chatView.getSid(), MucSdk.uid(), MucSdk.appKey());
                memberLiveData.observe((FragmentActivity) chatView.getContext(), this);
            }
        }

        /**
         * Nothing is done on a change; the latest member is read through getValue when the menu is
         * built.
         */
        @Override
        public void onChanged(@Nullable Member member) {

        }

        @Override
        public void onChatAction(BaseActivity activity, V5ChatCellHolder holder, ChatEnv env, IMMessage msg, int position) {
            // The recall passes the application's getLastName value along with the message.
            ChatMessageHelper.recallMessage(activity, msg, ((ConnectApplication)activity.getAppContext()).getLastName());
        }

        /**
         * Rejects, in order: no chat context, read-only chats, red packets and the three
         * conference subtypes, other members' messages unless the manager rule allows them, unsent
         * messages, and messages without a mid.
         */
        @Override
        public boolean isActionAvailable(ChatEnv chatView, IMMessage msg, int position) {
            if (chatView == null) {
                return false;
            }
            if (chatView.isReadOnly()) {
                return false;
            }
            if (msg.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_RED_PACKET) {
                return false;
            }
            if (msg.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_ZOOM_CONFERENCE) {
                return false;
            }
            if (msg.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_ZOOM_CONFERENCE_END) {
                return false;
            }
            if (msg.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_VIDEO_CONFERENCE) {
                return false;
            }
            boolean isSelf = msg.isSender();
            if (!isSelf) {
                // Another member's message needs manager recall in a group chat and a known role other than "3"
                if (BuildConfigHelper.fManagerRecall() && chatView.isGroupChat()) {
                    // Group data must already be loaded: a missing value also blocks recalling
                    // another member's message.
                    if (memberLiveData.getValue() == null || "3".equals(memberLiveData.getValue().getRole())) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            // Only messages whose delivery state reached MSG_SEND_SUCCESS can be recalled, and the
            // message also needs a mid.
            if (msg.getDeliveryStateType() != IMMessage.DeliveryState.MSG_SEND_SUCCESS) {
                return false;
            }
            if (TextUtils.isEmpty(msg.getMid())) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return context.getString(com.branoro.connect.R.string.mc_chat_pop_menu_withdrawn);
        }
    }

    /**
     * Starts a reply to the message. It is offered only for text-like messages from other members
     * in a writable group chat.
     */
    public static class ReplyAction extends BaseMenuAction implements ChatMessageCallback {

        public ReplyAction(Context context) {
            super(context);
        }

        @Override
        public void onChatAction(BaseActivity activity, V5ChatCellHolder holder, ChatEnv env, IMMessage msg, int position) {
            ChatMessageHelper.replyMessage(activity, msg);
        }

        @Override
        public boolean isActionAvailable(ChatEnv chatView, IMMessage msg, int position) {
            if (chatView.isReadOnly()) {
                return false;
            }
            if (!isTextMessage(msg)) {
                return false;
            }
            if (!chatView.isGroupChat()) {
                return false;
            }
            return !msg.isSender();
        }

        @Override
        public String toString() {
            return context.getString(com.branoro.connect.R.string.mc_chat_pop_menu_reply);
        }
    }

    /**
     * Saves the message to favourites under the chat's name. Availability depends only on whether
     * Favorites accepts the message subtype.
     */
    public static class FavoriteAction extends BaseMenuAction implements ChatMessageCallback {

        public FavoriteAction(Context context) {
            super(context);
        }

        @Override
        public void onChatAction(BaseActivity activity, V5ChatCellHolder holder, ChatEnv env, IMMessage msg, int position) {
            Favorites.getInstance(activity).addFavoriteMessages(activity, env.getName(), null, msg);
        }

        @Override
        public boolean isActionAvailable(ChatEnv chatView, IMMessage msg, int position) {
            return Favorites.isFavoriteSubType(msg.getMessageSubType());
        }

        @Override
        public String toString() {
            return context.getString(com.branoro.connect.R.string.mc_chat_pop_menu_favorite);
        }
    }

    /**
     * Translates the message digest, shows the result in the row's translate area, and caches it
     * on the message.
     */
    public static class TranslateAction extends BaseMenuAction implements ChatMessageCallback {

        public TranslateAction(Context context) {
            super(context);
        }

        @Override
        public void onChatAction(BaseActivity activity, V5ChatCellHolder holder, ChatEnv chatView, IMMessage msg, int position) {
            // Loading is shown before the request starts, and translateDone or translateFailed
            // replaces it.
            holder.translateLayout.showLoading();
            TranslateHelper.Companion.translate(activity, ChatMessageHelper.getDigest(activity, msg))
                    .subscribeOn(AppUtil.chatPool())
                    .compose(activity.bindToLifecycle())
                    .subscribe(new McObserver<TranslateResult>(activity) {
                        @Override
                        public void onSuccess(TranslateResult translateResult) throws Exception {
                            // The result callbacks are not observed on the main thread, so every
                            // view change goes through runOnUiThread.
                            if (translateResult.isSuccess()) {
                                // The translation is stored as a local extra under
                                // extra_translate_content and written back through the message
                                // manager, so it is saved with the message.
                                msg.setLocalExtValue("extra_translate_content", translateResult.getTranslation());
                                MessageManagerAccessor.getMessageManager().createOrUpdate(msg);
                                activity.runOnUiThread(() -> holder.translateLayout.translateDone(translateResult.getTranslation()));
                            } else {
                                activity.runOnUiThread(() -> {
                                    holder.translateLayout.translateFailed();
                                    // A failed result shows its description as a toast along with
                                    // the failed state.
                                    ToastUtils.showShort(activity, translateResult.getDesc());
                                });
                            }
                        }

                        @Override
                        public void onFailed(Throwable throwable) {
                            activity.runOnUiThread(() -> holder.translateLayout.translateFailed());
                            MLog.e(throwable);
                        }

                        // The report hook is given an empty body.
                        @Override
                        public void report(Context context, Throwable throwable) {}
                    });
        }

        @Override
        public boolean isActionAvailable(ChatEnv chatView, IMMessage msg, int position) {
            // Uses the chat context here, not the action's stored context.
            return TranslateHelper.Companion.canTranslate(chatView.getContext(), msg);
        }

        @Override
        public String toString() {
            return context.getString(R.string.mc_chat_pop_menu_translate);
        }
    }

    /**
     * For audio messages, switches a playing clip to the speaker, or starts playback when nothing
     * is playing.
     */
    public static class AudioSpeakerAction extends BaseMenuAction implements ChatMessageCallback {

        public AudioSpeakerAction(Context context) {
            super(context);
        }

        @Override
        public void onChatAction(BaseActivity activity, V5ChatCellHolder holder, ChatEnv env, IMMessage msg, int position) {

            // The holder is treated as an audio holder, which holds because availability limits
            // this action to audio messages.
            if (holder.asAudioHolder().audioView.isPlaying()) {
                holder.asAudioHolder().audioView.changeToSpeaker();
            } else {
                holder.asAudioHolder().audioView.play(msg);
            }

        }

        @Override
        public boolean isActionAvailable(ChatEnv chatView, IMMessage msg, int position) {
            // Needs both the audio subtype and the fAudioProgress build flag.
            return msg.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_AUDIO
                    && BuildConfigHelper.fAudioProgress();
        }

        @Override
        public String toString() {
            return context.getString(R.string.mc_chat_pop_menu_audio_speaker);
        }
    }

    /**
     * Switches the chat into message selection mode.
     */
    public static class MoreAction extends BaseMenuAction implements ChatMessageCallback {

        public MoreAction(Context context) {
            super(context);
        }

        @Override
        public void onChatAction(BaseActivity activity, V5ChatCellHolder holder, ChatEnv env, IMMessage msg, int position) {
            env.selectMessage(true );
        }

        @Override
        public boolean isActionAvailable(ChatEnv chatView, IMMessage msg, int position) {
            // Requires a mid, excludes red packets and non-trace messages, and treats a null chat
            // context as writable.
            if (TextUtils.isEmpty(msg.getMid()))
                return false;
            if (msg.getMessageSubType() ==MessageType.SubType.MESSAGE_CHAT_RED_PACKET)//红包
                return false;
            if (NonTraceManagerKt.isNonTrackMsg(msg)){
                return false;
            }
            return chatView==null||!chatView.isReadOnly();
        }

        @Override
        public String toString() {
            return context.getString(com.branoro.connect.R.string.mc_chat_pop_menu_more);
        }
    }

    /**
     * Opens a task, schedule or meeting page for the message, with one instance per TaskType. It
     * keeps its own context rather than extending BaseMenuAction.
     */
    public static class CocoTaskAction implements ChatMessageCallback {

        public int labelRes;
        public TaskType taskType;
        public Context context;

        public CocoTaskAction(Context context, int labelRes, TaskType taskType) {
            this.labelRes = labelRes;
            this.taskType = taskType;
            this.context = context;
        }

        @McAspect
        private  boolean canShowTask(ChatEnv chatView, IMMessage msg, int position,TaskType taskType) {
            // True only when the feature is enabled, the user has the access that matches this
            // instance's task type, and the message is text-like or an image. Example: a Meeting
            // instance with meeting access but no task access still shows for an image message.
            return (CocoHelperKt.isCocoEnabled())
                    && ((UserAppAccess.hasCOCO_TO_TASK() && taskType == TaskType.Mission)
                    || (UserAppAccess.hasCOCO_TO_MEETING() && taskType == TaskType.Meeting)
                    || (UserAppAccess.hasCOCO_TO_SCHEDULE() && taskType == TaskType.Schedule))
                    && (isTextMessage(msg)
                    || msg.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_RICHTEXT
                    || msg.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_IMAGE);
        }

        @McAspect
        private void openCocoTask(BaseActivity activity, ChatEnv chatView, IMMessage msg, TaskType taskType) {
            // Passes the chat sid together with the message and the task type.
            CocoHelperKt.openTaskPage(activity, chatView.getSid(), msg, taskType);
        }

        @Override
        public void onChatAction(BaseActivity activity, V5ChatCellHolder holder, ChatEnv chatView, IMMessage msg, int position) {
            openCocoTask(activity, chatView, msg, taskType);
        }

        @Override
        public boolean isActionAvailable(ChatEnv chatView, IMMessage msg, int position) {
            return canShowTask(chatView, msg, position, taskType);
        }

        @Override
        public String toString() {
            // The label comes from the resource chosen when the instance was built.
            return context.getString(labelRes);
        }


    }

    /**
     * A message is text-like when its subtype is TOMAN, COMMON or RICHTEXT. The copy, forward,
     * reply and task actions use this check.
     */
    public static boolean isTextMessage(IMMessage msg) {
        if (msg.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_TOMAN) {
            return true;
        }
        if (msg.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_COMMON) {
            return true;
        }
        return msg.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_RICHTEXT;
    }

    /**
     * Static accessor for the adapter field. It returns null until setAdapter has been called.
     */
    public static V5ChatAdapter getAdapter(ChatPopupMenuHelper chatPopupMenuHelper) {
        return chatPopupMenuHelper.adapter;
    }
}
