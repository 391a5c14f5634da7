// Stand-in for the points server (points.example): a device's withdraw options with its balance,
// read from the earn server's account for the device; a withdraw of an option the balance covers
// takes its coins from that account and becomes a record; the device's records, newest first. No
// money is paid out, so a record stays processing.
package com.example.keyboard.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PointsServer implements HttpHandler {

    /** The options: dollars (in cents), and the percent of the full price (1000 coins a dollar) paid. */
    private static final int[][] OPTIONS = {
            {50, 100},
            {100, 100},
            {500, 95},
            {1000, 90},
    };
    /** The fee kept back, in percent of the dollars. */
    private static final int FEE_PERCENT = 2;

    private final EarnServer earn;
    private final Map<String, List<JsonObject>> records = new ConcurrentHashMap<>();

    public PointsServer(EarnServer earn) {
        this.earn = earn;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StubServer.params(exchange.getRequestURI().getRawQuery());
        JsonObject answer;
        if (path.equals("/withdraw/config")) {
            answer = config(query.get("aid"));
        } else if (path.equals("/withdraw/exchange")) {
            Map<String, String> form = StubServer.params(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
            answer = withdraw(form.get("aid"), Integer.parseInt(form.get("position")));
        } else if (path.equals("/withdraw/records")) {
            answer = EarnServer.ok(records(query.get("aid")));
        } else {
            StubServer.reply(exchange, 404, "text/plain", "no endpoint " + path);
            return;
        }
        StubServer.reply(exchange, 200, "application/json", answer.toString());
    }

    private JsonObject config(String device) {
        EarnServer.Account account = earn.account(device);
        JsonObject data = new JsonObject();
        synchronized (account) {
            data.addProperty("coinsBalance", account.balance);
        }
        JsonArray config = new JsonArray();
        for (int[] option : OPTIONS) {
            JsonObject item = new JsonObject();
            item.addProperty("income", dollars(option[0]));
            item.addProperty("payment", payment(option));
            item.addProperty("discount", option[1]);
            item.addProperty("fee", option[0] * FEE_PERCENT / 100 / 100.0);
            config.add(item);
        }
        data.add("config", config);
        return EarnServer.ok(data);
    }

    private JsonObject withdraw(String device, int position) {
        if (position < 0 || position >= OPTIONS.length) {
            return EarnServer.refused("no option " + position);
        }
        int[] option = OPTIONS[position];
        EarnServer.Account account = earn.account(device);
        synchronized (account) {
            if (account.balance < payment(option)) {
                return EarnServer.refused("not enough coins");
            }
            account.balance -= payment(option);
        }
        JsonObject record = new JsonObject();
        record.addProperty("time", System.currentTimeMillis());
        record.addProperty("coins", payment(option));
        record.addProperty("income", dollars(option[0]));
        record.addProperty("status", 0);
        List<JsonObject> list = records.computeIfAbsent(device, d -> new ArrayList<>());
        synchronized (list) {
            list.add(0, record);
        }
        return EarnServer.ok(record);
    }

    private JsonArray records(String device) {
        JsonArray array = new JsonArray();
        List<JsonObject> list = records.getOrDefault(device, new ArrayList<>());
        synchronized (list) {
            for (JsonObject record : list) {
                array.add(record);
            }
        }
        return array;
    }

    private static int payment(int[] option) {
        return option[0] * 10 * option[1] / 100;
    }

    private static String dollars(int cents) {
        return String.format(Locale.US, "%.2f", cents / 100.0);
    }
}
