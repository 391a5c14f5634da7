// Stand-in for the app's account server (account.example): answers the user info for the
// access token it is given. Tokens from the sign-in SDK stand-in name the number
// ("phone:<number>"); the user is that number, named after its last four digits.
package com.example.keyboard.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class AccountServer implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/user/info")) {
            StubServer.reply(exchange, 404, "text/plain", "no endpoint " + exchange.getRequestURI().getPath());
            return;
        }
        String token = StubServer.params(exchange.getRequestURI().getRawQuery()).get("access_token");
        JsonObject answer = new JsonObject();
        if (token == null || !token.startsWith("phone:")) {
            answer.addProperty("ret", 0);
            answer.addProperty("msg", "invalid token");
            StubServer.reply(exchange, 401, "application/json", answer.toString());
            return;
        }
        String phone = token.substring("phone:".length());
        JsonObject data = new JsonObject();
        data.addProperty("name", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
        answer.addProperty("ret", 1);
        answer.add("data", data);
        StubServer.reply(exchange, 200, "application/json", answer.toString());
    }
}
