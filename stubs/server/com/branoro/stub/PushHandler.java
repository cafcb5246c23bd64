// Stand-in for the push server (the app's push API under /push/, which BuildConfigHelper.pushApi()
// names), part of the server stand-in: it keeps the token each account bound (an empty token
// unbinds it) and the notification channels published for an app key and ROM group.
package com.branoro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PushHandler implements HttpHandler {
    public static final String PREFIX = "/push/";

    /** alias (account) -> the bind request's "android" part (token, model, channel_id, ...). */
    private static final Map<String, JsonObject> BINDINGS = new ConcurrentHashMap<>();
    /** "appKey/model" -> channels. */
    private static final Map<String, List<JsonObject>> CHANNELS = new ConcurrentHashMap<>();

    public static void register() {
        StubServer.route(PREFIX, new PushHandler());
    }

    /** Forgets every binding and channel. */
    public static void reset() {
        BINDINGS.clear();
        CHANNELS.clear();
    }

    /** The token bound for an account, or null. */
    public static String boundToken(String alias) {
        JsonObject android = BINDINGS.get(alias);
        return android == null ? null : android.get("token").getAsString();
    }

    /** Publishes a notification channel for an app key and ROM group (EMUI, HONOR, MEIZU, ...). */
    public static void publishChannel(String appKey, String model, String channelId, String channelName) {
        JsonObject channel = new JsonObject();
        channel.addProperty("app_key", appKey);
        channel.addProperty("model", model);
        channel.addProperty("channel_id", channelId);
        channel.addProperty("channel_name", channelName);
        channel.addProperty("status", "1");
        CHANNELS.computeIfAbsent(appKey + "/" + model, k -> new CopyOnWriteArrayList<>()).add(channel);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            StubServer.json(exchange, 401, "{\"status\":401,\"msg\":\"no app credentials\"}");
            return;
        }
        String body = StubServer.body(exchange);
        if (path.equals("bind")) {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            String alias = request.has("alias") && !request.get("alias").isJsonNull() ? request.get("alias").getAsString() : "";
            JsonObject android = request.getAsJsonObject("android");
            String token = android == null || !android.has("token") || android.get("token").isJsonNull()
                    ? "" : android.get("token").getAsString();
            if (alias.isEmpty()) {
                StubServer.json(exchange, 200, "{\"status\":400,\"msg\":\"no alias\"}");
            } else if (token.isEmpty()) {
                BINDINGS.remove(alias);
                StubServer.json(exchange, 200, "{\"status\":200,\"msg\":\"unbound\"}");
            } else {
                BINDINGS.put(alias, android);
                StubServer.json(exchange, 200, "{\"status\":200,\"msg\":\"bound\"}");
            }
        } else if (path.equals("getChannel")) {
            Map<String, String> form = LoginHandler.form(body);
            JsonObject result = new JsonObject();
            result.addProperty("status", 200);
            result.addProperty("msg", "ok");
            JsonArray data = new JsonArray();
            for (JsonObject channel : CHANNELS.getOrDefault(form.get("appKey") + "/" + form.get("model"), List.of())) {
                data.add(channel);
            }
            result.add("data", data);
            StubServer.json(exchange, 200, result.toString());
        } else {
            StubServer.json(exchange, 404, "{\"status\":404,\"msg\":\"unknown push path " + path + "\"}");
        }
    }
}
