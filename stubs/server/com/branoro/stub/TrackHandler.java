// Stand-in for the field-service tracking server (savebatchengineerposition, reached through
// LocationTracker's tracking URL, which the connect.server setting names), part of the server
// stand-in. The app sends each batch of tracking records AES-encrypted with its session key, which
// it hands the real server under the server's RSA key; the stand-in has no such key, so it keeps
// each batch as sent, with its headers, and answers how many batches it holds.
package com.branoro.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TrackHandler implements HttpHandler {
    public static final String PREFIX = "/c-css/wom-bff-ipms/bff/mmp/encrypt/";

    private static final List<String> BATCHES = new CopyOnWriteArrayList<>();

    public static void register() {
        StubServer.route(PREFIX, new TrackHandler());
    }

    /** The batches received so far (each the encrypted body, Base64), oldest first. */
    public static List<String> batches() {
        return new ArrayList<>(BATCHES);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        if (!path.equals("savebatchengineerposition") || !"POST".equals(exchange.getRequestMethod())) {
            StubServer.json(exchange, 404, "{\"status\":false,\"errorCode\":\"404\",\"errorMsg\":\"no such path\"}");
            return;
        }
        String body = StubServer.body(exchange);
        if (body.isEmpty()) {
            StubServer.json(exchange, 200, "{\"status\":false,\"errorCode\":\"400\",\"errorMsg\":\"empty batch\"}");
            return;
        }
        BATCHES.add(body);
        StubServer.json(exchange, 200, "{\"status\":true,\"msg\":\"ok\",\"count\":" + BATCHES.size() + "}");
    }
}
