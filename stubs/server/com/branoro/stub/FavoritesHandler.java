// Stand-in for the module platform's favorites service, part of the server stand-in: each user's
// favorites in memory; add stores what the app sends, delete drops by id, list filters and pages them.
package com.branoro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FavoritesHandler implements HttpHandler {
    public static final String PREFIX = PlatformHandler.PREFIX + "favorite/";

    /** user -> favorites, oldest first */
    private static final Map<String, List<JsonObject>> FAVORITES = new LinkedHashMap<>();
    private static long nextId = 1;

    public static void register() {
        StubServer.route(PREFIX, new FavoritesHandler());
    }

    /** Forgets every favorite (tests start from nothing). */
    public static synchronized void reset() {
        FAVORITES.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        Map<String, List<String>> params = PlatformHandler.params(exchange.getRequestURI().getRawQuery());
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            params.putAll(PlatformHandler.params(StubServer.body(exchange)));
        }
        String user = PlatformHandler.user(exchange);
        synchronized (FavoritesHandler.class) {
            List<JsonObject> list = FAVORITES.computeIfAbsent(user, k -> new ArrayList<>());
            switch (path) {
                case "add":
                    add(exchange, user, list, params);
                    return;
                case "delete": {
                    List<String> ids = params.getOrDefault("ids", new ArrayList<String>());
                    int before = list.size();
                    list.removeIf(f -> ids.contains(f.get("id").getAsString()));
                    answer(exchange, 0, "deleted " + (before - list.size()), null);
                    return;
                }
                case "list":
                    answer(exchange, 0, "success", page(list, params));
                    return;
                default:
                    StubServer.json(exchange, 404, "{\"code\":404,\"msg\":\"unknown favorites path " + path + "\"}");
            }
        }
    }

    private static void add(HttpExchange exchange, String user, List<JsonObject> list, Map<String, List<String>> params) throws IOException {
        String content = first(params, "content");
        if (content == null || content.isEmpty()) {
            answer(exchange, 40001, "content is empty", null);
            return;
        }
        String id = String.valueOf(nextId++);
        JsonObject f = new JsonObject();
        f.addProperty("id", id);
        f.addProperty("appId", (String) null);
        f.addProperty("content", content);
        f.addProperty("favoriteMip", user);
        f.addProperty("favoriteSubtype", number(first(params, "favoriteSubtype"), 0));
        f.addProperty("favoriteTime", System.currentTimeMillis());
        // the session type is the message type: 1 a chat message, 2 a service number's item
        f.addProperty("favoriteType", number(first(params, "sessionType"), 1));
        f.addProperty("mid", (String) null);
        f.addProperty("mip", first(params, "sessionMip"));
        f.addProperty("sourceName", first(params, "sourceName") == null ? "" : first(params, "sourceName"));
        f.addProperty("state", 0);
        f.addProperty("title", first(params, "title"));
        f.addProperty("username", first(params, "sessionName"));
        list.add(f);
        answer(exchange, 0, "success", new com.google.gson.JsonPrimitive(id));
    }

    /** Newest first, filtered by keyword, type and subtype, then the page asked for (pageNum from 1). */
    private static JsonObject page(List<JsonObject> all, Map<String, List<String>> params) {
        String keyword = first(params, "keyword");
        String type = first(params, "favoriteType");
        String subtype = first(params, "favoriteSubtype");
        List<JsonObject> hits = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject f = all.get(i);
            if (type != null && number(type, -1) != f.get("favoriteType").getAsInt()) continue;
            if (subtype != null && number(subtype, -1) != f.get("favoriteSubtype").getAsInt()) continue;
            if (keyword != null && !keyword.isEmpty() && !contains(f, "title", keyword)
                    && !contains(f, "content", keyword) && !contains(f, "sourceName", keyword)) continue;
            hits.add(f);
        }
        int pageSize = Math.max(1, number(first(params, "pageSize"), 20));
        int pageNum = Math.max(1, number(first(params, "pageNum"), 1));
        int pages = (hits.size() + pageSize - 1) / pageSize;
        int from = Math.min(hits.size(), (pageNum - 1) * pageSize);
        int to = Math.min(hits.size(), from + pageSize);
        JsonArray list = new JsonArray();
        for (JsonObject f : hits.subList(from, to)) list.add(f);
        JsonObject page = new JsonObject();
        page.addProperty("pageNum", pageNum);
        page.addProperty("pageSize", pageSize);
        page.addProperty("size", to - from);
        page.addProperty("pages", pages);
        page.addProperty("firstPage", 1);
        page.addProperty("prePage", Math.max(0, pageNum - 1));
        page.addProperty("nextPage", pageNum < pages ? pageNum + 1 : 0);
        page.addProperty("lastPage", pages);
        page.addProperty("isFirstPage", pageNum == 1);
        page.addProperty("isLastPage", pageNum >= pages);
        page.addProperty("hasPreviousPage", pageNum > 1);
        page.addProperty("hasNextPage", pageNum < pages);
        page.add("list", list);
        return page;
    }

    private static boolean contains(JsonObject f, String field, String keyword) {
        return f.has(field) && !f.get(field).isJsonNull() && f.get(field).getAsString().contains(keyword);
    }

    private static int number(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static void answer(HttpExchange exchange, int code, String msg, com.google.gson.JsonElement data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data);
        StubServer.json(exchange, 200, o.toString());
    }
}
