package com.drarezo.session;

import com.branoro.connect.BuildConfig;
import com.branoro.stub.StubServer;
import com.branoro.stub.im.ImStubServer;
import com.drarezo.im.ImTestPeer;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.MIMSdkOption;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.type.StatusCode;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.im.manager.SidManagerAccessor;

/** alice logged in through MIMClient against the server stand-in, bob as a second client. */
public final class ChatFixture implements AutoCloseable {
    public final ImTestPeer bob;

    private ChatFixture(ImTestPeer bob) {
        this.bob = bob;
    }

    public static ChatFixture login() throws Exception {
        return login("alice");
    }

    /** As login(), with that user's client in alice's place. */
    public static ChatFixture login(String user) throws Exception {
        StubServer.start();
        ImStubServer.reset();
        String[] socket = System.getProperty(ImStubServer.SOCKET_PROPERTY).split(":");
        String server = System.getProperty(StubServer.PROPERTY) + "/";
        MIMClient.builder(RuntimeEnvironment.getApplication())
                .msgServer(socket[0]).msgPort(Integer.parseInt(socket[1])).immHost(server).fileHttpV5(server).appkey(BuildConfig.APP_KEY).init();
        MIMClient.connect(MIMSdkOption.builder().username(user).empId(user).accessToken("token-a").build());
        await(() -> ImStubServer.onlineUsers().contains(user) && MIMClient.getStatus() == StatusCode.LOGIN_SUCCESS);
        ImTestPeer bob = new ImTestPeer(socket[0], Integer.parseInt(socket[1]));
        bob.login("bob", "token-b");
        return new ChatFixture(bob);
    }

    public static String chatSid() {
        return SidManagerAccessor.getSidManager().getChatSid("alice", "bob");
    }

    /** bob sends alice a text. */
    public JsonObject bobSays(String text) throws Exception {
        return bob.send(chatSid(), "alice", MessageType.MESSAGE_CHAT.getTypeValue(),
                MessageType.SubType.MESSAGE_CHAT_COMMON.getValue(), new JsonPrimitive(text));
    }

    /** Waits for the condition, running the main looper meanwhile. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @Override
    public void close() throws Exception {
        bob.close();
        MIMClient.disconnect();
        MIMClient.clearListeners();
    }
}
