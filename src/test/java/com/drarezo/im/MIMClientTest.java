package com.drarezo.im;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.branoro.connect.BuildConfig;
import com.branoro.stub.StubServer;
import com.branoro.stub.im.ImStubServer;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.MIMSdkOption;
import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.manager.IMTime;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.type.SessionFilterType;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.imfile.FileSDK;
import com.drarezo.imfile.api.listenter.IDownloadListener;
import com.drarezo.imfile.api.listenter.IUploadListener;
import com.drarezo.imfile.api.model.IMFileTask;
import com.drarezo.imfile.api.request.From;
import com.drarezo.imfile.api.request.IMFileRequest;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import app.im.manager.ChatManagerAccessor;
import app.im.manager.MessageManagerAccessor;
import app.im.manager.SessionManagerAccessor;
import app.im.manager.SidManagerAccessor;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The IM engine through MIMClient, logged in as alice, against the server stand-in; bob is a second client. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MIMClientTest {
    private static String host;
    private static int port;
    private ImTestPeer bob;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
        String[] socket = System.getProperty(ImStubServer.SOCKET_PROPERTY).split(":");
        host = socket[0];
        port = Integer.parseInt(socket[1]);
    }

    @Before
    public void loginAlice() throws Exception {
        ImStubServer.reset();
        String server = System.getProperty(StubServer.PROPERTY) + "/";
        MIMClient.builder(RuntimeEnvironment.getApplication())
                .msgServer(host).msgPort(port).immHost(server).fileHttpV5(server).appkey(BuildConfig.APP_KEY).init();
        MIMClient.connect(MIMSdkOption.builder().username("alice").empId("alice").accessToken("token-a").build());
        await(() -> ImStubServer.onlineUsers().contains("alice") && MIMClient.getStatus() == StatusCode.LOGIN_SUCCESS);
        bob = new ImTestPeer(host, port);
        bob.login("bob", "token-b");
    }

    @After
    public void logout() throws Exception {
        bob.close();
        MIMClient.disconnect();
        MIMClient.clearListeners();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    private static String chatSid() {
        return SidManagerAccessor.getSidManager().getChatSid("alice", "bob");
    }

    private static IMMessage text(String body) {
        IMMessage message = new IMMessage();
        message.setFId("alice");
        message.setFName("Alice");
        message.setToId("bob");
        message.setScene("p2p");
        message.setType(MessageType.MESSAGE_CHAT.getTypeValue());
        message.setSubType(MessageType.SubType.MESSAGE_CHAT_COMMON.getValue());
        message.setBody(body);
        message.setTimestamp(IMTime.currentTimeMillis());
        return message;
    }

    private JsonObject bobSays(String text) throws Exception {
        return bob.send(chatSid(), "alice", MessageType.MESSAGE_CHAT.getTypeValue(),
                MessageType.SubType.MESSAGE_CHAT_COMMON.getValue(), new JsonPrimitive(text));
    }

    @Test
    public void connectsAndLogsIn() {
        assertEquals(StatusCode.LOGIN_SUCCESS, MIMClient.getStatus());
        assertEquals("alice", MIMClient.getUsername());
        assertTrue(ImStubServer.onlineUsers().contains("alice"));
    }

    @Test
    public void textReachesTheOtherClientAndBack() throws Exception {
        IMMessage message = text("hello bob");
        assertTrue(ChatManagerAccessor.getChatManager().sendMsg(message));
        JsonObject got = bob.awaitMessage(m -> "hello bob".equals(m.get("body").getAsString()));
        assertEquals("alice", got.get("fId").getAsString());
        assertEquals(IMMessage.DeliveryState.MSG_SEND_SUCCESS.getState(),
                MessageManagerAccessor.getMessageManager().querySent(message.getMsgLocalSeq()).getMsgDeliveryState());

        List<IMMessage> received = new CopyOnWriteArrayList<>();
        MIMClient.registerListener(new MessageListener() {
            @Override
            public void received(List<IMMessage> list) {
                received.addAll(list);
            }
        });
        bobSays("hi alice");
        await(() -> !received.isEmpty());
        assertEquals("hi alice", received.get(0).getBody());
        assertEquals("bob", received.get(0).getFId());
    }

    @Test
    public void sendWithoutConnectionIsStoredAsFailed() throws Exception {
        MIMClient.disconnect();
        IMMessage message = text("nobody hears this");
        assertTrue(!ChatManagerAccessor.getChatManager().sendMsg(message));
        assertEquals(IMMessage.DeliveryState.MSG_SEND_FAILED.getState(),
                MessageManagerAccessor.getMessageManager().querySent(message.getMsgLocalSeq()).getMsgDeliveryState());
    }

    @Test
    public void historyComesFromTheServer() throws Exception {
        assertTrue(ChatManagerAccessor.getChatManager().sendMsg(text("first")));
        bobSays("second");
        List<IMMessage> history = MessageManagerAccessor.getMessageManager().getRoamingMessage(chatSid(), 0, 20);
        assertEquals(2, history.size());
        assertEquals("first", history.get(0).getBody());
        assertEquals("second", history.get(1).getBody());
        assertEquals("bob", history.get(1).getFId());
    }

    @Test
    public void sessionListFollowsNewMessagesAndUnread() throws Exception {
        // "two" leaves after "one" has arrived and the clock has passed its time, so it is the newest
        JsonObject one = bobSays("one");
        long oneAt = one.get("timestamp").getAsLong() * 1000 + one.get("timestamp_u").getAsLong() / 1000;
        await(() -> {
            IMSession s = find(chatSid());
            return s != null && s.getUnread() == 1 && System.currentTimeMillis() > oneAt;
        });
        bobSays("two");
        await(() -> {
            IMSession s = find(chatSid());
            return s != null && s.getUnread() == 2;
        });
        IMSession session = find(chatSid());
        assertEquals("two", session.serialAndGet().getBody());
        assertEquals("bob", session.getUid());
        assertEquals(2, SessionManagerAccessor.getSessionManager().getAllUnread(0));
    }

    private static IMSession find(String sid) {
        for (IMSession s : SessionManagerAccessor.getSessionManager().queryByAidType(0, SessionFilterType.ALL)) {
            if (sid.equals(s.getSid())) {
                return s;
            }
        }
        return null;
    }

    @Test
    public void markReadAndSeeReadState() throws Exception {
        // alice reads what bob sent: her session clears and bob is told which message she read
        String mid = bobSays("read me").get("mid").getAsString();
        await(() -> MessageManagerAccessor.getMessageManager().queryByMid(mid) != null);
        IMMessage fromBob = MessageManagerAccessor.getMessageManager().queryByMid(mid);
        ChatManagerAccessor.getChatManager().hasRead(fromBob, "Alice", BuildConfig.APP_KEY);
        ChatManagerAccessor.getChatManager().hasMineRead(chatSid(), "Alice", false);
        JsonObject receipt = bob.awaitMessage(m -> m.get("subType").getAsInt()
                == MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_READ.getValue());
        assertTrue(receipt.get("body").toString().contains(mid));
        assertEquals(0, find(chatSid()).getUnread());

        // bob reads what alice sent: her message shows him as a reader
        IMMessage mine = text("did you read this?");
        assertTrue(ChatManagerAccessor.getChatManager().sendMsg(mine));
        String sentMid = MessageManagerAccessor.getMessageManager().querySent(mine.getMsgLocalSeq()).getMid();
        JsonObject readBody = new JsonObject();
        com.google.gson.JsonArray mids = new com.google.gson.JsonArray();
        mids.add(sentMid);
        readBody.add("mids", mids);
        bob.send(chatSid(), "alice", MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue(),
                MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_READ.getValue(), readBody);
        await(() -> MessageManagerAccessor.getMessageManager().queryByMid(sentMid).containRead("bob", null));
    }

    @Test
    public void fileMessageUploadsAndDownloads() throws Exception {
        await(() -> FileSDK.getBucket(From.IM).getId() != null);
        File file = File.createTempFile("report", ".txt");
        Files.write(file.toPath(), "quarterly numbers".getBytes(StandardCharsets.UTF_8));
        IMMessage message = text(null);
        message.setSubType(MessageType.SubType.MESSAGE_CHAT_FILE.getValue());
        CountDownLatch uploaded = new CountDownLatch(1);
        FileSDK.getImFileManagerV5().uploadV5(From.IM, file.getPath(), message).listener(new Upload(uploaded), null).start();
        assertTrue(uploaded.await(15, TimeUnit.SECONDS));
        ImMessageFileHelper.fillBody(message, Upload.task.get());
        assertTrue(ChatManagerAccessor.getChatManager().sendMsg(message));

        JsonObject got = bob.awaitMessage(m -> m.get("subType").getAsInt() == MessageType.SubType.MESSAGE_CHAT_FILE.getValue());
        String fileKey = got.getAsJsonObject("body").get("fileKey").getAsString();
        String bucket = got.getAsJsonObject("body").get("bucketId").getAsString();
        CountDownLatch downloaded = new CountDownLatch(1);
        AtomicReference<String> path = new AtomicReference<>();
        FileSDK.getImFileManagerV5().downloadV5(From.IM, fileKey, "copy.txt", got)
                .bucket(ImMessageFileHelper.getBucket(bucket))
                .listener(new IDownloadListener() {
                    @Override public void onStart(String tag, IMFileRequest request) { }
                    @Override public void onProcess(String tag, IMFileRequest request, long current, long total) { }
                    @Override public void onCancel(String tag, IMFileRequest request) { }
                    @Override public void onError(String tag, IMFileRequest request, Throwable throwable) { }
                    @Override public void onSuccess(String tag, IMFileRequest request, IMFileTask task) {
                        path.set(task.getFilePath());
                        downloaded.countDown();
                    }
                }).start();
        assertTrue(downloaded.await(15, TimeUnit.SECONDS));
        assertEquals("quarterly numbers", new String(Files.readAllBytes(new File(path.get()).toPath()), StandardCharsets.UTF_8));
        assertTrue(ImMessageFileHelper.isOk(fileKey));
    }

    private static final class Upload extends IUploadListener {
        static final AtomicReference<IMFileTask> task = new AtomicReference<>();
        private final CountDownLatch done;

        Upload(CountDownLatch done) {
            this.done = done;
        }

        @Override public void onStart(String tag, IMFileRequest request) { }
        @Override public void onProcess(String tag, IMFileRequest request, long current, long total) { }
        @Override public void onCancel(String tag, IMFileRequest request) { }
        @Override public void onError(String tag, IMFileRequest request, Throwable throwable) { }

        @Override
        public void onSuccess(String tag, IMFileRequest request, IMFileTask t) {
            task.set(t);
            done.countDown();
        }
    }
}
