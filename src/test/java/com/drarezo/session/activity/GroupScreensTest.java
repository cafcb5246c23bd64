package com.drarezo.session.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branoro.ConnectApplication;
import com.branoro.adapter.GroupMemberAdapter;
import com.branoro.brcode.activity.CaptureActivity;
import com.branoro.brcode.result.DefaultAnalyzeCallback;
import com.branoro.connect.R;
import com.branoro.crop.CropImageActivity;
import com.branoro.start.ScreenWalker;
import com.branoro.stub.LoginHandler;
import com.branoro.utils.VCardUtil;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.core.ImSidDelimiter;
import com.drarezo.location.LocationManager;
import com.drarezo.matisse.ui.MatisseActivity;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.ChatFixture;
import com.drarezo.session.chat.V5ChatActivity;
import com.drarezo.session.chat.V5ChatCellHolder;
import com.drarezo.session.setting.GroupInfoActivity;
import com.drarezo.session.setting.GroupManageActivity;
import com.drarezo.session.setting.GroupManagerActivity;
import com.drarezo.session.setting.GroupQrCodeActivity;
import com.drarezo.session.setting.GroupSettingActivity;
import com.drarezo.session.utils.ChatPopupMenuHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.chat.ui.MessageTextHelper;
import app.contacts.choose.handler.ShareStrategy;
import app.im.database.ImUserHelperAccess;
import app.im.manager.GroupManagerAccessor;
import app.im.manager.MessageManagerAccessor;
import app.qrcode.QrDecoder;

import io.reactivex.plugins.RxJavaPlugins;

/**
 * alice's groups (login and IM stand-ins): the group list lists the ones she created and the ones
 * she joined and a tap opens one's chat; the owner removes a member on the members screen, also bob, who is
 * no person of the org; the group settings' star row, tapped by its label, stars the group with the IM server;
 * a photo picked from Group info's picture row becomes the group's picture; a removal and a disband by bob, the
 * owner, reach her; Manage group's rows and sheets, managers set and taken away, and the group transferred to bob.
 * Her group's QR code sent to a chat is a picture holding the code; the scanned code of bob's group joins her
 * to it and then offers its chat; the same four digits entered near bob make one group of the two.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {
    private ChatFixture im;

    @Before
    public void signIn() throws Exception {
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

    private static TextView text(View view, String prefix) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listsTheGroupsAndOpensOnesChat() throws Exception {
        TeamInfo own = GroupManagerAccessor.getGroupManager().create(new String[]{"bob"}, null, new String[]{"Bob"}, null, "alice", "Team A");
        // bob's group with alice in it: her client stores it from the member-added notice, before My groups loads the teams
        String teamId = bobsGroup("Team B", "alice");
        ChatFixture.await(() -> ImUserHelperAccess.getUserHelper().getTeamDao().queryTeam(teamId) != null);
        Context app = RuntimeEnvironment.getApplication();
        GroupActivity screen = Robolectric.buildActivity(GroupActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        String created = app.getString(R.string.p_contacts_my_created_group);
        String joined = app.getString(R.string.p_contacts_my_joined_group);
        ChatFixture.await(() -> text(list, created) != null && text(list, joined) != null);
        assertEquals(created + app.getString(R.string.p_contacts_group_member_num, 1), text(list, created).getText().toString());
        assertEquals(joined + app.getString(R.string.p_contacts_group_member_num, 1), text(list, joined).getText().toString());

        // both sections start collapsed: a tap on a header shows its groups
        ((View) text(list, joined).getParent()).performClick();
        ChatFixture.await(() -> text(list, "Team B (2)") != null);
        ((View) text(list, created).getParent()).performClick();
        ChatFixture.await(() -> text(list, "Team A (2)") != null);

        ((View) text(list, "Team A (2)").getParent()).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(V5ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(own.getTeam_id(), chat.getStringExtra(V5ChatActivity.EXTRA_SID));
    }

    private static GroupMemberAdapter.MemberViewHolder row(View view, String name) {
        if (view.getTag() instanceof GroupMemberAdapter.MemberViewHolder
                && name.equals(((GroupMemberAdapter.MemberViewHolder) view.getTag()).nameText.getText().toString())) {
            return (GroupMemberAdapter.MemberViewHolder) view.getTag();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GroupMemberAdapter.MemberViewHolder found = row(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void ownerRemovesAMember() throws Exception {
        // two people of the org tree; alice, the owner, is in no org record and the screen leaves her out
        TeamInfo team = GroupManagerAccessor.getGroupManager().create(new String[]{"zhangwei", "lina"}, null, new String[]{"张伟(Zhang Wei)", "李娜(Li Na)"}, null, "alice", "Team C");
        // the group settings screen has loaded them before it opens the members screen
        GroupManagerAccessor.getGroupManager().getMembers(team.getTeam_id(), DataFetchType.REMOTE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupMemberActivity.class).putExtra("sid", team.getTeam_id());
        GroupMemberActivity screen = Robolectric.buildActivity(GroupMemberActivity.class, intent).setup().get();
        ChatFixture.await(() -> row(screen.groupMemberList, "李娜(Li Na)") != null && row(screen.groupMemberList, "张伟(Zhang Wei)") != null);
        View delete = screen.findViewById(R.id.action_manage_del);
        delete.performClick();
        ChatFixture.await(() -> row(screen.groupMemberList, "李娜(Li Na)").checkBox.isShown());
        row(screen.groupMemberList, "李娜(Li Na)").checkBox.performClick();
        delete.performClick();

        ChatFixture.await(() -> screen.adapter.getCount() == 1);
        List<String> left = new ArrayList<>();
        for (Member member : GroupManagerAccessor.getGroupManager().getMembers(team.getTeam_id(), DataFetchType.REMOTE)) {
            left.add(member.getAccount());
        }
        assertEquals(Arrays.asList("alice", "zhangwei"), left);
    }

    private static List<String> accounts(String teamId) {
        List<String> accounts = new ArrayList<>();
        try {
            for (Member member : GroupManagerAccessor.getGroupManager().getMembers(teamId, DataFetchType.REMOTE)) {
                accounts.add(member.getAccount());
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return accounts;
    }

    @Test
    public void bobAddedFromRecentChatsIsListedAndRemoved() throws Exception {
        TeamInfo team = GroupManagerAccessor.getGroupManager().create(new String[]{"zhangwei"}, null, new String[]{"张伟(Zhang Wei)"}, null, "alice", "Team D");
        // as the chooser adds bob's recent chat: under its name, "Bob"
        GroupManagerAccessor.getGroupManager().addMembers(team.getTeam_id(), "alice", new String[]{"bob"}, new String[]{MIMClient.getAppKey()}, new String[]{"Bob"}, "");
        ChatFixture.await(() -> accounts(team.getTeam_id()).contains("bob"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupMemberActivity.class).putExtra("sid", team.getTeam_id());
        GroupMemberActivity screen = Robolectric.buildActivity(GroupMemberActivity.class, intent).setup().get();
        ChatFixture.await(() -> row(screen.groupMemberList, "Bob") != null);
        View delete = screen.findViewById(R.id.action_manage_del);
        delete.performClick();
        ChatFixture.await(() -> row(screen.groupMemberList, "Bob").checkBox.isShown());
        row(screen.groupMemberList, "Bob").checkBox.performClick();
        delete.performClick();

        ChatFixture.await(() -> screen.adapter.getCount() == 1);
        assertEquals(Arrays.asList("alice", "zhangwei"), accounts(team.getTeam_id()));
    }

    @Test
    public void photoPickedOnGroupInfoBecomesTheGroupPicture() throws Exception {
        TeamInfo team = GroupManagerAccessor.getGroupManager().create(new String[]{"bob"}, null, new String[]{"Bob"}, null, "alice", "Team E");
        // a photo on the phone, and the album allowed before
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "beach.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class).putExtra(GroupInfoActivity.SID_EXTRA, team.getTeam_id());
        GroupInfoActivity screen = Robolectric.buildActivity(GroupInfoActivity.class, intent).setup().get();
        ChatFixture.await(() -> screen.incoIV.getDrawable() instanceof BitmapDrawable);
        Drawable before = screen.incoIV.getDrawable();

        ((View) text(screen.getWindow().getDecorView(), "Group picture").getParent()).performClick();
        ShadowLooper.idleMainLooper();
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Choose from album").performClick();
        // the album answers with the photo, the crop screen with its part of it
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent[] crop = new Intent[1];
        ChatFixture.await(() -> (crop[0] = shadowOf(screen).getNextStartedActivity()) != null);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop[0]).setup().get();
        shadowOf(screen).receiveResult(crop[0], shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        ChatFixture.await(() -> screen.incoIV.getDrawable() instanceof BitmapDrawable && screen.incoIV.getDrawable() != before);
        String url = GroupManagerAccessor.getGroupManager().getTeam(team.getTeam_id(), DataFetchType.REMOTE).getHeadinfo();
        assertTrue(url, url.startsWith("http"));
        assertEquals(url, screen.teamInfo.getHeadinfo());
    }

    @Test
    public void starRowStarsTheGroup() throws Exception {
        TeamInfo team = GroupManagerAccessor.getGroupManager().create(new String[]{"bob"}, null, new String[]{"Bob"}, null, "alice", "Team A");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupSettingActivity.class)
                .putExtra(GroupSettingActivity.EXTRA_SID, team.getTeam_id());
        GroupSettingActivity screen = Robolectric.buildActivity(GroupSettingActivity.class, intent).setup().get();
        ((View) text(screen.getWindow().getDecorView(), "Star group").getParent()).performClick();

        ChatFixture.await(() -> GroupManagerAccessor.getGroupManager().getLocalCategoryGroupList().contains(team));
        assertTrue(screen.starSwitch.isChecked());
        List<TeamInfo> starred = GroupManagerAccessor.getGroupManager().getRemoteCategoryGroupList().blockingFirst();
        assertEquals(1, starred.size());
        assertEquals(team.getTeam_id(), starred.get(0).getTeam_id());
    }

    /** bob's group with those accounts in it, as its owner's client makes it; returns its id. */
    private String bobsGroup(String name, String... accounts) throws Exception {
        JsonObject team = new JsonObject();
        team.addProperty("name", name);
        team.addProperty("join_mode", "noVerify");
        JsonArray members = new JsonArray();
        for (String account : accounts) {
            members.add(account);
        }
        JsonObject data = new JsonObject();
        data.add("team", team);
        data.add("accounts", members);
        JsonObject reply = im.bob.request("team", "create_team", data);
        return new JsonParser().parse(reply.getAsJsonObject("data").get("team").getAsString())
                .getAsJsonObject().get("team_id").getAsString();
    }

    /** The text the session list gives the session's last message. */
    private static String lastText(String sid) {
        List<IMMessage> last = MessageManagerAccessor.getMessageManager().queryChatList(sid, 1, 0, false);
        return last.isEmpty() ? "" : MessageTextHelper.getMessageText(RuntimeEnvironment.getApplication(), last.get(0));
    }

    /** My groups, once its joined section counts the one group alice joined. */
    private static RecyclerView myGroupsWithOneJoined() throws InterruptedException {
        RecyclerView list = Robolectric.buildActivity(GroupActivity.class).setup().get().findViewById(R.id.recyclerView);
        ChatFixture.await(() -> joinedCounts(list, 1));
        return list;
    }

    private static boolean joinedCounts(RecyclerView list, int groups) {
        Context app = RuntimeEnvironment.getApplication();
        return text(list, app.getString(R.string.p_contacts_my_joined_group) + app.getString(R.string.p_contacts_group_member_num, groups)) != null;
    }

    @Test
    public void aRemovalShowsAndTheRemovedDropsTheGroup() throws Exception {
        String teamId = bobsGroup("Team R", "alice", "lina");
        RecyclerView list = myGroupsWithOneJoined();

        JsonObject data = new JsonObject();
        data.addProperty("id", teamId);
        JsonArray accounts = new JsonArray();
        accounts.add("lina");
        data.add("accounts", accounts);
        im.bob.request("team", "remove_team_members", data);
        ChatFixture.await(() -> lastText(teamId).startsWith("Removed from Team R: "));

        accounts.set(0, new JsonPrimitive("alice"));
        im.bob.request("team", "remove_team_members", data);
        ChatFixture.await(() -> lastText(teamId).equals("Removed from Team R: You"));
        ChatFixture.await(() -> joinedCounts(list, 0));
    }

    @Test
    public void aDisbandShowsAndTheGroupLeavesTheList() throws Exception {
        String teamId = bobsGroup("Team D", "alice");
        RecyclerView list = myGroupsWithOneJoined();

        JsonObject data = new JsonObject();
        data.addProperty("id", teamId);
        im.bob.request("team", "dismiss_team", data);
        ChatFixture.await(() -> lastText(ImSidDelimiter.join("team", "alice")).equals(RuntimeEnvironment.getApplication().getString(R.string.group_dismiss)));
        ChatFixture.await(() -> joinedCounts(list, 0));
    }

    /** alice's group with bob in it, as the app makes it, and its Manage group screen. */
    private GroupManageActivity manageGroup(String name) throws Exception {
        TeamInfo team = GroupManagerAccessor.getGroupManager().create(new String[]{"bob"}, null, new String[]{"Bob"}, null, "alice", name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupManageActivity.class).putExtra(GroupManageActivity.EXTRA_SID, team.getTeam_id());
        GroupManageActivity screen = Robolectric.buildActivity(GroupManageActivity.class, intent).setup().get();
        ChatFixture.await(() -> screen.transferTV.isShown());
        return screen;
    }

    @Test
    public void manageGroupShowsLabelledRowsAndASheetShowsAllItsOptions() throws Exception {
        GroupManageActivity screen = manageGroup("Team M");
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(text(screen.manageLayout, app.getString(R.string.p_session_group_manager_title)) != null && screen.memberNumTV.isShown());
        assertEquals(app.getString(R.string.p_session_group_setting_member_num, 0), screen.memberNumTV.getText().toString());
        assertTrue(text(screen.joinModeLayout, "Join mode") != null && screen.modeTV.length() > 0);
        assertTrue(text(screen.inviteLayout, "Who can invite") != null && screen.inviteTV.length() > 0);
        assertEquals("Transfer ownership", screen.transferTV.getText().toString());

        screen.joinModeLayout.performClick();
        ShadowLooper.idleMainLooper();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (String option : screen.modeArray) {
            assertTrue(option, text(sheet, option) != null);
        }
    }

    /** With the IM offline, taps the row's option in its sheet; returns what reached RxJava as unhandled. */
    private static List<Throwable> tapOffline(View row, String option) throws Exception {
        row.performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            MIMClient.disconnect();
            text(sheet.getWindow().getDecorView(), option).performClick();
            ChatFixture.await(() -> !sheet.isShowing());
        } finally {
            RxJavaPlugins.reset();
        }
        return crashes;
    }

    @Test
    public void aJoinModePickedWhileOfflineLeavesTheAppRunning() throws Exception {
        GroupManageActivity screen = manageGroup("Team J");
        List<Throwable> crashes = tapOffline(screen.joinModeLayout, screen.modeArray[1]);
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void anInviteRightPickedWhileOfflineLeavesTheAppRunning() throws Exception {
        GroupManageActivity screen = manageGroup("Team I");
        List<Throwable> crashes = tapOffline(screen.inviteLayout, screen.inviteArray[1]);
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void manageGroupOpenedOfflineForAGroupNotKeptHereLeavesTheAppRunning() throws Exception {
        TeamInfo team = GroupManagerAccessor.getGroupManager().create(new String[]{"bob"}, null, new String[]{"Bob"}, null, "alice", "Team K");
        ImUserHelperAccess.getUserHelper().getTeamDao().deleteByTeamId(team.getTeam_id()); // this device has not kept it yet
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            MIMClient.disconnect();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupManageActivity.class).putExtra(GroupManageActivity.EXTRA_SID, team.getTeam_id());
            GroupManageActivity screen = Robolectric.buildActivity(GroupManageActivity.class, intent).setup().get();
            for (int i = 0; i < 20; i++) { // the lookups fail at once with no connection
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertTrue(crashes.toString(), crashes.isEmpty());
            assertFalse(screen.isFinishing());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    /** The labels of the menu a long press on the bubble showing text gives (none while no bubble shows it). */
    private static List<String> menuOn(V5ChatActivity chat, String text) {
        RecyclerView list = chat.getChatFragment().chatListView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        TextView shown = text(list, text);
        if (shown == null) {
            return new ArrayList<>();
        }
        ((V5ChatCellHolder) list.findContainingViewHolder(shown)).bubbleLayout.performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rows = (RecyclerView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        List<String> labels = new ArrayList<>();
        for (Object action : ((ChatPopupMenuHelper.MenuAdapter) rows.getAdapter()).items) {
            labels.add(action.toString());
        }
        popup.dismiss();
        return labels;
    }

    @Test
    public void recallOfBobsTextIsOfferedOnceBobMakesAliceAManager() throws Exception {
        String teamId = bobsGroup("Team W", "alice");
        ChatFixture.await(() -> ImUserHelperAccess.getUserHelper().getTeamDao().queryTeam(teamId) != null);
        // as My groups opens the group's chat
        Intent intent = V5ChatActivity.intent(RuntimeEnvironment.getApplication()).chatType(1).sid(teamId).name("Team W").teamId(teamId).get();
        V5ChatActivity chat = Robolectric.buildActivity(V5ChatActivity.class, intent).setup().get();
        im.bob.send(teamId, teamId, MessageType.MESSAGE_CHAT.getTypeValue(), MessageType.SubType.MESSAGE_CHAT_COMMON.getValue(), new JsonPrimitive("who can take this back?"));
        String recall = RuntimeEnvironment.getApplication().getString(R.string.mc_chat_pop_menu_withdrawn);
        ChatFixture.await(() -> !menuOn(chat, "who can take this back?").isEmpty());
        assertFalse(menuOn(chat, "who can take this back?").contains(recall));

        JsonObject data = new JsonObject();
        data.addProperty("id", teamId);
        JsonArray accounts = new JsonArray();
        accounts.add("alice");
        data.add("accounts", accounts);
        im.bob.request("team", "add_team_managers", data);
        ChatFixture.await(() -> menuOn(chat, "who can take this back?").contains(recall));
    }

    @Test
    public void ownerSetsAManagerAndTakesTheRoleAway() throws Exception {
        TeamInfo team = GroupManagerAccessor.getGroupManager().create(new String[]{"bob", "zhangwei"}, null, new String[]{"Bob", "张伟(Zhang Wei)"}, null, "alice", "Team N");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupManagerActivity.class).putExtra(GroupManagerActivity.EXTRA_SID, team.getTeam_id());
        GroupManagerActivity managers = Robolectric.buildActivity(GroupManagerActivity.class, intent).setup().get();
        View set = managers.findViewById(R.id.manager_set);
        ChatFixture.await(set::isShown);
        set.performClick();
        GroupMemberActivity members = Robolectric.buildActivity(GroupMemberActivity.class, shadowOf(managers).getNextStartedActivity()).setup().get();
        ChatFixture.await(() -> row(members.groupMemberList, "Bob") != null);

        row(members.groupMemberList, "Bob").checkBox.performClick();
        ChatFixture.await(() -> text(managers.list, "Bob") != null);
        im.bob.awaitMessage(m -> m.get("subType").getAsInt() == 7);
        row(members.groupMemberList, "Bob").checkBox.performClick();
        ChatFixture.await(() -> text(managers.list, "Bob") == null);
        im.bob.awaitMessage(m -> m.get("subType").getAsInt() == 8);
        assertTrue(text(managers.list, "张伟") == null);
    }

    @Test
    public void ownerTransfersTheGroup() throws Exception {
        GroupManageActivity screen = manageGroup("Team O");
        screen.transferTV.performClick();
        GroupMemberActivity members = Robolectric.buildActivity(GroupMemberActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ChatFixture.await(() -> row(members.groupMemberList, "Bob") != null);
        row(members.groupMemberList, "Bob").memberLayout.performClick();

        // the creator-changed notice closes Manage group for alice, who is no longer the owner
        ChatFixture.await(() -> members.isFinishing() && screen.isFinishing());
        im.bob.awaitMessage(m -> m.get("subType").getAsInt() == 6);
        for (Member member : GroupManagerAccessor.getGroupManager().getMembers(screen.sid, DataFetchType.LOCAL)) {
            assertEquals(member.getAccount(), "bob".equals(member.getAccount()), member.isOwner());
        }
        // nor does her member list offer Remove members any more
        GroupMemberActivity list = Robolectric.buildActivity(GroupMemberActivity.class, new Intent(screen, GroupMemberActivity.class).putExtra("sid", screen.sid)).setup().get();
        ChatFixture.await(() -> row(list.groupMemberList, "Bob") != null);
        assertFalse(list.findViewById(R.id.action_manage_del).isShown());
    }

    @Test
    public void departmentGroupListsTheUsersDepartmentAndCreatesItsGroup() throws Exception {
        // the IM as demo, a person of the org's 人力资源部 (with zhaolei)
        im.close();
        im = ChatFixture.login("demo");
        DepartGroupActivity screen = Robolectric.buildActivity(DepartGroupActivity.class).setup().get();
        ChatFixture.await(() -> text(screen.getWindow().getDecorView(), "人力资源部") != null);
        assertEquals("2 members", text(screen.getWindow().getDecorView(), "2 ").getText().toString());

        screen.findViewById(R.id.btn_create).performClick();
        Intent[] chat = new Intent[1];
        ChatFixture.await(() -> (chat[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals("人力资源部", chat[0].getStringExtra(V5ChatActivity.EXTRA_NAME));
        assertEquals(Arrays.asList("demo", "zhaolei"), accounts(chat[0].getStringExtra(V5ChatActivity.EXTRA_SID)));
    }

    /** The picture holding the code, read as the scanner reads one. */
    private static String qrText(String picture) {
        Result[] found = new Result[1];
        QrDecoder.analyzeFile(picture, new DefaultAnalyzeCallback(RuntimeEnvironment.getApplication()) {
            @Override
            public void onAnalyzeSuccess(Bitmap bitmap, Result result) {
                found[0] = result;
            }
        });
        return found[0] == null ? null : found[0].getText();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharedQrCodePictureHoldsTheCode() throws Exception {
        TeamInfo team = GroupManagerAccessor.getGroupManager().create(new String[]{"bob"}, null, new String[]{"Bob"}, null, "alice", "Team Q");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupQrCodeActivity.class)
                .putExtra(GroupQrCodeActivity.SID_EXTRA, team.getTeam_id()).putExtra(GroupQrCodeActivity.NAME_STR_EXTRA, "Team Q");
        GroupQrCodeActivity screen = Robolectric.buildActivity(GroupQrCodeActivity.class, intent).setup().visible().get();
        ChatFixture.await(() -> screen.qrcode.getDrawable() != null);
        assertTrue(text(screen.getWindow().getDecorView(), "Save").isShown());

        text(screen.getWindow().getDecorView(), "Share").performClick();
        ShadowLooper.idleMainLooper();
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Send to a chat").performClick();
        Intent[] choose = new Intent[1];
        ChatFixture.await(() -> (choose[0] = shadowOf(screen).getNextStartedActivity()) != null);
        String picture = choose[0].getStringExtra(ShareStrategy.QR_CODE_PATH_KEY);
        String code = qrText(picture);
        assertTrue(code, code.contains(RuntimeEnvironment.getApplication().getPackageName() + "#groupchat#" + team.getTeam_id()));
    }

    /** The scanner the contacts tab's "+" opens; its album answers with the group's code bob's phone showed, as a photo alice took. */
    private static GroupJoinActivity scanGroupCode(String teamId) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getExternalFilesDir(null), "code.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            VCardUtil.createVcard2DCode(app, VCardUtil.createVcardData(null, null, null, null, null, null,
                    app.getPackageName() + "#groupchat#" + teamId), 600).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        scanner.findViewById(R.id.btn_album).performClick();
        Intent album = shadowOf(scanner).getNextStartedActivity();
        shadowOf(scanner).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                MatisseActivity.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(Arrays.asList(photo.getPath()))));
        Intent[] join = new Intent[1];
        ChatFixture.await(() -> (join[0] = shadowOf(scanner).getNextStartedActivity()) != null);
        GroupJoinActivity screen = Robolectric.buildActivity(GroupJoinActivity.class, join[0]).setup().get();
        ChatFixture.await(() -> screen.teamInfo != null);
        return screen;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanningAGroupCodeJoinsItAndThenOffersItsChat() throws Exception {
        String teamId = bobsGroup("Team S", "lina");
        GroupJoinActivity join = scanGroupCode(teamId);
        assertFalse(join.startToGroupchatBtn.isShown());
        join.quitOrApplyBtn.performClick();
        Intent[] chat = new Intent[1];
        ChatFixture.await(() -> (chat[0] = shadowOf(join).getNextStartedActivity()) != null);
        assertEquals(teamId, chat[0].getStringExtra(V5ChatActivity.EXTRA_SID));
        assertEquals(Arrays.asList("bob", "lina", "alice"), accounts(teamId));

        GroupJoinActivity again = scanGroupCode(teamId);
        assertFalse(again.quitOrApplyBtn.isShown());
        again.startToGroupchatBtn.performClick();
        assertEquals(teamId, shadowOf(again).getNextStartedActivity().getStringExtra(V5ChatActivity.EXTRA_SID));
    }

    /** Lets the app's clock run (the location's fixes come each second) until done. */
    private static void settle(BooleanSupplier done) {
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            ScreenWalker.settle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void sameDigitsNearbyMakeOneFaceToFaceGroup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the phone as the start has it (its GPS, the app's location service), bound as the app binds it at a login
        ScreenWalker.bindWebService(app);
        ScreenWalker.gps(app);
        LocationManager.getInstance().bind(app);
        PrivateGroupActivity screen = Robolectric.buildActivity(PrivateGroupActivity.class).setup().get();
        for (TextView key : new TextView[]{screen.num1, screen.num2, screen.num3, screen.num4}) {
            key.performClick();
        }
        assertEquals(app.getString(R.string.private_group_error_num_msg), screen.private_group_info.getText().toString());
        settle(() -> screen.private_group_num1.getText().length() == 0);
        for (TextView key : new TextView[]{screen.num1, screen.num3, screen.num5, screen.num7}) {
            key.performClick();
        }
        settle(() -> screen.enterBtn.isShown());

        // bob, a few metres away, enters the same digits
        JsonObject data = new JsonObject();
        data.addProperty("accid", "1357");
        data.addProperty("team_name", MIMClient.getAppKey());
        data.addProperty("intro", "bob");
        data.addProperty("announcement", "Bob");
        data.addProperty("lat", 31.2286);
        data.addProperty("lng", 121.4783);
        String gathering = im.bob.request("team", "create_private_group", data).getAsJsonObject("data").get("group_id").getAsString();
        ChatFixture.await(() -> screen.userAdapter.getItemCount() == 2);
        screen.enterBtn.performClick();
        Intent[] chat = new Intent[1];
        ChatFixture.await(() -> (chat[0] = shadowOf(screen).getNextStartedActivity()) != null);
        String teamId = chat[0].getStringExtra(V5ChatActivity.EXTRA_SID);

        data = new JsonObject();
        data.addProperty("accid", "1357");
        data.addProperty("team_name", gathering);
        data.addProperty("intro", "Bob");
        im.bob.request("team", "apply_private_group", data);
        assertEquals(Arrays.asList("alice", "bob"), accounts(teamId));
        RecyclerView list = Robolectric.buildActivity(GroupActivity.class).setup().get().findViewById(R.id.recyclerView);
        ChatFixture.await(() -> text(list, app.getString(R.string.p_contacts_my_created_group) + app.getString(R.string.p_contacts_group_member_num, 1)) != null);
    }

    @Test
    public void ownerAgreesToAnApplicationInGroupNotices() throws Exception {
        TeamInfo team = GroupManagerAccessor.getGroupManager().create(new String[]{"zhangwei"}, null, new String[]{"张伟"}, null, "alice", "Team V");
        team.setJoin_mode("needVerify");
        GroupManagerAccessor.getGroupManager().updateTeamInfo(team, "alice");
        JsonObject data = new JsonObject();
        data.addProperty("id", team.getTeam_id());
        data.addProperty("nick_in_team", "Bob");
        im.bob.request("team", "apply_team", data);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupNoticeActivity.class)
                .putExtra(GroupNoticeActivity.SID_EXTRA, ImSidDelimiter.join("team", "alice"));
        GroupNoticeActivity notices = Robolectric.buildActivity(GroupNoticeActivity.class, intent).setup().visible().get();
        View[] agree = new View[1];
        ChatFixture.await(() -> (agree[0] = text(notices.mRecyclerView, RuntimeEnvironment.getApplication().getString(R.string.mc_agree))) != null && agree[0].isShown());
        agree[0].performClick();
        ChatFixture.await(() -> accounts(team.getTeam_id()).contains("bob"));
        // the row then shows the result (accepted notice 11) in place of its Deny and Agree (the list laid out as a frame does)
        ChatFixture.await(() -> {
            notices.mRecyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            notices.mRecyclerView.layout(0, 0, 1080, 1920);
            return (agree[0] = text(notices.mRecyclerView, RuntimeEnvironment.getApplication().getString(R.string.mc_agree))) != null
                    && agree[0].getId() == R.id.tv_action;
        });
        assertEquals(null, text(notices.mRecyclerView, RuntimeEnvironment.getApplication().getString(R.string.mc_deny)));
    }
}
