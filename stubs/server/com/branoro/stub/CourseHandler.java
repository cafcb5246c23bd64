// Stand-in for the course service, part of the server stand-in: course packages kept in memory, each
// served as a zip made on request with its manifest (scorm.xml, whose item names the entry page) and
// its pages; "list" answers the courses with their files as the course page hands them to the app.
package com.branoro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class CourseHandler implements HttpHandler {
    public static final String PREFIX = "/course/";

    /** courseID -> course (its name and files) */
    private static final Map<String, JsonObject> COURSES = new LinkedHashMap<>();
    /** fileID -> page name -> page */
    private static final Map<String, Map<String, String>> PAGES = new LinkedHashMap<>();

    public static void register() {
        StubServer.route(PREFIX, new CourseHandler());
        synchronized (CourseHandler.class) {
            if (COURSES.isEmpty()) {
                Map<String, String> pages = new LinkedHashMap<>();
                pages.put("index.html", "<html><body><h1>Safety basics</h1><p>Lesson 1: the plant's safety rules.</p></body></html>");
                publish("safety", "Safety basics", "safety-1", "Lesson 1", pages);
            }
        }
    }

    /** Stores a course with one package file of the given pages (the first is the entry page). */
    public static synchronized void publish(String courseId, String name, String fileId, String fileName, Map<String, String> pages) {
        JsonObject course = COURSES.computeIfAbsent(courseId, k -> new JsonObject());
        course.addProperty("courseID", courseId);
        course.addProperty("name", name);
        if (!course.has("list")) {
            course.add("list", new JsonArray());
        }
        JsonObject file = new JsonObject();
        file.addProperty("fileID", fileId);
        file.addProperty("filename", fileName);
        file.addProperty("type", "zip");
        file.addProperty("zipurl", System.getProperty(StubServer.PROPERTY) + PREFIX + "packages/" + fileId + ".zip");
        course.getAsJsonArray("list").add(file);
        PAGES.put(fileId, new LinkedHashMap<>(pages));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        if (path.equals("list")) {
            JsonArray list = new JsonArray();
            synchronized (CourseHandler.class) {
                COURSES.values().forEach(list::add);
            }
            StubServer.json(exchange, 200, list.toString());
            return;
        }
        Map<String, String> pages = null;
        if (path.startsWith("packages/") && path.endsWith(".zip")) {
            synchronized (CourseHandler.class) {
                pages = PAGES.get(path.substring("packages/".length(), path.length() - 4));
            }
        }
        if (pages == null) {
            StubServer.json(exchange, 404, "{\"code\":404,\"msg\":\"no such course package\"}");
            return;
        }
        byte[] zip = zip(pages);
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, zip.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(zip);
        }
    }

    /** The package: scorm.xml naming the first page as the entry, then the pages. */
    private static byte[] zip(Map<String, String> pages) throws IOException {
        String entry = pages.keySet().iterator().next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("scorm.xml"));
            zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><manifest><organizations><organization>"
                    + "<item identifier=\"entry\" href=\"" + entry + "\"/></organization></organizations></manifest>")
                    .getBytes(StandardCharsets.UTF_8));
            for (Map.Entry<String, String> page : pages.entrySet()) {
                zip.putNextEntry(new ZipEntry(page.getKey()));
                zip.write(page.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }
}
