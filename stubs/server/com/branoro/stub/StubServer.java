// Stand-in for the app's own backends (login, IM, contacts, module platform, update), which can't be had:
// one small in-memory server on loopback. Each part registers its REST handler with route(); the app
// reaches the server through the System property "connect.server", set by start().
package com.branoro.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {
    public static final String PROPERTY = "connect.server";

    private static final Map<String, HttpHandler> ROUTES = new LinkedHashMap<>();
    private static HttpServer server;

    private StubServer() {}

    /** Starts the server once (later calls return the same base URL) and points the app at it. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", StubServer::dispatch);
            server.start();
            // set before the parts register: some name their own addresses in their data (CourseHandler)
            System.setProperty(PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
            LoginHandler.register();
            UpdateHandler.register();
            OrgHandler.register();
            PlatformHandler.register();
            StickerHandler.register();
            ScanLoginHandler.register();
            LuckyMoneyHandler.register();
            FavoritesHandler.register();
            CommentHandler.register();
            NewsHandler.register();
            ServiceNoHandler.register();
            FeedbackHandler.register();
            OfficialDocHandler.register();
            PushHandler.register();
            LoginHrefHandler.register();
            FileUploadHandler.register();
            TrackHandler.register();
            ScheduleHandler.register();
            FaceIdHandler.register();
            CourseHandler.register();
            IotHandler.register();
            LanDeviceHandler.register();
            IotDeviceHandler.register();
            ApmHandler.register();
            SnDeviceStub.start();
            SnCheckHandler.register();
        }
        com.branoro.stub.im.ImStubServer.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(PROPERTY, base);
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Adds a handler for every path that starts with pathPrefix (the longest prefix wins). */
    public static synchronized void route(String pathPrefix, HttpHandler handler) {
        ROUTES.put(pathPrefix, handler);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        HttpHandler best = null;
        int bestLength = -1;
        synchronized (StubServer.class) {
            for (Map.Entry<String, HttpHandler> e : ROUTES.entrySet()) {
                if (path.startsWith(e.getKey()) && e.getKey().length() > bestLength) {
                    best = e.getValue();
                    bestLength = e.getKey().length();
                }
            }
        }
        try {
            if (best == null) {
                json(exchange, 404, "{\"code\":\"404\",\"msg\":\"no route for " + path + "\"}");
            } else {
                best.handle(exchange);
            }
        } catch (RuntimeException e) {
            json(exchange, 500, "{\"code\":\"500\",\"msg\":\"" + e + "\"}");
        }
    }

    public static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    public static void json(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
