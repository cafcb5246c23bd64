// Stand-in for the monitoring agent's collector (/web-endpoint/app/{param,report,file}), part of the
// server stand-in: each request must carry a known appKey and its signature (the hex HmacSHA256 of
// the ts header under the app's secret); the param request gets the switches, the upload domain and
// a signature for the device, reports (gzip JSON) and files (gzip, named in report_file_name) are kept.
package com.branoro.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class ApmHandler implements HttpHandler {
    public static final String PREFIX = "/web-endpoint/app/";

    /** appKey -> secret of the apps the collector knows. */
    private static final Map<String, String> APPS = new ConcurrentHashMap<>();
    private static final List<JsonObject> PARAMS = new CopyOnWriteArrayList<>();
    private static final List<JsonObject> REPORTS = new CopyOnWriteArrayList<>();
    private static final Map<String, String> FILES = new ConcurrentHashMap<>();

    static {
        APPS.put("connect-android", "connect-apm-secret");
    }

    public static void register() {
        StubServer.route(PREFIX, new ApmHandler());
    }

    /** The param requests received (their JSON bodies). */
    public static List<JsonObject> params() {
        return PARAMS;
    }

    /** The reports received: {"authInfo":{...},"data":[...]}. */
    public static List<JsonObject> reports() {
        return REPORTS;
    }

    /** The files received, by report_file_name. */
    public static Map<String, String> files() {
        return FILES;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        String appKey = exchange.getRequestHeaders().getFirst("appKey");
        String ts = exchange.getRequestHeaders().getFirst("ts");
        String signature = exchange.getRequestHeaders().getFirst("signature");
        String secret = appKey == null ? null : APPS.get(appKey);
        if (secret == null || ts == null || signature == null || !signature.equals(hmac(secret, ts))) {
            StubServer.json(exchange, 200, reply(401, "signature check failed", null));
            return;
        }
        String body = body(exchange);
        switch (path) {
            case "param": {
                JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                PARAMS.add(request);
                String host = exchange.getRequestHeaders().getFirst("Host");
                JsonObject data = new JsonObject();
                data.addProperty("authority", "255");
                data.addProperty("requestDomain", "http://" + host);
                String deviceId = request.has("device_id") ? request.get("device_id").getAsString() : "";
                data.addProperty("signature", hmac(secret, deviceId));
                StubServer.json(exchange, 200, reply(200, "ok", data));
                return;
            }
            case "report":
                REPORTS.add(JsonParser.parseString(body).getAsJsonObject());
                StubServer.json(exchange, 200, reply(200, "ok", null));
                return;
            case "file": {
                String name = exchange.getRequestHeaders().getFirst("report_file_name");
                if (name == null || body.isEmpty()) {
                    StubServer.json(exchange, 200, reply(400, "no file", null));
                    return;
                }
                FILES.put(name, body);
                StubServer.json(exchange, 200, reply(200, "ok", null));
                return;
            }
            default:
                StubServer.json(exchange, 404, reply(404, "no such endpoint", null));
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        byte[] raw;
        try (InputStream in = exchange.getRequestBody()) {
            raw = in.readAllBytes();
        }
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(raw))) {
                raw = in.readAllBytes();
            }
        }
        return new String(raw, StandardCharsets.UTF_8);
    }

    private static String reply(int code, String msg, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        reply.addProperty("timestamp", System.currentTimeMillis());
        if (data != null) {
            reply.add("data", data);
        }
        return reply.toString();
    }

    private static String hmac(String secret, String value) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return String.format("%x", new BigInteger(1, mac.doFinal(value.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
