package com.drarezo.im;

import com.branoro.connect.BuildConfig;
import com.drarezo.im.api.MIMClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/** The other person in a chat: a second IM client speaking the frame protocol in plain JSON frames. */
public final class ImTestPeer implements AutoCloseable {
    private final Socket socket;
    private final BlockingQueue<JsonObject> replies = new LinkedBlockingQueue<>();
    private final BlockingQueue<JsonObject> messages = new LinkedBlockingQueue<>();
    private int sq = 1;
    /** The name the peer's messages carry: its user name capitalised. */
    private String name = "Bob";

    public ImTestPeer(String host, int port) throws IOException {
        socket = new Socket(host, port);
        Thread reader = new Thread(this::read, "im-test-peer");
        reader.setDaemon(true);
        reader.start();
    }

    private void read() {
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            while (true) {
                in.readByte();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                in.readShort();
                if (body.length == 0) {
                    // the server's heartbeat
                    continue;
                }
                JsonObject frame = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                String cid = frame.get("cid").getAsString();
                if ("msg".equals(cid) || "offMsg".equals(cid)) {
                    for (JsonElement m : frame.getAsJsonObject("data").getAsJsonArray("msgs")) {
                        messages.add(m.getAsJsonObject());
                    }
                } else {
                    replies.add(frame);
                }
            }
        } catch (IOException e) {
            // closed
        }
    }

    public synchronized JsonObject request(String sid, String cid, JsonObject data) throws Exception {
        JsonObject frame = new JsonObject();
        frame.addProperty("sid", sid);
        frame.addProperty("cid", cid);
        frame.addProperty("sq", sq++);
        frame.add("data", data);
        byte[] body = frame.toString().getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[body.length + 7];
        out[0] = 6;
        out[1] = (byte) (body.length >>> 24);
        out[2] = (byte) (body.length >>> 16);
        out[3] = (byte) (body.length >>> 8);
        out[4] = (byte) body.length;
        System.arraycopy(body, 0, out, 5, body.length);
        OutputStream os = socket.getOutputStream();
        os.write(out);
        os.flush();
        JsonObject reply = replies.poll(10, TimeUnit.SECONDS);
        if (reply == null) {
            throw new AssertionError("no reply to " + sid + "/" + cid);
        }
        return reply;
    }

    public JsonObject login(String user, String token) throws Exception {
        JsonObject login = new JsonObject();
        name = Character.toUpperCase(user.charAt(0)) + user.substring(1);
        login.addProperty("username", user);
        login.addProperty("accessToken", token);
        // the app key the app's IM logged in with: the peer is a colleague of the same domain
        login.addProperty("appKey", MIMClient.getAppKey() != null ? MIMClient.getAppKey() : BuildConfig.APP_KEY);
        JsonObject data = new JsonObject();
        data.add("login", login);
        return request("auth", "login", data);
    }

    /** Sends a message and returns it as the server stored it. */
    public JsonObject send(String sessionId, String toId, int type, int subType, JsonElement body) throws Exception {
        JsonObject msg = new JsonObject();
        msg.addProperty("sId", sessionId);
        msg.addProperty("toId", toId);
        msg.addProperty("fName", name);
        msg.addProperty("scene", "p2p");
        msg.addProperty("type", type);
        msg.addProperty("subType", subType);
        msg.add("body", body);
        JsonArray at = new JsonArray();
        at.add(toId);
        msg.add("atIds", at);
        JsonObject data = new JsonObject();
        data.add("msg", msg);
        return request("talk", "sendMsg", data).getAsJsonObject("data").getAsJsonObject("msg");
    }

    public JsonObject awaitMessage(Predicate<JsonObject> which) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            JsonObject m = messages.poll(200, TimeUnit.MILLISECONDS);
            if (m != null && which.test(m)) {
                return m;
            }
        }
        throw new AssertionError("no such message arrived");
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
