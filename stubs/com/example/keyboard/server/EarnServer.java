// Stand-in for the earn server (earn-api.example, and api.example where the game screen posts its
// score): each device's coins and the times it did each task today, in memory. It answers the user
// info and the task list from them; doTask checks that the task can be done, adds its coins and
// counts it, a lucky wheel spin (category 5) draws a prize, and a game (category 8) earns the coins
// of the ladder step its score reaches. Other stand-in servers read and spend a device's coins
// through account().
package com.example.keyboard.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

public class EarnServer implements HttpHandler {

    /** A device's coins; lock it to read or change them. */
    public static class Account {
        public int balance;
        public int today;
        public int total;
        private LocalDate day = LocalDate.now();
        private final Map<Integer, Integer> timesToday = new HashMap<>();

        /** The times a task of the category was done today. */
        public int done(int category) {
            startDay();
            int times = 0;
            for (int[] task : TASKS) {
                if (task[1] == category) {
                    times += timesToday.getOrDefault(task[0], 0);
                }
            }
            return times;
        }

        public void earn(int coins) {
            balance += coins;
            today += coins;
            total += coins;
        }

        private void startDay() {
            if (!day.equals(LocalDate.now())) {
                day = LocalDate.now();
                today = 0;
                timesToday.clear();
            }
        }
    }

    /** The tasks: tid, category, coins, times a day. A wheel spin's coins are its prize's. */
    private static final int[][] TASKS = {
            {104, 4, 10, 10},
            {105, 5, 0, 5},
            {107, 7, 20, 1},
            {108, 8, 30, 3},
    };
    /** The coins of each place on the lucky wheel, places 1 to 8. */
    private static final int[] PRIZES = {10, 0, 20, 0, 50, 0, 100, 0};
    /** The game's ladder: score, coins. */
    private static final int[][] GAME_LADDER = {{10, 10}, {20, 20}, {30, 30}};

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();

    public Account account(String device) {
        return accounts.computeIfAbsent(device, d -> new Account());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StubServer.params(exchange.getRequestURI().getRawQuery());
        JsonObject answer;
        if (path.equals("/user/info")) {
            answer = userInfo(account(query.get("imei")));
        } else if (path.equals("/tasks/list")) {
            answer = tasks(account(query.get("imei")));
        } else if (path.equals("/tasks/doTask")) {
            answer = doTask(StubServer.params(new String(StubServer.body(exchange), StandardCharsets.UTF_8)));
        } else {
            StubServer.reply(exchange, 404, "text/plain", "no endpoint " + path);
            return;
        }
        StubServer.reply(exchange, 200, "application/json", answer.toString());
    }

    private JsonObject userInfo(Account account) {
        JsonObject data = new JsonObject();
        synchronized (account) {
            account.startDay();
            data.addProperty("coins_today", account.today);
            data.addProperty("coins_balance", account.balance);
            data.addProperty("coins_total", account.total);
        }
        return ok(data);
    }

    private JsonObject tasks(Account account) {
        JsonArray list = new JsonArray();
        synchronized (account) {
            account.startDay();
            for (int[] task : TASKS) {
                int remaining = remaining(account, task);
                JsonObject item = new JsonObject();
                item.addProperty("tid", task[0]);
                item.addProperty("category", task[1]);
                item.addProperty("coins", task[2]);
                item.addProperty("limit_type", 1);
                item.addProperty("daily_times", task[3]);
                item.addProperty("remaining_times", remaining);
                item.addProperty("can_do", remaining > 0);
                list.add(item);
            }
        }
        return ok(list);
    }

    private JsonObject doTask(Map<String, String> form) {
        String json = new String(Base64.getDecoder().decode(form.get("data")), StandardCharsets.UTF_8);
        JsonObject payload = JsonParser.parseString(json).getAsJsonObject();
        int tid = payload.get("tid").getAsInt();
        Account account = account(form.get("aid"));
        synchronized (account) {
            account.startDay();
            for (int[] task : TASKS) {
                if (task[0] != tid) {
                    continue;
                }
                if (remaining(account, task) == 0) {
                    return refused("no times left today");
                }
                account.timesToday.merge(tid, 1, Integer::sum);
                JsonObject data = new JsonObject();
                int coins = task[2];
                if (task[1] == 5) {
                    int place = ThreadLocalRandom.current().nextInt(PRIZES.length);
                    coins = PRIZES[place];
                    data.addProperty("placeid", place + 1);
                } else if (task[1] == 8) {
                    coins = gameCoins(payload.has("game_score") ? payload.get("game_score").getAsInt() : 0, data);
                }
                account.earn(coins);
                data.addProperty("coins", coins);
                data.addProperty("remaining_times", remaining(account, task));
                data.addProperty("daily_times", task[3]);
                return ok(data);
            }
        }
        return refused("no task " + tid);
    }

    /** The coins of the highest step the score reaches; the next step's coins and the score still to make. */
    private static int gameCoins(int score, JsonObject data) {
        int coins = 0;
        int reached = 0;
        for (int[] step : GAME_LADDER) {
            if (score < step[0]) {
                data.addProperty("score_to_next_reward", step[0] - score);
                data.addProperty("next_reward", step[1]);
                break;
            }
            reached = step[0];
            coins = step[1];
        }
        data.addProperty("reward_ladder_score", reached);
        return coins;
    }

    private static int remaining(Account account, int[] task) {
        return task[3] - account.timesToday.getOrDefault(task[0], 0);
    }

    static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", 1);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer;
    }

    static JsonObject refused(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", 0);
        answer.addProperty("msg", msg);
        return answer;
    }
}
