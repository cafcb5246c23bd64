// Stand-in for the app update check of the module platform (MAM), part of the server stand-in: the
// releases published in memory, and the latest of them for the asking version (that version itself when
// nothing newer is published; a user's check asks with the version its app key last logged in with); and the hot-fix patches
// published for an app version (checkPatchForApp, the patch file under download/patch-...).
package com.branoro.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
    /** app version -> its newest patch: {patch version, file} */
    private static final Map<String, Object[]> PATCHES = new LinkedHashMap<>();

    public static void register() {
        StubServer.route(PREFIX, new UpdateHandler());
    }

    /** Publishes a release; the one with the highest build number is the latest. */
    public static synchronized void publish(String version, int buildNo, String releaseNote, boolean forceUpdate) {
        RELEASES.add(new Release(version, buildNo, releaseNote, forceUpdate));
    }

    /** Publishes a hot-fix patch (its file's bytes) for an app version; it replaces an older one. */
    public static synchronized void publishPatch(String appVersion, String patchVersion, byte[] file) {
        PATCHES.put(appVersion, new Object[]{patchVersion, file});
    }

    private static synchronized Object[] patch(String appVersion) {
        return appVersion == null ? null : PATCHES.get(appVersion);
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
        if (path.endsWith("app/checkPatchForApp")) {
            checkPatch(exchange, param(exchange.getRequestURI().getQuery(), "appVersion"));
            return;
        }
        if (path.contains("/download/patch-")) {
            downloadPatch(exchange, path.substring(path.indexOf("/download/patch-") + "/download/patch-".length()));
            return;
        }
        if (!path.endsWith("app/checkUpdateForUser") && !path.endsWith("app/checkUpdateForApp")) {
            StubServer.json(exchange, 404, "{\"code\":404,\"msg\":\"unknown mam path " + path + "\"}");
            return;
        }
        // the client's build: versionCode/buildNo from the query or the headers
        String query = exchange.getRequestURI().getQuery();
        int clientBuild = number(param(query, "buildNo"), number(param(query, "versionCode"),
                number(exchange.getRequestHeaders().getFirst("versionCode"), 0)));
        // the asking version: the app's (checkUpdateForApp), else the one its app key last logged in with
        String asking = param(query, "appVersion");
        if (asking == null) {
            asking = LoginHandler.appVersionOf(exchange.getRequestHeaders().getFirst("appKey"));
        }
        Release latest = latest();
        int order = latest == null || asking == null ? 1 : compareVersions(latest.version, asking);
        if (latest == null || order < 0 || order == 0 && clientBuild >= latest.buildNo) {
            // nothing newer is published: the asking version is the latest release
            String data = asking == null ? "{\"isLatest\":true}" : "{\"isLatest\":true,\"latestVersion\":{\"version\":\""
                    + asking + "\",\"buildNo\":" + clientBuild + ",\"releaseNote\":\"\",\"forceUpdate\":false}}";
            StubServer.json(exchange, 200, "{\"code\":0,\"msg\":\"success\",\"data\":" + data + "}");
            return;
        }
        String base = System.getProperty(StubServer.PROPERTY);
        String data = "{\"isLatest\":false"
                + ",\"latestVersion\":{\"version\":\"" + latest.version + "\",\"buildNo\":" + latest.buildNo
                + ",\"releaseNote\":\"" + latest.releaseNote + "\",\"forceUpdate\":" + latest.forceUpdate
                + ",\"bundle\":\"" + base + PREFIX + "download/connect-" + latest.version + ".apk\"}}";
        StubServer.json(exchange, 200, "{\"code\":0,\"msg\":\"success\",\"data\":" + data + "}");
    }

    /** Whether a patch exists for the asking app version, and where to fetch it (its size and MD5). */
    private static void checkPatch(HttpExchange exchange, String appVersion) throws IOException {
        Object[] p = patch(appVersion);
        if (p == null) {
            StubServer.json(exchange, 200, "{\"code\":0,\"msg\":\"success\",\"data\":{\"existencePatch\":false}}");
            return;
        }
        byte[] file = (byte[]) p[1];
        String md5;
        try {
            md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(file)));
        } catch (Exception e) {
            throw new IOException(e);
        }
        String base = System.getProperty(StubServer.PROPERTY);
        String data = "{\"existencePatch\":true,\"patchInfo\":{\"appPatchVersion\":\"" + p[0] + "\",\"appVersion\":\""
                + appVersion + "\",\"size\":" + file.length + ",\"updateTime\":" + System.currentTimeMillis()
                + ",\"downloadUrl\":\"" + base + PREFIX + "download/patch-" + appVersion + "-" + p[0] + ".apk\",\"md5ForPatch\":\"" + md5 + "\"}}";
        StubServer.json(exchange, 200, "{\"code\":0,\"msg\":\"success\",\"data\":" + data + "}");
    }

    /** The patch file of "appVersion-patchVersion.apk", while that patch is the published one. */
    private static void downloadPatch(HttpExchange exchange, String name) throws IOException {
        int dash = name.lastIndexOf('-');
        Object[] p = dash > 0 && name.endsWith(".apk") ? patch(name.substring(0, dash)) : null;
        if (p == null || !name.substring(dash + 1, name.length() - ".apk".length()).equals(p[0])) {
            StubServer.json(exchange, 404, "{\"code\":404,\"msg\":\"no patch " + name + "\"}");
            return;
        }
        byte[] body = (byte[]) p[1];
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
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

    /** Dotted versions compared part by part as numbers (a missing part counts as 0). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? longOf(x[i]) : 0;
            long q = i < y.length ? longOf(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    private static long longOf(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int number(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
