// Stand-in for the module platform's feedback service (part of the server stand-in): app/feedback/addFeedback
// takes a multipart post (the text as "content", pictures as file0, file1, ...) and keeps each feedback in memory.
package com.branoro.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class FeedbackHandler implements HttpHandler {
    public static final String PREFIX = PlatformHandler.PREFIX + "app/feedback/";

    /** One received feedback: who sent it, its text and how many pictures came with it. */
    public static final class Feedback {
        public final String user;
        public final String content;
        public final int pictures;

        Feedback(String user, String content, int pictures) {
            this.user = user;
            this.content = content;
            this.pictures = pictures;
        }
    }

    private static final List<Feedback> RECEIVED = new ArrayList<>();

    public static void register() {
        StubServer.route(PREFIX, new FeedbackHandler());
    }

    public static synchronized List<Feedback> received() {
        return new ArrayList<>(RECEIVED);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!"addFeedback".equals(path) || type == null || !type.contains("boundary=")) {
            StubServer.json(exchange, 200, "{\"code\":400,\"msg\":\"a multipart addFeedback is expected\"}");
            return;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String content = null;
        int pictures = 0;
        String body = StubServer.body(exchange);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String value = part.substring(headerEnd + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            if (headers.contains("filename=")) {
                pictures++;
            } else if (headers.contains("name=\"content\"")) {
                content = value;
            }
        }
        if (content == null || content.isEmpty()) {
            StubServer.json(exchange, 200, "{\"code\":400,\"msg\":\"content is required\"}");
            return;
        }
        synchronized (FeedbackHandler.class) {
            RECEIVED.add(new Feedback(PlatformHandler.user(exchange), content, pictures));
        }
        StubServer.json(exchange, 200, "{\"code\":0,\"msg\":\"success\"}");
    }
}
