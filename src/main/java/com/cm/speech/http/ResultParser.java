/*
 * Turns a decrypted recognition reply into a typed result whose extras are exported as an Android
 * Bundle. parse strips newlines and reads asr_param. A nonzero err_no becomes an ExceptionResult
 * through parseError; otherwise parseStatus picks StatusResult, PartialResult or EndResult from
 * status and end_flag, then extracts an intent from asr_content. JsonResult reads the shared
 * fields on construction and keeps an extras map whose origin_result holds the pretty-printed
 * JSON, which setPkgType and clearTts regenerate after editing the JSON. Server-reported errors
 * come back as ExceptionResult objects, while malformed JSON is thrown.
 */
package com.cm.speech.http;

import android.os.Bundle;
import android.text.TextUtils;

import com.cm.speech.asr.AsrErrorParser;
import com.cm.speech.log.SpeechLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultParser {
    /**
     * Matches intents made wholly of word characters and ending in _incomplete, for example
     * weather_incomplete; such intents never set hasIntent.
     */
    private static final Pattern incompletePattern = Pattern.compile("\\w+_incomplete");
    private static boolean enabled;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    /**
     * Wraps the exception in a result with no JSON, so its extras hold only an empty
     * origin_result.
     */
    public static JsonResult errorResult(Exception e) throws Exception {
        return new ExceptionResult(null, e);
    }

    /**
     * Malformed JSON is thrown as a code-4 format error, but a missing asr_param object throws the
     * raw JSONException. A missing err_no reads as 0 and is treated as success.
     */
    public static JsonResult parse(String json, byte[] tts) throws Exception {
        JSONObject jsonObject;
        try {
            json = json.replaceAll("\n", "");
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            throw new Exception(AsrErrorParser.formatMessage(4,
                    AsrErrorParser.ErrorMessages.serverResultFormatError + json), e);
        }
        JSONObject asrParam = jsonObject.getJSONObject("asr_param");
        int errNo = asrParam.optInt("err_no");
        if (errNo == 0) {
            return parseStatus(json, tts, jsonObject, asrParam);
        } else {
            return parseError(asrParam, errNo);
        }
    }

    /**
     * Builds the code-4 exception but does not throw it. For -3013 and -3005 the message includes
     * the server's error text; any other code reports only the number and sid.
     */
    private static JsonResult parseError(JSONObject asrParam, int errNo) throws Exception {
        String error = asrParam.optString("error");
        String sid = asrParam.optString("sid");
        Exception exception;
        switch (errNo) {
        case -3013:
            exception = new Exception(AsrErrorParser.formatMessage(
                    4,
                    (AsrErrorParser.ErrorMessages.serverRecognitionError + errNo + ", " + error + " #sid=" + sid)));
            break;
        case -3005:
            exception = new Exception(AsrErrorParser.formatMessage(
                    4,
                    (AsrErrorParser.ErrorMessages.serverDecoderError + errNo + ", " + error + " #sid=" + sid)));
             break;
        default:
            exception = new Exception(AsrErrorParser.formatMessage(
                    4,
                    (AsrErrorParser.ErrorMessages.serverError + " " + errNo + " #sid=" + sid)));
        }

        return new ExceptionResult(null, exception);
    }

    /**
     * status 0 gives a StatusResult, and 1 or 2 give a PartialResult that ignores tts. A missing
     * status reads as 0. For 3 to 5, end_flag picks the type, tts is attached when non-null, and
     * an intent is extracted.
     */
    private static JsonResult parseStatus(String json, byte[] tts, JSONObject jsonObject, JSONObject asrParam)
            throws Exception {
        JsonResult result;
        int status = asrParam.optInt("status");
        switch (status) {
        case 0:
            return new StatusResult(jsonObject);
        case 1:
        case 2:
            SpeechLog.debug("Result", "get running result ,no need parse");
            return new PartialResult(jsonObject);
        case 3:
        case 4:
        case 5:
            // end_flag 1 marks the final result; any other value, including an absent one, keeps
            // it partial.
            int endFlag = asrParam.optInt("end_flag");
            if (endFlag == 1) {
                // The PartialResult constructors require asr_content.nbest and asr_param.sid. If
                // either is absent, the JSONException escapes parse, because it happens before the
                // try below.
                result = tts != null ? new EndResult(jsonObject, tts) : new EndResult(jsonObject);
            } else {
                result = tts != null ? new PartialResult(jsonObject, tts) : new PartialResult(jsonObject);
            }
            // Intent lookup checks resource.intent first, then backend[0].intent. Any failure here
            // is printed, and the result is returned with whatever had already been set.
            try {
                JSONObject asrContent = jsonObject.getJSONObject("asr_content");
                String intent = parseIntent(result, asrContent);
                if (TextUtils.isEmpty(intent)) {
                    String backendStr = asrContent.optString("backend");
                    if (TextUtils.isEmpty(backendStr)) {
                        return result;
                    }
                    backendStr = backendStr.replace("\n", "");
                    JSONArray backendArr = new JSONArray(backendStr);
                    if (backendArr.length() == 0) {
                        return result;
                    }

                    JSONObject backendObj = backendArr.getJSONObject(0);
                    if (!backendObj.has("intent")) {
                        return result;
                    }
                    // An empty backend intent is still stored on the result, leaving intent empty
                    // when it returns.
                    intent = backendObj.optString("intent");
                    result.intent = intent;
                    if (TextUtils.isEmpty(intent)) {
                        return result;
                    }
                } else {
                    result.intent = intent;
                }

                Matcher matcher = incompletePattern.matcher(intent);
                if (matcher.matches()) {
                    result.setIncompleteIntent(intent);
                }
                if ("single_other".equals(intent)) {
                    result.singleOther = true;
                }

                SpeechLog.info("Result", "intent = " + intent);
                // hasIntent stays false for slience, other, single_other and incomplete intents.
                // For example, music_play sets it, while weather_incomplete only sets
                // incompleteIntent.
                if (!"slience".equals(intent) &&
                        !"other".equals(intent) &&
                        !"single_other".equals(intent) &&
                        !matcher.matches()) {
                    result.setHasIntent(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        default:
            // Any other status is returned as a code-4 ExceptionResult that quotes the whole JSON
            // and the sid.
            return errorResult(new Exception(AsrErrorParser.formatMessage(4,
                    (AsrErrorParser.ErrorMessages.serverResultStatusError + json + " #sid="
                            + asrParam.optString("sid")))));
        }
    }

    /**
     * Parses asr_content.resource as a nested JSON string and, whenever that succeeds, sets
     * englishDomain on the result as a side effect. Returns an empty string when resource is
     * empty, malformed or has no intent key.
     */
    private static String parseIntent(JsonResult result, JSONObject asrContent) {
        String resourceStr = asrContent.optString("resource");
        String intent = "";
        if (!TextUtils.isEmpty(resourceStr)) {
            resourceStr = resourceStr.replace("\n", "");
            JSONObject resourceObj;
            try {
                resourceObj = new JSONObject(resourceStr);
                result.englishDomain = resourceObj.optString("english_domain");
                if (resourceObj.has("intent")) {
                    intent = resourceObj.optString("intent");
                    return intent;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return intent;
    }

    /**
     * The constructor copies common asr_param fields into typed members, and the extras map is the
     * only state that toBundle exports.
     */
    public static class JsonResult {
        protected final JSONObject json;
        protected final HashMap<String, Object> extras = new HashMap<>();
        protected boolean hasIntent = false;
        protected boolean singleOther = false;
        protected String incompleteIntent = "";

        protected String sid;
        protected String cpid;
        protected String pkgType;
        protected int ttsIdx;
        protected int errNo;
        protected int idx;
        protected int endFlag;

        protected String nbest = "";
        protected int audioLength;
        protected String intent = "";
        private String englishDomain = "";

        /**
         * A null json gives a result whose only extra is an empty origin_result. Otherwise
         * asr_param is required, and tts_param is optional but must hold tts_idx when present;
         * nbest keeps only the first hypothesis.
         */
        protected JsonResult(JSONObject json) throws Exception {
            if (json != null) {
                this.json = json;
                JSONObject asrParam = this.json.getJSONObject("asr_param");
                sid = asrParam.optString("sid");
                pkgType = asrParam.optString("pkg_type");
                idx = asrParam.optInt("idx");
                errNo = asrParam.optInt("err_no");
                endFlag = asrParam.optInt("end_flag");
                cpid = asrParam.optString("cpid");

                JSONObject ttsParam = this.json.optJSONObject("tts_param");
                if (ttsParam != null) {
                    ttsIdx = ttsParam.getInt("tts_idx");
                }

                // Pretty-printed with four-space indentation; setPkgType and clearTts regenerate
                // it so it tracks edits to json.
                extras.put("origin_result", this.json.toString(4));
                extras.put("pkg_type", this.pkgType);
                JSONObject asrContent = this.json.optJSONObject("asr_content");
                if (asrContent != null) {
                    JSONArray nbestArr = asrContent.optJSONArray("nbest");
                    if (nbestArr != null && nbestArr.length() > 0) {
                        nbest = nbestArr.getString(0);
                    }
                }
            } else {
                this.json = null;
                extras.put("origin_result", "");
            }
        }

        public String getCpid() {
            return cpid;
        }

        public String getPkgType() {
            return pkgType;
        }

        public int getIdx() {
            return idx;
        }

        public int getTtsIdx() {
            return ttsIdx;
        }

        public JSONObject getJson() {
            return json;
        }

        public boolean isSingleOther() {
            return singleOther;
        }

        /**
         * Requires a non-null json containing asr_param. Writes the new type into the JSON, the
         * field and both extras entries so the three stay consistent.
         */
        public void setPkgType(String pkgType) throws Exception {
            JSONObject asrParam = json.getJSONObject("asr_param");
            asrParam.put("pkg_type", pkgType);
            json.put("asr_param", asrParam);
            this.pkgType = pkgType;
            extras.put("origin_result", json.toString(4));
            extras.put("pkg_type", pkgType);
        }

        /**
         * Requires a non-null json. Blanks the tts_param fields when present. When asr_content
         * exists, type must be non-null: resource clears backend, semantics clears resource, and
         * any other value clears neither. tts_audio is always replaced with an empty array.
         */
        public void clearTts(String type) throws Exception {
            JSONObject ttsParam = json.optJSONObject("tts_param");
            if (ttsParam != null) {
                ttsParam.put("err_no", 0);
                ttsParam.put("tts_body", "");
                ttsParam.put("tts_idx", 0);
                ttsParam.put("tts_percent", 0);
                ttsParam.put("tts_sn", "");
                json.put("tts_param", ttsParam);
            }

            if (json.has("asr_content")) {
                JSONObject asrContent = json.getJSONObject("asr_content");
                if (type.equals("resource")) {
                    asrContent.put("backend", "");
                } else if (type.equals("semantics")) {
                    asrContent.put("resource", "");
                }
                json.put("asr_content", asrContent);
            }

            this.extras.put("origin_result", json.toString(4));
            this.extras.put("tts_audio", new byte[0]);
        }

        public void setHasIntent(boolean hasIntent) {
            this.hasIntent = hasIntent;
        }

        public void setIncompleteIntent(String incompleteIntent) {
            this.incompleteIntent = incompleteIntent;
        }

        public boolean hasIntent() {
            return hasIntent;
        }

        public String getIncompleteIntent() {
            return incompleteIntent;
        }

        /**
         * Copies non-null extras by runtime type; values of any type not listed are dropped
         * without notice.
         */
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, Object> entry : extras.entrySet()) {
                Object obj = entry.getValue();
                if (obj == null) {
                    continue;
                }
                if (obj instanceof String) {
                    bundle.putString(entry.getKey(), (String) obj);
                } else if (obj instanceof Integer) {
                    bundle.putInt(entry.getKey(), ((Integer) obj).intValue());
                } else if (obj instanceof Double) {
                    bundle.putDouble(entry.getKey(), ((Double) obj).doubleValue());
                } else if (obj instanceof Long) {
                    bundle.putLong(entry.getKey(), ((Long) obj).longValue());
                } else if (obj instanceof byte[]) {
                    bundle.putByteArray(entry.getKey(), (byte[]) obj);
                } else if (new ArrayList<String>().getClass().equals(obj.getClass())) {
                    bundle.putStringArrayList(entry.getKey(), (ArrayList<String>) obj);
                } else if (new ArrayList<Integer>().getClass().equals(obj.getClass())) {
                    bundle.putIntegerArrayList(entry.getKey(), (ArrayList<Integer>) obj);
                }
            }
            return bundle;
        }

        @Override
        public String toString() {
            return "JsonResult{" +
                    "hasIntent=" + hasIntent +
                    ", singleOther=" + singleOther +
                    ", incompleteIntent='" + incompleteIntent + '\'' +
                    ", sid='" + sid + '\'' +
                    ", cpid='" + cpid + '\'' +
                    ", pkgType='" + pkgType + '\'' +
                    ", errNo=" + errNo +
                    ", idx=" + idx +
                    ", endFlag=" + endFlag +
                    ", ttsIdx=" + ttsIdx +
                    ", nbest='" + nbest + '\'' +
                    ", audioLength=" + audioLength +
                    ", intent='" + intent + '\'' +
                    '}';
        }
    }

    public static final class StatusResult extends JsonResult {
        public StatusResult(JSONObject json) throws Exception {
            super(json);
        }
    }

    public static final class ExceptionResult extends JsonResult {
        private Exception exception;

        /**
         * exception must be non-null because its message is logged; sid is null when json is null.
         */
        public ExceptionResult(JSONObject json, Exception exception) throws Exception {
            super(json);
            this.exception = exception;
            SpeechLog.warn("Result", "sid=" + sid + ";Exception Result:" + exception.getMessage());
        }

        public Exception getException() {
            return exception;
        }
    }

    public static class PartialResult extends JsonResult {

        /**
         * Unlike the base class, this requires asr_content.nbest and asr_param.sid and throws
         * JSONException if either is absent. Every hypothesis goes into results_recognition, not
         * just the first.
         */
        public PartialResult(JSONObject json) throws Exception {
            super(json);
            JSONObject asrContent = json.getJSONObject("asr_content");
            ArrayList<String> nbests = new ArrayList<String>();
            JSONArray nbest = asrContent.getJSONArray("nbest");
            for (int i = 0; i < nbest.length(); i++) {
                nbests.add(nbest.getString(i));
            }
            JSONObject asrParam = json.getJSONObject("asr_param");
            String sid = asrParam.getString("sid");
            extras.put("sid", sid);
            extras.put("results_recognition", nbests);
        }

        /**
         * Only this form adds tts_audio; results built without audio lack that key until clearTts
         * sets it.
         */
        public PartialResult(JSONObject json, byte[] tts) throws Exception {
            this(json);
            extras.put("tts_audio", tts);
        }
    }

    /**
     * Adds no behaviour to PartialResult; its type alone marks a final result.
     */
    public static class EndResult extends PartialResult {

        public EndResult(JSONObject json) throws Exception {
            super(json);
        }

        public EndResult(JSONObject json, byte[] tts) throws Exception {
            super(json, tts);
        }
    }

    /**
     * response.text must be non-null; audio may be null.
     */
    public static JsonResult parse(RawResponse response) throws Exception {
        return parse(response.text, response.audio);
    }

}
