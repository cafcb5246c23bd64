// Stand-in for the module platform's login-screen links (part of the server stand-in): the links
// published for each app key, kept in memory; app/getLoginHref answers the asked app key's links.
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

public final class LoginHrefHandler implements HttpHandler {
    public static final String PATH = PlatformHandler.PREFIX + "app/getLoginHref";

    /** app key -> its links, in the order they were published */
    private static final Map<String, List<JsonObject>> LINKS = new LinkedHashMap<>();

    public static void register() {
        StubServer.route(PATH, new LoginHrefHandler());
    }

    /** A link for the login screens of appKey: position 0, 1 or 2 is its slot, seq its order there. */
    public static synchronized void publish(String appKey, int position, int seq, String name, String url) {
        JsonObject link = new JsonObject();
        link.addProperty("position", position);
        link.addProperty("seq", seq);
        link.addProperty("hrefName", name);
        link.addProperty("url", url);
        LINKS.computeIfAbsent(appKey, k -> new ArrayList<>()).add(link);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        List<String> appKey = PlatformHandler.params(exchange.getRequestURI().getRawQuery()).get("appKey");
        JsonArray data = new JsonArray();
        synchronized (LoginHrefHandler.class) {
            for (JsonObject link : LINKS.getOrDefault(appKey == null ? "" : appKey.get(0), new ArrayList<>())) {
                data.add(link);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "success");
        o.add("data", data);
        StubServer.json(exchange, 200, o.toString());
    }
}
