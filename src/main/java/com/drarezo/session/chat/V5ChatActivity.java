package com.drarezo.session.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;

import com.branoro.activity.McBaseActivity;
import com.branoro.bean.ChatBean;
import com.branoro.connect.R;
import com.drarezo.base.McLifecycleProvider;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.AudioManager;
import com.drarezo.im.api.manager.GroupManager;
import com.drarezo.im.api.manager.MessageManager;
import com.drarezo.im.api.manager.UserManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.SidType;
import com.drarezo.session.roaming.RoamingIndexActivity;
import com.drarezo.session.setting.GroupSettingActivity;
import com.drarezo.session.setting.V5ChatSettingActivity;
import com.drarezo.session.widget.AudioRecordButton;
import com.drarezo.widget.kpswitch.widget.KPSwitchPanelFrameLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.Date;

import app.im.manager.AudioManagerAccessor;
import app.im.manager.GroupManagerAccessor;
import app.im.manager.MessageManagerAccessor;
import app.im.manager.SidManagerAccessor;
import app.im.manager.UserManagerAccessor;
import butterknife.ButterKnife;

import com.branoro.commonui.event.SessionUpdateReadEvent;

/**
 * The chat screen: it hosts V5ChatFragment (the message list) in chat_list_layout, and holds the
 * bottom bar with the text box, the send button and the panels (the add panel ChatAddFragment and
 * the gallery ChatPhotoFragment). It is the ChatEnv the fragments cast their context to.
 * Opened through {@link #intent(Context)} from the session list, contact cards, groups and search.
 */
public class V5ChatActivity extends McBaseActivity implements ChatEnv {
    public static final String EXTRA_SID = "sid";
    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_TEAM_ID = "teamId";
    public static final String EXTRA_CHAT_TYPE = "chatType";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_CHAT_MODE = "chatMode";
    public static final String EXTRA_UNREAD = "unread";
    public static final String EXTRA_OTHER_UNREAD = "otherUnread";
    public static final String EXTRA_MESSAGE = "msgId";
    public static final String EXTRA_DATE = "date";
    public static final String EXTRA_ROAMING = "roaming";

    public EditText chatBottomEdit;
    public AudioRecordButton sendVoiceBtn;
    public AppCompatImageView chatBottomVoiceBtn;
    public AppCompatImageView chatBottomAtBtn;
    public AppCompatImageView chatBottomImgBtn;
    public AppCompatImageView chatBottomCaptureBtn;
    public AppCompatImageView chatBottomStickerBtn;
    public AppCompatImageView chatBottomMoreBtn;
    public LinearLayout chatBottomBar;
    public LinearLayout buttonLayout;
    public LinearLayout chatTabs;
    public FrameLayout chatListLayout;
    public TextView chatSendBtn;
    public RelativeLayout chatBottomEditLayout;
    public AppCompatImageView actionScale;
    public KPSwitchPanelFrameLayout chatPanelRoot;
    public View chatGalleryPanel;
    public View chatStickerPanel;
    public View chatOptionsPanel;
    public TextView toChatRecordBtn;
    public TextView toImgPreviewBtn;
    public TextView toFileBtn;
    public TextView toNoticeBtn;
    public View messageMoreLayout;

    private String sid;
    private String uid;
    private String name;
    private String teamId;
    private int chatMode;
    private int unread;
    private boolean nonTraceMode;
    private IMMessage replyMessage;
    private V5ChatFragment chatFragment;
    private final io.reactivex.subjects.BehaviorSubject<Lifecycle.Event> lifecycleEvents = io.reactivex.subjects.BehaviorSubject.create();
    private final McLifecycleProvider lifecycleProvider = new McLifecycleProvider() {
        @Override
        public Context getContext() {
            return V5ChatActivity.this;
        }

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return V5ChatActivity.this.getLifecycle();
        }

        @Override
        public <T> LifecycleTransformer<T> bindToLifecycle() {
            return RxLifecycle.bindUntilEvent(lifecycleEvents, Lifecycle.Event.ON_DESTROY);
        }
    };

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    public static class IntentBuilder {
        public final Context context;
        public final Intent intent;

        IntentBuilder(Context context) {
            this.context = context;
            this.intent = new Intent(context, V5ChatActivity.class);
        }

        public Intent get() {
            return intent;
        }

        public IntentBuilder sid(String sid) {
            intent.putExtra(EXTRA_SID, sid);
            return this;
        }

        public IntentBuilder uid(String uid) {
            intent.putExtra(EXTRA_UID, uid);
            return this;
        }

        public IntentBuilder name(String name) {
            intent.putExtra(EXTRA_NAME, name);
            return this;
        }

        public IntentBuilder teamId(String teamId) {
            intent.putExtra(EXTRA_TEAM_ID, teamId);
            return this;
        }

        public IntentBuilder chatType(int chatType) {
            intent.putExtra(EXTRA_CHAT_TYPE, chatType);
            return this;
        }

        public IntentBuilder type(int type) {
            intent.putExtra(EXTRA_TYPE, type);
            return this;
        }

        public IntentBuilder mode(int mode) {
            intent.putExtra(EXTRA_MODE, mode);
            return this;
        }

        /** Chat mode 1 is the read-only roaming view around {@link #anchorDate(Date)}. */
        public IntentBuilder chatMode(int chatMode) {
            intent.putExtra(EXTRA_CHAT_MODE, chatMode);
            return this;
        }

        public IntentBuilder unread(int unread) {
            intent.putExtra(EXTRA_UNREAD, unread);
            return this;
        }

        public IntentBuilder otherUnread(int otherUnread) {
            intent.putExtra(EXTRA_OTHER_UNREAD, otherUnread);
            return this;
        }

        /** The message the list is opened at (from search). */
        public IntentBuilder message(IMMessage message) {
            intent.putExtra(EXTRA_MESSAGE, message);
            return this;
        }

        public IntentBuilder anchorDate(Date date) {
            intent.putExtra(EXTRA_DATE, date);
            return this;
        }

        public IntentBuilder roaming(boolean roaming) {
            intent.putExtra(EXTRA_ROAMING, roaming);
            return this;
        }

        public IntentBuilder flags(int flags) {
            intent.addFlags(flags);
            return this;
        }

        public void start() {
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> lifecycleEvents.onNext(event));
        Intent intent = getIntent();
        sid = intent.getStringExtra(EXTRA_SID);
        uid = intent.getStringExtra(EXTRA_UID);
        name = intent.getStringExtra(EXTRA_NAME);
        teamId = intent.getStringExtra(EXTRA_TEAM_ID);
        chatMode = intent.getIntExtra(EXTRA_CHAT_MODE, 0);
        unread = intent.getIntExtra(EXTRA_UNREAD, 0);
        if (sid == null) {
            sid = teamId != null ? teamId : "";
        }
        if (uid == null) {
            uid = sid;
        }
        setContentView(R.layout.p_session_activity_chat);
        ButterKnife.bind(this);
        setToolbarTitle(name == null ? sid : name);

        Bundle args = new Bundle();
        if (intent.hasExtra(EXTRA_DATE)) {
            args.putSerializable(EXTRA_DATE, intent.getSerializableExtra(EXTRA_DATE));
        }
        if (intent.hasExtra(EXTRA_MESSAGE)) {
            args.putSerializable(EXTRA_MESSAGE, intent.getSerializableExtra(EXTRA_MESSAGE));
        }
        chatFragment = V5ChatFragment.newInstance();
        chatFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.chat_list_layout, chatFragment).commitNow();

        chatBottomBar.setVisibility(isReadOnly() ? View.GONE : View.VISIBLE);
        chatBottomAtBtn.setVisibility(isGroupChat() ? View.VISIBLE : View.GONE);
        chatSendBtn.setOnClickListener(v -> sendText());
        chatBottomMoreBtn.setOnClickListener(v -> togglePanel(chatOptionsPanel, ChatAddFragment.class));
        chatBottomImgBtn.setOnClickListener(v -> togglePanel(chatGalleryPanel, ChatPhotoFragment.class));
        chatBottomEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                chatSendBtn.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }
        });
        chatSendBtn.setEnabled(false);
        toChatRecordBtn.setOnClickListener(v -> {
            Intent history = new Intent(getIntent());
            history.setClass(this, RoamingIndexActivity.class);
            startActivity(history);
        });
        setMessageMoreLayoutEnable(false, false, false);
        markRead();
    }

    /** Opening the chat marks the session read; the session list refreshes on the event. */
    private void markRead() {
        if (!isReadOnly()) {
            EventBus.getDefault().post(new SessionUpdateReadEvent(sid));
        }
    }

    /**
     * Sends the text in the box as a common message, quoting the message chosen by
     * {@link #reply(IMMessage)} if any. Empty or blank text is not sent.
     */
    void sendText() {
        String text = chatBottomEdit.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        if (replyMessage != null) {
            text = "「" + replyMessage.getFName() + ": " + replyMessage.getBody() + "」\n" + text;
            replyMessage = null;
        }
        ChatBean.getInstance().chatMessage(this, sid, uid, text, getToAppkey());
        chatBottomEdit.setText("");
        if (chatFragment != null) {
            chatFragment.scrollToBottom();
        }
    }

    private void togglePanel(View panel, Class<? extends androidx.fragment.app.Fragment> fragmentClass) {
        boolean show = chatPanelRoot.getVisibility() != View.VISIBLE || panel.getVisibility() != View.VISIBLE;
        chatGalleryPanel.setVisibility(View.GONE);
        chatOptionsPanel.setVisibility(View.GONE);
        chatStickerPanel.setVisibility(View.GONE);
        if (show) {
            if (getSupportFragmentManager().findFragmentById(panel.getId()) == null) {
                try {
                    getSupportFragmentManager().beginTransaction()
                            .replace(panel.getId(), fragmentClass.newInstance()).commitNow();
                } catch (IllegalAccessException | InstantiationException e) {
                    throw new IllegalStateException(e);
                }
            }
            panel.setVisibility(View.VISIBLE);
            chatPanelRoot.setVisibility(View.VISIBLE);
        } else {
            chatPanelRoot.setVisibility(View.GONE);
        }
    }

    /** Enables the forward, favorite and delete actions of the multi-select bar. */
    public void setMessageMoreLayoutEnable(boolean forward, boolean favorite, boolean delete) {
        messageMoreLayout.setEnabled(forward || favorite || delete);
        if (toFileBtn != null) {
            toFileBtn.setEnabled(forward);
        }
    }

    /** Quotes the message in the next text sent. */
    public void reply(IMMessage message) {
        replyMessage = message;
        chatBottomEdit.requestFocus();
    }

    public V5ChatFragment getChatFragment() {
        return chatFragment;
    }

    public void openSetting() {
        if (isGroupChat()) {
            GroupSettingActivity.intent(this).withSid(sid).withUid(uid).withName(name).start();
        } else {
            Intent intent = new Intent(this, V5ChatSettingActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @NonNull
    @Override
    public String getSid() {
        return sid;
    }

    @NonNull
    @Override
    public String getUid() {
        return uid;
    }

    @Nullable
    @Override
    public String getAppkey() {
        return MIMClient.getAppKey();
    }

    @Nullable
    @Override
    public String getToAppkey() {
        String appKey = SidManagerAccessor.getSidManager().getCrossDomainAppkey(sid);
        return TextUtils.isEmpty(appKey) ? MIMClient.getAppKey() : appKey;
    }

    @Nullable
    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isReadOnly() {
        return chatMode == 1 || getIntent().getBooleanExtra(EXTRA_ROAMING, false);
    }

    @Override
    public McLifecycleProvider getLifecycleProvider() {
        return lifecycleProvider;
    }

    @Override
    public GroupManager getGroupChatManager() {
        return GroupManagerAccessor.getGroupManager();
    }

    @Override
    public MessageManager getMessageManager() {
        return MessageManagerAccessor.getMessageManager();
    }

    @Override
    public AudioManager getAudioManager() {
        return AudioManagerAccessor.getAudioManager();
    }

    @Override
    public UserManager getUserManager() {
        return UserManagerAccessor.getUserManager();
    }

    /** Inserts "@name " for the member into the text box. */
    @Override
    public void addRemind(@NonNull String sid, @NonNull String content, @Nullable String typeKey) {
        String at = "@" + (typeKey == null ? sid : typeKey) + " ";
        chatBottomEdit.getText().insert(chatBottomEdit.getSelectionStart(), at);
    }

    @Override
    public void toggleNonTraceMode() {
        nonTraceMode = !nonTraceMode;
    }

    @Override
    public void selectMessage(boolean remove) {
        if (chatFragment != null) {
            chatFragment.setEditMode(remove);
        }
        messageMoreLayout.setVisibility(remove ? View.VISIBLE : View.GONE);
        chatBottomBar.setVisibility(remove || isReadOnly() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void hidePanelAndKeyboard() {
        chatPanelRoot.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(chatBottomEdit.getWindowToken(), 0);
        }
    }

    /** Puts a recalled message's text back into the box. */
    @Override
    public void reEdit(IMMessage message) {
        chatBottomEdit.setText(message.getBody());
        chatBottomEdit.setSelection(chatBottomEdit.getText().length());
    }

    @Override
    public boolean isFileTransfer() {
        return getSidType() == SidType.FILE_TRANSFER;
    }

    @Override
    public boolean isNonTraceMode() {
        return nonTraceMode;
    }

    @Override
    public int getUnReadCount() {
        return unread;
    }

    @Override
    public boolean isGroupChat() {
        return !TextUtils.isEmpty(teamId) || getSidType() == SidType.GROUPCHAT;
    }

    private SidType getSidType() {
        try {
            String appKey = SidManagerAccessor.getSidManager().getCrossDomainAppkey(sid);
            return SidManagerAccessor.getSidManager().getType(sid, appKey, MIMClient.getAppKey());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        if (chatFragment != null && chatFragment.isEditMode()) {
            selectMessage(false);
            return;
        }
        if (chatPanelRoot.getVisibility() == View.VISIBLE) {
            chatPanelRoot.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }
}
