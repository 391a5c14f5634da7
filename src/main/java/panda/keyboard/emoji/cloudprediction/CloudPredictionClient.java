/*
 * Keeps one WebSocket connection to a cloud prediction server and turns typed words into
 * prediction results delivered to a callback. predict runs on handler thread 0 and hands the work
 * to handler thread 1, which numbers each request, records it in pendingRequests and sends it
 * encrypted; replies are decrypted on thread 1, matched to their request number, parsed and posted
 * back to thread 0 for the report store and the callback. EventBus events supply the package name
 * and locale sent as context, trigger statistics flushes and reset the backoff, while
 * onConnectionChanged supplies the host. init has to run before requests are made, since it
 * creates the cipher, the request map and the delay table.
 */
package panda.keyboard.emoji.cloudprediction;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;

import com.cm.kinfoc.userbehavior.StatsReporter;
import com.telbenex.common.annotation.AbTestConfig;
import com.telbenex.keyboard.commonutils.DeviceInfo;
import com.telbenex.keyboard.commonutils.MainHandler;
import com.telbenex.keyboard.util.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import panda.keyboard.emoji.cloudprediction.crypto.Codec;
import panda.keyboard.emoji.cloudprediction.crypto.KeyCipher;
import panda.keyboard.emoji.cloudprediction.model.CloudResult;
import panda.keyboard.emoji.cloudprediction.model.PredictionItem;
import panda.keyboard.emoji.cloudprediction.report.PredictionReport;
import panda.keyboard.emoji.cloudprediction.server.config.ConnectionListener;
import panda.keyboard.emoji.cloudprediction.server.config.ConnectionState;

public final class CloudPredictionClient implements EventBus.EventListener,
        ConnectionListener {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static CloudPredictionClient sSelf;

    private String packageName = "";
    private String locale = "";
    private Context context;
    /**
     * Requests keyed by sequence number; entries stay until flushStats clears them, so the map
     * also feeds the network statistics.
     */
    private Map<Long, PendingRequest> pendingRequests;
    private KeyCipher cipher;
    /**
     * Last number handed out; each request, ping and context message increments it, and
     * handleResponse accepts only a reply to the newest number.
     */
    private long requestSeq;
    /**
     * Elapsed-realtime instant before which scheduleConnect refuses to connect; onFailure sets it
     * and resetBackoff clears it.
     */
    private long retryAfter = 0L;
    private Vector<Long> retryDelays;
    /**
     * Position in retryDelays for the next failure; reset to 0 when a socket opens or when event 4
     * carries true.
     */
    private int retryIndex = 0;
    /**
     * Failures since the last flush, reported as err_count and then zeroed.
     */
    private long errorCount = 0L;
    private ConnectionState connectionState;
    private WebSocketClient client;
    private boolean initialized = false;
    private PredictionReport reportStore = new PredictionReport();

    /**
     * No-op default so callback is never null; predict replaces it with the last non-null callback
     * passed, and that one then receives every result and error, including errors from connection
     * failures.
     */
    private PredictionCallback callback = new PredictionCallback() {
        @Override
        public void onResult(final CloudResult result) {
        }

        @Override
        public void onError(int errorCode) {
        }
    };

    public interface PredictionCallback {
        void onResult(final CloudResult result);

        void onError(int errorCode);
    }

    private CloudPredictionClient() {
    }

    public static CloudPredictionClient getInstance() {
        if (sSelf == null) {
            sSelf = new CloudPredictionClient();
        }
        return sSelf;
    }

    /**
     * Takes the first 32 characters of a random UUID string; the hyphens at positions 8, 13, 18
     * and 23 fall inside that range and become '1', so the key is 32 ASCII bytes of hex digits and
     * ones.
     */
    private byte[] generateKey() {
        return UUID.randomUUID().toString().substring(0, 32).replace('-', '1').getBytes();
    }

    /**
     * Repeated calls return at once, so the key, request map and delay table are built only on the
     * first call.
     */
    public void init(Context context) {
        if (initialized) {
            return;
        }
        this.context = context;
        this.pendingRequests = new HashMap<>();
        this.requestSeq = 0L;
        this.cipher = new KeyCipher();
        this.cipher.setKey(generateKey());
        // Delays waited after successive connection failures before reconnecting
        this.retryDelays = new Vector<>();
        this.retryDelays.add(100L);
        this.retryDelays.add(500L);
        this.retryDelays.add(500L);
        this.retryDelays.add(1000L);
        this.retryDelays.add(2000L);
        this.retryDelays.add(4000L);
        this.retryDelays.add(TimeUnit.MINUTES.toMillis(0 + new Random().nextInt(1) ^ 2));
        this.retryDelays.add(TimeUnit.MINUTES.toMillis(1 + new Random().nextInt(2) ^ 2));
        this.retryDelays.add(TimeUnit.MINUTES.toMillis(2 + new Random().nextInt(3) ^ 2));
        this.retryDelays.add(TimeUnit.MINUTES.toMillis(3 + new Random().nextInt(4) ^ 2));
        this.retryDelays.add(TimeUnit.MINUTES.toMillis(4 + new Random().nextInt(5) ^ 2));
        // Listening starts only after the cipher, map and delays exist, because the event handlers
        // reach code that uses them.
        EventBus.getInstance().register(1, this);
        EventBus.getInstance().register(2, this);
        EventBus.getInstance().register(3, this);
        EventBus.getInstance().register(4, this);
        initialized = true;
    }

    public void predict(final String word, final PredictionCallback callback) {
        predict(word, "2", callback);
    }

    /**
     * Drops the request without notice when the feature is off, the word is empty or the current
     * locale is not in the server's supported list; a given callback is stored before the locale
     * check, so it is kept even when the request is dropped.
     */
    public void predict(final String word, final String act, final PredictionCallback callback) {
        MainHandler.assertThread(0);
        if (!isFeatureEnabled()) {
            return;
        }
        if (TextUtils.isEmpty(word)) {
            return;
        }
        if (null != callback) {
            this.callback = callback;
        }
        if (!isLocaleSupported()) {
            return;
        }
        // Numbering and sending happen on handler thread 1, the thread on which every socket and
        // request-map access is asserted.
        MainHandler.post(1, new Runnable() {
            @Override
            public void run() {
                long curTime = nowMillis();
                ++requestSeq;
                pendingRequests.put(requestSeq, new PendingRequest(curTime));
                sendRequest(buildRequestBody(word, act, requestSeq));
            }
        });
    }

    /**
     * Looks up an entry in the shared reportStore; PredictionDispatcher's ReportingListener calls
     * this with an event's predict id.
     */
    public PredictionReport.PredictionListener getReport(String predictid) {
        return reportStore.get(predictid);
    }

    public void removeReport(String predictid) {
        reportStore.remove(predictid);
    }

    /**
     * Produces {"act": act, "data": {"word": word, "st": "<requestId>"}}; the request number
     * travels as a string, and handleResponse reads st from the reply to find the matching pending
     * request.
     */
    private String buildRequestBody(String word, String act, long requestId) {
        JSONObject body = new JSONObject();
        try {
            JSONObject nested = new JSONObject();
            body.put("act", act);
            body.put("data", nested);
            nested.put("word", word);
            nested.put("st", String.valueOf(requestId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    /**
     * Wraps the report JSON array text under "report"; if the text does not parse, the exception
     * is printed and the body carries only act.
     */
    private String buildReportBody(String report, String act) {
        JSONObject body = new JSONObject();
        try {
            body.put("act", act);
            JSONArray array = new JSONArray(report);
            body.put("report", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    /**
     * Attempts inside the backoff window are dropped, not deferred; a later request, context
     * change or connection change has to start a new one.
     */
    private void scheduleConnect(long delayMillis) {
        if (!isFeatureEnabled()) {
            return;
        }
        if (nowMillis() < retryAfter) {
            return;
        }
        final URI uri;
        try {
            if (null == connectionState) {
                return;
            }
            // The path is fixed; only the host comes from the last ConnectionState.
            uri = new URI("ws://" + connectionState.getHost() + "/echo");
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }
        // On thread 1 with no delay it connects inline, so the caller blocks until the handshake
        // ends; otherwise the attempt is posted to thread 1.
        if (MainHandler.isCurrentThread(1) && delayMillis == 0L) {
            connect(uri);
        } else {
            MainHandler.postDelayed(1, new Runnable() {
                @Override
                public void run() {
                    connect(uri);
                }
            }, delayMillis);
        }
    }

    /**
     * When the socket is not open the body is not kept: only a connection is started, and the
     * caller's pendingRequests entry stays unfinished, so it counts in req_count but never in
     * succ_count.
     */
    private void sendRequest(String jsonBody) {
        MainHandler.assertThread(1);
        if (!isConnected()) {
            scheduleConnect(0L);
        } else {
            try {
                // encrypt returns null on any failure, and sendBytes skips null, so an encryption
                // failure sends nothing.
                byte[] encrypted = encrypt(jsonBody);
                sendBytes(encrypted);
            } catch (Exception e) {
                onFailure(e);
            }
        }
    }

    private void connect(final URI uri) {
        MainHandler.assertThread(1);
        // An open client is kept, so a connect queued while another opened it makes no second
        // socket; a client is replaced only after its connection has ended.
        if (isConnected()) {
            return;
        }
        // Socket callbacks arrive on the library's own thread, so each one reposts its work to
        // thread 1 instead of touching shared state directly.
        client = new WebSocketClient(uri, new Draft_6455(), null, 0) {
            @Override
            public void onOpen(ServerHandshake serverHeaders) {
                MainHandler.post(1, new Runnable() {
                    @Override
                    public void run() {
                        // A successful open restarts the backoff sequence and sends the session
                        // key ahead of any later request.
                        retryIndex = 0;
                        sendPingRequest();
                    }
                });
            }

            // Text frames are ignored; replies are handled only as binary frames.
            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onMessage(final ByteBuffer bytes) {
                MainHandler.post(1, new Runnable() {
                    @Override
                    public void run() {
                        String s = decodeMessage(bytes);
                        handleResponse(s);
                    }
                });
            }

            // Any close, local or remote, is treated as a failure, which reports -1 to the
            // callback and advances the backoff.
            @Override
            public void onClose(int code, String reason, boolean remote) {
                MainHandler.post(1, new Runnable() {
                    @Override
                    public void run() {
                        onFailure(new Exception(""));
                    }
                });
            }

            @Override
            public void onError(final Exception ex) {
                MainHandler.post(1, new Runnable() {
                    @Override
                    public void run() {
                        onFailure(ex);
                    }
                });
            }
        };
        try {
            // Blocks thread 1 until the handshake completes or fails; an interrupt is only
            // printed.
            client.connectBlocking();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the context message from uid, app version, the current editor package as ch, locale,
     * MCC, a fixed pt and sec; act is "1" when a key is passed (the ping) and "2" otherwise, and
     * with a null key sec is left out because org.json put with null removes the name.
     */
    private String buildCommonParams(String acodes, long st) {
        String jsonStr = "";
        String uid = DeviceInfo.getUid();
        String av = DeviceInfo.getAppVersion();
        String ch = this.packageName;
        String mcc = DeviceInfo.getMcc(context);
        String locale = this.locale;
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("uid", uid);
            jsonData.put("av", av);
            // A package name longer than 100 characters is cut to its first 80.
            if (ch != null && ch.length() > 100) {
                jsonData.put("ch", ch.substring(0, 80));
            } else {
                jsonData.put("ch", ch);
            }
            jsonData.put("al", locale);
            jsonData.put("mcc", mcc);
            jsonData.put("pt", "5");
            if (null != acodes) {
                jsonData.put("act", "1");
            } else {
                jsonData.put("act", "2");
            }
            jsonData.put("sec", acodes);
            jsonStr = jsonData.toString();
            // When the whole JSON exceeds 245 characters it is replaced by a short object holding
            // only uid and code -1.
            if (jsonStr.length() > 245) {
                jsonStr = String.format("{\"uid\"=\"%s\",\"code\"=\"-1\"}", uid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    // Sends the session key, encoded with the codec, once the socket is open
    private void sendPingRequest() {
        MainHandler.assertThread(1);
        // The ping also takes a sequence number and a pending entry, so its reply passes the same
        // st checks as any request.
        long curTime = nowMillis();
        ++requestSeq;
        pendingRequests.put(requestSeq, new PendingRequest(curTime));
        // The key bytes go out as the sec string, so the server receives the same 32 characters
        // the cipher was given in init.
        String requestBody = buildCommonParams(new String(cipher.getKey()), requestSeq);
        // Unlike every other outgoing message, this one is encoded with Codec rather than the
        // session cipher.
        byte[] encBytes = encode(requestBody);
        if (null == encBytes || encBytes.length == 0) {
            return;
        }
        try {
            if (null != client) {
                client.send(encBytes);
            }
        } catch (Throwable th) {
            // A failed send closes the socket, and the resulting onClose runs onFailure on thread
            // 1.
            try {
                if (null != client) {
                    client.close();
                }
            } catch (Throwable th2) {
            }
        }
    }

    /**
     * Accepts a reply only when its st names a pending request, that request finished within 3 s,
     * it is the newest request and code is 0; every other case, including a missing code or data
     * field or malformed JSON, sends error -1.
     */
    private void handleResponse(String jsonStr) {
        MainHandler.assertThread(1);
        final Exception exception = new Exception("");
        try {
            JSONObject jsonData = new JSONObject(jsonStr);
            int statusCode = jsonData.has("code") ? jsonData.getInt("code") : 1;
            long st = jsonData.has("st") ? jsonData.getLong("st") : -1L;
            if (-1L == st || !pendingRequests.containsKey(st)) {
                notifyError(-1);
                return;
            }
            PendingRequest pendingReq = pendingRequests.get(st);
            // The request is marked finished before the checks, so rejected replies still count in
            // the flushed statistics.
            pendingReq.finish();
            // st < requestSeq rejects replies to superseded requests: after requests 5 and 6 are
            // sent, a late reply to 5 is refused even if it came back in time.
            if (pendingReq.isTimedOut() || st < requestSeq) {
                notifyError(-1);
                return;
            }
            if (statusCode != 0) {
                notifyError(-1);
                return;
            }
            String upack = "";
            if (jsonData.has("upack")) {
                upack = jsonData.getString("upack");
            }
            int predictionType = 0;
            if (jsonData.has("type")) {
                predictionType = jsonData.getInt("type");
            }
            JSONArray dataArray = jsonData.getJSONArray("data");
            List<PredictionItem> predictionResult = null;
            // Type 3 carries one object whose first key is the item type and whose value is the
            // text, with a non-numeric key falling back to type 7; type 0 carries a plain array of
            // words.
            if (predictionType == 3 && dataArray.length() > 0) {
                JSONObject wordResult = new JSONObject(dataArray.get(0).toString());
                Iterator iterator = wordResult.keys();
                String key = (String) iterator.next();
                String value = wordResult.getString(key);
                int itemType;
                try {
                    itemType = Integer.valueOf(key);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    itemType = 7;
                }
                predictionResult = singleItem(itemType, value);
            } else if (predictionType == 0) {
                predictionResult = parseItems(dataArray);
            }
            CloudResult result = new CloudResult(predictionResult, predictionType, upack);
            dispatchResult(result);
        } catch (JSONException e) {
            notifyError(-1);
        }
    }

    /**
     * On thread 0, a non-empty result opens or reuses its report entry keyed by upack and word and
     * starts it before the callback sees the result.
     */
    private void dispatchResult(final CloudResult result) {
        MainHandler.post(0, new Runnable() {
            @Override
            public void run() {
                if (null != result && !result.getItems().isEmpty()) {
                    PredictionReport.PredictionEntry entry =
                            reportStore.getOrCreate(result.getUpack(), result.getWord());
                    entry.setPredictionType(result.getType());
                    entry.start();
                }
                callback.onResult(result);
            }
        });
    }

    /**
     * Must be called on thread 1; the callback itself runs on thread 0.
     */
    private void notifyError(final int statusCode) {
        MainHandler.assertThread(1);
        MainHandler.post(0, new Runnable() {
            @Override
            public void run() {
                callback.onError(statusCode);
            }
        });
    }

    /**
     * Reports -1, then sets the next allowed connect time from the delay at retryIndex. The first
     * failure waits 100 ms and the second 500 ms; once all 11 delays are used, the twelfth failure
     * finds retryIndex 11, wraps to entry 0 and waits 100 ms again.
     */
    private void onFailure(Exception e) {
        MainHandler.assertThread(1);
        notifyError(-1);
        int retryNum;
        if (retryIndex < retryDelays.size()) {
            retryNum = retryIndex;
        } else {
            retryNum = 0;
            retryIndex = 0;
        }
        retryAfter = nowMillis() + retryDelays.get(retryNum);
        ++retryIndex;
        ++errorCount;
    }

    /**
     * When the socket is not open, only a connection is started; the new package and locale still
     * reach the server in the ping sent on open, because that message reads the same fields.
     */
    private void sendContextRequest() {
        MainHandler.post(1, new Runnable() {
            @Override
            public void run() {
                if (!isConnected()) {
                    scheduleConnect(0L);
                } else {
                    long now = nowMillis();
                    ++requestSeq;
                    pendingRequests.put(requestSeq, new PendingRequest(now));
                    byte[] message = encrypt(buildCommonParams(null, requestSeq));
                    sendBytes(message);
                }
            }
        });
    }

    /**
     * Null or empty payloads and send errors are ignored without notifying the callback.
     */
    private void sendBytes(byte[] bytes) {
        try {
            if (null != bytes && bytes.length > 0) {
                if (null != client) {
                    client.send(bytes);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Only a package name that differs case-insensitively from the stored one triggers a context
     * message.
     */
    private void onEditorInfoChanged(EditorInfo editorInfo) {
        if (null == editorInfo || null == editorInfo.packageName) {
            return;
        }
        if (editorInfo.packageName.equalsIgnoreCase(packageName)) {
            return;
        }
        packageName = editorInfo.packageName;
        sendContextRequest();
    }

    /**
     * The stored locale is also what isLocaleSupported checks, so a change here can enable or
     * disable predict.
     */
    private void onSubtypeChanged(final InputMethodSubtype ims) {
        if (ims.getLocale().equalsIgnoreCase(locale)) {
            return;
        }
        locale = ims.getLocale();
        sendContextRequest();
    }

    /**
     * Must be called on thread 0, because resendCachedReports asserts it; statistics are computed
     * later on thread 1, while reports are serialized and cleared right away on the calling
     * thread.
     */
    private void flushStats() {
        MainHandler.post(1, new Runnable() {
            @Override
            public void run() {
                long reqCount = 0L;
                long timeoutCount = 0L;
                long totalTime = 0L;
                // Example: four entries, three finished, one of them timed out, the others taking
                // 100 and 300 ms, give req_count 4, succ_count 2, timeout_count 1 and avg_ms 200.
                for (Long reqId : pendingRequests.keySet()) {
                    PendingRequest request = pendingRequests.get(reqId);
                    if (request.isFinished()) {
                        ++reqCount;
                        if (request.isTimedOut()) {
                            ++timeoutCount;
                        } else
                            totalTime += request.getEndTime() - request.getStartTime();
                    }
                }
                if (!pendingRequests.isEmpty()) {
                    StatsReporter.getInstance();
                    StatsReporter.report(false, "cminput_cloud_network", new String[]{
                            "req_count",
                            String.valueOf(pendingRequests.size()),
                            "succ_count",
                            String.valueOf(reqCount - timeoutCount),
                            "timeout_count",
                            String.valueOf(timeoutCount),
                            "err_count",
                            String.valueOf(errorCount),
                            "avg_ms",
                            (reqCount - timeoutCount) == 0L ?
                                    "0" :
                                    String.valueOf(totalTime / (reqCount - timeoutCount))});
                }
                // All request state restarts, so any reply arriving afterwards finds no pending
                // entry and is rejected.
                errorCount = 0L;
                pendingRequests.clear();
                requestSeq = 0L;
            }
        });
        // The reports are turned into a string before reportStore.clear runs, so clearing does not
        // change what is resent.
        resendCachedReports();
        reportStore.clear();
    }

    private void resendCachedReports() {
        MainHandler.assertThread(0);
        final String report = reportStore.toJsonString();
        // Nothing is sent when the store serializes to an empty string or an empty array.
        if (TextUtils.isEmpty(report) || report.equals("[]")) {
            return;
        }
        MainHandler.post(1, new Runnable() {
            @Override
            public void run() {
                sendRequest(buildReportBody(report, "4"));
            }
        });
    }

    /**
     * Only a true flag clears the backoff; false leaves the current delay in force.
     */
    private void resetBackoff(boolean isLastLoginSuccess) {
        if (!isLastLoginSuccess) {
            return;
        }
        MainHandler.post(1, new Runnable() {
            @Override
            public void run() {
                retryIndex = 0;
                retryAfter = 0L;
            }
        });
    }

    private byte[] encrypt(String jsonStr) {
        try {
            if (TextUtils.isEmpty(jsonStr)) {
                return null;
            }
            byte[] content = jsonStr.getBytes();
            return cipher.encrypt(content);
        } catch (Exception e) {
            return null;
        }
    }

    private String decodeMessage(ByteBuffer bytes) {
        // Decrypts the buffer's whole backing array, ignoring position and limit; a null result
        // gives an empty string, which handleResponse rejects as malformed JSON.
        byte[] content = cipher.decrypt(bytes.array());
        if (null == content) {
            return "";
        }
        try {
            return new String(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    private byte[] encode(String jsonStr) {
        return Codec.encode(jsonStr.getBytes());
    }

    /**
     * Monotonic time since boot, so timeouts and backoff are unaffected by wall-clock changes.
     */
    private long nowMillis() {
        return SystemClock.elapsedRealtime();
    }

    private boolean isFeatureEnabled() {
        return AbTestConfig.isCloudPredictionEnabled();
    }

    /**
     * A client that is still connecting or already closed counts as not connected.
     */
    private boolean isConnected() {
        return (null != client && client.getConnection().isOpen());
    }

    /**
     * Called on thread 0; stores the new server state and starts a connection when none is open.
     */
    @Override
    public void onConnectionChanged(ConnectionState state) {
        MainHandler.assertThread(0);
        if (!isFeatureEnabled()) {
            return;
        }
        this.connectionState = state;
        if (!isConnected()) {
            scheduleConnect(0L);
        }
    }

    /**
     * Event 1 carries an EditorInfo, 2 an InputMethodSubtype, 3 asks for a statistics flush and 4
     * carries the Boolean passed to resetBackoff; other ids are ignored, as is every event while
     * the feature is off.
     */
    @Override
    public void onEvent(int eventId, Object param, Object result) {
        if (!isFeatureEnabled()) {
            return;
        }
        if (eventId == 1) {
            onEditorInfoChanged((EditorInfo) param);
        } else if (eventId == 2) {
            onSubtypeChanged((InputMethodSubtype) param);
        } else if (eventId == 3) {
            flushStats();
        } else if (eventId == 4) {
            resetBackoff((Boolean) param);
        }
    }

    /**
     * True only when the server state is enabled and its supported list contains the current
     * locale, compared case-insensitively; locale stays empty until the first subtype change.
     */
    private boolean isLocaleSupported() {
        if (null == connectionState) {
            return false;
        }
        if (!connectionState.isEnabled()) {
            return false;
        }
        List<String> supportedList = connectionState.getSupportedLocales();
        if (null == supportedList || null == locale) {
            return false;
        }
        int i = 0;
        while (i < supportedList.size()) {
            if (supportedList.get(i).equalsIgnoreCase(locale)) {
                return true;
            }
            ++i;
        }
        return false;
    }

    /**
     * Plain words become type 100, and words starting with a backslash-u escape become type 101
     * with the escape decoded; each item keeps its array position as index, so dropped items leave
     * gaps. On SDK 18 and lower every type 101 item is dropped.
     */
    private List<PredictionItem> parseItems(JSONArray array) throws JSONException {
        List<PredictionItem> resultItems = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            int type;
            String word = array.getString(i);
            PredictionItem entry = new PredictionItem();
            if (word.startsWith("\\U") || word.startsWith("\\u")) {
                type = 101;
            } else {
                type = 100;
            }
            if (word.startsWith("\\U") || word.startsWith("\\u")) {
                word = decodeUnicodeEscape(word);
            }
            entry.setType(type);
            entry.setText(word);
            entry.setIndex(i);
            if (type == 101 && Build.VERSION.SDK_INT <= 18) {
                continue;
            }
            resultItems.add(entry);
        }
        return resultItems;
    }

    private List<PredictionItem> singleItem(int type, String content) {
        List<PredictionItem> items = new ArrayList<>();
        PredictionItem entry = new PredictionItem();
        entry.setType(type);
        entry.setText(content);
        entry.setIndex(0);
        items.add(entry);
        return items;
    }

    // Converts an escaped hexadecimal code point into the character it stands for
    private static String decodeUnicodeEscape(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        String result = str.substring(2, str.length());
        int len = result.length();
        char[] chars = result.toCharArray();
        int skipCount = 0;
        for (int i = 0; i < len; i++) {
            // If every digit is zero, skipCount stays 0 and the whole digit string is decoded,
            // giving code point 0.
            if ('0' != chars[i]) {
                skipCount = i;
                break;
            }
        }
        result = "0x" + result.substring(skipCount, result.length());
        result = new String(Character.toChars(Integer.decode(result)));
        return result;
    }

    /**
     * Times one request against a 3 s limit; isTimedOut means something only after finish, since
     * endTime is 0 before that and the difference is negative.
     */
    class PendingRequest {

        private long startTime;
        private long endTime;
        private long timeoutMillis;
        private boolean finished;

        PendingRequest(long startTime) {
            this.timeoutMillis = TimeUnit.SECONDS.toMillis(3L);
            this.startTime = startTime;
        }

        public boolean isTimedOut() {
            // Example: started at 10000 ms and finished at 13500 ms gives 3500 > 3000, so the
            // request counts as timed out.
            return endTime - startTime > timeoutMillis;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void finish() {
            finished = true;
            endTime = nowMillis();
        }

        public boolean isFinished() {
            return finished;
        }
    }

}
