// Stand-in for the service-number ("service accounts") server (part of the server stand-in): the
// catalogue of service accounts, each user's subscriptions, search, detail, the welcome reply, each
// account's past pushes and menu, the pictures and pages they link to, and the Mika scenes the menu keys
// and cards invoke (/mika/scene/list) with the IT helpdesk's tickets they work on; push() is an account
// pushing to its subscribers over the IM. Kept in memory; the user is the owner of the accessToken the
// app sends. "{server}" in what it answers is its own address.
package com.branoro.stub;

import com.branoro.stub.im.ImStubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public final class ServiceNoHandler implements HttpHandler {
    public static final String PREFIX = "/sn/";
    /** Accounts of a page of service/list. */
    static final int PAGE_SIZE = 20;

    /** sid -> the service account, in the order they were made */
    private static final Map<Integer, JsonObject> SERVICES = new LinkedHashMap<>();
    /** user -> subscribed sids, in the order subscribed */
    private static final Map<String, Set<Integer>> SUBSCRIPTIONS = new LinkedHashMap<>();
    /** sid -> pushes, oldest first */
    private static final Map<Integer, List<JsonObject>> PUSHES = new LinkedHashMap<>();
    private static int nextPushId = 1;
    private static long lastPushTime;
    /** sid -> the account's menu buttons */
    private static final Map<Integer, JsonArray> MENUS = new LinkedHashMap<>();
    /** The Mika scenes: a code, its invokeUrl (and form invokeParams) and the answer's msgTemplate. */
    private static final JsonArray SCENES = new JsonArray();
    /** user -> the user's helpdesk tickets, oldest first */
    private static final Map<String, List<JsonObject>> TICKETS = new LinkedHashMap<>();
    private static int nextTicket = 1025;
    /** The pages the menus open: name -> heading. */
    private static final Map<String, String> PAGES = new LinkedHashMap<>();

    public static void register() {
        ServiceNoHandler handler = new ServiceNoHandler();
        StubServer.route(PREFIX, handler);
        StubServer.route("/mika/", handler);
        reset();
    }

    /** Back to the demo catalogue: nobody has subscribed yet, and every user starts on the default ones. */
    public static synchronized void reset() {
        SERVICES.clear();
        SUBSCRIPTIONS.clear();
        PUSHES.clear();
        MENUS.clear();
        TICKETS.clear();
        PAGES.clear();
        while (SCENES.size() > 0) {
            SCENES.remove(0);
        }
        nextPushId = 1;
        nextTicket = 1025;
        addService(1, "IT Helpdesk", "Report problems and follow your tickets", 0, true);
        addService(2, "HR Notices", "Holidays, payroll and policies", 0, false);
        addService(3, "Travel Booking", "Book trips and follow approvals", 1, false);
        addService(4, "Canteen Menu", "What is cooking this week", 1, false);
        addService(5, "Company News", "News from around the company", 2, true);
        addPush(1, "text", "Your ticket #1024 was closed.");
        addPush(1, "img", "{server}/sn/img/printers.png");
        addPush(1, "text", "The printers on floor 3 are back online.");
        addMikaCard(1, "Open a ticket for this?", "it.ticket.create", "Issue", "issue", "VPN does not connect");
        addPush(5, "text", "The new office opens on Monday.");
        addPush(5, "text", "The canteen has a new menu this week.");
        addMenu(1, button("My tickets", "click", "it.tickets"), button("Self-service", "view", "{server}/sn/page/selfservice"),
                subMenu("More", button("Password reset", "view", "{server}/sn/page/password"),
                        button("VPN guide", "view", "{server}/sn/page/vpn")));
        addMenu(5, button("All news", "view", "{server}/sn/page/news"));
        PAGES.put("selfservice", "IT self-service");
        PAGES.put("password", "Reset your password");
        PAGES.put("vpn", "VPN guide");
        PAGES.put("news", "Company news");
        addScene("it.tickets", "{server}/sn/scene/tickets", "", "You have {R_OPEN} open ticket(s). Latest: {R_LATEST}");
        addScene("it.ticket.create", "{server}/sn/scene/ticket", "issue={M_ISSUE}", "Ticket #{R_ID} is open: {R_ISSUE}");
        addService(6, "Calendar", "Your schedule and meetings", 0, false);
        addWidgetPush(6, "Your schedule", "com.branoro.mission.schedule", "{\"calendarType\":2,\"userId\":\"demo\"}");
    }

    /** Adds a service account to the catalogue; default ones are subscribed for every new user. */
    public static synchronized void addService(int sid, String title, String summary, int businessType, boolean defaultSub) {
        JsonObject s = new JsonObject();
        s.addProperty("sid", sid);
        s.addProperty("title", title);
        s.addProperty("summary", summary);
        s.addProperty("icon", "{server}/sn/img/icon" + sid + ".png");
        s.addProperty("businessType", businessType);
        s.addProperty("defaultSub", defaultSub);
        s.addProperty("isBlock", 0);
        s.addProperty("isDeleted", 0);
        s.addProperty("appKey", "sn-" + sid);
        s.addProperty("createTime", format(new Date(0)));
        SERVICES.put(sid, s);
    }

    /** Adds a push of the service account (type "text" with its text, for instance). */
    public static synchronized void addPush(int sid, String pushType, String content) {
        JsonObject p = new JsonObject();
        p.addProperty("pushId", String.valueOf(nextPushId++));
        p.addProperty("pushType", pushType);
        p.addProperty("content", content);
        // each push a second after the one before, so they keep their order
        lastPushTime = Math.max(System.currentTimeMillis(), lastPushTime + 1000);
        p.addProperty("pushTime", format(new Date(lastPushTime)));
        PUSHES.computeIfAbsent(sid, k -> new ArrayList<>()).add(p);
    }

    /**
     * The account pushes (type "text" with its text, for instance): the push joins its history, and the IM delivers
     * it to each account subscribed to it (the default subscriptions included) as a message of type 4 in session
     * service_no_{sid}, whose body is the push (sid, msgType, pushId, appKey, data with pushTime and content) as
     * ServiceNoBean.transform reads it; with no title of its own, the session row shows its text.
     */
    public static synchronized void push(int sid, String pushType, String content) {
        addPush(sid, pushType, content);
        List<JsonObject> pushes = PUSHES.get(sid);
        JsonObject p = pushes.get(pushes.size() - 1);
        JsonObject service = SERVICES.get(sid);
        JsonObject data = new JsonObject();
        data.addProperty("pushTime", p.get("pushTime").getAsString());
        data.addProperty("content", content);
        JsonObject body = new JsonObject();
        body.addProperty("sid", sid);
        body.addProperty("msgType", pushType);
        body.addProperty("pushId", p.get("pushId").getAsString());
        body.addProperty("appKey", service.get("appKey").getAsString());
        body.add("data", data);
        // every account subscribed to it: those that never asked /sn/ are on the default subscriptions
        for (String user : LoginHandler.accounts()) {
            if (subscribed(user).contains(sid)) {
                JsonObject msg = new JsonObject();
                msg.addProperty("type", 4);
                msg.addProperty("subType", 0);
                msg.addProperty("sId", "service_no_" + sid);
                msg.addProperty("fId", service.get("appKey").getAsString());
                msg.addProperty("fName", service.get("title").getAsString());
                msg.addProperty("body", body.toString().replace("{server}", System.getProperty(StubServer.PROPERTY)));
                ImStubServer.deliverFromServer(user, msg);
            }
        }
    }

    /** Adds a Mika confirmation card (view type 14): one value to confirm, the button invokes scene with it. */
    public static synchronized void addMikaCard(int sid, String text, String scene, String title, String key, String value) {
        addPush(sid, "MIKA", text);
        JsonObject item = new JsonObject();
        item.addProperty("title", title);
        item.addProperty("key", key);
        item.addProperty("type", "text");
        item.addProperty("value", value);
        JsonArray list = new JsonArray();
        list.add(item);
        JsonObject data = new JsonObject();
        data.addProperty("text", text);
        data.addProperty("sceneCode", scene);
        data.add("list", list);
        JsonObject mika = new JsonObject();
        mika.addProperty("viewType", 14);
        mika.add("data", data);
        List<JsonObject> pushes = PUSHES.get(sid);
        pushes.get(pushes.size() - 1).add("msgMika", mika);
    }

    /** A menu button: "view" opens the url in value, "click" sends the key in value. */
    public static JsonObject button(String name, String type, String value) {
        JsonObject b = new JsonObject();
        b.addProperty("name", name);
        b.addProperty("type", type);
        b.addProperty("view".equals(type) ? "url" : "key", value);
        return b;
    }

    public static JsonObject subMenu(String name, JsonObject... buttons) {
        JsonObject b = new JsonObject();
        b.addProperty("name", name);
        JsonArray sub = new JsonArray();
        for (JsonObject button : buttons) {
            sub.add(button);
        }
        b.add("sub_button", sub);
        return b;
    }

    public static synchronized void addMenu(int sid, JsonObject... buttons) {
        JsonArray menu = new JsonArray();
        for (JsonObject button : buttons) {
            menu.add(button);
        }
        MENUS.put(sid, menu);
    }

    public static synchronized void addScene(String code, String invokeUrl, String invokeParams, String msgTemplate) {
        JsonObject scene = new JsonObject();
        scene.addProperty("sceneCode", code);
        scene.addProperty("invokeWay", 1);
        scene.addProperty("invokeUrl", invokeUrl);
        scene.addProperty("invokeParams", invokeParams);
        scene.addProperty("msgTemplate", msgTemplate);
        SCENES.add(scene);
    }

    /** The user's helpdesk tickets; everyone starts with #1024, closed. */
    public static synchronized List<JsonObject> tickets(String user) {
        return TICKETS.computeIfAbsent(user, u -> {
            List<JsonObject> list = new ArrayList<>();
            list.add(ticket(1024, "Printer jam", "closed"));
            return list;
        });
    }

    private static JsonObject ticket(int id, String issue, String state) {
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        t.addProperty("issue", issue);
        t.addProperty("state", state);
        return t;
    }

    /** Adds a picture-text push whose message opens the given widget with its extras (JSON). */
    public static synchronized void addWidgetPush(int sid, String title, String widget, String extras) {
        addPush(sid, "imgtext", title);
        List<JsonObject> pushes = PUSHES.get(sid);
        JsonObject message = new JsonObject();
        message.addProperty("sid", sid);
        message.addProperty("msgId", nextPushId - 1);
        message.addProperty("title", title);
        message.addProperty("summary", title);
        message.addProperty("mc_widget_identifier", widget);
        message.addProperty("extras", extras);
        com.google.gson.JsonArray msgList = new com.google.gson.JsonArray();
        msgList.add(message);
        pushes.get(pushes.size() - 1).add("msgList", msgList);
    }

    /** The sids user has subscribed, null for a user the server has not seen. */
    public static synchronized Set<Integer> subscriptions(String user) {
        Set<Integer> sids = SUBSCRIPTIONS.get(user);
        return sids == null ? null : new LinkedHashSet<>(sids);
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    private static Set<Integer> subscribed(String user) {
        return SUBSCRIPTIONS.computeIfAbsent(user, u -> {
            Set<Integer> sids = new LinkedHashSet<>();
            for (JsonObject s : SERVICES.values()) {
                if (s.get("defaultSub").getAsBoolean()) {
                    sids.add(s.get("sid").getAsInt());
                }
            }
            return sids;
        });
    }

    /** The account as this user sees it (hasSubed tells whether the user has subscribed). */
    private static JsonObject view(JsonObject service, Set<Integer> subscribed) {
        JsonObject o = service.deepCopy();
        o.addProperty("hasSubed", subscribed.contains(service.get("sid").getAsInt()));
        return o;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String full = exchange.getRequestURI().getPath();
        String path = full.startsWith(PREFIX) ? full.substring(PREFIX.length()) : full.substring(1);
        if (path.startsWith("img/") || path.startsWith("page/")) {
            file(exchange, path);
            return;
        }
        Map<String, List<String>> params = PlatformHandler.params(exchange.getRequestURI().getRawQuery());
        String token = first(params, "accessToken");
        if (token == null) {
            token = exchange.getRequestHeaders().getFirst("accessToken");
        }
        String user = LoginHandler.accountOfToken(token);
        if (user == null) {
            fail(exchange, 401, "accessToken invalid");
            return;
        }
        JsonElement data = null;
        synchronized (ServiceNoHandler.class) {
            Set<Integer> subscribed = subscribed(user);
            JsonObject service = null;
            String sid = first(params, "sid");
            if (sid != null) {
                try {
                    service = SERVICES.get(Integer.parseInt(sid));
                } catch (NumberFormatException ignored) {
                    // an unknown service below
                }
            }
            switch (path) {
                case "subscription/list": {
                    JsonArray list = new JsonArray();
                    for (int id : subscribed) {
                        list.add(view(SERVICES.get(id), subscribed));
                    }
                    data = list;
                    break;
                }
                case "subscription/add":
                case "subscription/delete":
                case "service/detail":
                case "service/welcome":
                case "service/history":
                    if (service == null) {
                        fail(exchange, 404, "no service account " + sid);
                        return;
                    }
                    int id = service.get("sid").getAsInt();
                    if (path.equals("subscription/add")) {
                        subscribed.add(id);
                    } else if (path.equals("subscription/delete")) {
                        subscribed.remove(id);
                    } else if (path.equals("service/detail")) {
                        data = view(service, subscribed);
                    } else if (path.equals("service/welcome")) {
                        JsonObject w = new JsonObject();
                        w.addProperty("replyText", "Welcome to " + service.get("title").getAsString() + ".");
                        data = w;
                    } else {
                        data = history(id, intParam(params, "page", 1), intParam(params, "size", 12), first(params, "before"));
                    }
                    break;
                case "service/search": {
                    String name = first(params, "name");
                    String key = name == null ? "" : name.toLowerCase(Locale.ROOT);
                    List<JsonObject> found = new ArrayList<>();
                    for (JsonObject s : SERVICES.values()) {
                        if (s.get("title").getAsString().toLowerCase(Locale.ROOT).contains(key)
                                || s.get("summary").getAsString().toLowerCase(Locale.ROOT).contains(key)) {
                            found.add(view(s, subscribed));
                        }
                    }
                    // Search pages count from 0 (the search screen asks offset / limit).
                    data = page(found, intParam(params, "page", 0) + 1, intParam(params, "size", PAGE_SIZE));
                    ((JsonObject) data).addProperty("total", found.size());
                    break;
                }
                case "service/menu": {
                    if (service == null) {
                        fail(exchange, 404, "no service account " + sid);
                        return;
                    }
                    JsonObject menu = new JsonObject();
                    menu.addProperty("sid", sid);
                    menu.addProperty("releaseType", "1");
                    menu.add("button_list", MENUS.getOrDefault(service.get("sid").getAsInt(), new JsonArray()));
                    data = menu;
                    break;
                }
                case "mika/scene/list":
                    data = SCENES;
                    break;
                case "scene/tickets": {
                    List<JsonObject> tickets = tickets(user);
                    int open = 0;
                    for (JsonObject t : tickets) {
                        open += "open".equals(t.get("state").getAsString()) ? 1 : 0;
                    }
                    JsonObject last = tickets.get(tickets.size() - 1);
                    JsonObject answer = new JsonObject();
                    answer.addProperty("open", open);
                    answer.addProperty("latest", "#" + last.get("id").getAsInt() + " " + last.get("issue").getAsString()
                            + " (" + last.get("state").getAsString() + ")");
                    data = answer;
                    break;
                }
                case "scene/ticket": {
                    String issue = first(PlatformHandler.params(StubServer.body(exchange)), "issue");
                    if (issue == null || issue.trim().isEmpty()) {
                        fail(exchange, 400, "no issue");
                        return;
                    }
                    JsonObject t = ticket(nextTicket++, issue.trim(), "open");
                    tickets(user).add(t);
                    data = t;
                    break;
                }
                case "service/list": {
                    List<JsonObject> all = new ArrayList<>();
                    for (JsonObject s : SERVICES.values()) {
                        all.add(view(s, subscribed));
                    }
                    data = page(all, intParam(params, "page", 1), PAGE_SIZE);
                    break;
                }
                default:
                    fail(exchange, 404, "unknown service-number path " + path);
                    return;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "success");
        o.add("data", data);
        StubServer.json(exchange, 200, o.toString().replace("{server}", System.getProperty(StubServer.PROPERTY)));
    }

    /** A picture (a plain coloured PNG) or a page (its heading) that a push or a menu links to. */
    private static void file(HttpExchange exchange, String path) throws IOException {
        byte[] bytes;
        if (path.startsWith("img/")) {
            BufferedImage image = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    image.setRGB(x, y, 0x3F7FBF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            bytes = out.toByteArray();
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            String heading = PAGES.get(path.substring("page/".length()));
            if (heading == null) {
                fail(exchange, 404, "no page " + path);
                return;
            }
            bytes = ("<html><head><title>" + heading + "</title></head><body><h1>" + heading + "</h1></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Pushes newest first, those older than the push before when it is given, a page at a time. */
    private static JsonObject history(int sid, int page, int size, String before) {
        List<JsonObject> newestFirst = new ArrayList<>();
        List<JsonObject> all = PUSHES.getOrDefault(sid, new ArrayList<>());
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject p = all.get(i);
            if (before == null || Integer.parseInt(p.get("pushId").getAsString()) < Integer.parseInt(before)) {
                newestFirst.add(p);
            }
        }
        JsonObject result = page(newestFirst, page, size);
        result.addProperty("lastPage", !result.get("hasNextPage").getAsBoolean());
        return result;
    }

    private static JsonObject page(List<JsonObject> items, int page, int size) {
        int from = Math.max(0, (Math.max(1, page) - 1) * Math.max(1, size));
        JsonArray list = new JsonArray();
        for (int i = from; i < items.size() && i < from + size; i++) {
            list.add(items.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("hasNextPage", from + size < items.size());
        return o;
    }

    private static int intParam(Map<String, List<String>> params, String name, int fallback) {
        try {
            String v = first(params, name);
            return v == null ? fallback : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void fail(HttpExchange exchange, int code, String msg) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        StubServer.json(exchange, 200, o.toString());
    }

    private static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
