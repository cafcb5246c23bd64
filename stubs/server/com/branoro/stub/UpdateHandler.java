// Stand-in for the app update check of the module platform (MAM), part of the server stand-in: the
// releases published in memory, and whether the asking client's build is the latest.
package com.branoro.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class UpdateHandler implements HttpHandler {
    public static final String PREFIX = "/mam/";

    static final class Release {
        final String version;
        final int buildNo;
        final String releaseNote;
        final boolean forceUpdate;

        Release(String version, int buildNo, String releaseNote, boolean forceUpdate) {
            this.version = version;
            this.buildNo = buildNo;
            this.releaseNote = releaseNote;
            this.forceUpdate = forceUpdate;
        }
    }

    private static final List<Release> RELEASES = new ArrayList<>();

    public static void register() {
        StubServer.route(PREFIX, new UpdateHandler());
    }

    /** Publishes a release; the one with the highest build number is the latest. */
    public static synchronized void publish(String version, int buildNo, String releaseNote, boolean forceUpdate) {
        RELEASES.add(new Release(version, buildNo, releaseNote, forceUpdate));
    }

    private static synchronized Release latest() {
        Release best = null;
        for (Release r : RELEASES) {
            if (best == null || r.buildNo > best.buildNo) {
                best = r;
            }
        }
        return best;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.endsWith("app/checkUpdateForUser") && !path.endsWith("app/checkUpdateForApp")) {
            StubServer.json(exchange, 404, "{\"code\":404,\"msg\":\"unknown mam path " + path + "\"}");
            return;
        }
        // the client's build: versionCode/buildNo from the query or the headers
        String query = exchange.getRequestURI().getQuery();
        int clientBuild = number(param(query, "buildNo"), number(param(query, "versionCode"),
                number(exchange.getRequestHeaders().getFirst("versionCode"), 0)));
        Release latest = latest();
        if (latest == null) {
            StubServer.json(exchange, 200, "{\"code\":0,\"msg\":\"success\",\"data\":{\"isLatest\":true}}");
            return;
        }
        String base = System.getProperty(StubServer.PROPERTY);
        String data = "{\"isLatest\":" + (clientBuild >= latest.buildNo)
                + ",\"latestVersion\":{\"version\":\"" + latest.version + "\",\"buildNo\":" + latest.buildNo
                + ",\"releaseNote\":\"" + latest.releaseNote + "\",\"forceUpdate\":" + latest.forceUpdate
                + ",\"bundle\":\"" + base + PREFIX + "download/connect-" + latest.version + ".apk\"}}";
        StubServer.json(exchange, 200, "{\"code\":0,\"msg\":\"success\",\"data\":" + data + "}");
    }

    private static String param(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    private static int number(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
