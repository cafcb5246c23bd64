// Stand-in for the MAS scan-login backend, part of the server stand-in: a device waiting to log in
// shows a QR code (newCode), the phone that scans it gets a token for it and confirms or refuses.
package com.branoro.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ScanLoginHandler implements HttpHandler {
    public static final String PREFIX = "/mas/scan/";

    static final int CODE_EXPIRED = 60301;
    static final int TOKEN_INVALID = 60302;

    /** uuid -> state: "waiting", "scanned:<token>", "confirmed", "cancelled". */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();

    public static void register() {
        StubServer.route(PREFIX, new ScanLoginHandler());
    }

    /** A new QR code, as the device that wants to log in would show it. */
    public static String newCode() {
        String uuid = UUID.randomUUID().toString();
        CODES.put(uuid, "waiting");
        return uuid;
    }

    /** What became of the code: waiting, scanned, confirmed, cancelled, or null when unknown. */
    public static String state(String uuid) {
        String s = CODES.get(uuid);
        return s == null ? null : s.startsWith("scanned:") ? "scanned" : s;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        Map<String, String> form = LoginHandler.form(StubServer.body(exchange));
        String uuid = form.getOrDefault("uuid", "");
        String state = CODES.get(uuid);
        if (state == null || state.equals("confirmed") || state.equals("cancelled")) {
            StubServer.json(exchange, 200, "{\"code\":" + CODE_EXPIRED + ",\"msg\":\"The QR code has expired\"}");
            return;
        }
        if (path.equals("qrcode/request")) {
            String token = UUID.randomUUID().toString();
            CODES.put(uuid, "scanned:" + token);
            StubServer.json(exchange, 200, "{\"code\":0,\"msg\":\"ok\",\"data\":{\"token\":\"" + token + "\"}}");
            return;
        }
        boolean tokenOk = state.equals("scanned:" + form.get("token"));
        if (!tokenOk && (path.equals("qrcode/login") || path.equals("qrcode/cancel"))) {
            StubServer.json(exchange, 200, "{\"code\":" + TOKEN_INVALID + ",\"msg\":\"The scan is not valid\"}");
        } else if (path.equals("qrcode/login")) {
            CODES.put(uuid, "confirmed");
            StubServer.json(exchange, 200, "{\"code\":0,\"msg\":\"ok\"}");
        } else if (path.equals("qrcode/cancel")) {
            CODES.put(uuid, "cancelled");
            StubServer.json(exchange, 200, "{\"code\":0,\"msg\":\"ok\"}");
        } else {
            StubServer.json(exchange, 404, "{\"code\":404,\"msg\":\"unknown scan-login path " + path + "\"}");
        }
    }
}
