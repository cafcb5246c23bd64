// Stand-in for the news/notice cms service, part of the server stand-in: articles kept in memory;
// "publish" stores what is sent (news or notice), "details" answers the one asked for by id.
package com.branoro.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NewsHandler implements HttpHandler {
    public static final String PREFIX = "/mip-cms/rest/content/";
    static final String NOTICE_DETAILS = "mip.news.noticedetails";

    /** "news:" or "notice:" + fdId -> article */
    private static final Map<String, JsonObject> ARTICLES = new LinkedHashMap<>();

    public static void register() {
        StubServer.route(PREFIX, new NewsHandler());
    }

    /** Stores an article as the publish endpoint does; notice selects the notice list. */
    public static synchronized void publish(boolean notice, String fdId, String subject, String content) {
        JsonObject a = new JsonObject();
        a.addProperty("fdId", fdId);
        a.addProperty("fdSubject", subject);
        a.addProperty("fdContent", content);
        a.addProperty("fdCreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        ARTICLES.put((notice ? "notice:" : "news:") + fdId, a);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        Map<String, List<String>> params = PlatformHandler.params(exchange.getRequestURI().getRawQuery());
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            params.putAll(PlatformHandler.params(StubServer.body(exchange)));
        }
        switch (path) {
            case "publish":
                publish("notice".equals(first(params, "kind")), first(params, "fdId"),
                        first(params, "fdSubject"), first(params, "fdContent"));
                StubServer.json(exchange, 200, "{\"code\":0,\"msg\":\"success\"}");
                return;
            case "details": {
                boolean notice = NOTICE_DETAILS.equals(first(params, "method"));
                JsonObject a;
                synchronized (NewsHandler.class) {
                    a = ARTICLES.get((notice ? "notice:" : "news:") + first(params, "fdId"));
                }
                if (a == null) {
                    StubServer.json(exchange, 404, "{\"code\":404,\"msg\":\"no such article\"}");
                    return;
                }
                JsonObject o = new JsonObject();
                o.addProperty("code", 0);
                o.addProperty("msg", "success");
                o.add("data", a);
                StubServer.json(exchange, 200, o.toString());
                return;
            }
            default:
                StubServer.json(exchange, 404, "{\"code\":404,\"msg\":\"unknown news path " + path + "\"}");
        }
    }

    private static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
