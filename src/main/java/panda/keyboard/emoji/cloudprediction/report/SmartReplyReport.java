/*
 * Collects one ReplyRecord per pack id, turns them into a JSON array, encrypts that text with
 * KeyCipher and posts it through the Retrofit Api interface created by HttpClient. Records are
 * obtained with getOrCreateEntry, timed with start and stop, and given a selected index before
 * upload. upload does not empty the map, so clear must be called separately or the same records
 * are sent again.
 */
package panda.keyboard.emoji.cloudprediction.report;

import android.os.SystemClock;
import android.support.annotation.Keep;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import panda.keyboard.emoji.cloudprediction.crypto.KeyCipher;
import panda.keyboard.emoji.util.RequestBodies;

import com.telbenex.common.http.HttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class SmartReplyReport {
    private Map<String, ReplyRecord> entries = new HashMap<String, ReplyRecord>();
    private KeyCipher encryptor = new KeyCipher();
    byte[] key = new byte[0];
    private Call<ResponseBody> call;
    {
        encryptor.setKey(key);
    }
    private Callback<ResponseBody> callback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {

        }
    };

    /**
     * Returns null for null or empty input and also when the cipher throws. src.getBytes() uses
     * the platform default charset.
     */
    private byte[] encrypt(String src) {
        byte[] result = null;
        try {
            if (TextUtils.isEmpty(src))
                return null;
            result = encryptor.encrypt(src.getBytes());
        } catch (Exception e) {
            // encryption failed, report without a body
        }
        return result;
    }


    /**
     * Returns the record already stored for upack; the reply text only fills a newly created
     * record.
     */
    public ReplyRecord getOrCreateEntry(String upack, String reply) {
        if (!entries.containsKey(upack)) {
            ReplyRecord record = new ReplyRecord(upack, reply);
            entries.put(upack, record);
        }
        return entries.get(upack);
    }

    public ReplyRecord getEntry(String upack) {
        if (!entries.containsKey(upack)) {
            return null;
        }
        return entries.get(upack);
    }

    public String toJsonString() {
        return toJsonArray().toString();
    }

    public JSONArray toJsonArray() {
        JSONArray array = new JSONArray();
        // HashMap iteration gives the records no fixed order in the array.
        for (Map.Entry<String, ReplyRecord> entry : entries.entrySet()) {
            array.put(entry.getValue().toJson());
        }
        return array;
    }

    public void clear() {
        entries.clear();
    }

    public void upload() {
        String url = "https://report.example/record";
        // The whole current map is sent in one request, which is queued on HttpClient with the
        // shared callback. The call is kept in the call field.
        call = HttpClient.getInstance().create(Api.class).post(url, RequestBodies.fromBytes(encrypt(toJsonString())));
        HttpClient.getInstance().enqueue(call, callback);
    }

    public class ReplyRecord {
        private String packId = "";
        private String text;
        private long showTime = 0;
        private int selectIndex = -1;

        ReplyRecord(String packId, String text) {
            this.packId = packId;
            this.text = text;
        }

        /**
         * showTime holds the start mark until stop replaces it with elapsed milliseconds. stop
         * expects exactly one earlier start, because it subtracts from whatever showTime currently
         * holds.
         */
        public void start() {
            showTime = SystemClock.elapsedRealtime();
        }

        public void stop() {
            showTime = SystemClock.elapsedRealtime() - showTime;
        }

        public void setSelectIndex(int index) {
            selectIndex = index;
        }

        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("unpack", packId);
                jsonObject.put("", text);
                jsonObject.put("showtime", showTime);
                jsonObject.put("select_index", selectIndex);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }



    @Keep
    public interface Api {
        @POST
        Call<ResponseBody> post(@Url String url,
                                @Body RequestBody body);

    }


}
