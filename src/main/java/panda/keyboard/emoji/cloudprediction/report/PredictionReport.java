/*
 * Tracks one PredictionEntry per pack id and serializes all of them as a JSON array for reporting.
 * A caller gets an entry with getOrCreate and times it with start and stop. It then records the
 * picked suggestion and the shown text, and later collects toJsonArray or toJsonString before
 * calling clear. Every PredictionReport method except getOrCreate first calls
 * MainHandler.assertThread; the HashMap itself has no locking.
 */
package panda.keyboard.emoji.cloudprediction.report;

import android.os.SystemClock;

import com.telbenex.keyboard.commonutils.MainHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PredictionReport {

    private Map<String, PredictionEntry> entries = new HashMap<>();

    /**
     * Returns the stored entry for upack unchanged. The list is read only when a new entry is
     * created, so a later call with a different list keeps the first mapping.
     */
    public PredictionEntry getOrCreate(String upack, List<String> list) {
        if (!entries.containsKey(upack)) {
            PredictionEntry entry = new PredictionEntry(upack, list);
            entries.put(upack, entry);
        }
        return entries.get(upack);
    }

    public PredictionEntry get(String upack) {
        MainHandler.assertThread(0);
        if (!entries.containsKey(upack)) {
            return null;
        }
        return entries.get(upack);
    }

    public void remove(String upack) {
        MainHandler.assertThread(0);
        if (!entries.containsKey(upack)) {
            return;
        }
        entries.remove(upack);
    }

    public String toJsonString() {
        MainHandler.assertThread(0);
        return toJsonArray().toString();
    }

    public JSONArray toJsonArray() {
        MainHandler.assertThread(0);
        JSONArray array = new JSONArray();
        // Elements come out in HashMap iteration order, not insertion order.
        for (Map.Entry<String, PredictionEntry> entry : entries.entrySet()) {
            array.put(entry.getValue().toJson());
        }
        return array;
    }

    public void clear() {
        MainHandler.assertThread(0);
        entries.clear();
    }


    public interface PredictionListener {
        void stop();

        void select(String text);

        void setShownText(String text);
    }

    /**
     * Measures one prediction display. duration holds the start timestamp from start until stop
     * turns it into elapsed milliseconds.
     */
    public class PredictionEntry implements PredictionListener {
        private String packId = "";
        private int selectIndex = -1;
        private String showText = "";
        private int predictionType = -1;
        private long duration = 0;
        /**
         * Keys are lower-cased suggestions mapped to their list positions, so select matches
         * regardless of case. When two suggestions differ only in case, the later index wins.
         */
        private Map<String, Integer> indexMap = new HashMap<>();
        private boolean finished = false;

        public PredictionEntry(String upack, List<String> list) {
            this.packId = upack;
            int index = 0;
            for (String s : list) {
                indexMap.put(s.toLowerCase(), index++);
            }
        }

        public void start() {
            duration = SystemClock.elapsedRealtime();
        }

        @Override
        public void stop() {
            if (!finished) {
                // The finished flag makes only the first stop count. Without an earlier start,
                // duration is still 0, so the result is the raw elapsedRealtime value.
                duration = SystemClock.elapsedRealtime() - duration;
                finished = true;
            }
        }

        @Override
        public void select(String text) {
            // Text not among the suggestions sets -1. For example, with the list [Hello, World],
            // select("world") gives 1 and select("x") gives -1.
            if (indexMap.containsKey(text.toLowerCase())) {
                selectIndex = indexMap.get(text.toLowerCase());
            } else {
                selectIndex = -1;
            }
        }

        public void setPredictionType(int type) {
            this.predictionType = type;
        }

        @Override
        public void setShownText(String text) {
            showText = text;
        }

        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("upack", this.packId);
                jsonObject.put("duration", duration);
                jsonObject.put("select_index", selectIndex);
                jsonObject.put("show_index", showText);
                jsonObject.put("prediction_type",predictionType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }


}
