// Stand-in for the SN service's check (part of the server stand-in), which can't be had: GET sn?action=checkSN&sn=..&lc=..
// under the platform's path answers from the SN device stand-in's appliances (SnDeviceStub.APPLIANCE_SNS): callbackStatus
// "1" for an SN one of them carries (the Wi-Fi write may go on), "0" for an SN it does not know.
package com.branoro.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

public final class SnCheckHandler implements HttpHandler {
    public static final String PATH = PlatformHandler.PREFIX + "sn";

    public static void register() {
        StubServer.route(PATH, new SnCheckHandler());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = LoginHandler.form(exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery());
        if (!exchange.getRequestURI().getPath().equals(PATH) || !"checkSN".equals(q.get("action"))) {
            StubServer.json(exchange, 404, "{\"code\":404,\"msg\":\"unknown SN service call\"}");
            return;
        }
        boolean known = SnDeviceStub.APPLIANCE_SNS.contains(q.getOrDefault("sn", ""));
        StubServer.json(exchange, 200, "{\"callbackStatus\":\"" + (known ? 1 : 0) + "\"}");
    }
}
