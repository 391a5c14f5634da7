/*
 * Caches the process's earn-coin state (user balances, the task list, the gift-bag lock, the last
 * completed task and the lottery result) and fills it from three HTTP calls made through a
 * Retrofit EarnApi. fetchUserInfo and fetchTasks send device identifiers and the MCC, parse the
 * JSON reply only when its "ret" field is 1, store what they parsed in fields and report through a
 * ResultCallback. doTask first resolves a cached or freshly fetched task of the requested
 * category, then posts an encoded request for it and records its completion. canDoTask and
 * isTaskAvailable judge eligibility from cached tasks alone, without network calls. Loops over
 * taskList and its replacement in this class lock on the list object itself.
 */
package panda.keyboard.emoji.commercial.earncoin.aidl;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cm.kinfoc.MccUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telbenex.common.http.HttpClient;
import com.telbenex.keyboard.commonutils.DeviceInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import panda.keyboard.emoji.commercial.earncoin.codec.DataEncoder;
import panda.keyboard.emoji.commercial.earncoin.server.EarnApi;
import panda.keyboard.emoji.commercial.earncoin.server.ResultCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EarnDataManager {
    private static final String LOG_TAG = "a";

    /**
     * True while the gift-bag task may not be done; written both by each fetchTasks response and
     * by a successful gift-bag doTask.
     */
    private boolean giftBagLocked;
    private UserInfo userInfo;
    /**
     * Holds the task of the most recent successful doTask; it is reset to null at the start of
     * every doTask, so it reads null while a call is in flight or after one fails.
     */
    private EarnTask lastCompletedTask;
    /**
     * Never reassigned: fetchTasks clears and refills this same object, so references already
     * handed out by getTaskList or passed to callbacks see later refreshes.
     */
    private List<EarnTask> taskList = new ArrayList<>();
    /**
     * Filled only by a successful wheel-category doTask whose "data" is a JSON object; otherwise
     * it stays null after doTask clears it.
     */
    private LotteryInfo lotteryInfo;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean inProgress;


    private static EarnDataManager instance;
    private static boolean DEBUG = true;

    /**
     * failCode is reported for HTTP errors, network failures, a "ret" other than 1, missing data
     * or no matching task; errorCode for a null context or a failed parameter encoding.
     * fetchTaskByCategory and doTask replace any inner failure code with failCode.
     */
    public int failCode = 10001;
    public int errorCode = 10002;

    private EarnDataManager() {

    }

    /**
     * Lazily creates the single instance, taking the class lock only while the field is still
     * null.
     */
    protected static EarnDataManager getInstance() {
        if (null == instance) {
            synchronized (EarnDataManager.class) {
                if (null == instance) {
                    instance = new EarnDataManager();
                }
            }
        }
        return instance;
    }

    protected boolean isGiftBagLocked() {
        return giftBagLocked;
    }

    protected UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Returns the live list, not a copy; a caller that iterates it while fetchTasks may be
     * refilling it needs the same lock on the list that the loops here take.
     */
    protected List<EarnTask> getTaskList() {
        return taskList;
    }

    public EarnTask getLastCompletedTask() {
        return lastCompletedTask;
    }

    /**
     * Builds an EarnApi client, sends IMEI, MCC and Android ID, and on a "ret" of 1 copies
     * coins_today, coins_balance and coins_total into a new UserInfo, which replaces userInfo and
     * is passed to onSuccess. Fields missing from "data" keep UserInfo's defaults.
     */
    protected void fetchUserInfo(final Context context, final ResultCallback<UserInfo> callback) {
        if (context == null) {
            callback.onFailure(errorCode);
            return;
        }

        EarnApi earnApi = HttpClient.getInstance().create("https://earn-api.example", EarnApi.class);

        // A missing MCC is sent as 0; otherwise the text is parsed to a short and sent back as its
        // decimal string, so leading zeros are dropped, for example "05" goes out as "5".
        String mccStr = MccUtils.getMcc(context);
        short mcc = 0;
        if (!TextUtils.isEmpty(mccStr)) {
            mcc = Short.valueOf(mccStr);
        }

        // An empty or null IMEI is sent as "0"; only a null Android ID becomes the literal text
        // "null", while an empty one is sent empty.
        String imei = DeviceInfo.getImei();
        if (TextUtils.isEmpty(imei)) {
            imei = "0";
        }
        String androidId = DeviceInfo.getAndroidId();
        if (null == androidId) {
            androidId = "null";
        }
        Call<JsonObject> call = earnApi.getUserInfo(
                imei, String.valueOf(mcc), androidId);

        HttpClient.getInstance().enqueue(call, new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    UserInfo tmpUserInfo = null;

                    JsonObject rootJson = response.body();
                    // Any "ret" other than 1 reports failCode and leaves the cached userInfo
                    // untouched.
                    if (rootJson.get("ret").getAsInt()
                            == 1) {

                        // A field of the wrong type throws out of this block after tmpUserInfo
                        // already exists, so a partly filled object is still stored and reported
                        // as a success.
                        try {
                            JsonObject temp = rootJson.getAsJsonObject("data");
                            if (temp != null) {
                                tmpUserInfo = new UserInfo();

                                JsonElement todayEarnd = temp.get("coins_today");
                                if (todayEarnd != null) {
                                    tmpUserInfo.todayEarnd = todayEarnd.getAsInt();
                                }

                                JsonElement availableCMB = temp.get("coins_balance");
                                if (availableCMB != null) {
                                    tmpUserInfo.availableCMB = availableCMB.getAsInt();
                                }

                                JsonElement allEarnd = temp.get("coins_total");
                                if (allEarnd != null) {
                                    tmpUserInfo.allEarnd = allEarnd.getAsInt();
                                }
                            }
                        } catch (Exception e) {
                            // keep whatever was parsed before the malformed field
                        }

                        if (DEBUG) {
                            Log.d(LOG_TAG, "user info : " + tmpUserInfo);
                        }

                        // tmpUserInfo stays null only when "data" is absent or not a JSON object;
                        // in that case the previous userInfo is kept.
                        if (tmpUserInfo == null) {
                            if (callback != null) {
                                callback.onFailure(failCode);
                            }
                        } else {
                            userInfo = tmpUserInfo;
                            if (callback != null) {
                                callback.onSuccess(tmpUserInfo);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(failCode);
                        }
                    }
                } else {
                    if (DEBUG) {
                        Log.d(LOG_TAG, "get user info, response failure.");
                    }

                    if (callback != null) {
                        callback.onFailure(failCode);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (DEBUG) {
                    Log.d(LOG_TAG, "get user info, failure msg : " + t.getLocalizedMessage());
                }

                if (callback != null) {
                    callback.onFailure(failCode);
                }
            }
        });
    }

    protected LotteryInfo getLotteryInfo() {
        return lotteryInfo;
    }

    /**
     * Reports the first task in list order whose category matches, or onSuccess(null) when none
     * does. The network is used only while the cache is empty, so a non-empty cache is never
     * refreshed by this method.
     */
    protected void fetchTaskByCategory(final Context context, final int category, final ResultCallback<EarnTask> callback) {
        if (isListEmpty(taskList)) {
            fetchTasks(context, new ResultCallback<List<EarnTask>>() {
                @Override
                public void onSuccess(List<EarnTask> data) {
                    if (isListEmpty(data)) {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                        return;
                    }

                    // On success fetchTasks passes the live taskList, so this lock is the same one
                    // the other loops over the cache take.
                    synchronized (data) {
                        for (EarnTask task : data) {
                            if (task.category != category) {
                                continue;
                            }

                            if (callback != null) {
                                callback.onSuccess(task);
                            }
                            return;
                        }
                    }

                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }

                @Override
                public void onFailure(int code) {
                    if (callback != null) {
                        callback.onFailure(failCode);
                    }
                }
            });
        } else {
            synchronized (taskList) {
                for (EarnTask task : taskList) {
                    if (task.category != category) {
                        continue;
                    }

                    if (callback != null) {
                        callback.onSuccess(task);
                    }
                    return;
                }
            }

            if (callback != null) {
                callback.onSuccess(null);
            }
        }
    }

    /**
     * Checks only the first cached task of the given category with canDoTask; an empty cache
     * returns false without starting a fetch.
     */
    protected boolean isTaskAvailable(int category) {
        boolean available = false;

        if (!isListEmpty(taskList)) {
            synchronized (taskList) {
                for (EarnTask task : taskList) {
                    if (task.category != category) {
                        continue;
                    }

                    available = canDoTask(task);
                    break;
                }
            }
        }

        return available;
    }

    /**
     * Sends IMEI, MCC, Android ID and the SDK level, parses each element of the "data" array into
     * an EarnTask, and swaps the result into taskList before reporting the live list through
     * onSuccess.
     */
    protected void fetchTasks(final Context context, final ResultCallback<List<EarnTask>> callback) {
        if (context == null) {
            callback.onFailure(errorCode);
            return;
        }

        EarnApi earnApi = HttpClient.getInstance().create("https://earn-api.example", EarnApi.class);

        String mccStr = MccUtils.getMcc(context);
        short mcc = 0;
        if (!TextUtils.isEmpty(mccStr)) {
            try {
                mcc = Short.valueOf(mccStr);
            } catch (Exception e) {
                // fall back to 0
            }
        }

        String imei = DeviceInfo.getImei();
        if (TextUtils.isEmpty(imei)) {
            imei = "0";
        }
        String androidId = DeviceInfo.getAndroidId();
        if (null == androidId) {
            androidId = "null";
        }
        Call<JsonObject> call = earnApi.fetchTasks(imei,
                String.valueOf(mcc),
                androidId,
                String.valueOf(Build.VERSION.SDK_INT));

        HttpClient.getInstance().enqueue(call, new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Tasks are gathered in tempList and only moved into taskList under one lock, so
                // loops over taskList never see a half-built list.
                List<EarnTask> tempList = new ArrayList<>();

                if (response.isSuccessful()) {
                    JsonObject rootJson = response.body();
                    if (rootJson.get("ret").getAsInt() == 1) {
                        // An absent or non-array "data" reports failCode and leaves taskList as it
                        // was; an empty array is accepted and clears the cache.
                        JsonArray dataArray = rootJson.get("data") instanceof JsonArray ? rootJson.getAsJsonArray("data") : null;
                        if (dataArray != null) {
                            for (JsonElement item : dataArray) {
                                JsonObject temp = item.getAsJsonObject();

                                // A missing category is compared as -1 for the filter below, but
                                // the task itself then keeps EarnTask's default category, since
                                // the field is assigned only when present.
                                int category = -1;
                                JsonElement je = temp.get("category");
                                if (je != null) {
                                    category = je.getAsInt();
                                }

                                // category 1 tasks are skipped on API 15 and below
                                if (category == EarnTask.CATEGORY_DIY_THEME && Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                    continue;
                                }

                                EarnTask task = new EarnTask();

                                if (je != null) {
                                    task.category = category;
                                }

                                je = temp.get("tid");
                                if (je != null) {
                                    task.tid = je.getAsInt();
                                }

                                je = temp.get("coins");
                                if (je != null) {
                                    task.coins = je.getAsInt();
                                }

                                je = temp.get("limit_type");
                                if (je != null) {
                                    task.limitType = je.getAsInt();
                                }

                                je = temp.get("cool_time");
                                if (je != null) {
                                    // cool_time is read in seconds as a long; canDoTask multiplies
                                    // it by 1000 to compare against milliseconds.
                                    task.coolTime = je.getAsLong();
                                }

                                je = temp.get("daily_times");
                                if (je != null) {
                                    task.dailyTimes = je.getAsInt();
                                }

                                je = temp.get("remaining_times");
                                if (je != null) {
                                    task.remainingTimes = je.getAsInt();
                                }

                                je = temp.get("remaining_seconds");
                                if (je != null) {
                                    task.remainingSeconds = je.getAsInt();
                                }

                                je = temp.get("can_do");
                                if (je != null) {
                                    task.canDo = je.getAsBoolean();
                                }

                                je = temp.get("game_url");
                                if (je != null) {
                                    task.gameUrl = je.getAsString();
                                }

                                tempList.add(task);

                                if (DEBUG) {
                                    Log.d(LOG_TAG, "task : " + task);
                                }

                                // giftBagLocked follows can_do of the last category 6 task in the
                                // response, and is left unchanged when the response has none.
                                if (task.category == EarnTask.CATEGORY_GIFTBAG) {
                                    if (task.canDo) {
                                        giftBagLocked = false;
                                    } else {
                                        giftBagLocked = true;
                                    }
                                }
                            }

                            synchronized (taskList) {
                                if (!isListEmpty(tempList)) {
                                    // keep the completion times of tasks already known
                                    for (EarnTask oldTask : taskList) {
                                        // Matching relies on EarnTask's equals, and indexOf
                                        // returns the first equal new task, so only that one
                                        // receives the old completeTime. Without this copy,
                                        // refreshed cool-time tasks would lose the completion time
                                        // that canDoTask measures the cool-down from.
                                        if (tempList.contains(oldTask)) {
                                            EarnTask newTask = tempList.get(tempList.indexOf(oldTask));
                                            newTask.completeTime = oldTask.completeTime;
                                        }
                                    }

                                    taskList.clear();
                                    taskList.addAll(tempList);
                                } else {
                                    // After an empty but valid list, the next fetchTaskByCategory
                                    // finds the cache empty and fetches again.
                                    taskList.clear();
                                }
                            }

                            if (callback != null) {
                                // The callback gets the live taskList rather than tempList, so it
                                // reflects any later refresh.
                                callback.onSuccess(taskList);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure(failCode);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(failCode);
                        }
                    }
                } else {
                    if (DEBUG) {
                        Log.d(LOG_TAG, "get tasks, response failure.");
                    }

                    if (callback != null) {
                        callback.onFailure(failCode);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if(DEBUG) {
                    Log.d(LOG_TAG, "get tasks, failure msg : " + t.getLocalizedMessage());
                }

                if(callback!=null) {
                    callback.onFailure(failCode);
                }
            }
        });
    }

    protected void checkTask(final EarnTask earnTask) {
        synchronized (taskList) {
            taskList.contains(earnTask);
        }
    }

    /**
     * Chooses the rule by limitType: a by-day task needs canDo and at least one remaining time,
     * and any other unknown type needs only canDo. A cool-time task ignores canDo and
     * remainingTimes and passes once coolTime seconds have elapsed since completeTime; for
     * example, with coolTime 60 it fails 59,999 ms after completion and passes at 60,000 ms.
     */
    protected boolean canDoTask(EarnTask earnTask) {
        if (earnTask == null) {
            return false;
        }

        switch (earnTask.limitType) {
            case EarnTask.TASK_LIMIT_BY_DAY:
                if (earnTask.canDo
                        && earnTask.remainingTimes > 0) {
                    return true;
                }
                break;
            case EarnTask.TASK_LIMIT_BY_COOL_TIME:
                // Multiplying by 1000L turns the seconds into milliseconds in long arithmetic,
                // which matches System.currentTimeMillis().
                if ((System.currentTimeMillis() - earnTask.completeTime)
                        >= (earnTask.coolTime * 1000L)) {

                    return true;
                }
                break;
            default:
                if (earnTask.canDo) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Resolves a task of the category through fetchTaskByCategory, then sends its tid, the MCC and
     * a timestamp as one encoded "data" parameter. The async flag picks earnApi.doTaskWithTimeOut
     * over earnApi.doTask, and both get the same parameters.
     */
    protected void doTask(final Context context, final int category, final boolean async, final ResultCallback<EarnTask> callback) {
        // clear the results of the previous task
        lastCompletedTask = null;
        // Because this is cleared for every category, getLotteryInfo returns null after any task
        // other than a successful wheel draw.
        lotteryInfo = null;

        fetchTaskByCategory(context, category, new ResultCallback<EarnTask>() {
            @Override
            public void onSuccess(final EarnTask task) {
                // A null task means the cache or fresh list holds no task of this category, which
                // is reported as failCode.
                if (task == null) {
                    if (callback != null) {
                        callback.onFailure(failCode);
                    }
                    return;
                }

                EarnApi earnApi = HttpClient.getInstance().create("https://earn-api.example", EarnApi.class);

                Map<String, String> map = new HashMap<>();
                map.put("tid", String.valueOf(task.tid));

                String mccStr = MccUtils.getMcc(context);
                short mcc = 0;
                if (!TextUtils.isEmpty(mccStr)) {
                    mcc = Short.valueOf(mccStr);
                }
                map.put("mcc", String.valueOf(mcc));

                // Seconds since the epoch, zero-padded to ten digits by the format; a value of 123
                // would be sent as "0000000123".
                long ts = System.currentTimeMillis() / 1000L;
                map.put("timestamp", String.format(Locale.US, "%010d", ts));
                Map<String, String> encodeParams;
                try {
                    String imei = DeviceInfo.getImei();
                    // tid, mcc and timestamp are encoded together into "data", and "aid" is added
                    // afterwards in plain form. The IMEI goes out as returned, without the "0"
                    // substitution used by the fetch calls, and any exception here reports
                    // errorCode and sends nothing.
                    encodeParams = encodeParams(map);
                    encodeParams.put("aid", imei);
                } catch (Exception e) {
                    e.printStackTrace();

                    if (callback != null) {
                        callback.onFailure(errorCode);
                    }
                    return;
                }

                Call<JsonObject> call;
                if (async) {
                    call = earnApi.doTaskWithTimeOut(encodeParams);
                } else {
                    call = earnApi.doTask(encodeParams);
                }

                HttpClient.getInstance().enqueue(call, new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful()) {
                            JsonObject rootJson = response.body();
                            if (rootJson.get("ret").getAsInt() == 1) {
                                // The task instance comes from taskList, so stamping completeTime
                                // here is what canDoTask's cool-time check later reads from the
                                // cache.
                                task.completeTime = System.currentTimeMillis();
                                lastCompletedTask = task;

                                // Only category 5 returns lottery data. A category 6 success sets
                                // giftBagLocked, which stays set until a task refresh reports can_do
                                // as true again.
                                if (category == EarnTask.CATEGORY_WHEEL) {
                                    // When "data" is not an object, success is still reported, but
                                    // lotteryInfo stays null.
                                    JsonObject temp = rootJson.get("data") instanceof JsonObject ? rootJson.getAsJsonObject("data") : null;
                                    if (temp != null) {
                                        lotteryInfo = new LotteryInfo();

                                        JsonElement je = temp.get("placeid");
                                        if (je != null) {
                                            lotteryInfo.placeId = je.getAsInt();
                                        }

                                        je = temp.get("coins");
                                        if (je != null) {
                                            lotteryInfo.coins = je.getAsInt();
                                        }

                                        je = temp.get("remaining_times");
                                        if (je != null) {
                                            lotteryInfo.remainCount = je.getAsInt();
                                        }

                                        je = temp.get("daily_times");
                                        if (je != null) {
                                            lotteryInfo.totalCount = je.getAsInt();
                                        }
                                    }
                                } else if (category == EarnTask.CATEGORY_GIFTBAG) {
                                    giftBagLocked = true;
                                }

                                if (callback != null) {
                                    callback.onSuccess(task);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailure(failCode);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure(failCode);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (callback != null) {
                            callback.onFailure(failCode);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code) {
                if (callback != null) {
                    callback.onFailure(failCode);
                }
            }
        });
    }

    /**
     * Copies the entries into a flat JSON object in the map's iteration order, passes its text
     * through DataEncoder.encode, and then URL-encodes the result as UTF-8. It returns a new
     * mutable map whose only key is "data", so the caller can add plain fields; a null or empty
     * map encodes "{}".
     */
    private Map<String, String> encodeParams(Map<String, String> paramMap) throws Exception {
        JsonObject paramJsonObj = new JsonObject();

        if (paramMap != null && paramMap.size() > 0) {
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                paramJsonObj.addProperty(entry.getKey(), entry.getValue());
            }
        }

        Map<String, String> resultMap = new HashMap<>();
        String columnData = URLEncoder.encode(DataEncoder.encode(paramJsonObj.toString()), "utf-8");
        resultMap.put("data", columnData);

        if (DEBUG) {
            Log.d(LOG_TAG, "data : " + paramJsonObj.toString());
        }

        return resultMap;
    }

    private boolean isListEmpty(List<?> list) {
        if (list == null) {
            return true;
        }
        return list.size() == 0;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public boolean isInProgress() {
        return inProgress;
    }
}
