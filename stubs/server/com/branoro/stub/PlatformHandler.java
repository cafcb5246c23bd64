// Stand-in for the module platform (MAM) of the app's backends, part of the server stand-in: the modules
// (light apps) published in memory by category, each user's common (favourite) modules and their order,
// the module packages (a zip with the module's index.html, made on request), and the platform's own login.
package com.branoro.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class PlatformHandler implements HttpHandler {
    public static final String PREFIX = "/mam/";

    static final class Module {
        final String category;
        final String identifier;
        final String name;
        final String version;
        final String buildNo;
        final long widgetId;

        Module(String category, String identifier, String name, String version, String buildNo, long widgetId) {
            this.category = category;
            this.identifier = identifier;
            this.name = name;
            this.version = version;
            this.buildNo = buildNo;
            this.widgetId = widgetId;
        }
    }

    /** identifier -> newest published module */
    private static final Map<String, Module> MODULES = new LinkedHashMap<>();
    /** user (uid header, "" when none) -> common modules in the user's order */
    private static final Map<String, List<String>> FAVORITES = new LinkedHashMap<>();
    /** accessToken -> user, secretKey -> user */
    private static final Map<String, String> TOKENS = new LinkedHashMap<>();
    private static final Map<String, String> SECRETS = new LinkedHashMap<>();
    private static long nextWidgetId = 1;

    public static void register() {
        PlatformHandler handler = new PlatformHandler();
        for (String path : new String[]{"app/", "custom/", "widgetCard/", "user/", "download/"}) {
            StubServer.route(PREFIX + path, handler);
        }
    }

    /** Publishes a module (or a new version of it) in a category. */
    public static synchronized void publish(String category, String identifier, String name, String version, String buildNo) {
        Module old = MODULES.get(identifier);
        long id = old != null ? old.widgetId : nextWidgetId++;
        MODULES.put(identifier, new Module(category, identifier, name, version, buildNo, id));
    }

    /** Forgets every module, common list and login (tests start from nothing). */
    public static synchronized void reset() {
        MODULES.clear();
        FAVORITES.clear();
        TOKENS.clear();
        SECRETS.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        Map<String, List<String>> params = params(exchange.getRequestURI().getRawQuery());
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            params.putAll(params(StubServer.body(exchange)));
        }
        String user = user(exchange);
        String base = System.getProperty(StubServer.PROPERTY) + PREFIX;
        synchronized (PlatformHandler.class) {
            switch (path) {
                case "app/checkUpdateForUser":
                case "app/checkUpdateForApp":
                case "app/checkPatchForApp":
                    new UpdateHandler().handle(exchange);
                    return;
                case "app/getUserWidgets":
                case "app/getUserWidgetList":
                case "app/getAppWidgets":
                    ok(exchange, widgets(user, base));
                    return;
                case "app/getWidget":
                case "app/getWidgetByAppInfo": {
                    Module m = MODULES.get(first(params, "identifier"));
                    ok(exchange, m == null ? null : module(m, user, base));
                    return;
                }
                case "custom/favorite/add":
                case "custom/favorite/remove":
                case "custom/favorite/sort":
                    favorites(exchange, path, user, params.getOrDefault("modules", new ArrayList<String>()));
                    return;
                case "user/pwdlogin":
                    login(exchange, first(params, "username"));
                    return;
                case "user/autologin":
                    login(exchange, SECRETS.get(first(params, "secretKey")));
                    return;
                default:
                    break;
            }
            if (path.startsWith("download/patch-")) {
                new UpdateHandler().handle(exchange);
                return;
            }
            if (path.startsWith("download/") && path.endsWith(".zip")) {
                download(exchange, path.substring("download/".length(), path.length() - ".zip".length()));
                return;
            }
        }
        StubServer.json(exchange, 404, "{\"code\":404,\"msg\":\"unknown platform path " + path + "\"}");
    }

    private static JsonObject widgets(String user, String base) {
        Map<String, JsonArray> byCategory = new LinkedHashMap<>();
        for (Module m : MODULES.values()) {
            byCategory.computeIfAbsent(m.category, k -> new JsonArray()).add(module(m, user, base));
        }
        JsonArray categories = new JsonArray();
        int seq = 0;
        for (Map.Entry<String, JsonArray> e : byCategory.entrySet()) {
            JsonObject c = new JsonObject();
            c.addProperty("id", e.getKey());
            c.addProperty("name", e.getKey());
            c.addProperty("seq", seq++);
            c.add("modules", e.getValue());
            categories.add(c);
        }
        JsonObject data = new JsonObject();
        data.add("categories", categories);
        return data;
    }

    private static JsonObject module(Module m, String user, String base) {
        List<String> favorites = FAVORITES.getOrDefault(user, new ArrayList<String>());
        JsonObject o = new JsonObject();
        o.addProperty("identifier", m.identifier);
        o.addProperty("widgetId", m.widgetId);
        o.addProperty("name", m.name);
        o.addProperty("version", m.version);
        o.addProperty("buildNo", m.buildNo);
        o.addProperty("modType", 0);
        o.addProperty("widgetType", 0);
        o.addProperty("bundle", base + "download/" + m.identifier + "-" + m.version + ".zip");
        o.addProperty("isFavorite", favorites.contains(m.identifier));
        o.addProperty("sort", favorites.contains(m.identifier) ? favorites.indexOf(m.identifier) : favorites.size());
        return o;
    }

    private static void favorites(HttpExchange exchange, String path, String user, List<String> modules) throws IOException {
        for (String id : modules) {
            if (!MODULES.containsKey(id)) {
                StubServer.json(exchange, 200, "{\"code\":40004,\"msg\":\"no module " + id + "\"}");
                return;
            }
        }
        List<String> favorites = FAVORITES.computeIfAbsent(user, k -> new ArrayList<>());
        if (path.endsWith("add")) {
            for (String id : modules) {
                if (!favorites.contains(id)) {
                    favorites.add(id);
                }
            }
        } else if (path.endsWith("remove")) {
            favorites.removeAll(modules);
        } else {
            favorites.removeAll(modules);
            favorites.addAll(0, modules);
        }
        ok(exchange, null);
    }

    private static void login(HttpExchange exchange, String username) throws IOException {
        if (username == null || username.isEmpty()) {
            StubServer.json(exchange, 200, "{\"code\":40001,\"msg\":\"unknown user\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        String secret = UUID.randomUUID().toString();
        TOKENS.put(token, username);
        SECRETS.put(secret, username);
        JsonObject user = new JsonObject();
        user.addProperty("uid", username);
        user.addProperty("username", username);
        user.addProperty("name", username);
        JsonObject privileges = new JsonObject();
        privileges.add("roles", new JsonArray());
        JsonObject data = new JsonObject();
        data.addProperty("accessToken", token);
        data.addProperty("secretKey", secret);
        data.add("userInfo", user);
        data.add("privileges", privileges);
        ok(exchange, data);
    }

    /** The package of a module version: a zip with its index.html. */
    private static void download(HttpExchange exchange, String idAndVersion) throws IOException {
        int dash = idAndVersion.lastIndexOf('-');
        Module m = dash > 0 ? MODULES.get(idAndVersion.substring(0, dash)) : null;
        if (m == null) {
            StubServer.json(exchange, 404, "{\"code\":404,\"msg\":\"no package " + idAndVersion + "\"}");
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(("<html><head><title>" + m.name + "</title></head><body>" + m.name + " "
                    + idAndVersion.substring(dash + 1) + "</body></html>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        byte[] body = bytes.toByteArray();
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String user(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("accessToken");
        if (token != null && TOKENS.containsKey(token)) {
            return TOKENS.get(token);
        }
        String uid = exchange.getRequestHeaders().getFirst("uid");
        return uid == null ? "" : uid;
    }

    private static void ok(HttpExchange exchange, Object data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "success");
        o.add("data", new Gson().toJsonTree(data));
        StubServer.json(exchange, 200, o.toString());
    }

    private static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    static Map<String, List<String>> params(String query) throws IOException {
        Map<String, List<String>> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            map.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return map;
    }
}
