package com.drarezo.session.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.bean.UserAppAccess;
import com.branoro.connect.R;
import com.branoro.filepicker.activity.FilePickerAcitivty;
import com.branoro.stub.StubServer;
import com.branoro.stub.im.ImStubServer;
import com.drarezo.im.ImTestPeer;
import com.drarezo.im.ShadowMMKV;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.im.core.ImConnect;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.ChatFixture;
import com.drarezo.session.activity.MapActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.im.manager.SidManagerAccessor;

/**
 * The chat's "+" panel shows the entries the rights the IM server keeps for the user grant; a file
 * chosen in the file picker and a place picked on the map reach the colleague from it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatAddFragmentTest {
    private ImTestPeer colleague;
    private V5ChatActivity chat;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
        ShadowMMKV.resetStores();
        MucSdk.INSTANCE = null;
    }

    @Before
    public void allowed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void logout() throws Exception {
        leave();
        // the next test's application starts as a new install, with a login service of its own
        ShadowMMKV.resetStores();
        MucSdk.INSTANCE = null;
    }

    private void leave() throws Exception {
        if (colleague != null) {
            colleague.close();
        }
        MIMClient.disconnect();
        // the next login connects once the last connection has wound down
        ChatFixture.await(() -> ImStubServer.onlineUsers().isEmpty() && !ImConnect.getInstance().running.get());
    }

    /** The user's login (the IM logs in after it), zhangwei's chat opened and its "+" panel shown. */
    private List<String> openPanel(String user, String password) throws Exception {
        leave();
        UserAppAccess.instance = null;
        MucSdk.getInstance().pwdLogin(user, password).blockingFirst();
        ChatFixture.await(() -> ImStubServer.onlineUsers().contains(user) && MIMClient.getStatus() == StatusCode.LOGIN_SUCCESS
                && UserAppAccess.instance != null);
        String[] socket = System.getProperty(ImStubServer.SOCKET_PROPERTY).split(":");
        colleague = new ImTestPeer(socket[0], Integer.parseInt(socket[1]));
        colleague.login("zhangwei", "token-z");
        Intent intent = V5ChatActivity.intent(RuntimeEnvironment.getApplication())
                .sid(SidManagerAccessor.getSidManager().getChatSid(user, "zhangwei")).uid("zhangwei").mode(2).name("Zhang Wei").get();
        chat = Robolectric.buildActivity(V5ChatActivity.class, intent).setup().get();
        chat.chatBottomMoreBtn.performClick();
        View root = chat.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2200);
        return texts(chat.chatOptionsPanel, new ArrayList<>());
    }

    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** Taps the panel's entry and returns the screen it asks for a result. */
    private Intent tap(int entry) {
        View view = find(chat.chatOptionsPanel, chat.getString(entry));
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        return shadowOf(chat).getNextStartedActivityForResult().intent;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private JsonObject colleagueGets(MessageType.SubType subType) throws InterruptedException {
        return colleague.awaitMessage(m -> m.get("subType").getAsInt() == subType.getValue());
    }

    @Test
    public void entriesFollowTheUsersRights() throws Exception {
        String file = RuntimeEnvironment.getApplication().getString(R.string.chat_activity_file);
        String video = RuntimeEnvironment.getApplication().getString(R.string.chat_activity_small_video);
        String location = RuntimeEnvironment.getApplication().getString(R.string.chat_activity_position);
        String favorites = RuntimeEnvironment.getApplication().getString(R.string.p_favorites_title);

        List<String> demo = openPanel("demo", "demo1234");
        assertTrue(demo.toString(), demo.contains(file) && demo.contains(video) && demo.contains(location) && demo.contains(favorites));

        List<String> zhaolei = openPanel("zhaolei", "zhaolei1234");
        assertTrue(zhaolei.contains(favorites));
        assertFalse(zhaolei.toString(), zhaolei.contains(file) || zhaolei.contains(video) || zhaolei.contains(location));
    }

    @Test
    public void aFileChosenInThePickerReachesTheColleague() throws Exception {
        File doc = new File(RuntimeEnvironment.getApplication().getFilesDir(), "report.pdf");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write("%PDF-1.4 quarterly report".getBytes());
        }
        openPanel("demo", "demo1234");

        Intent pick = tap(R.string.chat_activity_file);
        assertEquals(FilePickerAcitivty.class.getName(), pick.getComponent().getClassName());
        FilePickerAcitivty picker = Robolectric.buildActivity(FilePickerAcitivty.class, pick).setup().get();
        picker.handleFilePath(true, doc.getPath());
        picker.file_picker_send.performClick();
        ShadowActivity answer = shadowOf(picker);
        shadowOf(chat).receiveResult(pick, answer.getResultCode(), answer.getResultIntent());

        JsonObject body = colleagueGets(MessageType.SubType.MESSAGE_CHAT_FILE).getAsJsonObject("body");
        assertEquals("report.pdf", body.get("fName").getAsString());
        assertEquals(doc.length(), body.get("fSize").getAsLong());
    }

    @Test
    public void aPlacePickedOnTheMapReachesTheColleague() throws Exception {
        openPanel("demo", "demo1234");

        Intent map = tap(R.string.chat_activity_position);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // the map screen's answer for a picked place (AMap's map and services do not run here)
        shadowOf(chat).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("latitude", 31.2304)
                .putExtra("longitude", 121.4737).putExtra("address", "上海市黄浦区人民大道200号"));

        JsonObject body = colleagueGets(MessageType.SubType.MESSAGE_CHAT_LOCATION).getAsJsonObject("body");
        assertEquals(31.2304, body.get("latitude").getAsDouble(), 1e-9);
        assertEquals(121.4737, body.get("longitude").getAsDouble(), 1e-9);
        assertEquals("上海市黄浦区人民大道200号", body.get("desc").getAsString());
    }

    @Test
    public void aPlaceSouthAndWestOfZeroReachesTheColleague() throws Exception {
        openPanel("demo", "demo1234");

        Intent map = tap(R.string.chat_activity_position);
        shadowOf(chat).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("latitude", -34.6037)
                .putExtra("longitude", -58.3816).putExtra("address", "Av. de Mayo 500, Buenos Aires"));

        JsonObject body = colleagueGets(MessageType.SubType.MESSAGE_CHAT_LOCATION).getAsJsonObject("body");
        assertEquals(-34.6037, body.get("latitude").getAsDouble(), 1e-9);
        assertEquals(-58.3816, body.get("longitude").getAsDouble(), 1e-9);
    }
}
