// Stand-in for a module's file upload service, part of the server stand-in: a page's multipart upload
// (MCFileTransferPlugin) under /upload/; each file part is kept in memory and answered with its name,
// size and the address it can be fetched from again.
package com.branoro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FileUploadHandler implements HttpHandler {
    public static final String PREFIX = "/upload/";

    /** stored name -> bytes */
    public static final Map<String, byte[]> FILES = new LinkedHashMap<>();

    public static void register() {
        StubServer.route(PREFIX, new FileUploadHandler());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PREFIX.length());
        if ("GET".equalsIgnoreCase(exchange.getRequestMethod())) {
            byte[] bytes;
            synchronized (FILES) {
                bytes = FILES.get(name);
            }
            if (bytes == null) {
                StubServer.json(exchange, 404, "{\"code\":404,\"msg\":\"no file " + name + "\"}");
                return;
            }
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            StubServer.json(exchange, 400, "{\"code\":400,\"msg\":\"not a multipart upload\"}");
            return;
        }
        byte[] body = read(exchange.getRequestBody());
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 keeps one char per byte, so offsets in the text are offsets in the body
        String text = new String(body, StandardCharsets.ISO_8859_1);
        JsonArray files = new JsonArray();
        for (int start = text.indexOf(boundary); start >= 0; ) {
            int next = text.indexOf(boundary, start + boundary.length());
            if (next < 0) {
                break;
            }
            String part = text.substring(start + boundary.length(), next);
            int headerEnd = part.indexOf("\r\n\r\n");
            int at = part.indexOf("filename=\"");
            if (headerEnd > 0 && at > 0 && at < headerEnd) {
                String fileName = part.substring(at + 10, part.indexOf('"', at + 10));
                int from = start + boundary.length() + headerEnd + 4;
                byte[] content = Arrays.copyOfRange(body, from, next - 2); // the part ends in CRLF
                String stored = System.nanoTime() + "_" + fileName;
                synchronized (FILES) {
                    FILES.put(stored, content);
                }
                JsonObject file = new JsonObject();
                file.addProperty("name", fileName);
                file.addProperty("size", content.length);
                file.addProperty("url", System.getProperty(StubServer.PROPERTY) + PREFIX + stored);
                files.add(file);
            }
            start = next;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", files.size() > 0 ? 0 : 400);
        answer.add("files", files);
        StubServer.json(exchange, files.size() > 0 ? 200 : 400, answer.toString());
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = input.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
