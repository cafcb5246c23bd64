package com.drarezo.contacts.choose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.ConnectApplication;
import com.branoro.connect.R;
import com.branoro.core.impl.Organization;
import com.branoro.fragment.MCShareFragment;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.stub.LoginHandler;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.im.ImTestPeer;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.ChatFixture;
import com.drarezo.session.chat.V5ChatActivity;
import com.drarezo.session.setting.GroupSettingActivity;
import com.drarezo.session.utils.ChatPopupMenuHelper;
import com.drarezo.start.activity.McLaunchActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import app.im.manager.GroupManagerAccessor;
import app.im.manager.SidManagerAccessor;

/**
 * The choose screen as the other screens open it, signed in as alice (login and IM stand-ins),
 * with zhangwei (a person of the org stand-in) among her recent chats: he gets what the screen
 * was opened for.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseScreensTest {
    private ChatFixture im;
    private ImTestPeer zhang;

    @Before
    public void signIn() throws Exception {
        im = signInAsAlice();
        zhang = peer("zhangwei");
        says(zhang, "zhangwei", "hi alice");
        // the chat list shows people by their org cards
        Organization.getInstance(RuntimeEnvironment.getApplication()).getUsers(OrgRequestHeaderBuilder.max(), "zhangwei", "lina").blockingFirst();
    }

    /** A person of the org logged in to the IM stand-in. */
    private static ImTestPeer peer(String uid) throws Exception {
        String[] socket = System.getProperty("connect.im.socket").split(":");
        ImTestPeer peer = new ImTestPeer(socket[0], Integer.parseInt(socket[1]));
        peer.login(uid, "token-" + uid);
        return peer;
    }

    /** The person writes alice a text; returns it as the server stored it. */
    private static JsonObject says(ImTestPeer peer, String uid, String text) throws Exception {
        return peer.send(SidManagerAccessor.getSidManager().getChatSid("alice", uid), "alice",
                MessageType.MESSAGE_CHAT.getTypeValue(), MessageType.SubType.MESSAGE_CHAT_COMMON.getValue(), new JsonPrimitive(text));
    }

    /** alice logged in to IM (bob the other client) and to the login service, as the app is after its login. */
    public static ChatFixture signInAsAlice() throws Exception {
        ChatFixture im = ChatFixture.login();
        LoginHandler.addAccount("alice", "secret123", "Alice", "alice");
        MucSdk.INSTANCE = null;
        ((ConnectApplication) RuntimeEnvironment.getApplication()).initMuc();
        MucSdk.getInstance().pwdLogin("alice", "secret123").blockingFirst();
        return im;
    }

    /** Choose screens opened by a test; the choice is shared until the last one closes. */
    private static final List<ActivityController<ChooseActivity>> opened = new ArrayList<>();

    @After
    public void signOut() throws Exception {
        for (ActivityController<ChooseActivity> screen : opened) screen.destroy();
        opened.clear();
        zhang.close();
        im.close();
    }

    /** Waits for a value, letting the main looper's clock run on meanwhile (the choose lists load after a delay). */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        T v;
        while ((v = value.get()) == null) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return v;
    }

    /** Opens the choose screen the activity started and taps zhangwei among the recent chats. */
    private static ChooseActivity chooseZhang(android.app.Activity from) throws InterruptedException {
        Intent intent = await(() -> Shadows.shadowOf(from).getNextStartedActivity());
        assertEquals(ChooseActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ChooseActivity> controller = Robolectric.buildActivity(ChooseActivity.class, intent).setup();
        opened.add(controller);
        ChooseActivity screen = controller.get();
        RecyclerView list = screen.findViewById(R.id.index_list);
        View row = await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.name);
                if (name != null && "Zhangwei".contentEquals(name.getText())) return list.getChildAt(i);
            }
            return null;
        });
        row.performClick();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** Taps OK on the confirm dialog the strategy shows. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void forwardsAChatMessageToTheContactChosen() throws Exception {
        ImTestPeer lina = peer("lina");
        IMMessage message = IMMessage.getGson().fromJson(says(lina, "lina", "lunch at noon?"), IMMessage.class);
        Intent open = V5ChatActivity.intent(RuntimeEnvironment.getApplication())
                .sid(message.getSId()).uid("lina").name("Lina").intent;
        V5ChatActivity chat = Robolectric.buildActivity(V5ChatActivity.class, open).setup().get();
        // the message menu's forward row
        new ChatPopupMenuHelper.TransferAction(chat).onChatAction(chat, null, null, message, 0);

        chooseZhang(chat);
        confirm();
        JsonObject got = zhang.awaitMessage(m -> m.get("body").toString().contains("lunch at noon?"));
        assertEquals("alice", got.get("fId").getAsString());
        lina.close();
    }

    @Test
    public void addsTheChosenPersonToTheGroup() throws Exception {
        TeamInfo team = GroupManagerAccessor.getGroupManager().create(new String[]{"bob"}, null, new String[]{"Bob"}, null, "alice", "Team A");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupSettingActivity.class)
                .putExtra(GroupSettingActivity.EXTRA_SID, team.getTeam_id());
        ActivityController<GroupSettingActivity> settings = Robolectric.buildActivity(GroupSettingActivity.class, open).setup();
        GroupSettingActivity setting = settings.get();
        RecyclerView members = setting.findViewById(com.branoro.wrap.R.id.recycle_view);
        // the "+" cell after the members
        View add = await(() -> {
            members.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            members.layout(0, 0, 1080, 400);
            int n = members.getChildCount();
            return n > 0 && members.getAdapter().getItemViewType(n - 1) == 1 ? members.getChildAt(n - 1) : null;
        });
        add.performClick();

        ChooseActivity choose = chooseZhang(setting);
        choose.findViewById(R.id.ok_btn).performClick();
        await(() -> choose.isFinishing() ? true : null);
        List<String> accounts = new ArrayList<>();
        for (Member member : GroupManagerAccessor.getGroupManager().getMembers(team.getTeam_id(), DataFetchType.REMOTE)) {
            accounts.add(member.getAccount());
        }
        assertTrue(accounts.toString(), accounts.contains("zhangwei"));
        settings.destroy(); // it holds the choice it handed the choose screen (the members) until it closes
    }

    @Test
    public void sharesAWebPageToTheContactChosen() throws Exception {
        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bundle share = new Bundle();
        share.putString("title", "Quarterly report");
        share.putString("content", "Q3 numbers");
        share.putString("url", "https://news.example/q3");
        MCShareFragment sheet = MCShareFragment.Companion.newInstance(share);
        sheet.show(page.getSupportFragmentManager());
        ShadowLooper.idleMainLooper();
        sheet.getDialog().findViewById(R.id.share_connect_layout).performClick();

        chooseZhang(page);
        confirm();
        JsonObject got = zhang.awaitMessage(m -> m.get("body").toString().contains("Quarterly report"));
        assertEquals("alice", got.get("fId").getAsString());
    }

    @Test
    public void sendsATextSharedFromAnotherAppToTheContactChosen() throws Exception {
        // what the system sends the app when another app shares a text with it
        Intent send = new Intent(Intent.ACTION_SEND)
                .setClass(RuntimeEnvironment.getApplication(), McLaunchActivity.class)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Minutes of the Monday meeting");
        ActivityController<McLaunchActivity> launch = Robolectric.buildActivity(McLaunchActivity.class, send).setup();
        try {
            chooseZhang(launch.get());
            // the strategy reads the shared extras off the main thread, then asks
            await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog ? true : null);
            confirm();
            JsonObject got = zhang.awaitMessage(m -> m.get("body").toString().contains("Minutes of the Monday meeting"));
            assertEquals("alice", got.get("fId").getAsString());
        } finally {
            launch.destroy(); // it listens to logins until it is destroyed
        }
    }

    @Test
    public void aDepartmentPickedMakesItsGroupAndTellsItsPeople() throws Exception {
        ImTestPeer zhao = peer("zhaolei");
        // the tree opens at the signed-in person's department: signed in as demo (alice is in no department)
        MucSdk.getInstance().pwdLogin("demo", "demo1234").blockingFirst();
        // as + > New group chat opens it; "Choose a department", then 人力资源部's box and OK
        Intent intent = ChooseActivity.intent(RuntimeEnvironment.getApplication()).action(4).mode(2).multiple(true).searchable(true).build();
        ActivityController<ChooseActivity> controller = Robolectric.buildActivity(ChooseActivity.class, intent).setup();
        opened.add(controller);
        ChooseActivity screen = controller.get();
        ChooseScreensTest.<View>await(() -> screen.findViewById(R.id.select_dept_btn)).performClick();
        ShadowLooper.idleMainLooper();
        View box = await(() -> {
            RecyclerView tree = screen.findViewById(R.id.org_list);
            if (tree == null) return null;
            tree.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            tree.layout(0, 0, 1080, 4000);
            for (int i = 0; i < tree.getChildCount(); i++) {
                TextView name = tree.getChildAt(i).findViewById(R.id.name);
                if (name != null && "人力资源部".contentEquals(name.getText())) return tree.getChildAt(i).findViewById(R.id.checkbox);
            }
            return null;
        });
        box.performClick();
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.ok_btn).performClick();

        Intent chat = await(() -> Shadows.shadowOf(screen).getNextStartedActivity());
        assertEquals("人力资源部", chat.getStringExtra(V5ChatActivity.EXTRA_NAME));
        String teamId = chat.getStringExtra(V5ChatActivity.EXTRA_SID);
        List<String> members = new ArrayList<>();
        for (Member member : GroupManagerAccessor.getGroupManager().getMembers(teamId, DataFetchType.REMOTE)) {
            members.add(member.getAccount());
        }
        assertEquals(java.util.Arrays.asList("alice", "demo", "zhaolei"), members);
        zhao.awaitMessage(m -> m.get("subType").getAsInt() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MEMBER_ADDED.getValue()
                && teamId.equals(m.get("sId").getAsString()));
        zhao.close();
    }

    @Test
    public void removingAMemberFromTheChoiceClearsTheAllMark() throws Exception {
        // a group's member choice (the @ list) that was marked all chosen
        Intent intent = ChooseActivity.intent(RuntimeEnvironment.getApplication()).action(11).multiple(true).build()
                .putExtra("all", true);
        ActivityController<ChooseActivity> controller = Robolectric.buildActivity(ChooseActivity.class, intent).setup();
        opened.add(controller);
        ChooseActivity screen = controller.get();
        screen.onItemRemoved(UserSelectedItem.compact("zhangwei"));
        assertFalse(screen.getIntent().getBooleanExtra("all", true));
    }

    @Test
    public void aFileSentAfterAChooserWasLeftShowsOneToast() throws Exception {
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "minutes.txt");
        java.nio.file.Files.write(file.toPath(), "Monday minutes".getBytes());
        AppCompatActivity viewer = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Intent send = ChooseActivity.intent(viewer).forwardMode(true).chooseType(10).multiChoice(false).filePath(file.getPath()).build();
        // the picture viewer's send once left at its confirm (Cancel, then back)
        viewer.startActivity(send);
        chooseZhang(viewer);
        ShadowDialog.getLatestDialog().cancel();
        opened.remove(0).destroy();

        viewer.startActivity(send);
        ChooseActivity choose = chooseZhang(viewer);
        int toasts = ShadowToast.shownToastCount();
        confirm();
        await(() -> choose.isFinishing() ? true : null);
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowToast.shownToastCount() - toasts);
    }
}
