// Stand-in for the schedule service, part of the server stand-in: calendar entries kept in memory per
// user. Answers the entries of a time range grouped by day, a user's entries page by page, one entry
// with its attendees, add, update, delete, and the calendar share lists.
package com.branoro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class ScheduleHandler implements HttpHandler {
    public static final String PREFIX = "/schedule/";
    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    /** ucalendarid -> entry */
    private static final Map<Integer, JsonObject> ENTRIES = new LinkedHashMap<>();
    /** "owner>viewer": owner shares the calendar with viewer */
    private static final List<String> SHARES = new ArrayList<>();
    private static final Map<String, String> NAMES = new LinkedHashMap<>();
    private static int nextId = 1;

    public static void register() {
        StubServer.route(PREFIX, new ScheduleHandler());
        synchronized (ScheduleHandler.class) {
            if (ENTRIES.isEmpty()) {
                NAMES.put("demo", "Demo User");
                NAMES.put("liuyang", "Liu Yang");
                NAMES.put("zhangwei", "Zhang Wei");
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
                String today = day.format(new java.util.Date());
                add("demo", entry("Weekly%20review", today + " 10:00:00", today + " 11:00:00", 1), "liuyang", "zhangwei");
                add("demo", entry("Code%20review", today + " 15:00:00", today + " 16:00:00", 0));
                SHARES.add("liuyang>demo");
                SHARES.add("demo>zhangwei");
            }
        }
    }

    private static JsonObject entry(String subject, String start, String end, int instanceType) {
        JsonObject e = new JsonObject();
        e.addProperty("subject", subject);
        e.addProperty("starttime", start);
        e.addProperty("endtime", end);
        e.addProperty("instancetype", instanceType);
        e.addProperty("isalldayevent", 0);
        e.addProperty("reminder", -1);
        e.addProperty("recurringrule", "");
        e.addProperty("location", "");
        e.addProperty("description", "");
        return e;
    }

    /** Stores the entry for the user, the players (role 1) beside the user as host (role 0). */
    public static synchronized int add(String userId, JsonObject calendar, String... players) {
        int id = nextId++;
        calendar.addProperty("ucalendarid", id);
        calendar.addProperty("userid", userId);
        JsonArray attendees = new JsonArray();
        attendees.add(attendee(id, userId, 0));
        for (String player : players) {
            attendees.add(attendee(id, player, 1));
        }
        calendar.add("attendees", attendees);
        ENTRIES.put(id, calendar);
        return id;
    }

    private static JsonObject attendee(int id, String uid, int role) {
        JsonObject a = new JsonObject();
        a.addProperty("attendeeid", uid);
        a.addProperty("ucalendarid", id);
        a.addProperty("role", role);
        a.add("userInfo", user(uid));
        return a;
    }

    private static JsonObject user(String uid) {
        JsonObject u = new JsonObject();
        u.addProperty("userId", uid);
        u.addProperty("cn", NAMES.getOrDefault(uid, uid));
        return u;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        Map<String, List<String>> params = PlatformHandler.params(exchange.getRequestURI().getRawQuery());
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            params.putAll(PlatformHandler.params(StubServer.body(exchange)));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("msg", "success");
        synchronized (ScheduleHandler.class) {
            switch (path) {
                case "calendar/list":
                    answer.add("data", range(first(params, "userid"), Long.parseLong(first(params, "starttime")),
                            Long.parseLong(first(params, "endtime"))));
                    break;
                case "calendar/all":
                    answer.add("data", page(first(params, "userid"), Integer.parseInt(first(params, "page")),
                            Integer.parseInt(first(params, "size"))));
                    break;
                case "calendar/get": {
                    JsonObject e = ENTRIES.get(Integer.parseInt(first(params, "ucalendarid")));
                    if (e == null) {
                        fail(exchange, 404, "no such entry");
                        return;
                    }
                    JsonObject data = e.deepCopy();
                    data.add("userInfo", user(e.get("userid").getAsString()));
                    answer.add("data", data);
                    break;
                }
                case "calendar/add":
                case "calendar/update": {
                    JsonObject calendar = JsonParser.parseString(first(params, "calendar")).getAsJsonObject();
                    String error = check(calendar);
                    if (error != null) {
                        fail(exchange, 200, error);
                        return;
                    }
                    if (path.endsWith("add")) {
                        answer.addProperty("data", add(first(params, "userid"), calendar));
                    } else {
                        JsonObject e = ENTRIES.get(Integer.parseInt(first(params, "ucalendarid")));
                        if (e == null) {
                            fail(exchange, 404, "no such entry");
                            return;
                        }
                        for (Map.Entry<String, JsonElement> field : calendar.entrySet()) {
                            e.add(field.getKey(), field.getValue());
                        }
                    }
                    break;
                }
                case "calendar/delete":
                    if (ENTRIES.remove(Integer.parseInt(first(params, "ucalendarid"))) == null) {
                        fail(exchange, 200, "no such entry");
                        return;
                    }
                    break;
                case "share/list": {
                    String uid = first(params, "userid");
                    boolean others = "1".equals(first(params, "type"));
                    JsonArray users = new JsonArray();
                    for (String share : SHARES) {
                        String[] pair = share.split(">");
                        if (pair[others ? 1 : 0].equals(uid)) {
                            users.add(user(pair[others ? 0 : 1]));
                        }
                    }
                    answer.add("data", users);
                    break;
                }
                case "share/delete":
                    if (!SHARES.remove(first(params, "userid") + ">" + first(params, "shareid"))) {
                        fail(exchange, 200, "not shared");
                        return;
                    }
                    break;
                default:
                    fail(exchange, 404, "unknown schedule path " + path);
                    return;
            }
        }
        StubServer.json(exchange, 200, answer.toString());
    }

    /** Why the entry can't be stored, or null: it needs a subject and an end after its start. */
    private static String check(JsonObject calendar) {
        if (!calendar.has("subject") || calendar.get("subject").getAsString().trim().isEmpty()) {
            return "subject is required";
        }
        try {
            if (millis(calendar.get("endtime").getAsString()) <= millis(calendar.get("starttime").getAsString())) {
                return "the end must come after the start";
            }
        } catch (ParseException | NullPointerException e) {
            return "starttime and endtime are required as " + TIME;
        }
        return null;
    }

    private static long millis(String time) throws ParseException {
        return new SimpleDateFormat(TIME).parse(time).getTime();
    }

    /** The user's entries (own or attended) that overlap [start, end), on each day they cover. */
    private static JsonObject range(String uid, long start, long end) {
        TreeMap<String, JsonArray> days = new TreeMap<>();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        for (JsonObject e : ENTRIES.values()) {
            if (!involves(e, uid)) {
                continue;
            }
            long from;
            long to;
            try {
                from = millis(e.get("starttime").getAsString());
                to = millis(e.get("endtime").getAsString());
            } catch (ParseException ex) {
                continue;
            }
            if (to <= start || from >= end) {
                continue;
            }
            JsonObject unit = new JsonObject();
            unit.add("ucalendarid", e.get("ucalendarid"));
            unit.add("userid", e.get("userid"));
            unit.add("subject", e.get("subject"));
            unit.add("instancetype", e.get("instancetype"));
            unit.addProperty("starttime", String.valueOf(from));
            unit.addProperty("endtime", String.valueOf(to));
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(Math.max(from, start));
            while (c.getTimeInMillis() < Math.min(to, end)) {
                days.computeIfAbsent(day.format(c.getTime()), k -> new JsonArray()).add(unit);
                c.add(Calendar.DATE, 1);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
            }
        }
        JsonArray calendars = new JsonArray();
        for (Map.Entry<String, JsonArray> d : days.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("date", d.getKey());
            o.add("units", d.getValue());
            calendars.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("calendars", calendars);
        return data;
    }

    /** One page (from 1) of the user's own entries, by start time. */
    private static JsonObject page(String uid, int page, int size) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject e : ENTRIES.values()) {
            if (e.get("userid").getAsString().equals(uid)) {
                own.add(e);
            }
        }
        own.sort((a, b) -> a.get("starttime").getAsString().compareTo(b.get("starttime").getAsString()));
        JsonArray calendars = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < own.size() && i < page * size; i++) {
            JsonObject e = own.get(i);
            JsonObject c = new JsonObject();
            for (String key : new String[]{"ucalendarid", "userid", "subject", "starttime", "endtime", "instancetype"}) {
                c.add(key, e.get(key));
            }
            c.addProperty("isallday", e.has("isalldayevent") ? e.get("isalldayevent").getAsInt() : 0);
            calendars.add(c);
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", own.size());
        data.add("calendars", calendars);
        return data;
    }

    private static boolean involves(JsonObject e, String uid) {
        for (JsonElement a : e.getAsJsonArray("attendees")) {
            if (a.getAsJsonObject().get("attendeeid").getAsString().equals(uid)) {
                return true;
            }
        }
        return false;
    }

    private static void fail(HttpExchange exchange, int status, String msg) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("msg", msg);
        StubServer.json(exchange, status, o.toString());
    }

    private static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
