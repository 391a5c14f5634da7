// Stand-in for the rewards server (rewards.example): each device's ladders, in memory. An action's
// ladder (5 the lucky wheel's, 4 the news') has steps; a step is reached once the device did the
// earn task of that category num times today, as the earn server counts them, and its coins can
// then be claimed once, into the device's earn account. The ladders start again at midnight.
package com.example.keyboard.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RewardsServer implements HttpHandler {

    /** Each action's steps: the times done, the coins. */
    private static final Map<Integer, int[][]> LADDERS = Map.of(
            5, new int[][]{{1, 20}, {2, 30}, {3, 50}, {5, 100}},
            4, new int[][]{{2, 10}, {5, 20}, {8, 30}, {10, 50}});

    private final EarnServer earn;
    /** The steps claimed, "action:num", by device and day. */
    private final Map<String, Set<String>> claimed = new ConcurrentHashMap<>();

    public RewardsServer(EarnServer earn) {
        this.earn = earn;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params;
        if (path.equals("/reward/ladder")) {
            params = StubServer.params(exchange.getRequestURI().getRawQuery());
        } else if (path.equals("/reward/claim")) {
            params = StubServer.params(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
        } else {
            StubServer.reply(exchange, 404, "text/plain", "no endpoint " + path);
            return;
        }
        String device = params.get("aid");
        int action = Integer.parseInt(params.get("action"));
        int[][] steps = LADDERS.get(action);
        EarnServer.Account account = earn.account(device);
        Set<String> claims = claimed.computeIfAbsent(device + "/" + LocalDate.now(), d -> new HashSet<>());
        JsonObject answer;
        synchronized (account) {
            if (steps == null) {
                answer = answer(0, "no ladder for action " + action);
            } else if (path.equals("/reward/ladder")) {
                answer = answer(1, "ok");
                answer.add("data", ladder(action, steps, account.done(action), claims));
            } else {
                answer = claim(action, steps, Integer.parseInt(params.get("type")), account, claims);
            }
        }
        StubServer.reply(exchange, 200, "application/json", answer.toString());
    }

    private static JsonObject ladder(int action, int[][] steps, int done, Set<String> claims) {
        JsonArray list = new JsonArray();
        for (int[] step : steps) {
            boolean already = claims.contains(action + ":" + step[0]);
            JsonObject item = new JsonObject();
            item.addProperty("num", step[0]);
            item.addProperty("coins", step[1]);
            item.addProperty("alreadyGetReward", already);
            item.addProperty("canGetReward", !already && done >= step[0]);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("laddersInfo", list);
        data.addProperty("completedNum", done);
        data.addProperty("clearTime", Duration.between(LocalDateTime.now(), LocalDate.now().plusDays(1).atStartOfDay()).getSeconds());
        return data;
    }

    private static JsonObject claim(int action, int[][] steps, int num, EarnServer.Account account, Set<String> claims) {
        for (int[] step : steps) {
            if (step[0] != num) {
                continue;
            }
            if (account.done(action) < num) {
                return answer(0, "step " + num + " not reached");
            }
            if (!claims.add(action + ":" + num)) {
                return answer(0, "step " + num + " already claimed");
            }
            account.earn(step[1]);
            return answer(1, "ok");
        }
        return answer(0, "no step " + num);
    }

    private static JsonObject answer(int ret, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", ret);
        answer.addProperty("msg", msg);
        answer.addProperty("stime", System.currentTimeMillis() / 1000);
        return answer;
    }
}
