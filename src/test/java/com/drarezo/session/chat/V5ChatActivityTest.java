package com.drarezo.session.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.ConnectApplication;
import com.branoro.bean.UserAppAccess;
import com.branoro.connect.BuildConfig;
import com.branoro.connect.R;
import com.branoro.luckymoney.activity.UnPackActivity;
import com.branoro.luckymoney.bean.LMBean;
import com.branoro.luckymoney.model.LMData;
import com.branoro.luckymoney.rest.request.PackRedEnvelopeRequest;
import com.branoro.luckymoney.type.LMType;
import com.branoro.core.impl.Organization;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.stub.LoginHandler;
import com.branoro.stub.im.ImStubServer;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.im.ImTestPeer;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.ChatFixture;
import com.drarezo.session.activity.MessageReadStateActivityV5;
import com.drarezo.session.adapter.holder.V5SessionAdapterHolder;
import com.drarezo.session.fragment.V5SessionFragment;
import com.drarezo.session.setting.V5ChatSettingActivity;
import com.drarezo.widget.McCheckBox;
import com.drarezo.widget.dialog.McActionSheet;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.chat.ui.NetworkTipsController;
import app.chat.util.TypingNotifier;
import app.im.manager.ChatManagerAccessor;
import app.im.manager.GroupManagerAccessor;
import app.im.manager.MessageManagerAccessor;
import app.im.manager.SessionManagerAccessor;
import app.im.manager.SidManagerAccessor;

/** The chat with bob as the contact card opens it: texts, pictures and files go both ways; bob's read shows. */
@RunWith(RobolectricTestRunner.class)
public class V5ChatActivityTest {
    private ChatFixture im;
    private org.robolectric.android.controller.ActivityController<V5ChatActivity> chatScreen;
    private V5ChatActivity chat;

    @Before
    public void openChat() throws Exception {
        // the IM server grants alice picture sending (user/access)
        ImStubServer.grant("alice", "imageAccess");
        im = ChatFixture.login();
        LoginHandler.addAccount("alice", "secret123", "Alice", "alice");
        MucSdk.INSTANCE = null;
        ((ConnectApplication) RuntimeEnvironment.getApplication()).initMuc();
        MucSdk.getInstance().pwdLogin("alice", "secret123").blockingFirst();
        // as V5VCardActivity opens a chat with a contact
        Intent intent = V5ChatActivity.intent(RuntimeEnvironment.getApplication())
                .sid(ChatFixture.chatSid()).uid("bob").mode(2).name("Bob").get();
        chatScreen = Robolectric.buildActivity(V5ChatActivity.class, intent).setup();
        chat = chatScreen.get();
    }

    @After
    public void logout() throws Exception {
        im.close();
    }

    private JsonObject type(String text) throws Exception {
        chat.chatBottomEdit.setText(text);
        chat.chatSendBtn.performClick();
        return im.bob.awaitMessage(m -> true);
    }

    @Test
    public void blankTextIsNotSent() throws Exception {
        chat.chatBottomEdit.setText("   ");
        assertFalse(chat.chatSendBtn.isEnabled());
        chat.chatSendBtn.performClick();
        assertEquals("   ", chat.chatBottomEdit.getText().toString());
        // the first message bob gets is the next real one
        assertEquals("ok", type("ok").get("body").getAsString());
    }

    @Test
    public void typingInAClosedChatTellsBobNothing() throws Exception {
        TypingNotifier.INSTANCE.bindTypingWatcher(chat.chatBottomEdit, ChatFixture.chatSid());
        chatScreen.pause().stop().destroy();
        chat.chatBottomEdit.setText("still typing");
        // the watcher would send a typing notice within 4 s: none reaches bob in the 10 s he waits
        AssertionError none = assertThrows(AssertionError.class, () -> im.bob.awaitMessage(m -> true));
        assertEquals("no such message arrived", none.getMessage());
    }

    @Test
    public void networkTipsLetTheNetworkGoWhenTheChatCloses() throws Exception {
        ConnectivityManager network = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
        int before = shadowOf(network).getNetworkCallbacks().size();
        LinearLayout bar = new LinearLayout(chat);
        View tips = new View(chat);
        bar.addView(tips);
        ((ViewGroup) chat.findViewById(android.R.id.content)).addView(bar);
        new NetworkTipsController().observeNetwork(chat, tips);
        assertEquals(before + 1, shadowOf(network).getNetworkCallbacks().size());
        chatScreen.pause().stop().destroy();
        assertEquals(before, shadowOf(network).getNetworkCallbacks().size());
    }

    @Test
    public void messagesGoOutUnderTheUsersName() throws Exception {
        assertEquals("Alice", type("hi").get("fName").getAsString());
    }

    @Test
    public void aReplyMovesItsSession() throws Exception {
        im.bobSays("lunch at noon?");
        type("yes, see you");
        ChatFixture.await(() -> SessionManagerAccessor.getSessionManager().queryAll().stream().anyMatch(session ->
                ChatFixture.chatSid().equals(session.getSid()) && "yes, see you".equals(session.serialAndGet().getBody())));
    }

    @Test
    public void aRedPacketFromBobShowsAndOpens() throws Exception {
        // bob packs an envelope on the lucky-money service, signed as the app signs, and sends it
        PackRedEnvelopeRequest request = new PackRedEnvelopeRequest();
        request.setJid("bob");
        request.setQuantity("1");
        request.setTotal_amount("8.88");
        request.setType(String.valueOf(LMType.Lucky.getType()));
        request.setMessage("Happy new year");
        LMBean lm = LMBean.getInstance(chat);
        LMData packed = lm.getRestClient().packRedEnvelope(lm.createTreeMap(request)).blockingFirst().getData();
        JsonObject body = new JsonObject();
        body.addProperty("lmType", LMType.Lucky.getType());
        body.addProperty("rid", packed.getRid());
        body.addProperty("sendRecordId", packed.getSendRecordId());
        body.addProperty("sendId", "bob");
        body.addProperty("message", "Happy new year");
        String mid = im.bob.send(ChatFixture.chatSid(), "alice", MessageType.MESSAGE_CHAT.getTypeValue(),
                MessageType.SubType.MESSAGE_CHAT_RED_PACKET.getValue(), body).get("mid").getAsString();
        ChatFixture.await(() -> MessageManagerAccessor.getMessageManager().queryByMid(mid) != null);

        // the chat opened again reads it from the database
        V5ChatActivity again = Robolectric.buildActivity(V5ChatActivity.class, chat.getIntent()).setup().get();
        RecyclerView list = again.getChatFragment().chatListView;
        V5ChatCellHolder[] cell = new V5ChatCellHolder[1];
        ChatFixture.await(() -> {
            layOut(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
                if (holder instanceof V5ChatCellHolder && ((V5ChatCellHolder) holder).holder instanceof V5ChatCellHolder.RedPackHolder) {
                    cell[0] = (V5ChatCellHolder) holder;
                }
            }
            return cell[0] != null;
        });
        assertEquals("Happy new year", cell[0].asRedPackHolder().title.getText().toString());
        cell[0].bubbleLayout.performClick();
        Intent open = shadowOf(again).getNextStartedActivity();
        assertEquals(UnPackActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(packed.getRid(), open.getIntExtra("rid", 0));
    }

    private static Fragment panel(V5ChatActivity chat, View button, View panel) {
        button.performClick();
        return chat.getSupportFragmentManager().findFragmentById(panel.getId());
    }

    @Test
    public void pictureAndFileFromThePanelsReachBob() throws Exception {
        ChatFixture.await(UserAppAccess::hasImageAccess);
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File picture = new File(dir, "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File doc = new File(dir, "notes.txt");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write("minutes".getBytes());
        }

        // the gallery picker answers with the chosen paths
        Fragment gallery = panel(chat, chat.chatBottomImgBtn, chat.chatGalleryPanel);
        gallery.onActivityResult(ChatPhotoFragment.REQUEST_CODE_ALBUM, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("extra_result_selection_path", new ArrayList<>(Arrays.asList(picture.getPath())))
                .putExtra("extra_result_original_enable", true));
        JsonObject image = im.bob.awaitMessage(m -> true);
        assertEquals(MessageType.SubType.MESSAGE_CHAT_IMAGE.getValue(), image.get("subType").getAsInt());
        assertTrue(image.get("body").toString().contains("photo.png"));

        // the file picker answers with its "data" list
        Fragment add = panel(chat, chat.chatBottomMoreBtn, chat.chatOptionsPanel);
        add.onActivityResult(1, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("data", new ArrayList<>(Arrays.asList(doc.getPath()))));
        JsonObject file = im.bob.awaitMessage(m -> true);
        assertEquals(MessageType.SubType.MESSAGE_CHAT_FILE.getValue(), file.get("subType").getAsInt());
        assertTrue(file.get("body").toString().contains("notes.txt"));
    }

    /** bob's client answers with a read receipt, as ChatManagerImpl.hasRead sends it. */
    private void bobReads(String mid) throws Exception {
        JsonObject receipt = new JsonObject();
        JsonArray mids = new JsonArray();
        mids.add(mid);
        receipt.add("mids", mids);
        im.bob.send(ChatFixture.chatSid(), "alice", MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue(),
                MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_READ.getValue(), receipt);
    }

    @Test
    public void readStateListsBobOnceHeReads() throws Exception {
        String mid = type("read me").get("mid").getAsString();
        // each receipt right after bob gets the message: it may come before alice's send result
        bobReads(mid);
        String second = type("and me").get("mid").getAsString();
        bobReads(second);
        for (String read : new String[]{mid, second}) {
            ChatFixture.await(() -> {
                IMMessage m = MessageManagerAccessor.getMessageManager().queryByMid(read);
                return m != null && m.getReadIds() != null;
            });
        }

        // as V5ChatFragment opens it from a message's read count
        Intent intent = new Intent(chat, MessageReadStateActivityV5.class).putExtra("msgId", mid);
        MessageReadStateActivityV5 screen = Robolectric.buildActivity(MessageReadStateActivityV5.class, intent).setup().get();
        ChatFixture.await(() -> screen.readAdapter.getItemCount() == 1);
        assertEquals(0, screen.unreadAdapter.getItemCount());
        assertTrue(screen.getMReadList().get(0).startsWith("bob"));
    }

    @Test
    public void readReceiptsShowNoCell() throws Exception {
        String mine = type("read me").get("mid").getAsString();
        bobReads(mine);
        ChatFixture.await(() -> {
            IMMessage m = MessageManagerAccessor.getMessageManager().queryByMid(mine);
            return m != null && m.getReadIds() != null;
        });
        // alice reads what bob wrote: her receipt, as V5ChatFragment.setMsgHasRead sends it
        String his = im.bobSays("did you?").get("mid").getAsString();
        ChatFixture.await(() -> MessageManagerAccessor.getMessageManager().queryByMid(his) != null);
        IMMessage fromBob = MessageManagerAccessor.getMessageManager().queryByMid(his);
        ChatManagerAccessor.getChatManager().hasRead(fromBob, "Alice", fromBob.getfApp());
        im.bob.awaitMessage(m -> m.get("subType").getAsInt() == MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_READ.getValue());
        // neither receipt is a cell, in the open chat nor once it is opened again
        V5ChatActivity again = Robolectric.buildActivity(V5ChatActivity.class, chat.getIntent()).setup().get();
        for (V5ChatActivity screen : new V5ChatActivity[]{chat, again}) {
            ChatFixture.await(() -> screen.getChatFragment().getChatAdapter().getMessages().stream().anyMatch(m -> his.equals(m.getMid())));
            ShadowLooper.idleMainLooper();
            assertTrue(screen.getChatFragment().getChatAdapter().getMessages().stream().allMatch(m -> m.getMessageType() == MessageType.MESSAGE_CHAT));
        }
    }

    @Test
    public void clearFromTheSettingEmptiesTheChat() throws Exception {
        V5SessionFragment messages = new V5SessionFragment(); // the Messages list, as the main screen holds it
        chat.getSupportFragmentManager().beginTransaction().add(android.R.id.content, messages).commitNow();
        String old = im.bobSays("old news").get("mid").getAsString();
        ChatFixture.await(() -> chat.getChatFragment().getChatAdapter().getMessages().stream().anyMatch(m -> old.equals(m.getMid())));
        ChatFixture.await(() -> "old news".equals(bobsRowText(messages.recyclerView)));
        chat.openSetting();
        V5ChatSettingActivity setting = Robolectric.buildActivity(V5ChatSettingActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        setting.clearLocalTv.performClick();
        ShadowLooper.idleMainLooper();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ChatFixture.await(() -> chat.getChatFragment().getChatAdapter().getMessages().isEmpty());
        ChatFixture.await(() -> "".equals(bobsRowText(messages.recyclerView))); // bob's row stays, its text gone
        // opened again, the chat holds only what came after
        V5ChatActivity again = Robolectric.buildActivity(V5ChatActivity.class, chat.getIntent()).setup().get();
        String next = im.bobSays("fresh start").get("mid").getAsString();
        ChatFixture.await(() -> again.getChatFragment().getChatAdapter().getMessages().stream().anyMatch(m -> next.equals(m.getMid())));
        assertEquals(1, again.getChatFragment().getChatAdapter().getMessages().size());
    }

    @Test
    public void openingTheChatAnswersTheTextsWaitingInIt() throws Exception {
        chatScreen.pause().stop().destroy(); // bob writes while the chat is closed
        String first = im.bobSays("are you in?").get("mid").getAsString();
        String second = im.bobSays("call me back").get("mid").getAsString();
        ChatFixture.await(() -> MessageManagerAccessor.getMessageManager().queryByMid(second) != null);
        // the chat's SessionUpdateReadEvent: the session list marks the session read (V5SessionFragment)
        ChatManagerAccessor.getChatManager().hasMineRead(ChatFixture.chatSid(), "Alice", false);
        V5ChatActivity again = Robolectric.buildActivity(V5ChatActivity.class, chat.getIntent()).setup().get();
        ChatFixture.await(() -> again.getChatFragment().getChatAdapter().getMessages().stream().anyMatch(m -> second.equals(m.getMid())));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the list's scroll to the bottom ends: what shows is read
        String read = ""; // a receipt may come twice (the load and the scroll both answer): wait for both texts
        while (!(read.contains(first) && read.contains(second))) {
            read += im.bob.awaitMessage(m -> m.get("subType").getAsInt() == MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_READ.getValue()).get("body");
        }
    }

    @Test
    public void tipsLeadToTheFirstUnreadAndToTheNewText() throws Exception {
        chatScreen.pause().stop().destroy(); // bob writes 25 texts while the chat is closed
        String last = null;
        for (int i = 1; i <= 25; i++) last = im.bobSays("text " + i).get("mid").getAsString();
        String lastMid = last;
        ChatFixture.await(() -> MessageManagerAccessor.getMessageManager().queryByMid(lastMid) != null);
        IMSession[] bob = new IMSession[1];
        ChatFixture.await(() -> (bob[0] = SessionManagerAccessor.getSessionManager().queryAll().stream()
                .filter(x -> ChatFixture.chatSid().equals(x.getSid()) && x.getUnread() == 25).findFirst().orElse(null)) != null);
        // as the Messages row opens it (V5SessionFragment.onItemClick)
        Intent intent = V5ChatActivity.intent(RuntimeEnvironment.getApplication()).sid(bob[0].getSid()).mode(0)
                .name("Bob").unread(bob[0].getUnread()).uid("bob").get();
        V5ChatFragment fragment = Robolectric.buildActivity(V5ChatActivity.class, intent).setup().visible().get().getChatFragment();
        LinearLayoutManager rows = (LinearLayoutManager) fragment.chatListView.getLayoutManager();
        ChatFixture.await(() -> fragment.chatUnreadLayout.isShown() && fragment.chatUnreadLayout.getHeight() > 0);
        assertEquals("25", fragment.chatUnreadTv.getText().toString());
        assertEquals(View.GONE, fragment.chatTipsLayout.getVisibility()); // no @-me tip in a one-to-one chat
        Rect list = new Rect(), tip = new Rect();
        fragment.chatListView.getGlobalVisibleRect(list);
        fragment.chatUnreadLayout.getGlobalVisibleRect(tip);
        assertTrue(list.contains(tip)); // over the list
        fragment.chatUnreadLayout.performClick();
        assertEquals(View.GONE, fragment.chatUnreadLayout.getVisibility());
        // the smooth scroll moves a frame at a time, so the clock goes on (a few frames a turn) while it is awaited
        ChatFixture.await(() -> { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); return rows.findFirstVisibleItemPosition() == 0; }); // the first unread
        im.bobSays("one more");
        ChatFixture.await(() -> fragment.chatNewMsgLayout.isShown() && "1".contentEquals(fragment.chatNewMsgTv.getText()));
        fragment.chatNewMsgLayout.performClick();
        assertEquals(View.GONE, fragment.chatNewMsgLayout.getVisibility());
        ChatFixture.await(() -> { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); return rows.findLastVisibleItemPosition() == 25; });
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /** The row of a list showing name, laid out. */
    private static View row(RecyclerView list, String name) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.name);
            if (text != null && name.contentEquals(text.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** The text of bob's row in a laid-out session list, or null. */
    private static String bobsRowText(RecyclerView list) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof V5SessionAdapterHolder && "Bob".contentEquals(((V5SessionAdapterHolder) holder).getTitleView().getText())) {
                return ((V5SessionAdapterHolder) holder).getSubtitleView().getText().toString();
            }
        }
        return null;
    }

    @Test
    public void selectModeShowsATextsBoxTickedAndUnticked() throws Exception {
        String mid = im.bobSays("first text").get("mid").getAsString();
        V5ChatFragment fragment = chat.getChatFragment();
        ChatFixture.await(() -> fragment.getChatAdapter().getMessages().stream().anyMatch(m -> mid.equals(m.getMid())));
        chat.selectMessage(true); // a message menu's More
        layOut(fragment.chatListView);
        View cell = fragment.chatListView.getChildAt(fragment.chatListView.getChildCount() - 1);
        McCheckBox box = cell.findViewById(R.id.checkbox);
        assertTrue(box.isShown() && box.getMeasuredWidth() > 0 && box.getMeasuredHeight() > 0);
        Drawable unticked = box.getDrawable().getCurrent();
        cell.performClick();
        assertNotSame(unticked, box.getDrawable().getCurrent());
        cell.performClick();
        assertSame(unticked, box.getDrawable().getCurrent());
    }

    @Test
    public void groupIsCreatedFromTheChatSetting() throws Exception {
        // Li Na (an org person alice's app has looked up) wrote to alice, so she is among the recent chats
        Organization.getInstance(chat).getUser(OrgRequestHeaderBuilder.min(), "lina", BuildConfig.APP_KEY).blockingFirst();
        String[] socket = System.getProperty(ImStubServer.SOCKET_PROPERTY).split(":");
        try (ImTestPeer lina = new ImTestPeer(socket[0], Integer.parseInt(socket[1]))) {
            lina.login("lina", "token-l");
            JsonObject data = new JsonParser().parse(String.format(
                    "{\"msg\":{\"sId\":\"%s\",\"toId\":\"alice\",\"scene\":\"p2p\",\"fName\":\"李娜\",\"type\":%d,\"subType\":%d,\"body\":\"hi\"}}",
                    SidManagerAccessor.getSidManager().getChatSid("alice", "lina"), MessageType.MESSAGE_CHAT.getTypeValue(),
                    MessageType.SubType.MESSAGE_CHAT_COMMON.getValue())).getAsJsonObject();
            lina.request("talk", "sendMsg", data);
        }
        ChatFixture.await(() -> SessionManagerAccessor.getSessionManager().queryAll().stream().anyMatch(x -> "李娜".equals(x.getName())));
        chat.openSetting();
        V5ChatSettingActivity setting = Robolectric.buildActivity(V5ChatSettingActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        setting.createGroupBtn.performClick();
        // bob comes chosen; adding Li Na and confirming makes the group and opens its chat
        org.robolectric.android.controller.ActivityController<ChooseActivity> chooser = Robolectric.buildActivity(ChooseActivity.class, shadowOf(setting).getNextStartedActivity()).setup();
        ChooseActivity choose = chooser.get();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS); // the list loads 400 ms after it shows
        View[] linaRow = new View[1];
        ChatFixture.await(() -> (linaRow[0] = row(choose.findViewById(R.id.index_list), "李娜")) != null);
        linaRow[0].performClick();
        choose.findViewById(R.id.ok_btn).performClick();
        Intent[] groupChat = new Intent[1];
        ChatFixture.await(() -> (groupChat[0] = shadowOf(choose).getNextStartedActivity()) != null);
        String teamId = groupChat[0].getStringExtra(V5ChatActivity.EXTRA_TEAM_ID);
        assertEquals(3, GroupManagerAccessor.getGroupManager().getTeam(teamId, DataFetchType.REMOTE).getMember_num());
        chooser.destroy(); // the choice is shared until the last choose screen closes
    }

    /** Ticks each of bob's messages in the list, as a tap on its cell in select mode does. */
    private void tickAll(V5ChatFragment fragment) {
        layOut(fragment.chatListView);
        for (int i = 0; i < fragment.chatListView.getChildCount(); i++) {
            fragment.chatListView.getChildAt(i).performClick();
        }
    }

    @Test
    public void selectedMessagesAreForwardedMergedThenDeleted() throws Exception {
        String first = im.bobSays("see the plan").get("mid").getAsString();
        String second = im.bobSays("budget is fine").get("mid").getAsString();
        // both are kept before the chat opens, so its list loads them once
        ChatFixture.await(() -> MessageManagerAccessor.getMessageManager().queryByMid(second) != null);
        V5ChatActivity screen = Robolectric.buildActivity(V5ChatActivity.class, chat.getIntent()).setup().get();
        V5ChatFragment fragment = screen.getChatFragment();
        ChatFixture.await(() -> fragment.getChatAdapter().getMessages().size() == 2);
        screen.selectMessage(true); // a message menu's More
        View forward = screen.findViewById(R.id.forward_btn);
        assertFalse(forward.isEnabled());
        tickAll(fragment);
        assertTrue(forward.isEnabled());
        forward.performClick();
        ShadowLooper.idleMainLooper();
        McActionSheet sheet = (McActionSheet) screen.getSupportFragmentManager().findFragmentByTag(McActionSheet.TAG);
        layOut(sheet.getView().findViewById(R.id.action_sheet_list));
        sheet.getView().findViewById(R.id.option).performClick(); // Merge and forward
        Intent[] choose = new Intent[1];
        ChatFixture.await(() -> (choose[0] = shadowOf(screen).getNextStartedActivity()) != null);
        // to bob, from the chooser's recent chats
        org.robolectric.android.controller.ActivityController<ChooseActivity> controller = Robolectric.buildActivity(ChooseActivity.class, choose[0]).setup();
        ChooseActivity chooser = controller.get();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        View[] bobRow = new View[1];
        ChatFixture.await(() -> (bobRow[0] = row(chooser.findViewById(R.id.index_list), "Bob")) != null);
        bobRow[0].performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ChatFixture.await(chooser::isFinishing);
        JsonObject merged = im.bob.awaitMessage(m -> m.get("subType").getAsInt() == MessageType.SubType.MESSAGE_CHAT_MERGE.getValue());
        assertEquals(2, merged.getAsJsonArray("body").size());
        shadowOf(screen).receiveResult(choose[0], shadowOf(chooser).getResultCode(), null);
        controller.destroy();
        assertFalse(fragment.isEditMode());

        screen.selectMessage(true);
        tickAll(fragment);
        screen.findViewById(R.id.delete_btn).performClick();
        ChatFixture.await(() -> !fragment.isEditMode());
        assertNull(MessageManagerAccessor.getMessageManager().queryByMid(first));
        assertNull(MessageManagerAccessor.getMessageManager().queryByMid(second));
    }
}
