package com.drarezo.session.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.stub.LoginHandler;
import com.branoro.stub.StickerHandler;
import com.branoro.stub.StubServer;
import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.impl.AudioManagerImpl;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.ChatFixture;
import com.drarezo.session.activity.MessageReadStateActivityV5;
import com.drarezo.session.setting.GroupSettingActivity;
import com.drarezo.session.setting.V5ChatSettingActivity;
import com.drarezo.session.widget.AudioRecordStateView;
import com.drarezo.sticker.core.StickerCore;
import com.drarezo.sticker.model.StickerPackage;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.core.common.util.IdListParser;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import app.im.manager.GroupManagerAccessor;
import app.im.manager.MessageManagerAccessor;

/** The chat's bottom bar and toolbar: a sticker, a voice clip, an @-mention and the settings, alice with bob. */
@RunWith(RobolectricTestRunner.class)
public class V5ChatBarTest {
    private ChatFixture im;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start(); // before the Application, which points the sticker client at it
    }

    @Before
    public void login() throws Exception {
        im = ChatFixture.login();
        LoginHandler.addAccount("alice", "secret123", "Alice", "alice");
        MucSdk.INSTANCE = null;
        ((ConnectApplication) RuntimeEnvironment.getApplication()).initMuc();
        MucSdk.getInstance().pwdLogin("alice", "secret123").blockingFirst();
    }

    @After
    public void logout() throws Exception {
        im.close();
    }

    private static V5ChatActivity open(V5ChatActivity.IntentBuilder chat) {
        return Robolectric.buildActivity(V5ChatActivity.class, chat.get()).setup().visible().get();
    }

    private static V5ChatActivity withBob() {
        return open(V5ChatActivity.intent(RuntimeEnvironment.getApplication()).sid(ChatFixture.chatSid()).uid("bob").name("Bob"));
    }

    private static V5ChatActivity group() throws Exception {
        TeamInfo team = GroupManagerAccessor.getGroupManager().create(new String[]{"bob"}, null, new String[]{"Bob"}, null, "alice", "Team A");
        return open(V5ChatActivity.intent(RuntimeEnvironment.getApplication()).sid(team.getTeam_id()).teamId(team.getTeam_id()).name("Team A"));
    }

    /** A frame passes: the windows lay themselves out. */
    private static boolean frame() {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        return true;
    }

    /** The clickable view around the shown text under root, after a frame. */
    private static View tap(View root, String text) {
        frame();
        View view = find(root, text);
        while (view != null && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aStickerChosenFromThePanelReachesBob() throws Exception {
        StickerHandler.reset();
        StickerHandler.publish("101", "Cats", 1700L, new String[]{"s1"}, new String[]{"hi"}, new byte[][]{{1, 2, 3}});
        StickerCore.getInstance().setUserId("alice"); // as the login listener sets it
        StickerPackage cats = new StickerPackage();
        cats.setId("101");
        StickerCore.getInstance().addEmoticonPackageToUser(cats).subscribeOn(Schedulers.io()).blockingFirst(); // as the package list adds it

        V5ChatActivity chat = withBob();
        chat.chatBottomStickerBtn.performClick();
        // the panel's tabs: the package list, the emoji, the user's own stickers, then Cats
        TabLayout tabs = chat.chatStickerPanel.findViewById(com.drarezo.sticker.R.id.tab_layout);
        ChatFixture.await(() -> frame() && tabs.getTabCount() == 4);
        tabs.getTabAt(3).view.performClick();
        View[] sticker = new View[1];
        ChatFixture.await(() -> (sticker[0] = tap(chat.chatStickerPanel, "hi")) != null);
        sticker[0].performClick();
        JsonObject message = im.bob.awaitMessage(m -> true);
        assertEquals(MessageType.SubType.MESSAGE_CHAT_STICKER.getValue(), message.get("subType").getAsInt());
        assertTrue(message.get("body").toString().contains("s1"));
    }

    @Test
    public void aClipRecordedWithTheVoiceButtonReachesBob() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        V5ChatActivity chat = withBob();
        chat.chatBottomVoiceBtn.performClick();
        assertEquals(View.GONE, chat.chatBottomEditLayout.getVisibility());
        chat.sendVoiceBtn.performLongClick();
        // the microphone: the recorder writes what it hears to the file the code gave it
        MediaRecorder recorder = ((AudioManagerImpl) chat.getAudioManager()).recorder;
        try (FileOutputStream out = new FileOutputStream(((ShadowMediaRecorder) Shadow.extract(recorder)).getOutputPath())) {
            out.write("#!AMR\n".getBytes());
            out.write(new byte[50]);
        }
        ChatFixture.await(() -> AudioRecordStateView.findView(chat).getDuration() >= 1000);
        long now = SystemClock.uptimeMillis();
        chat.sendVoiceBtn.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                chat.sendVoiceBtn.getWidth() / 2f, chat.sendVoiceBtn.getHeight() / 2f, 0)); // released on the button

        JsonObject message = im.bob.awaitMessage(m -> true);
        assertEquals(MessageType.SubType.MESSAGE_CHAT_AUDIO.getValue(), message.get("subType").getAsInt());
        JsonObject clip = message.getAsJsonObject("body");
        assertTrue(clip.get("fName").getAsString().endsWith(".amr"));
        assertTrue(clip.get("duration").getAsLong() >= 1000); // milliseconds, as the voice cell reads it
        assertEquals(View.GONE, AudioRecordStateView.findView(chat).getVisibility());
    }

    @Test
    public void anAtMentionReachesBobAndHisReadOpensTheReadState() throws Exception {
        V5ChatActivity chat = group();
        chat.chatBottomAtBtn.performClick();
        Intent choose = shadowOf(chat).getNextStartedActivityForResult().intent;
        ChooseActivity chooser = Robolectric.buildActivity(ChooseActivity.class, choose).setup().get();
        View[] bob = new View[1];
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS); // the list loads 400 ms after it shows
        ChatFixture.await(() -> (bob[0] = tap(chooser.getWindow().getDecorView(), "Bob")) != null);
        bob[0].performClick();
        assertTrue(chooser.isFinishing());
        shadowOf(chat).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("@Bob ", chat.chatBottomEdit.getText().toString());

        chat.chatBottomEdit.append("lunch?");
        chat.chatSendBtn.performClick();
        JsonObject message = im.bob.awaitMessage(m -> m.get("type").getAsInt() == MessageType.MESSAGE_CHAT.getTypeValue()); // not the group's member-added notice
        ChatFixture.await(() -> MessageManagerAccessor.getMessageManager().queryByMid(message.get("mid").getAsString()) != null);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the send's result shows before bob reads
        JsonElement at = message.get("atIds");
        assertEquals(Collections.singletonList("bob"), IdListParser.parse(at.isJsonPrimitive() ? at.getAsString() : at.toString()));

        // bob's client answers with a read receipt, as ChatManagerImpl.hasRead sends one for an @-mention
        JsonObject receipt = new JsonObject();
        JsonArray mids = new JsonArray();
        mids.add(message.get("mid").getAsString());
        receipt.add("mids", mids);
        im.bob.send(ChatFixture.chatSid(), "alice", MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue(),
                MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_READ.getValue(), receipt);
        View[] readCount = new View[1];
        ChatFixture.await(() -> (readCount[0] = tap(chat.getChatFragment().chatListView, "All read")) != null);
        readCount[0].performClick();
        MessageReadStateActivityV5 state = Robolectric.buildActivity(MessageReadStateActivityV5.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        ChatFixture.await(() -> state.readAdapter.getItemCount() == 1);
        assertTrue(state.getMReadList().get(0).startsWith("bob"));
    }

    @Test
    public void theSettingsOpenFromTheToolbar() throws Exception {
        V5ChatActivity chat = withBob();
        tap(chat.getToolbar(), "Chat settings").performClick();
        assertEquals(V5ChatSettingActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        V5ChatActivity team = group();
        tap(team.getToolbar(), "Chat settings").performClick();
        assertEquals(GroupSettingActivity.class.getName(), shadowOf(team).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pinningAChatWithNoMessagesYetLeavesTheAppRunning() throws Exception {
        V5ChatSettingActivity settings = Robolectric.buildActivity(V5ChatSettingActivity.class, V5ChatSettingActivity
                .intent(RuntimeEnvironment.getApplication()).withSid(ChatFixture.chatSid()).withUid("bob").withName("Bob").intent).setup().get();
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.trampoline());
        try {
            settings.stickySwitch.setChecked(true);
        } finally {
            RxJavaPlugins.reset();
        }
        assertTrue(crashes.toString(), crashes.isEmpty());
    }
}
