// Stand-in for the FaceID and Megvii licence services (part of the server stand-in). The licence
// service always refuses (the SDK then keeps no licence). The FaceID service issues bizTokens
// (get_biz_token, as the page's backend asks for one) and its pre-detect accepts only the tokens it
// issued (code 1000), else BIZ_TOKEN_DENIED.
package com.branoro.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class FaceIdHandler {
    public static final String LICENSE = "/megvii/sdk/v1/auth";
    public static final String BIZ_TOKEN = "/faceid/v3/sdk/get_biz_token";
    public static final String PRE_DETECT = "/faceid/v3/sdk/pre_detect";
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    public static void register() {
        StubServer.route(LICENSE, FaceIdHandler::license);
        StubServer.route(BIZ_TOKEN, FaceIdHandler::bizToken);
        StubServer.route(PRE_DETECT, FaceIdHandler::preDetect);
    }

    private static void license(HttpExchange exchange) throws IOException {
        StubServer.body(exchange);
        StubServer.json(exchange, 403, "{\"error_message\":\"AUTHORIZATION_ERROR\"}");
    }

    private static void bizToken(HttpExchange exchange) throws IOException {
        StubServer.body(exchange);
        String token = UUID.randomUUID().toString();
        TOKENS.add(token);
        JsonObject o = new JsonObject();
        o.addProperty("biz_token", token);
        StubServer.json(exchange, 200, o.toString());
    }

    private static void preDetect(HttpExchange exchange) throws IOException {
        String token;
        try {
            token = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject().get("biz_token").getAsString();
        } catch (RuntimeException e) {
            token = "";
        }
        JsonObject o = new JsonObject();
        boolean known = TOKENS.contains(token);
        o.addProperty("code", known ? 1000 : 4200);
        o.addProperty("message", known ? "SUCCESS" : "BIZ_TOKEN_DENIED");
        StubServer.json(exchange, 200, o.toString());
    }
}
