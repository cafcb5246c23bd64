// Stand-in for the sticker server, part of the server stand-in: the sticker packages published in
// memory with their stickers and images (one, "Office", from the start), the packages each user added
// and their order, and each user's own (custom) stickers.
package com.branoro.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StickerHandler implements HttpHandler {
    public static final String PREFIX = "/sticker/emoticon/";

    static final class Pack {
        final String id;
        final String name;
        final long lastUpdateTime;
        final List<String> stickerIds = new ArrayList<>();
        boolean userAdd;
        int seq;

        Pack(String id, String name, long lastUpdateTime) {
            this.id = id;
            this.name = name;
            this.lastUpdateTime = lastUpdateTime;
        }
    }

    static final class Item {
        final String id;
        final String packageId;
        final String name;
        final byte[] image;
        final int width;
        final int height;

        Item(String id, String packageId, String name, byte[] image, int width, int height) {
            this.id = id;
            this.packageId = packageId;
            this.name = name;
            this.image = image;
            this.width = width;
            this.height = height;
        }
    }

    private static final Map<String, Pack> PACKS = new LinkedHashMap<>();
    private static final Map<String, Item> ITEMS = new LinkedHashMap<>();
    /** The user's own stickers, front first. */
    private static final List<String> CUSTOM = new ArrayList<>();

    public static void register() {
        StubServer.route(PREFIX, new StickerHandler());
        // the package the store offers from the start: two stickers, each a plain coloured square
        publish("1001", "Office", 1700000000L, new String[]{"office-ok", "office-thanks"}, new String[]{"OK", "Thanks"},
                new byte[][]{square(0xFF4CAF50), square(0xFF2196F3)});
    }

    private static byte[] square(int argb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < 64 * 64; i++) {
            image.setRGB(i % 64, i / 64, argb);
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Publishes a package (or replaces it) with its stickers: ids, names and image bytes. */
    public static synchronized void publish(String packageId, String name, long lastUpdateTime,
                                            String[] stickerIds, String[] stickerNames, byte[][] images) {
        Pack pack = new Pack(packageId, name, lastUpdateTime);
        for (int i = 0; i < stickerIds.length; i++) {
            ITEMS.put(stickerIds[i], new Item(stickerIds[i], packageId, stickerNames[i], images[i], 136, 136));
            pack.stickerIds.add(stickerIds[i]);
        }
        PACKS.put(packageId, pack);
    }

    public static synchronized void reset() {
        PACKS.clear();
        ITEMS.clear();
        CUSTOM.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring(PREFIX.length());
        String query = exchange.getRequestURI().getRawQuery();
        synchronized (StickerHandler.class) {
            switch (action) {
                case "getPackageList":
                    ok(exchange, packages());
                    return;
                case "showEmoticonList": {
                    Pack pack = PACKS.get(param(query, "packageId"));
                    if (pack == null) {
                        fail(exchange, 40401, "no such package");
                        return;
                    }
                    JsonArray list = new JsonArray();
                    int seq = 0;
                    for (String id : pack.stickerIds) {
                        list.add(sticker(ITEMS.get(id), seq++));
                    }
                    ok(exchange, list);
                    return;
                }
                case "showBigPicByEmotionId": {
                    Item item = ITEMS.get(param(query, "emoticonId"));
                    if (item == null) {
                        fail(exchange, 40402, "no such sticker");
                        return;
                    }
                    exchange.getResponseHeaders().set("Content-Type", "image/png");
                    exchange.sendResponseHeaders(200, item.image.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(item.image);
                    }
                    return;
                }
                case "addEmoticonPackageToUser":
                case "removeEmoticonPackageToUser": {
                    Pack pack = PACKS.get(json(exchange).get("packageId").getAsString());
                    if (pack == null) {
                        fail(exchange, 40401, "no such package");
                        return;
                    }
                    pack.userAdd = action.startsWith("add");
                    if (pack.userAdd) {
                        pack.seq = maxSeq() + 1;
                    }
                    ok(exchange, null);
                    return;
                }
                case "sortPackage": {
                    for (JsonElement e : json(exchange).getAsJsonArray("packageSort")) {
                        Pack pack = PACKS.get(e.getAsJsonObject().get("packageId").getAsString());
                        if (pack != null) {
                            pack.seq = e.getAsJsonObject().get("seq").getAsInt();
                        }
                    }
                    ok(exchange, null);
                    return;
                }
                case "listCustomEmoticon": {
                    JsonArray list = new JsonArray();
                    int seq = CUSTOM.size();
                    for (String id : CUSTOM) {
                        list.add(sticker(ITEMS.get(id), seq--));
                    }
                    ok(exchange, list);
                    return;
                }
                case "addCustomEmoticon": {
                    String id = formField(StubServer.body(exchange), "emoticonId");
                    Item item = id == null ? null : ITEMS.get(id);
                    if (item == null) {
                        fail(exchange, 40402, "no such sticker");
                        return;
                    }
                    CUSTOM.remove(id);
                    CUSTOM.add(0, id);
                    ok(exchange, sticker(item, CUSTOM.size()));
                    return;
                }
                case "removeCustomEmoticon":
                case "topCustomEmoticon": {
                    JsonArray ids = json(exchange).getAsJsonArray("ids");
                    List<String> asked = new ArrayList<>();
                    for (JsonElement e : ids) {
                        asked.add(e.getAsString());
                    }
                    CUSTOM.removeAll(asked);
                    JsonArray seqs = new JsonArray();
                    if (action.startsWith("top")) {
                        CUSTOM.addAll(0, asked);
                        for (int i = 0; i < asked.size(); i++) {
                            seqs.add(CUSTOM.size() - i);
                        }
                    }
                    ok(exchange, action.startsWith("top") ? seqs : null);
                    return;
                }
                default:
                    fail(exchange, 404, "unknown sticker path " + action);
            }
        }
    }

    private static int maxSeq() {
        int max = 0;
        for (Pack p : PACKS.values()) {
            max = Math.max(max, p.seq);
        }
        return max;
    }

    private static JsonArray packages() {
        JsonArray list = new JsonArray();
        for (Pack p : PACKS.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", p.id);
            o.addProperty("name", p.name);
            o.addProperty("lastUpdateTime", String.valueOf(p.lastUpdateTime));
            o.addProperty("bigpicUrl", PREFIX + "showBigPicByEmotionId?emoticonId=" + (p.stickerIds.isEmpty() ? "" : p.stickerIds.get(0)));
            o.addProperty("userAdd", p.userAdd);
            o.addProperty("deprecated", false);
            o.addProperty("seq", p.seq);
            list.add(o);
        }
        return list;
    }

    private static JsonObject sticker(Item item, int seq) {
        JsonObject o = new JsonObject();
        o.addProperty("emotionId", item.id);
        o.addProperty("packageId", item.packageId);
        o.addProperty("name", item.name);
        o.addProperty("width", item.width);
        o.addProperty("height", item.height);
        o.addProperty("seq", seq);
        return o;
    }

    private static JsonObject json(HttpExchange exchange) throws IOException {
        return JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
    }

    /** A text field of a multipart form body. */
    private static String formField(String body, String name) {
        String marker = "name=\"" + name + "\"";
        int at = body.indexOf(marker);
        if (at < 0) {
            return null;
        }
        int start = body.indexOf("\r\n\r\n", at);
        int end = body.indexOf("\r\n", start + 4);
        return start < 0 || end < 0 ? null : body.substring(start + 4, end);
    }

    private static String param(String query, String name) throws IOException {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8.name());
            }
        }
        return null;
    }

    private static void ok(HttpExchange exchange, JsonElement data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "success");
        if (data != null) {
            o.add("data", data);
        }
        StubServer.json(exchange, 200, new Gson().toJson(o));
    }

    private static void fail(HttpExchange exchange, int code, String msg) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        StubServer.json(exchange, 200, new Gson().toJson(o));
    }
}
