// Stand-in for the service-number ("service accounts") server (part of the server stand-in): the
// catalogue of service accounts, each user's subscriptions, search, detail, the welcome reply and each
// account's past pushes. Kept in memory; the user is the owner of the accessToken the app sends.
package com.branoro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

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

    public static void register() {
        StubServer.route(PREFIX, new ServiceNoHandler());
        reset();
    }

    /** Back to the demo catalogue: nobody has subscribed yet, and every user starts on the default ones. */
    public static synchronized void reset() {
        SERVICES.clear();
        SUBSCRIPTIONS.clear();
        PUSHES.clear();
        nextPushId = 1;
        addService(1, "IT Helpdesk", "Report problems and follow your tickets", 0, true);
        addService(2, "HR Notices", "Holidays, payroll and policies", 0, false);
        addService(3, "Travel Booking", "Book trips and follow approvals", 1, false);
        addService(4, "Canteen Menu", "What is cooking this week", 1, false);
        addService(5, "Company News", "News from around the company", 2, true);
        addPush(1, "text", "Your ticket #1024 was closed.");
        addPush(5, "text", "The new office opens on Monday.");
        addService(6, "Calendar", "Your schedule and meetings", 0, false);
        addWidgetPush(6, "Your schedule", "com.branoro.mission.schedule", "{\"calendarType\":2,\"userId\":\"demo\"}");
    }

    /** Adds a service account to the catalogue; default ones are subscribed for every new user. */
    public static synchronized void addService(int sid, String title, String summary, int businessType, boolean defaultSub) {
        JsonObject s = new JsonObject();
        s.addProperty("sid", sid);
        s.addProperty("title", title);
        s.addProperty("summary", summary);
        s.addProperty("icon", "");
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
        p.addProperty("pushTime", format(new Date()));
        PUSHES.computeIfAbsent(sid, k -> new ArrayList<>()).add(p);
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
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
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
        StubServer.json(exchange, 200, o.toString());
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
