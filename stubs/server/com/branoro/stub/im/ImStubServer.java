// Stand-in for the IM server, which can't be had: an in-memory loopback server speaking the frame
// protocol of com.drarezo.im.core (type byte, 4-byte length, JSON body {sid,cid,sq,data}, 2-byte
// CRC; bodies of type JSON_ENCRYPT are gzip + AES as ImSecurity does). It serves login, message
// send and delivery (offline messages kept until the user logs in; what the server itself sends, such
// as a service account's push, through deliverFromServer), read receipts (they are messages to the
// sender), user settings (setCache) and teams (members kept under the names they were added with, a
// team's picture; a team's info change, new and removed members and its dismissal reach its members as
// team notices; joining by application, which the owner may have to pass; face-to-face groups of the people who
// enter the same digits nearby) and its heartbeat; its REST side (beside the other
// parts' handlers in StubServer) serves the message history, the user's file bucket and the file
// upload/download of the file service, each account's access rights (user/access), each
// user's starred groups (team/category), a group picture's upload (team/head) and department groups
// (team/dept: the org stand-in's people of the departments as members).
package com.branoro.stub.im;

import com.branoro.stub.OrgHandler;
import com.branoro.stub.StubServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ImStubServer {
    /** System property naming the socket, "host:port"; the app's IM settings read it. */
    public static final String SOCKET_PROPERTY = "connect.im.socket";

    private static final byte HEARTBEAT_REQ = 1, HEARTBEAT_RSP = 2, NEGOTIATE_REQ = 3, NEGOTIATE_RSP = 4,
            JSON = 6, JSON_ENCRYPT = 7;
    /** The frame key: AndroidManagerImpl.emk(), i.e. its prefix and this build's e_m_k_h string. */
    private static final String EMK = "EMK_KEY_PREFIX_PLACEHOLDER" + "stub00";

    private static final Gson GSON = new Gson();
    private static ServerSocket socket;

    /** Connected, logged-in clients by user name. */
    private static final Map<String, List<Conn>> ONLINE = new ConcurrentHashMap<>();
    /** Messages for users who were not connected, delivered at their next login. */
    private static final Map<String, List<JsonObject>> OFFLINE = new ConcurrentHashMap<>();
    /** Every message by session id, in order. */
    private static final Map<String, List<JsonObject>> HISTORY = new ConcurrentHashMap<>();
    private static final Map<String, JsonObject> CACHE = new ConcurrentHashMap<>();
    private static final Map<String, JsonObject> TEAMS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, JsonObject>> MEMBERS = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    /** Each user's starred groups (team/category), by user name. */
    private static final Map<String, Set<String>> CATEGORY = new ConcurrentHashMap<>();
    /** Each account's access rights, as the company grants them (the fields UserAppAccess reads). */
    private static final Map<String, JsonObject> ACCESS = new ConcurrentHashMap<>();
    private static final AtomicInteger PUSH_SQ = new AtomicInteger(100000);
    private static final AtomicLong IDS = new AtomicLong();
    private static final AtomicLong TEAM_IDS = new AtomicLong(10000000000000000L);

    static {
        // demo holds every right the app gates; zhaolei (a colleague of demo's department) sends
        // text and pictures only: no files, small videos, locations, saved pictures or new groups
        grant("demo", "fileAccess", "smallVideoAccess", "imageAccess", "imageSaveAccess",
                "sendLocationInMap", "emailAccess", "groupAccess", "groupAssist", "groupWithDepartAccess",
                "meixinPhoneAccess", "gpsC", "imScanCode", "imTranslate", "imMpmSubscribe", "wyAvchat", "showMyPc",
                "cocoAccess", "cocoToTask", "cocoToSchedule", "cocoToMeeting", "cocoSendTask", "cocoSendSchedule",
                "cocoSendMeeting", "imageWaterMark", "bgWaterMark", "docWaterMark", "orgWaterMark");
        ACCESS.get("demo").addProperty("fileLimit", "100");
        grant("zhaolei", "imageAccess", "emailAccess");
        ACCESS.get("zhaolei").addProperty("fileLimit", "20");
    }

    /** Grants an account rights, as the company's administrator does; user/access answers them from then on. */
    public static void grant(String user, String... rights) {
        JsonObject access = ACCESS.computeIfAbsent(user, k -> new JsonObject());
        for (String right : rights) {
            access.addProperty(right, "1");
        }
    }

    private ImStubServer() {
    }

    /** Opens the socket once, adds the REST routes and publishes the socket's address. */
    public static synchronized void start() throws IOException {
        if (socket == null) {
            socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread accept = new Thread(ImStubServer::acceptLoop, "im-stub-accept");
            accept.setDaemon(true);
            accept.start();
            // the server's heartbeat keeps each connection alive: a client closes one it heard nothing on for 100 s
            Thread heartbeat = new Thread(ImStubServer::heartbeats, "im-stub-heartbeat");
            heartbeat.setDaemon(true);
            heartbeat.start();
            StubServer.route("/im/v1/", ImStubServer::rest);
            StubServer.route("/file/", ImStubServer::files);
        }
        System.setProperty(SOCKET_PROPERTY, "127.0.0.1:" + socket.getLocalPort());
    }

    /** Forgets all users, messages, teams and files (between tests). */
    public static void reset() {
        for (List<Conn> conns : ONLINE.values()) {
            for (Conn c : conns) {
                c.close();
            }
        }
        ONLINE.clear();
        OFFLINE.clear();
        HISTORY.clear();
        CACHE.clear();
        TEAMS.clear();
        MEMBERS.clear();
        FILES.clear();
        CATEGORY.clear();
        GATHERINGS.clear();
    }

    public static List<String> onlineUsers() {
        List<String> users = new ArrayList<>();
        for (Map.Entry<String, List<Conn>> e : ONLINE.entrySet()) {
            if (!e.getValue().isEmpty()) {
                users.add(e.getKey());
            }
        }
        return users;
    }

    /** Every 30 s a heartbeat request to each connected client, which answers it. */
    private static void heartbeats() {
        while (true) {
            try {
                Thread.sleep(30_000);
            } catch (InterruptedException e) {
                return;
            }
            for (List<Conn> conns : ONLINE.values()) {
                for (Conn c : conns) {
                    c.heartbeat();
                }
            }
        }
    }

    private static void acceptLoop() {
        while (true) {
            try {
                Socket s = socket.accept();
                Conn conn = new Conn(s);
                Thread t = new Thread(conn::run, "im-stub-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    // ---- frames ----

    static byte[] crc(byte[] data) {
        int v = 0xFFFF;
        for (byte b : data) {
            v ^= b & 0xFF;
            for (int j = 0; j < 8; j++) {
                v = (v & 1) != 0 ? (v >>> 1) ^ 0xA001 : v >>> 1;
            }
        }
        return new byte[]{(byte) ((v >> 8) & 0xFF), (byte) (v & 0xFF)};
    }

    static byte[] decodeBody(byte type, byte[] body) throws Exception {
        if (type != JSON_ENCRYPT) {
            return body;
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(EMK.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(new byte[16]));
        byte[] zipped = cipher.doFinal(body);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException trailingPadding) {
            // the zero padding after the gzip member ends the stream
        }
        return out.toByteArray();
    }

    static byte[] encodeBody(byte type, byte[] json) throws Exception {
        if (type != JSON_ENCRYPT) {
            return json;
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
            gz.write(json);
        }
        byte[] plain = zipped.toByteArray();
        byte[] padded = new byte[plain.length + (16 - plain.length % 16)];
        System.arraycopy(plain, 0, padded, 0, plain.length);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(EMK.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(new byte[16]));
        return cipher.doFinal(padded);
    }

    /** One connected client. */
    static final class Conn {
        final Socket socket;
        volatile String user;
        volatile String appKey;
        volatile byte type = JSON;

        Conn(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                while (true) {
                    byte t = in.readByte();
                    int length = in.readInt();
                    byte[] body = new byte[length];
                    in.readFully(body);
                    in.readShort();
                    if (t == HEARTBEAT_REQ || t == HEARTBEAT_RSP || t == NEGOTIATE_REQ || t == NEGOTIATE_RSP) {
                        continue;
                    }
                    if (t == JSON || t == JSON_ENCRYPT) {
                        type = t;
                        JsonObject frame = new JsonParser().parse(new String(decodeBody(t, body), StandardCharsets.UTF_8)).getAsJsonObject();
                        handle(this, frame);
                    }
                }
            } catch (Exception e) {
                // connection closed
            } finally {
                close();
            }
        }

        synchronized void send(JsonObject frame) {
            try {
                byte[] data = encodeBody(type, frame.toString().getBytes(StandardCharsets.UTF_8));
                byte[] out = new byte[data.length + 7];
                out[0] = type;
                out[1] = (byte) (data.length >>> 24);
                out[2] = (byte) (data.length >>> 16);
                out[3] = (byte) (data.length >>> 8);
                out[4] = (byte) data.length;
                System.arraycopy(data, 0, out, 5, data.length);
                byte[] c = crc(data);
                out[out.length - 2] = c[0];
                out[out.length - 1] = c[1];
                OutputStream os = socket.getOutputStream();
                os.write(out);
                os.flush();
            } catch (Exception e) {
                close();
            }
        }

        synchronized void heartbeat() {
            try {
                byte[] c = crc(new byte[0]);
                socket.getOutputStream().write(new byte[]{HEARTBEAT_REQ, 0, 0, 0, 0, c[0], c[1]});
                socket.getOutputStream().flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            if (user != null) {
                List<Conn> conns = ONLINE.get(user);
                if (conns != null) {
                    conns.remove(this);
                }
            }
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private static JsonObject reply(JsonObject request, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("sid", str(request, "sid"));
        r.addProperty("cid", str(request, "cid"));
        r.addProperty("sq", request.has("sq") ? request.get("sq").getAsInt() : 0);
        r.add("data", data == null ? new JsonObject() : data);
        return r;
    }

    private static JsonObject error(JsonObject request, String code, String msg) {
        JsonObject r = reply(request, null);
        r.remove("data");
        JsonObject err = new JsonObject();
        err.addProperty("code", code);
        err.addProperty("msg", msg);
        r.add("err", err);
        return r;
    }

    private static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return null;
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                // a null app key stands for the client's own app
                list.add(e.isJsonNull() ? null : e.getAsString());
            }
        }
        return list;
    }

    // ---- commands ----

    static void handle(Conn conn, JsonObject frame) {
        String sid = str(frame, "sid");
        String cid = str(frame, "cid");
        JsonObject data = obj(frame, "data");
        if ("auth".equals(sid) && "login".equals(cid)) {
            login(conn, frame, obj(data, "login"));
            return;
        }
        if (conn.user == null) {
            conn.send(error(frame, "12403", "not logged in"));
            return;
        }
        switch (cid == null ? "" : cid) {
            case "syncDone":
                conn.send(reply(frame, null));
                break;
            case "sendMsg":
                sendMsg(conn, frame, obj(data, "msg"));
                break;
            case "msg":
                // receipt of delivered messages: nothing is resent in memory
                break;
            case "setCache": {
                data.addProperty("timestamp", System.currentTimeMillis() / 1000);
                CACHE.put(conn.user, data);
                conn.send(reply(frame, data));
                break;
            }
            case "refreshOnlineStatus": {
                JsonArray users = new JsonArray();
                for (String u : strings(data, "users")) {
                    JsonObject s = new JsonObject();
                    s.addProperty("username", u);
                    s.addProperty("online", ONLINE.containsKey(u) && !ONLINE.get(u).isEmpty());
                    users.add(s);
                }
                JsonObject out = new JsonObject();
                out.add("users", users);
                conn.send(reply(frame, out));
                break;
            }
            default:
                if ("team".equals(sid)) {
                    team(conn, frame, cid, data);
                } else {
                    conn.send(error(frame, "404", "unknown command " + sid + "/" + cid));
                }
        }
    }

    static void login(Conn conn, JsonObject frame, JsonObject login) {
        String user = str(login, "username");
        String token = str(login, "accessToken");
        if (user == null || user.isEmpty() || token == null || token.isEmpty()) {
            conn.send(error(frame, "12402", "invalid username or token"));
            return;
        }
        conn.user = user;
        conn.appKey = str(login, "appKey");
        ONLINE.computeIfAbsent(user, k -> new CopyOnWriteArrayList<>()).add(conn);
        JsonObject data = new JsonObject();
        JsonArray ports = new JsonArray();
        for (Conn other : ONLINE.get(user)) {
            if (other != conn) {
                ports.add("PC");
            }
        }
        data.add("loginPorts", ports);
        conn.send(reply(frame, data));
        List<JsonObject> pending = OFFLINE.remove(user);
        if (pending != null && !pending.isEmpty()) {
            push(conn, "offMsg", pending);
        }
    }

    /** Stores the message, answers the sender with it as stored and delivers it to its recipients. */
    static void sendMsg(Conn conn, JsonObject frame, JsonObject msg) {
        long now = System.currentTimeMillis();
        msg.addProperty("mid", "m" + now + "-" + IDS.incrementAndGet());
        msg.addProperty("timestamp", String.valueOf(now / 1000));
        msg.addProperty("timestamp_u", String.format("%06d", (now % 1000) * 1000));
        msg.addProperty("fId", conn.user);
        if (!msg.has("fApp") || msg.get("fApp").isJsonNull()) {
            msg.addProperty("fApp", conn.appKey);
        }
        String sessionId = str(msg, "sId");
        if (sessionId == null) {
            String to = str(msg, "toId");
            sessionId = conn.user.compareTo(to) <= 0 ? conn.user + "_" + to : to + "_" + conn.user;
            msg.addProperty("sId", sessionId);
        }
        // a read receipt (normal notice 2, or 4 from the user's other ports) reaches its recipients, no history
        if (!"3".equals(str(msg, "type")) || !"2".equals(str(msg, "subType")) && !"4".equals(str(msg, "subType"))) {
            HISTORY.computeIfAbsent(sessionId, k -> new CopyOnWriteArrayList<>()).add(msg);
        }
        JsonObject out = new JsonObject();
        out.add("msg", msg);
        conn.send(reply(frame, out));

        Set<String> recipients = new LinkedHashSet<>();
        Map<String, JsonObject> members = MEMBERS.get(sessionId);
        if (members != null) {
            recipients.addAll(members.keySet());
        } else if (str(msg, "toId") != null) {
            recipients.add(str(msg, "toId"));
        }
        for (String user : recipients) {
            deliver(user, msg, conn);
        }
    }

    /**
     * Delivers a message the server itself sends (a service account's push: type 4, the push in its body) to user,
     * with its id and time as a sent message gets them; kept until the user's next login when not connected.
     */
    public static void deliverFromServer(String user, JsonObject msg) {
        long now = System.currentTimeMillis();
        msg.addProperty("mid", "m" + now + "-" + IDS.incrementAndGet());
        msg.addProperty("timestamp", String.valueOf(now / 1000));
        msg.addProperty("timestamp_u", String.format("%06d", (now % 1000) * 1000));
        msg.addProperty("toId", user);
        deliver(user, msg, null);
    }

    static void deliver(String user, JsonObject msg, Conn from) {
        List<Conn> conns = ONLINE.get(user);
        boolean delivered = false;
        if (conns != null) {
            for (Conn c : conns) {
                if (c != from) {
                    push(c, "msg", Collections.singletonList(msg));
                    delivered = true;
                }
            }
        }
        if (!delivered && (from == null || !user.equals(from.user))) {
            OFFLINE.computeIfAbsent(user, k -> new CopyOnWriteArrayList<>()).add(msg);
        }
    }

    static void push(Conn conn, String cid, List<JsonObject> msgs) {
        JsonObject frame = new JsonObject();
        frame.addProperty("sid", "talk");
        frame.addProperty("cid", cid);
        frame.addProperty("sq", PUSH_SQ.incrementAndGet());
        JsonObject data = new JsonObject();
        JsonArray array = new JsonArray();
        JsonArray tids = new JsonArray();
        for (JsonObject m : msgs) {
            array.add(m);
            tids.add(str(m, "mid"));
        }
        data.add("msgs", array);
        data.add("tids", tids);
        frame.add("data", data);
        conn.send(frame);
    }

    // ---- teams ----

    /** A member as the team keeps it: its name in the team is the one the member was added under (account_nicknames). */
    private static JsonObject member(String teamId, String account, String appKey, String role, String nick) {
        JsonObject m = new JsonObject();
        m.addProperty("team_id", teamId);
        m.addProperty("account", account);
        m.addProperty("accountApp", appKey);
        m.addProperty("role", role);
        m.addProperty("nick_in_team", nick);
        m.addProperty("status", "1");
        m.addProperty("joined_at", String.valueOf(System.currentTimeMillis() / 1000));
        return m;
    }

    private static JsonArray membersOf(String teamId) {
        JsonArray list = new JsonArray();
        Map<String, JsonObject> members = MEMBERS.get(teamId);
        if (members != null) {
            for (JsonObject m : members.values()) {
                list.add(m);
            }
        }
        return list;
    }

    static void team(Conn conn, JsonObject frame, String cid, JsonObject data) {
        String teamId = str(data, "id");
        switch (cid) {
            case "create_team": {
                JsonObject team = obj(data, "team");
                String id = String.valueOf(TEAM_IDS.incrementAndGet());
                team.addProperty("team_id", id);
                team.addProperty("owner", conn.user);
                Map<String, JsonObject> members = new LinkedHashMap<>();
                members.put(conn.user, member(id, conn.user, conn.appKey, "1", null));
                List<String> keys = strings(data, "account_appkeys");
                List<String> accounts = strings(data, "accounts");
                List<String> nicks = strings(data, "account_nicknames");
                for (int i = 0; i < accounts.size(); i++) {
                    String account = accounts.get(i);
                    members.putIfAbsent(account, member(id, account, i < keys.size() ? keys.get(i) : conn.appKey, "3", i < nicks.size() ? nicks.get(i) : null));
                }
                team.addProperty("member_num", members.size());
                top(team, members);
                TEAMS.put(id, team);
                MEMBERS.put(id, members);
                JsonObject out = new JsonObject();
                out.addProperty("team", team.toString());
                out.add("memberlist", membersOf(id));
                conn.send(reply(frame, out));
                // the members learn of the group from the member-added notice naming the ones added (all but the creator)
                teamNotice(conn, id, 2, added(id, str(team, "name"), new ArrayList<>(members.values()).subList(1, members.size())));
                break;
            }
            case "get_teams": {
                JsonArray list = new JsonArray();
                for (Map.Entry<String, Map<String, JsonObject>> e : MEMBERS.entrySet()) {
                    if (e.getValue().containsKey(conn.user) && TEAMS.containsKey(e.getKey())) {
                        list.add(TEAMS.get(e.getKey()));
                    }
                }
                JsonObject out = new JsonObject();
                out.add("teamlist", list);
                conn.send(reply(frame, out));
                break;
            }
            case "get_team": {
                JsonObject team = TEAMS.get(teamId);
                conn.send(team == null ? error(frame, "801", "no such team") : reply(frame, team));
                break;
            }
            case "get_team_members": {
                JsonObject out = new JsonObject();
                out.add("memberlist", membersOf(teamId));
                conn.send(reply(frame, out));
                break;
            }
            case "add_team_members": {
                Map<String, JsonObject> members = MEMBERS.get(teamId);
                if (members == null) {
                    conn.send(error(frame, "801", "no such team"));
                    break;
                }
                List<String> keys = strings(data, "account_appkeys");
                List<String> accounts = strings(data, "accounts");
                List<String> nicks = strings(data, "account_nicknames");
                // the members learn who joined from the member-added notice (accounts, app keys, names by position)
                JsonObject added = new JsonObject();
                added.addProperty("team_id", teamId);
                added.addProperty("teamname", str(TEAMS.get(teamId), "name"));
                JsonArray from = new JsonArray(), fApps = new JsonArray(), names = new JsonArray();
                for (int i = 0; i < accounts.size(); i++) {
                    String key = i < keys.size() && keys.get(i) != null ? keys.get(i) : conn.appKey;
                    String nick = i < nicks.size() ? nicks.get(i) : null;
                    if (members.putIfAbsent(accounts.get(i), member(teamId, accounts.get(i), key, "3", nick)) == null) {
                        from.add(accounts.get(i));
                        fApps.add(key);
                        names.add(nick != null ? nick : "");
                    }
                }
                added.add("fromArr", from);
                added.add("fAppArr", fApps);
                added.add("nick_in_teamArr", names);
                TEAMS.get(teamId).addProperty("member_num", members.size());
                top(TEAMS.get(teamId), members);
                conn.send(reply(frame, TEAMS.get(teamId)));
                if (from.size() > 0) {
                    teamNotice(conn, teamId, 2, added);
                }
                break;
            }
            case "remove_team_members":
            case "leave_team": {
                Map<String, JsonObject> members = MEMBERS.get(teamId);
                if (members == null) {
                    conn.send(error(frame, "801", "no such team"));
                    break;
                }
                boolean leave = "leave_team".equals(cid);
                if (!leave && (!members.containsKey(conn.user) || "3".equals(str(members.get(conn.user), "role")))) {
                    conn.send(error(frame, "803", "only the owner and the managers remove members"));
                    break;
                }
                List<String> accounts = leave ? Collections.singletonList(conn.user) : strings(data, "accounts");
                List<JsonObject> gone = new ArrayList<>();
                JsonArray targets = new JsonArray();
                for (String account : accounts) {
                    JsonObject m = members.remove(account);
                    if (m != null) {
                        gone.add(m);
                        targets.add(account);
                    }
                }
                TEAMS.get(teamId).addProperty("member_num", members.size());
                top(TEAMS.get(teamId), members);
                conn.send(reply(frame, TEAMS.get(teamId)));
                // the members and each one who went learn it from a member-removed notice: from is who went,
                // a removal names the removed in targets, with reason 1
                for (JsonObject m : gone) {
                    JsonObject body = new JsonObject();
                    body.addProperty("from", str(m, "account"));
                    body.addProperty("fApp", str(m, "accountApp"));
                    body.addProperty("team_id", teamId);
                    body.addProperty("teamname", str(TEAMS.get(teamId), "name"));
                    if (str(m, "nick_in_team") != null) {
                        body.addProperty("nick_in_team", str(m, "nick_in_team"));
                    }
                    if (!leave) {
                        body.add("targets", targets);
                        body.addProperty("reason", 1);
                    }
                    deliver(str(m, "account"), teamNotice(conn, teamId, 3, body), null);
                }
                break;
            }
            case "dismiss_team": {
                JsonObject team = TEAMS.remove(teamId);
                Map<String, JsonObject> members = MEMBERS.remove(teamId);
                conn.send(reply(frame, null));
                if (team != null && members != null) {
                    // every member learns it from the dismissed notice
                    JsonObject body = new JsonObject();
                    body.addProperty("from", conn.user);
                    body.addProperty("team_id", teamId);
                    body.addProperty("teamname", str(team, "name"));
                    JsonObject msg = teamNotice(conn, teamId, 4, body);
                    for (String user : members.keySet()) {
                        deliver(user, msg, null);
                    }
                }
                break;
            }
            case "update_team": {
                JsonObject team = obj(data, "team");
                String id = str(team, "team_id");
                if (id == null || !TEAMS.containsKey(id)) {
                    conn.send(error(frame, "801", "no such team"));
                    break;
                }
                for (Map.Entry<String, JsonElement> e : team.entrySet()) {
                    TEAMS.get(id).add(e.getKey(), e.getValue());
                }
                conn.send(reply(frame, TEAMS.get(id)));
                // the members learn the team's new info (name, notice, modes) from its info-changed notice
                JsonObject body = new JsonObject();
                body.addProperty("teaminfo", TEAMS.get(id).toString());
                teamNotice(conn, id, 5, body);
                break;
            }
            case "update_team_head": {
                // the team's picture: the url team/head answered for the uploaded file
                JsonObject team = TEAMS.get(teamId);
                if (team == null) {
                    conn.send(error(frame, "801", "no such team"));
                    break;
                }
                team.addProperty("headinfo", str(data, "headinfo"));
                conn.send(reply(frame, team));
                break;
            }
            case "add_team_managers":
            case "remove_team_managers": {
                // the listed members become managers (role 2) or plain members again (3); the members learn it
                // from the manager-added or -removed notice (accounts, their app keys and names by position)
                Map<String, JsonObject> members = MEMBERS.get(teamId);
                if (members == null) {
                    conn.send(error(frame, "801", "no such team"));
                    break;
                }
                boolean add = "add_team_managers".equals(cid);
                JsonArray accounts = new JsonArray(), keys = new JsonArray(), names = new JsonArray();
                for (String account : strings(data, "accounts")) {
                    JsonObject m = members.get(account);
                    if (m != null && !"1".equals(str(m, "role"))) {
                        m.addProperty("role", add ? "2" : "3");
                        accounts.add(account);
                        keys.add(str(m, "accountApp"));
                        names.add(str(m, "nick_in_team") != null ? str(m, "nick_in_team") : "");
                    }
                }
                conn.send(reply(frame, TEAMS.get(teamId)));
                if (accounts.size() > 0) {
                    JsonObject body = new JsonObject();
                    body.addProperty("from", conn.user);
                    body.addProperty("fApp", conn.appKey);
                    body.addProperty("team_id", teamId);
                    body.add("accounts", accounts);
                    body.add("account_appkeys", keys);
                    body.add("account_nicknames", names);
                    teamNotice(conn, teamId, add ? 7 : 8, body);
                }
                break;
            }
            case "transfer_managers": {
                // the owner's role goes to the member named in to, the old owner stays as a member; the members learn
                // it from the creator-changed notice (from, fApp, to, team_id, the new owner's nick_in_team)
                Map<String, JsonObject> members = MEMBERS.get(teamId);
                JsonObject from = members == null ? null : members.get(str(data, "from"));
                JsonObject to = members == null ? null : members.get(str(data, "to"));
                if (from == null || to == null || !"1".equals(str(from, "role"))) {
                    conn.send(error(frame, "801", "no such team, owner or member"));
                    break;
                }
                from.addProperty("role", "3");
                to.addProperty("role", "1");
                TEAMS.get(teamId).addProperty("owner", str(to, "account"));
                conn.send(reply(frame, TEAMS.get(teamId)));
                JsonObject body = new JsonObject();
                body.addProperty("from", str(from, "account"));
                body.addProperty("fApp", str(from, "accountApp"));
                body.addProperty("to", str(to, "account"));
                body.addProperty("team_id", teamId);
                if (str(to, "nick_in_team") != null) {
                    body.addProperty("nick_in_team", str(to, "nick_in_team"));
                }
                teamNotice(conn, teamId, 6, body);
                break;
            }
            case "search_teams": {
                // the teams whose name holds the query (name), page pageno (from 1) of pagesize of them
                String word = str(data, "name") == null ? "" : str(data, "name").toLowerCase(Locale.ROOT);
                int size = number(str(data, "pagesize"), 100), skip = (number(str(data, "pageno"), 1) - 1) * size;
                JsonArray list = new JsonArray();
                for (JsonObject team : TEAMS.values()) {
                    if (String.valueOf(str(team, "name")).toLowerCase(Locale.ROOT).contains(word) && skip-- <= 0 && list.size() < size) {
                        list.add(team);
                    }
                }
                JsonObject out = new JsonObject();
                out.add("teamlist", list);
                conn.send(reply(frame, out));
                break;
            }
            // ---- joining by a group's QR code; face-to-face groups ----
            case "get_team_memberinfo": {
                // the member asked for (account), else the asker; one who is not in the team gets an error
                String account = str(data, "account") == null || str(data, "account").isEmpty() ? conn.user : str(data, "account");
                JsonObject m = MEMBERS.getOrDefault(teamId, Collections.emptyMap()).get(account);
                conn.send(m == null ? error(frame, "803", "not a member of the team") : reply(frame, m));
                break;
            }
            case "apply_team": {
                JsonObject team = TEAMS.get(teamId);
                if (team == null || "rejectAll".equals(str(team, "join_mode"))) {
                    conn.send(error(frame, team == null ? "801" : "803", team == null ? "no such team" : "the team takes no applications"));
                    break;
                }
                JsonObject out = new JsonObject();
                out.addProperty("team_id", teamId);
                conn.send(reply(frame, out));
                if (!"needVerify".equals(str(team, "join_mode"))) {
                    join(conn, teamId, conn.user, conn.appKey, str(data, "nick_in_team"));
                    break;
                }
                // the owner and the managers get the application in their group notices, and pass or reject it
                JsonObject body = new JsonObject();
                body.addProperty("from", conn.user);
                body.addProperty("fApp", conn.appKey);
                body.addProperty("team_id", teamId);
                body.addProperty("teamname", str(team, "name"));
                body.addProperty("nick_in_team", str(data, "nick_in_team"));
                body.addProperty("ps", str(data, "ps"));
                for (JsonObject m : MEMBERS.get(teamId).values()) {
                    if (!"3".equals(str(m, "role"))) {
                        deliver(str(m, "account"), notice(conn, "team|" + str(m, "account"), str(m, "account"), 10, body), null);
                    }
                }
                break;
            }
            case "pass_team_apply":
            case "reject_team_apply": {
                JsonObject self = MEMBERS.getOrDefault(teamId, Collections.emptyMap()).get(conn.user);
                if (self == null || "3".equals(str(self, "role"))) {
                    conn.send(error(frame, "803", "only the owner and the managers decide on applications"));
                    break;
                }
                conn.send(reply(frame, null));
                // the owner and the managers learn it from the accepted notice (11, operator: who agreed) or the
                // rejected one (12, from the one who denied), which the applicant gets too
                boolean pass = "pass_team_apply".equals(cid);
                if (pass) {
                    join(conn, teamId, str(data, "to"), str(data, "toApp"), str(data, "nick_in_team"));
                }
                JsonObject body = new JsonObject();
                body.addProperty("from", str(data, "to"));
                if (pass) {
                    body.addProperty("operator", conn.user);
                } else {
                    body.addProperty("fApp", str(data, "toApp"));
                }
                body.addProperty("team_id", teamId);
                body.addProperty("teamname", str(TEAMS.get(teamId), "name"));
                for (JsonObject m : MEMBERS.get(teamId).values()) {
                    if (!"3".equals(str(m, "role"))) {
                        deliver(str(m, "account"), notice(conn, "team|" + str(m, "account"), str(m, "account"), pass ? 11 : 12, body), null);
                    }
                }
                if (!pass) {
                    deliver(str(data, "to"), notice(conn, "team|" + str(data, "to"), str(data, "to"), 12, body), null);
                }
                break;
            }
            case "create_private_group":
                createPrivate(conn, frame, data);
                break;
            case "apply_private_group":
                applyPrivate(conn, frame, data);
                break;
            default:
                conn.send(error(frame, "404", "unknown team command " + cid));
        }
    }

    /** People who entered the same code at one place (create_private_group), and the group they enter. */
    private static final class Gathering {
        final String id = "p" + IDS.incrementAndGet(), code;
        final double lat, lng;
        final long at = System.currentTimeMillis();
        final Map<String, String> people = new LinkedHashMap<>(), names = new LinkedHashMap<>();
        String teamId;

        Gathering(String code, double lat, double lng) {
            this.code = code;
            this.lat = lat;
            this.lng = lng;
        }
    }

    private static final List<Gathering> GATHERINGS = new CopyOnWriteArrayList<>();

    /**
     * The same four digits (accid) entered within a kilometre in half an hour gather the people; each one there
     * learns of who comes after (notice 22: the code, the account and its app key).
     */
    private static synchronized void createPrivate(Conn conn, JsonObject frame, JsonObject data) {
        String code = str(data, "accid");
        double lat = data.get("lat").getAsDouble(), lng = data.get("lng").getAsDouble();
        Gathering g = null;
        for (Gathering other : GATHERINGS) {
            if (other.code.equals(code) && System.currentTimeMillis() - other.at < 1_800_000L
                    && Math.hypot((other.lat - lat) * 110_540, (other.lng - lng) * 111_320 * Math.cos(Math.toRadians(lat))) < 1000) {
                g = other;
            }
        }
        if (g == null) {
            GATHERINGS.add(g = new Gathering(code, lat, lng));
        }
        boolean arrived = g.people.putIfAbsent(conn.user, conn.appKey) == null;
        g.names.put(conn.user, str(data, "announcement"));
        JsonObject out = new JsonObject();
        out.addProperty("group_id", g.id);
        out.addProperty("team_id", g.teamId);
        out.add("account", GSON.toJsonTree(new ArrayList<>(g.people.keySet())));
        out.add("app_key", GSON.toJsonTree(new ArrayList<>(g.people.values())));
        conn.send(reply(frame, out));
        JsonObject body = new JsonObject();
        body.addProperty("id", code);
        body.addProperty("account", conn.user);
        body.addProperty("app_key", conn.appKey);
        for (String other : g.people.keySet()) {
            if (arrived && !other.equals(conn.user)) {
                deliver(other, notice(conn, "team|" + other, other, 22, body), null);
            }
        }
    }

    /** Entering a gathering's group (team_name: its id): the first one in makes it, named after the people gathered; the others join. */
    private static synchronized void applyPrivate(Conn conn, JsonObject frame, JsonObject data) {
        Gathering g = null;
        for (Gathering other : GATHERINGS) {
            if (other.id.equals(str(data, "team_name")) && other.people.containsKey(conn.user)) {
                g = other;
            }
        }
        if (g == null) {
            conn.send(error(frame, "801", "no such face-to-face group"));
            return;
        }
        if (g.teamId == null) {
            g.teamId = String.valueOf(TEAM_IDS.incrementAndGet());
            JsonObject team = new JsonObject();
            team.addProperty("team_id", g.teamId);
            team.addProperty("name", String.join(", ", g.names.values()));
            team.addProperty("type", "group");
            team.addProperty("join_mode", "noVerify");
            team.addProperty("owner", conn.user);
            team.addProperty("ownerApp", conn.appKey);
            team.addProperty("app_key", conn.appKey);
            team.addProperty("member_num", 1);
            Map<String, JsonObject> members = new LinkedHashMap<>();
            members.put(conn.user, member(g.teamId, conn.user, conn.appKey, "1", null));
            top(team, members);
            TEAMS.put(g.teamId, team);
            MEMBERS.put(g.teamId, members);
        } else {
            join(conn, g.teamId, conn.user, conn.appKey, str(data, "intro"));
        }
        JsonObject out = new JsonObject();
        out.addProperty("private_num", g.code);
        out.add("team", TEAMS.get(g.teamId));
        conn.send(reply(frame, out));
    }

    /**
     * account joins the team: it gets the joined notice (17, the team itself) that the join screen and
     * ImGroupNotice read, and the members the member-added notice.
     */
    private static void join(Conn conn, String teamId, String account, String appKey, String nick) {
        Map<String, JsonObject> members = MEMBERS.get(teamId);
        if (members == null || members.putIfAbsent(account, member(teamId, account, appKey, "3", nick)) != null) {
            return;
        }
        JsonObject team = TEAMS.get(teamId);
        team.addProperty("member_num", members.size());
        top(team, members);
        deliver(account, notice(conn, teamId, account, 17, team), null);
        teamNotice(conn, teamId, 2, added(teamId, str(team, "name"), Collections.singletonList(members.get(account))));
    }

    /** The member-added notice's body (2): the team and the members named, by position their accounts, app keys and names. */
    private static JsonObject added(String teamId, String teamName, Collection<JsonObject> named) {
        JsonObject added = new JsonObject();
        added.addProperty("team_id", teamId);
        added.addProperty("teamname", teamName);
        JsonArray from = new JsonArray(), fApps = new JsonArray(), names = new JsonArray();
        for (JsonObject m : named) {
            from.add(str(m, "account"));
            fApps.add(str(m, "accountApp"));
            names.add(str(m, "nick_in_team") != null ? str(m, "nick_in_team") : "");
        }
        added.add("fromArr", from);
        added.add("fAppArr", fApps);
        added.add("nick_in_teamArr", names);
        return added;
    }

    /** A group notice (type 2, its subType) from the client's user to one user, in session sId. */
    private static JsonObject notice(Conn from, String sId, String to, int subType, JsonObject body) {
        long now = System.currentTimeMillis();
        JsonObject msg = new JsonObject();
        msg.addProperty("mid", "m" + now + "-" + IDS.incrementAndGet());
        msg.addProperty("timestamp", String.valueOf(now / 1000));
        msg.addProperty("timestamp_u", String.format("%06d", (now % 1000) * 1000));
        msg.addProperty("type", 2);
        msg.addProperty("subType", subType);
        msg.addProperty("fId", from.user);
        msg.addProperty("fApp", from.appKey);
        msg.addProperty("sId", sId);
        msg.addProperty("toId", to);
        msg.addProperty("scene", "team_g");
        msg.addProperty("body", body.toString());
        return msg;
    }

    /** The team's first four members (topAccount, topAppkey), whose avatars make its picture while it has none of its own. */
    private static void top(JsonObject team, Map<String, JsonObject> members) {
        JsonArray accounts = new JsonArray(), keys = new JsonArray();
        for (JsonObject m : members.values()) {
            if (accounts.size() < 4) {
                accounts.add(str(m, "account"));
                keys.add(str(m, "accountApp"));
            }
        }
        team.add("topAccount", accounts);
        team.add("topAppkey", keys);
    }

    /** A team notice (type 2, its subType) from the member who changed the team, to every member of it; returns it. */
    private static JsonObject teamNotice(Conn from, String teamId, int subType, JsonObject body) {
        JsonObject msg = notice(from, teamId, teamId, subType, body);
        HISTORY.computeIfAbsent(teamId, k -> new CopyOnWriteArrayList<>()).add(msg);
        for (String user : MEMBERS.getOrDefault(teamId, Collections.emptyMap()).keySet()) {
            deliver(user, msg, null);
        }
        return msg;
    }

    // ---- REST ----

    private static Map<String, String> query(HttpExchange exchange) {
        return form(exchange.getRequestURI().getRawQuery());
    }

    /** The pairs of a query string or a form-encoded body. */
    private static Map<String, String> form(String q) {
        Map<String, String> map = new HashMap<>();
        if (q != null) {
            for (String pair : q.split("&")) {
                int i = pair.indexOf('=');
                try {
                    if (i > 0) {
                        map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                    }
                } catch (IOException ignored) {
                    // skip a bad pair
                }
            }
        }
        return map;
    }

    private static String ok(JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", "0");
        r.addProperty("msg", "ok");
        r.add("data", data);
        return r.toString();
    }

    private static int limit(Map<String, String> q) {
        try {
            return Integer.parseInt(q.getOrDefault("limit", "100"));
        } catch (NumberFormatException e) {
            return 100;
        }
    }

    private static int indexOfMid(List<JsonObject> list, String mid) {
        for (int i = 0; i < list.size(); i++) {
            if (mid != null && mid.equals(str(list.get(i), "mid"))) {
                return i;
            }
        }
        return -1;
    }

    static void rest(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/im/v1/".length());
        Map<String, String> q = query(exchange);
        List<JsonObject> history = HISTORY.getOrDefault(q.getOrDefault("sid", ""), Collections.emptyList());
        JsonArray page = new JsonArray();
        switch (path) {
            case "roaming/messages": {
                long from = Long.parseLong(q.getOrDefault("timestamp", "0"));
                for (JsonObject m : history) {
                    if (Long.parseLong(str(m, "timestamp")) >= from && page.size() < limit(q)) {
                        page.add(m);
                    }
                }
                StubServer.json(exchange, 200, ok(page));
                return;
            }
            case "roaming/messages/after": {
                for (int i = indexOfMid(history, q.get("mid")) + 1; i < history.size() && page.size() < limit(q); i++) {
                    page.add(history.get(i));
                }
                StubServer.json(exchange, 200, ok(page));
                return;
            }
            case "roaming/messages/before": {
                int end = indexOfMid(history, q.get("mid"));
                for (int i = (end < 0 ? history.size() : end) - 1; i >= 0 && page.size() < limit(q); i--) {
                    page.add(history.get(i));
                }
                StubServer.json(exchange, 200, ok(page));
                return;
            }
            case "user/cfgNetwork": {
                JsonObject cfg = new JsonObject();
                String user = exchange.getRequestHeaders().getFirst("username");
                // a bucket id is a number: the app's favorites copy files by it (Favorites.copyV5Files)
                cfg.addProperty("bucket", String.valueOf((user == null ? "anonymous" : user).hashCode() & 0x7fffffff));
                cfg.addProperty("role", "member");
                cfg.addProperty("salt", Integer.toHexString((user == null ? "" : user).hashCode()));
                StubServer.json(exchange, 200, ok(cfg));
                return;
            }
            case "user/access": {
                JsonObject access = ACCESS.get(String.valueOf(exchange.getRequestHeaders().getFirst("username")));
                StubServer.json(exchange, 200, ok(access == null ? new JsonObject() : access));
                return;
            }
            case "team/category/add":
            case "team/category/delete": {
                // the form's team_id joins or leaves the user's starred groups
                String teamId = form(StubServer.body(exchange)).get("team_id");
                Set<String> starred = CATEGORY.computeIfAbsent(String.valueOf(exchange.getRequestHeaders().getFirst("username")),
                        k -> Collections.synchronizedSet(new LinkedHashSet<>()));
                if (path.endsWith("add")) {
                    starred.add(teamId);
                } else {
                    starred.remove(teamId);
                }
                StubServer.json(exchange, 200, ok(null));
                return;
            }
            case "team/category/list": {
                JsonArray teams = new JsonArray();
                for (String teamId : CATEGORY.getOrDefault(String.valueOf(exchange.getRequestHeaders().getFirst("username")), Collections.emptySet())) {
                    if (TEAMS.containsKey(teamId)) {
                        teams.add(TEAMS.get(teamId));
                    }
                }
                JsonObject out = new JsonObject();
                out.add("categoryTeams", teams);
                StubServer.json(exchange, 200, ok(out));
                return;
            }
            case "team/dept/list":
            case "team/dept/create":
            case "team/dept/createByDepart":
                deptGroups(exchange, path);
                return;
            case "team/head": {
                // a group's picture (multipart part "file"): kept in the file service, answered with the url it is fetched from
                String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                byte[] body = readAll(exchange.getRequestBody());
                String text = new String(body, StandardCharsets.ISO_8859_1);
                int part = text.indexOf("name=\"file\"");
                if (!type.contains("boundary=") || part < 0) {
                    StubServer.json(exchange, 400, "{\"code\":\"400\",\"msg\":\"no file part\"}");
                    return;
                }
                String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
                int from = text.indexOf("\r\n\r\n", part) + 4;
                String key = "h" + System.currentTimeMillis() + "-" + IDS.incrementAndGet();
                FILES.put("team-head/" + key, Arrays.copyOfRange(body, from, text.indexOf("\r\n" + boundary, from)));
                JsonObject url = new JsonObject();
                url.addProperty("url", System.getProperty(StubServer.PROPERTY) + "/file/download?bucket=team-head&key=" + key);
                JsonObject answer = new JsonObject();
                answer.add("data", url);
                StubServer.json(exchange, 200, ok(new JsonPrimitive(answer.toString())));
                return;
            }
            default:
                StubServer.json(exchange, 404, "{\"code\":\"404\",\"msg\":\"no IM route " + path + "\"}");
        }
    }

    // ---- department groups ----

    /** Each department's group (team/dept/create), by the department's id. */
    private static final Map<String, String> DEPT_TEAMS = new ConcurrentHashMap<>();

    private static int number(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /**
     * team/dept/list: the asking user's departments in the org stand-in (from the top down to their own), each with
     * its head count and its group when it has one; team/dept/create: the group of the department in the form's type,
     * named after it; team/dept/createByDepart: a group named by the form's name. The user (username header) owns
     * it, the people of the department(s) (ouids, with their sub-departments) are its members.
     */
    private static void deptGroups(HttpExchange exchange, String path) throws IOException {
        String user = exchange.getRequestHeaders().getFirst("username");
        String appKey = exchange.getRequestHeaders().getFirst("appKey");
        if (path.endsWith("list")) {
            JsonArray list = new JsonArray();
            for (JsonObject dept : OrgHandler.departmentsOf(user)) {
                String teamId = DEPT_TEAMS.get(str(dept, "id"));
                JsonObject group = new JsonObject();
                group.addProperty("deptId", str(dept, "id"));
                group.addProperty("deptName", str(dept, "name"));
                group.addProperty("deptMemberCount", str(dept, "empCount"));
                group.addProperty("existGroup", teamId != null && TEAMS.containsKey(teamId));
                if (teamId != null && TEAMS.containsKey(teamId)) {
                    group.addProperty("groupId", teamId);
                    group.addProperty("team_id", teamId);
                    group.addProperty("name", str(TEAMS.get(teamId), "name"));
                }
                list.add(group);
            }
            StubServer.json(exchange, 200, ok(list));
            return;
        }
        // the form; ouids comes once for each department
        Map<String, List<String>> form = new HashMap<>();
        for (String pair : StubServer.body(exchange).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                form.computeIfAbsent(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), k -> new ArrayList<>())
                        .add(URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        boolean one = path.endsWith("dept/create");
        List<String> depts = form.getOrDefault(one ? "type" : "ouids", Collections.emptyList());
        String name = one ? str(OrgHandler.department(depts.isEmpty() ? null : depts.get(0)), "name") : form.getOrDefault("name", Collections.singletonList(null)).get(0);
        if (depts.isEmpty() || name == null) {
            StubServer.json(exchange, 200, "{\"code\":\"801\",\"msg\":\"no such department\"}");
            return;
        }
        if (one && DEPT_TEAMS.containsKey(depts.get(0)) && TEAMS.containsKey(DEPT_TEAMS.get(depts.get(0)))) {
            StubServer.json(exchange, 200, ok(TEAMS.get(DEPT_TEAMS.get(depts.get(0)))));
            return;
        }
        // made as create_team makes a team, the owner first
        String id = String.valueOf(TEAM_IDS.incrementAndGet());
        JsonObject team = new JsonObject();
        team.addProperty("team_id", id);
        team.addProperty("name", name);
        team.addProperty("type", "group");
        team.addProperty("owner", user);
        team.addProperty("ownerApp", appKey);
        team.addProperty("app_key", appKey);
        Map<String, JsonObject> members = new LinkedHashMap<>();
        members.put(user, member(id, user, appKey, "1", null));
        for (String dept : depts) {
            for (String uid : OrgHandler.people(dept)) {
                members.putIfAbsent(uid, member(id, uid, OrgHandler.APP_KEY, "3", null));
            }
        }
        team.addProperty("member_num", members.size());
        top(team, members);
        TEAMS.put(id, team);
        MEMBERS.put(id, members);
        if (one) {
            DEPT_TEAMS.put(depts.get(0), id);
        }
        StubServer.json(exchange, 200, ok(team));
        // the members learn it from a member-added notice naming them all (the app names them from the org)
        Conn owner = new Conn(null);
        owner.user = user;
        owner.appKey = appKey;
        teamNotice(owner, id, 2, added(id, name, members.values()));
    }

    private static byte[] readAll(InputStream body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = body) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }

    /** File service: POST /file/upload?bucket=&name= stores the body, GET /file/download?bucket=&key= returns it. */
    static void files(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange);
        String bucket = q.getOrDefault("bucket", "");
        if (path.equals("/file/upload") && "POST".equals(exchange.getRequestMethod())) {
            byte[] body = readAll(exchange.getRequestBody());
            String key = "f" + System.currentTimeMillis() + "-" + IDS.incrementAndGet();
            FILES.put(bucket + "/" + key, body);
            JsonObject data = new JsonObject();
            data.addProperty("fileKey", key);
            data.addProperty("size", body.length);
            data.addProperty("name", q.get("name"));
            StubServer.json(exchange, 200, ok(data));
        } else if (path.equals("/file/download")) {
            byte[] bytes = FILES.get(bucket + "/" + q.get("key"));
            if (bytes == null) {
                StubServer.json(exchange, 404, "{\"code\":\"404\",\"msg\":\"no such file\"}");
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } else if (path.equals("/file/copy") && "POST".equals(exchange.getRequestMethod())) {
            byte[] bytes = FILES.get(bucket + "/" + q.get("src"));
            if (bytes == null) {
                StubServer.json(exchange, 404, "{\"code\":\"404\",\"msg\":\"no such file\"}");
                return;
            }
            FILES.put(bucket + "/" + q.get("dest"), bytes);
            JsonObject data = new JsonObject();
            data.addProperty("fileKey", q.get("dest"));
            StubServer.json(exchange, 200, ok(data));
        } else {
            StubServer.json(exchange, 404, "{\"code\":\"404\",\"msg\":\"no file route\"}");
        }
    }
}
