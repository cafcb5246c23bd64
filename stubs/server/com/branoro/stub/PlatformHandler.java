// Stand-in for the module platform (MAM) of the app's backends, part of the server stand-in: the modules
// (light apps) published in memory by category, each user's common (favourite) modules and their order,
// the module packages (a zip with the module's index.html, made on request), the modules' icons and the
// adverts' pictures (plain placeholders of one colour, made on request), and the platform's own login.
// For the workplace: the widgets that are cards (the native app grid and ad cards, hidden from the app store),
// each user's cards, the home-page adverts and each module's task count; the data-erase orders for a device
// (placed by orderErase, as an administrator would) and what the device reported of each. register() publishes a small catalogue
// (the start's account sees it); reset() forgets it.
package com.branoro.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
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

import javax.imageio.ImageIO;

public final class PlatformHandler implements HttpHandler {
    public static final String PREFIX = "/mam/";

    static final class Module {
        final String category;
        final String identifier;
        final String name;
        final String version;
        final String buildNo;
        final long widgetId;
        boolean hidden;
        boolean showCard;
        int cardSeq;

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
    /** user -> identifiers of the modules whose card the user shows on the workplace */
    private static final Map<String, List<String>> CARDS = new LinkedHashMap<>();
    /** the common modules and cards a user starts with */
    private static final List<String> DEFAULT_FAVORITES = new ArrayList<>();
    private static final List<String> DEFAULT_CARDS = new ArrayList<>();
    /** identifier -> the module's open tasks */
    private static final Map<String, Integer> TASK_COUNTS = new LinkedHashMap<>();
    /** the home-page adverts */
    private static final JsonArray ADS = new JsonArray();
    /** erase order id -> the device it erases */
    private static final Map<String, String> ERASE_DEVICES = new LinkedHashMap<>();
    /** erase order id -> "waiting", "done" or the reason the device reported for its failure */
    private static final Map<String, String> ERASE_STATES = new LinkedHashMap<>();
    private static long nextWidgetId = 1;

    public static void register() {
        PlatformHandler handler = new PlatformHandler();
        for (String path : new String[]{"app/", "custom/", "widgetCard/", "user/", "download/", "dataErase/"}) {
            StubServer.route(PREFIX + path, handler);
        }
        if (MODULES.isEmpty()) {
            publishCard("Workplace", "com.drarezo.native.ad", "Adverts", 0, true);
            publishCard("Workplace", "com.drarezo.native.app", "Common apps", 1, true);
            publish("Office", "com.branoro.mail", "Mail", "1.0.0", "1");
            publish("Office", "com.branoro.notice", "Notices", "1.0.0", "1");
            publish("Tools", "com.branoro.scan", "Scan", "1.0.0", "1");
            // the app opens these two as its own News and Schedule screens
            publish("Office", "com.branoro.mideaNews", "News", "1.0.0", "1");
            publish("Office", "com.branoro.mission.schedule", "Schedule", "1.0.0", "1");
            MODULES.get("com.branoro.notice").showCard = true;
            DEFAULT_FAVORITES.add("com.branoro.mail");
            DEFAULT_FAVORITES.add("com.branoro.notice");
            DEFAULT_CARDS.add("com.branoro.notice");
            TASK_COUNTS.put("com.branoro.mail", 3);
            publishAd("Welcome to the workplace", "com.branoro.notice", 2);
        }
    }

    /** Publishes a widget that is a card of the workplace (hidden from the app store), placed by cardSeq. */
    public static synchronized void publishCard(String category, String identifier, String name, int cardSeq, boolean hidden) {
        publish(category, identifier, name, "1.0.0", "1");
        Module m = MODULES.get(identifier);
        m.cardSeq = cardSeq;
        m.hidden = hidden;
        m.showCard = true;
    }

    /** Publishes a home-page advert shown from now on for a day; type 2 links a module, any other a URL. */
    public static synchronized void publishAd(String title, String link, int type) {
        JsonObject media = new JsonObject();
        media.addProperty("url", "download/ad-" + ADS.size() + ".png");
        media.addProperty("link", link);
        media.addProperty("type", type);
        JsonArray medias = new JsonArray();
        medias.add(media);
        JsonObject ad = new JsonObject();
        ad.addProperty("title", title);
        ad.addProperty("startTime", String.valueOf(System.currentTimeMillis() - 1000));
        ad.addProperty("endTime", String.valueOf(System.currentTimeMillis() + 24L * 3600 * 1000));
        ad.add("medias", medias);
        ADS.add(ad);
    }

    /** Sets how many open tasks a module reports (its taskCountUrl answers it). */
    public static synchronized void setTaskCount(String identifier, int count) {
        TASK_COUNTS.put(identifier, count);
    }

    /** Publishes a module (or a new version of it) in a category. */
    public static synchronized void publish(String category, String identifier, String name, String version, String buildNo) {
        Module old = MODULES.get(identifier);
        long id = old != null ? old.widgetId : nextWidgetId++;
        MODULES.put(identifier, new Module(category, identifier, name, version, buildNo, id));
    }

    /** An administrator's order to erase the app's data on a device; the app finds it at dataErase/waitingExecute. */
    public static synchronized String orderErase(String deviceId) {
        String id = "erase-" + (ERASE_DEVICES.size() + 1);
        ERASE_DEVICES.put(id, deviceId);
        ERASE_STATES.put(id, "waiting");
        return id;
    }

    /** What became of an erase order: "waiting", "done" or the reason the device reported. */
    public static synchronized String eraseState(String id) {
        return ERASE_STATES.get(id);
    }

    /** Forgets every module, common list and login (tests start from nothing). */
    public static synchronized void reset() {
        MODULES.clear();
        FAVORITES.clear();
        CARDS.clear();
        DEFAULT_FAVORITES.clear();
        DEFAULT_CARDS.clear();
        TASK_COUNTS.clear();
        while (ADS.size() > 0) {
            ADS.remove(0);
        }
        TOKENS.clear();
        SECRETS.clear();
        ERASE_DEVICES.clear();
        ERASE_STATES.clear();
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
                case "app/advert/homepage": {
                    JsonObject page = new JsonObject();
                    page.addProperty("adDisplay", ADS.size() > 0);
                    JsonArray ads = ADS.deepCopy();
                    for (int i = 0; i < ads.size(); i++) {
                        for (com.google.gson.JsonElement media : ads.get(i).getAsJsonObject().getAsJsonArray("medias")) {
                            media.getAsJsonObject().addProperty("url", base + media.getAsJsonObject().get("url").getAsString());
                        }
                    }
                    page.add("adList", ads);
                    ok(exchange, page);
                    return;
                }
                case "app/widget/snapshot":
                    // the screenshots of a module version: none is published here
                    ok(exchange, new JsonArray());
                    return;
                case "app/taskCount": {
                    JsonObject count = new JsonObject();
                    count.addProperty("count", TASK_COUNTS.getOrDefault(first(params, "identifier"), 0));
                    ok(exchange, count);
                    return;
                }
                case "widgetCard/addWidgetCard":
                case "widgetCard/removeWidgetCard":
                    cards(exchange, path, user, params.getOrDefault("widgetIds", new ArrayList<String>()));
                    return;
                case "custom/favorite/add":
                case "custom/favorite/remove":
                case "custom/favorite/sort":
                    favorites(exchange, path, user, params.getOrDefault("modules", new ArrayList<String>()));
                    return;
                case "dataErase/waitingExecute": {
                    List<Map<String, String>> waiting = new ArrayList<>();
                    for (Map.Entry<String, String> order : ERASE_DEVICES.entrySet()) {
                        if (order.getValue().equals(first(params, "deviceId")) && "waiting".equals(ERASE_STATES.get(order.getKey()))) {
                            Map<String, String> info = new LinkedHashMap<>();
                            info.put("id", order.getKey());
                            waiting.add(info);
                        }
                    }
                    ok(exchange, waiting);
                    return;
                }
                case "dataErase/complete":
                case "dataErase/error": {
                    String id = first(params, "id");
                    if (!ERASE_STATES.containsKey(id)) {
                        StubServer.json(exchange, 200, "{\"code\":40004,\"msg\":\"no erase order " + id + "\"}");
                        return;
                    }
                    ERASE_STATES.put(id, path.endsWith("complete") ? "done" : first(params, "reason"));
                    ok(exchange, null);
                    return;
                }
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
            if (path.startsWith("download/") && path.endsWith(".png")) {
                picture(exchange, path.substring("download/".length(), path.length() - ".png".length()));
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
        List<String> favorites = favoritesOf(user);
        List<String> cards = CARDS.computeIfAbsent(user, k -> new ArrayList<>(DEFAULT_CARDS));
        JsonObject o = new JsonObject();
        o.addProperty("identifier", m.identifier);
        o.addProperty("widgetId", m.widgetId);
        o.addProperty("name", m.name);
        o.addProperty("version", m.version);
        o.addProperty("buildNo", m.buildNo);
        o.addProperty("modType", 0);
        o.addProperty("widgetType", 0);
        o.addProperty("bundle", base + "download/" + m.identifier + "-" + m.version + ".zip");
        o.addProperty("icon", base + "download/icon-" + m.identifier + ".png");
        o.addProperty("isFavorite", favorites.contains(m.identifier));
        o.addProperty("sort", favorites.contains(m.identifier) ? favorites.indexOf(m.identifier) : favorites.size());
        o.addProperty("seq", favorites.contains(m.identifier) ? favorites.size() - favorites.indexOf(m.identifier) : 0);
        o.addProperty("isHidden", m.hidden);
        o.addProperty("showCard", m.showCard);
        o.addProperty("favCard", cards.contains(m.identifier));
        o.addProperty("cardStatus", cards.contains(m.identifier) ? 1 : 0);
        o.addProperty("cardSeq", m.cardSeq);
        if (TASK_COUNTS.containsKey(m.identifier)) {
            o.addProperty("taskCountUrl", base + "app/taskCount?identifier=" + m.identifier);
        }
        return o;
    }

    private static List<String> favoritesOf(String user) {
        return FAVORITES.computeIfAbsent(user, k -> new ArrayList<>(DEFAULT_FAVORITES));
    }

    /** Adds or removes the user's cards of the widgets given by id. */
    private static void cards(HttpExchange exchange, String path, String user, List<String> widgetIds) throws IOException {
        List<String> cards = CARDS.computeIfAbsent(user, k -> new ArrayList<>(DEFAULT_CARDS));
        for (String id : widgetIds) {
            for (Module m : MODULES.values()) {
                if (String.valueOf(m.widgetId).equals(id)) {
                    cards.remove(m.identifier);
                    if (path.endsWith("addWidgetCard")) {
                        cards.add(m.identifier);
                    }
                }
            }
        }
        ok(exchange, null);
    }

    private static void favorites(HttpExchange exchange, String path, String user, List<String> modules) throws IOException {
        for (String id : modules) {
            if (!MODULES.containsKey(id)) {
                StubServer.json(exchange, 200, "{\"code\":40004,\"msg\":\"no module " + id + "\"}");
                return;
            }
        }
        List<String> favorites = favoritesOf(user);
        if (path.endsWith("add")) {
            for (String id : modules) {
                if (!favorites.contains(id)) {
                    favorites.add(id);
                }
            }
        } else if (path.endsWith("remove")) {
            favorites.removeAll(modules);
        } else {
            // the sorted list is the user's whole list of common modules
            favorites.clear();
            favorites.addAll(modules);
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

    /**
     * A picture the platform serves: a module's icon (icon-<identifier>) or an advert's (ad-<n>), a plain
     * placeholder of one colour taken from its name.
     */
    private static void picture(HttpExchange exchange, String name) throws IOException {
        boolean icon = name.startsWith("icon-");
        if (!(icon && MODULES.containsKey(name.substring("icon-".length())))
                && !(name.startsWith("ad-") && name.substring(3).matches("\\d+") && Integer.parseInt(name.substring(3)) < ADS.size())) {
            StubServer.json(exchange, 404, "{\"code\":404,\"msg\":\"no picture " + name + "\"}");
            return;
        }
        BufferedImage image = new BufferedImage(icon ? 96 : 750, icon ? 96 : 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, bytes.size());
        try (OutputStream out = exchange.getResponseBody()) {
            bytes.writeTo(out);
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
