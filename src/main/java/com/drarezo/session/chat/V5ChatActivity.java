package com.drarezo.session.chat;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;

import com.branoro.activity.McBaseActivity;
import com.branoro.bean.ChatBean;
import com.branoro.connect.R;
import com.branoro.videorecord.record.CameraActivity;
import com.drarezo.base.McLifecycleProvider;
import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.manager.AudioManager;
import com.drarezo.im.api.manager.GroupManager;
import com.drarezo.im.api.manager.MessageManager;
import com.drarezo.im.api.manager.UserManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.SidType;
import com.drarezo.log.MLog;
import com.drarezo.session.roaming.RoamingFileActivity;
import com.drarezo.session.roaming.RoamingIndexActivity;
import com.drarezo.session.roaming.RoamingMediaActivity;
import com.drarezo.session.setting.GroupBulletinActivity;
import com.drarezo.session.setting.GroupSettingActivity;
import com.drarezo.session.setting.V5ChatSettingActivity;
import com.drarezo.session.widget.AudioRecordButton;
import com.drarezo.session.widget.AudioRecordStateView;
import com.drarezo.sticker.emojicon.Emoticon;
import com.drarezo.sticker.model.Sticker;
import com.drarezo.sticker.ui.StickerAdapter;
import com.drarezo.sticker.ui.StickerFragment;
import com.drarezo.widget.kpswitch.widget.KPSwitchPanelFrameLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import app.contacts.choose.handler.ChooseStrategy;
import app.im.manager.AudioManagerAccessor;
import app.im.manager.GroupManagerAccessor;
import app.im.manager.MessageManagerAccessor;
import app.im.manager.SidManagerAccessor;
import app.im.manager.UserManagerAccessor;
import butterknife.ButterKnife;

import com.branoro.commonui.event.SessionUpdateReadEvent;

/**
 * The chat screen: it hosts V5ChatFragment (the message list) in chat_list_layout, and holds the
 * bottom bar with the text box, the send button, the voice button (AudioRecordButton), the @
 * button (the group member chooser), the camera and the panels (the add panel ChatAddFragment, the
 * gallery ChatPhotoFragment and the stickers StickerFragment), the tabs to the chat's history,
 * pictures, files and group notice, and the toolbar's chat settings. It is the ChatEnv the
 * fragments cast their context to.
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
    static final int REQUEST_REMIND = 101;
    static final int REQUEST_CAMERA = 102;
    static final int REQUEST_RECORD_AUDIO = 103;
    /** ChooseActivity's action for GroupMemberStrategy: one tap on a member of the group returns him. */
    static final int CHOOSE_GROUP_MEMBER = 11;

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
    /** The members @-mentioned in the text box: uid -> {app key, name}. */
    private final Map<String, String[]> reminds = new LinkedHashMap<>();
    /** A sticker is sent, an emoji goes into the text box, null is the panel's backspace. */
    private final StickerAdapter.OnItemClickListener stickerListener = new StickerAdapter.OnItemClickListener() {
        @Override
        public <T> void onItemClick(@Nullable T item) {
            if (item instanceof Sticker) {
                ChatBean.getInstance().chatStickerMessage(V5ChatActivity.this, sid, uid, (Sticker) item, getToAppkey());
            } else if (item instanceof Emoticon) {
                StickerFragment.input(chatBottomEdit, (Emoticon) item);
            } else if (item == null) {
                StickerFragment.backspace(chatBottomEdit);
            }
        }
    };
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
        // the sticker panel (new or restored) takes the chat's listener before its pages are built
        getSupportFragmentManager().addFragmentOnAttachListener((fm, fragment) -> {
            if (fragment instanceof StickerFragment) {
                ((StickerFragment) fragment).setOnItemClickListener(stickerListener);
            }
        });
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
        // a group's new name (its info change, here or from a colleague) shows on the title
        MIMClient.listener(new TeamListener() {
            @Override
            public void infoChange(TeamInfo teamInfo) {
                if (teamInfo != null && TextUtils.equals(teamInfo.getTeam_id(), sid)) {
                    runOnUiThread(() -> setToolbarTitle(name = teamInfo.getName()));
                }
            }
        }).lifecycle(getLifecycle()).register();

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
        chatBottomStickerBtn.setOnClickListener(v -> togglePanel(chatStickerPanel, StickerFragment.class));
        chatBottomAtBtn.setOnClickListener(v -> startActivityForResult(ChooseActivity.intent(this)
                .action(CHOOSE_GROUP_MEMBER).sid(sid).build(), REQUEST_REMIND));
        chatBottomCaptureBtn.setOnClickListener(v -> startActivityForResult(
                new Intent(this, CameraActivity.class).putExtra("record_time_limit", 10), REQUEST_CAMERA));
        chatBottomVoiceBtn.setOnClickListener(v -> showVoiceButton(sendVoiceBtn.getVisibility() != View.VISIBLE));
        sendVoiceBtn.setText(R.string.p_session_audio_record_normal);
        sendVoiceBtn.setOnAudioRecordListener(new VoiceRecorder());
        showVoiceButton(false);
        actionScale.setOnClickListener(v -> scaleEdit(!actionScale.isSelected()));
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
        toChatRecordBtn.setOnClickListener(v -> openWithChat(RoamingIndexActivity.class));
        toImgPreviewBtn.setOnClickListener(v -> openWithChat(RoamingMediaActivity.class));
        toFileBtn.setOnClickListener(v -> openWithChat(RoamingFileActivity.class));
        // a group's notice; a one-to-one chat has none
        toNoticeBtn.setVisibility(isGroupChat() ? View.VISIBLE : View.GONE);
        toNoticeBtn.setOnClickListener(v -> startActivity(new Intent(this, GroupBulletinActivity.class)
                .putExtra(GroupBulletinActivity.EXTRA_SID, sid)));
        // the select bar hands the chosen messages on; delete and favorite end select mode through exitActionMode
        messageMoreLayout.findViewById(R.id.forward_btn).setOnClickListener(v -> chatFragment.showTransferMsgPopup());
        messageMoreLayout.findViewById(R.id.fav_btn).setOnClickListener(v -> chatFragment.favMsg());
        messageMoreLayout.findViewById(R.id.delete_btn).setOnClickListener(v -> ChatMessageHelper.deleteMessages(this,
                chatFragment.getChatAdapter(), chatFragment.getSelectedMessage()));
        markRead();
    }

    /** Opens a screen of this chat (history, pictures, files) with the chat's own extras. */
    private void openWithChat(Class<? extends android.app.Activity> screen) {
        Intent intent = new Intent(getIntent());
        intent.setClass(this, screen);
        startActivity(intent);
    }

    /** The voice button in place of the text box, or the text box back. */
    private void showVoiceButton(boolean voice) {
        sendVoiceBtn.setVisibility(voice ? View.VISIBLE : View.GONE);
        chatBottomEditLayout.setVisibility(voice ? View.GONE : View.VISIBLE);
        chatSendBtn.setVisibility(voice ? View.GONE : View.VISIBLE);
        if (voice) {
            hidePanelAndKeyboard();
        }
    }

    /** actionScale: the input row takes the list's place for a long text, and gives it back. */
    private void scaleEdit(boolean scaled) {
        actionScale.setSelected(scaled);
        chatListLayout.setVisibility(scaled ? View.GONE : View.VISIBLE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) chatBottomBar.getLayoutParams();
        params.height = scaled ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
        params.weight = scaled ? 1 : 0;
        chatBottomBar.setLayoutParams(params);
    }

    /**
     * The voice button's recording: a long press starts the recorder (AudioManager) and shows the
     * recording state, sliding out of the button turns to cancel, releasing sends the clip as a
     * voice message (ChatBean.chatAudioMessage) unless it is under a second; at the longest
     * recording the state view ends it.
     */
    class VoiceRecorder implements AudioRecordButton.RecordListener {
        @Override
        public boolean canStartRecord() {
            if (ContextCompat.checkSelfPermission(V5ChatActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(V5ChatActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
                return false;
            }
            try {
                getAudioManager().ready(AudioRecordStateView.MAX_RECORD_TIME);
                getAudioManager().start();
            } catch (Exception e) {
                MLog.e(e);
                return false;
            }
            AudioRecordStateView.findView(V5ChatActivity.this).setOnFinishListener(sendVoiceBtn::finish);
            AudioRecordStateView.show(V5ChatActivity.this, AudioRecordStateView.State.RECORDING);
            return true;
        }

        @Override
        public void onOutsideChanged(boolean outside) {
            AudioRecordStateView.show(V5ChatActivity.this, outside ? AudioRecordStateView.State.WITHDRAW : AudioRecordStateView.State.RECORDING);
        }

        @Override
        public void onRecordFinish() {
            AudioRecordStateView state = AudioRecordStateView.findView(V5ChatActivity.this);
            // the clip's length in milliseconds, as the voice cell (McAudioView.setDuration) reads it
            long millis = state.getDuration();
            stopRecorder();
            if (millis < 1000) {
                getAudioManager().deleteOldFile();
                state.setState(AudioRecordStateView.State.INVALID);
                return;
            }
            AudioRecordStateView.hide(V5ChatActivity.this);
            ChatBean.getInstance().chatAudioMessage(sid, uid, getAudioManager().getAudioFilePath(), millis, getToAppkey());
        }

        @Override
        public void onRecordCancel() {
            stopRecorder();
            getAudioManager().deleteOldFile();
            AudioRecordStateView.hide(V5ChatActivity.this);
        }

        private void stopRecorder() {
            try {
                getAudioManager().stop();
            } catch (Exception e) {
                MLog.e(e);
            }
        }
    }

    /**
     * The chosen group members (GroupMemberStrategy's JSON list) are @-mentioned; a picture taken
     * with the camera is sent as a picture, a video as a video.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ChatMessageHelper.REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            exitActionMode();
        }
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_REMIND && resultCode == RESULT_OK) {
            String chosen = data.getStringExtra(ChooseStrategy.UID_APPKEY_MAP_JSON_KEY);
            if (!TextUtils.isEmpty(chosen)) {
                for (JsonElement e : JsonParser.parseString(chosen).getAsJsonArray()) {
                    JsonObject member = e.getAsJsonObject();
                    addRemind(member.get("account").getAsString(), member.has("appKey") ? member.get("appKey").getAsString() : "",
                            member.has("name") ? member.get("name").getAsString() : null);
                }
            }
        } else if (requestCode == REQUEST_CAMERA && resultCode == CameraActivity.RESULT_PICTURE) {
            ChatBean.getInstance().chatCaptureImage(this, data.getStringExtra("data_picture"), sid, uid, getToAppkey(), nonTraceMode);
        } else if (requestCode == REQUEST_CAMERA && resultCode == CameraActivity.RESULT_VIDEO) {
            ChatBean.getInstance().chatVideo(this, sid, uid, data.getStringExtra("data_picture"), data.getStringExtra("data_video"),
                    data.getIntExtra("data_duration", 0), getToAppkey());
        }
    }

    /** The toolbar's chat settings (the chat's one way to its setting screens). */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!isReadOnly()) {
            menu.add(R.string.p_session_chat_setting).setOnMenuItemClickListener(item -> {
                openSetting();
                return true;
            }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /** Opening the chat marks the session read; the session list refreshes on the event. */
    private void markRead() {
        if (!isReadOnly()) {
            EventBus.getDefault().post(new SessionUpdateReadEvent(sid));
        }
    }

    /**
     * Sends the text in the box as a common message, quoting the message chosen by
     * {@link #reply(IMMessage)} if any, and mentioning (atIds, atAppkeys) the members whose
     * "@name" it still holds. Empty or blank text is not sent.
     */
    void sendText() {
        String text = chatBottomEdit.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        JsonArray atIds = new JsonArray();
        JsonArray atAppkeys = new JsonArray();
        for (Map.Entry<String, String[]> remind : reminds.entrySet()) {
            if (text.contains("@" + remind.getValue()[1])) {
                atIds.add(remind.getKey());
                atAppkeys.add(remind.getValue()[0]);
            }
        }
        reminds.clear();
        if (replyMessage != null) {
            text = "「" + replyMessage.getFName() + ": " + replyMessage.getBody() + "」\n" + text;
            replyMessage = null;
        }
        ChatBean.getInstance().chatMessage(this, sid, uid, text, atIds.size() == 0 ? null : atIds.toString(),
                atAppkeys.size() == 0 ? null : atAppkeys.toString(), getToAppkey());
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
            // the panel's fragment loads once told it is seen (ChatPhotoFragment's pictures)
            getSupportFragmentManager().findFragmentById(panel.getId()).setUserVisibleHint(true);
        } else {
            chatPanelRoot.setVisibility(View.GONE);
        }
    }

    /** Enables the forward, favorite and delete actions of the multi-select bar. */
    public void setMessageMoreLayoutEnable(boolean forward, boolean favorite, boolean delete) {
        messageMoreLayout.findViewById(R.id.forward_btn).setEnabled(forward);
        messageMoreLayout.findViewById(R.id.fav_btn).setEnabled(favorite);
        messageMoreLayout.findViewById(R.id.delete_btn).setEnabled(delete);
    }

    /** ChatMessageHelper's delete and favorite, and a forward sent (the chooser's result), end select mode. */
    @Override
    public void exitActionMode() {
        super.exitActionMode();
        selectMessage(false);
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

    /**
     * Inserts "@name " for the member (uid, app key, name) into the text box; the next text sent
     * mentions him while it holds that.
     */
    @Override
    public void addRemind(@NonNull String sid, @NonNull String content, @Nullable String typeKey) {
        String name = typeKey == null ? sid : typeKey;
        reminds.put(sid, new String[]{content, name});
        chatBottomEdit.getText().insert(Math.max(0, chatBottomEdit.getSelectionStart()), "@" + name + " ");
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
        // select mode starts with nothing selected
        setMessageMoreLayoutEnable(false, false, false);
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
