// Stand-in for the official document service behind the MAS gateway (part of the server stand-in): documents
// and their attachments kept in memory. restful/.../getAttachments lists a document's attachments; the
// proxy's conversion alias md.x2pr.file answers an attachment's pages as PDF pages (title and URL), each
// page served under files/.
package com.branoro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class OfficialDocHandler implements HttpHandler {
    public static final String PREFIX = "/mas/";
    static final String ATTACHMENTS = "restful/newMip/mip-officialDoc/officialDoc/main/getAttachments";

    /** docId -> attachments in order */
    private static final Map<String, List<JsonObject>> DOCS = new LinkedHashMap<>();
    /** fileId -> its pages as PDF bytes */
    private static final Map<String, List<byte[]>> PAGES = new LinkedHashMap<>();

    public static void register() {
        StubServer.route(PREFIX, new OfficialDocHandler());
    }

    /**
     * Adds an attachment to a document: main marks the main document ("Y"), lang is its language
     * ("en-US", "zh-CN", ...), pages its pages as PDF files.
     */
    public static synchronized void publish(String docId, String fileId, String name, boolean main, String lang, List<byte[]> pages) {
        JsonObject a = new JsonObject();
        a.addProperty("fdDocId", docId);
        a.addProperty("fdId", docId + "-" + fileId);
        a.addProperty("fileId", fileId);
        a.addProperty("name", name);
        a.addProperty("ext", "pdf");
        a.addProperty("fdRelMainFlag", main ? "Y" : "N");
        a.addProperty("fdLangType", lang);
        a.addProperty("pageSize", String.valueOf(pages.size()));
        a.addProperty("lastUpdateTime", System.currentTimeMillis());
        DOCS.computeIfAbsent(docId, k -> new ArrayList<>()).add(a);
        PAGES.put(fileId, new ArrayList<>(pages));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        Map<String, List<String>> params = PlatformHandler.params(exchange.getRequestURI().getRawQuery());
        String base = System.getProperty(StubServer.PROPERTY) + PREFIX;
        synchronized (OfficialDocHandler.class) {
            if (path.equals(ATTACHMENTS)) {
                List<JsonObject> attachments = DOCS.get(first(params, "docId"));
                JsonObject o = new JsonObject();
                o.addProperty("success", attachments != null);
                JsonArray data = new JsonArray();
                if (attachments != null) attachments.forEach(data::add);
                o.add("data", data);
                StubServer.json(exchange, 200, o.toString());
                return;
            }
            if (path.equals("proxy") && "md.x2pr.file".equals(first(params, "alias"))) {
                String fileId = first(params, "exParam");
                List<byte[]> pages = PAGES.get(fileId);
                if (pages == null) {
                    StubServer.json(exchange, 404, "{\"success\":false,\"msg\":\"no such file\"}");
                    return;
                }
                JsonObject o = new JsonObject();
                o.addProperty("pageCount", pages.size());
                JsonArray list = new JsonArray();
                for (int i = 0; i < pages.size(); i++) {
                    JsonObject page = new JsonObject();
                    page.addProperty("title", (i + 1) + "/" + pages.size());
                    page.addProperty("url", base + "files/" + fileId + "/" + i + ".pdf");
                    list.add(page);
                }
                o.add("pages", list);
                StubServer.json(exchange, 200, o.toString());
                return;
            }
            if (path.startsWith("files/")) {
                String[] parts = path.split("/");
                List<byte[]> pages = parts.length == 3 ? PAGES.get(parts[1]) : null;
                int index = pages == null ? -1 : Integer.parseInt(parts[2].replace(".pdf", ""));
                if (index >= 0 && index < pages.size()) {
                    exchange.getResponseHeaders().set("Content-Type", "application/pdf");
                    exchange.sendResponseHeaders(200, pages.get(index).length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(pages.get(index));
                    }
                    return;
                }
            }
        }
        StubServer.json(exchange, 404, "{\"success\":false,\"msg\":\"unknown path " + path + "\"}");
    }

    private static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
