// Stand-in for the module platform's comments and scores (part of the server stand-in): each module's
// comments, newest first, in pages, under the commenter's name, and the scores users give it, with their
// count and average. Kept in memory.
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

public final class CommentHandler implements HttpHandler {
    public static final String PREFIX = PlatformHandler.PREFIX + "widget/";
    /** Comments of a page of widget/comment/list. */
    static final int PAGE_SIZE = 10;

    /** identifier -> comments, oldest first */
    private static final Map<String, List<JsonObject>> COMMENTS = new LinkedHashMap<>();
    /** identifier -> (user -> score) */
    private static final Map<String, Map<String, Integer>> SCORES = new LinkedHashMap<>();

    public static void register() {
        StubServer.route(PREFIX, new CommentHandler());
    }

    public static synchronized void reset() {
        COMMENTS.clear();
        SCORES.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        Map<String, List<String>> params = PlatformHandler.params(exchange.getRequestURI().getRawQuery());
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            params.putAll(PlatformHandler.params(StubServer.body(exchange)));
        }
        String user = PlatformHandler.user(exchange);
        String identifier = first(params, "identifier");
        JsonObject data = null;
        synchronized (CommentHandler.class) {
            switch (path) {
                case "comment/add": {
                    String content = first(params, "content");
                    if (identifier == null || content == null || content.isEmpty()) {
                        StubServer.json(exchange, 200, "{\"code\":400,\"msg\":\"identifier and content are required\"}");
                        return;
                    }
                    JsonObject c = new JsonObject();
                    boolean hidden = Boolean.parseBoolean(first(params, "hiddenName"));
                    c.addProperty("modifiedUserName", hidden || user.isEmpty() ? "Anonymous" : LoginHandler.nameOf(user));
                    c.addProperty("comment", content);
                    c.addProperty("updateTime", System.currentTimeMillis());
                    COMMENTS.computeIfAbsent(identifier, k -> new ArrayList<>()).add(c);
                    break;
                }
                case "score/add": {
                    int score = Integer.parseInt(first(params, "score"));
                    if (identifier == null || score < 1 || score > 5) {
                        StubServer.json(exchange, 200, "{\"code\":400,\"msg\":\"a score is 1 to 5\"}");
                        return;
                    }
                    SCORES.computeIfAbsent(identifier, k -> new LinkedHashMap<>()).put(user, score);
                    break;
                }
                case "comment/list": {
                    List<JsonObject> all = COMMENTS.getOrDefault(identifier, new ArrayList<>());
                    int pageNum = Math.max(1, Integer.parseInt(first(params, "pageNum") == null ? "1" : first(params, "pageNum")));
                    JsonArray list = new JsonArray();
                    for (int i = all.size() - 1 - (pageNum - 1) * PAGE_SIZE, n = 0; i >= 0 && n < PAGE_SIZE; i--, n++) {
                        list.add(all.get(i));
                    }
                    data = new JsonObject();
                    data.add("list", list);
                    data.addProperty("total", all.size());
                    data.addProperty("pages", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
                    break;
                }
                case "comment/getCommentAndScore": {
                    // the number of comments and the users' average score, rounded
                    Map<String, Integer> scores = SCORES.getOrDefault(identifier, new LinkedHashMap<>());
                    data = new JsonObject();
                    data.addProperty("commentNum", COMMENTS.getOrDefault(identifier, new ArrayList<>()).size());
                    data.addProperty("score", Math.round((float) scores.values().stream().mapToInt(Integer::intValue).average().orElse(0)));
                    break;
                }
                default:
                    StubServer.json(exchange, 404, "{\"code\":404,\"msg\":\"unknown widget path " + path + "\"}");
                    return;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "success");
        o.add("data", data);
        StubServer.json(exchange, 200, o.toString());
    }

    private static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
