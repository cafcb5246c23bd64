// Stand-in for the news/notice cms service, part of the server stand-in: articles kept in memory;
// "publish" stores what is sent (news or notice), "details" answers the one asked for by id,
// "mxPortal" pages the news (recommended ones, or one region: IC company, EN industry, AD carousel)
// and "notices" pages the notices, newest first.
package com.branoro.stub;

import com.google.gson.JsonArray;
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
        synchronized (NewsHandler.class) {
            if (ARTICLES.isEmpty()) {
                publish("welcome", "Welcome to the news portal", "<p>News of the company and its trade.</p>", "IC", true);
                publish("plant", "New plant opens", "<p>The new plant starts production.</p>", "IC", false);
                publish("market", "Market report", "<p>The trade's quarter in numbers.</p>", "EN", false);
                publish(true, "holiday", "Holiday schedule", "<p>The office closes on public holidays.</p>");
            }
        }
    }

    /** Stores a news article of the region (IC, EN or AD), recommended or not. */
    public static synchronized void publish(String fdId, String subject, String content, String region, boolean recommended) {
        publish(false, fdId, subject, content);
        JsonObject a = ARTICLES.get("news:" + fdId);
        a.addProperty("region", region);
        a.addProperty("recommended", recommended);
        a.addProperty("time", System.currentTimeMillis());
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
            case "mxPortal": {
                String region = first(params, "region");
                boolean recommended = "Y".equals(first(params, "isRecommend"));
                JsonArray list = new JsonArray();
                synchronized (NewsHandler.class) {
                    for (Map.Entry<String, JsonObject> e : ARTICLES.entrySet()) {
                        JsonObject a = e.getValue();
                        if (!e.getKey().startsWith("news:") || !a.has("region")) {
                            continue;
                        }
                        boolean wanted = recommended ? a.get("recommended").getAsBoolean() : a.get("region").getAsString().equals(region);
                        if (wanted) {
                            JsonObject n = new JsonObject();
                            n.add("fdRelId", a.get("fdId"));
                            n.add("fdTitle", a.get("fdSubject"));
                            n.add("fdContentPublicTime", a.get("time"));
                            n.addProperty("path", "");
                            list.add(n);
                        }
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("total", list.size());
                data.add("list", page(list, params));
                JsonObject o = new JsonObject();
                o.addProperty("code", 0);
                o.addProperty("msg", "success");
                o.add("data", data);
                StubServer.json(exchange, 200, o.toString());
                return;
            }
            case "notices": {
                JsonArray list = new JsonArray();
                synchronized (NewsHandler.class) {
                    for (Map.Entry<String, JsonObject> e : ARTICLES.entrySet()) {
                        if (e.getKey().startsWith("notice:")) {
                            JsonObject n = e.getValue().deepCopy();
                            n.remove("fdContent");
                            list.add(n);
                        }
                    }
                }
                StubServer.json(exchange, 200, page(list, params).toString());
                return;
            }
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

    /** The page (pageNo from 1, rowSize long) of the list, newest first. */
    private static JsonArray page(JsonArray all, Map<String, List<String>> params) {
        int pageNo = Integer.parseInt(first(params, "pageNo"));
        int rowSize = Integer.parseInt(first(params, "rowSize"));
        JsonArray page = new JsonArray();
        for (int i = all.size() - 1 - (pageNo - 1) * rowSize; i >= 0 && page.size() < rowSize; i--) {
            page.add(all.get(i));
        }
        return page;
    }

    private static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
