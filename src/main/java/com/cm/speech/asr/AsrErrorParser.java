/*
 * Turns error strings of the form "#<digits>, text" into numeric parts and builds such strings, so
 * that a failure can be reported in an Android Bundle. formatMessage puts a two-digit tag in front
 * of one of the ErrorMessages texts. The parse methods split the leading number by decimal place,
 * and buildErrorBundle runs them on one message along with the protocol name from StreamingQnet.
 * The three number patterns are identical, so every parser reads the same digit run. A string with
 * no match yields -1, or an empty sid.
 */
package com.cm.speech.asr;

import android.os.Bundle;

import com.cm.speech.http.StreamingQnet;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AsrErrorParser {

    /**
     * Requires '#' at the very start, then digits, optional tabs, a comma and at least one more
     * character. Group 1 is the digit run, and a run too long for an int makes Integer.parseInt
     * throw NumberFormatException.
     */
    private static final Pattern mainIdPattern = Pattern.compile("^#(\\d+)[\t]*,.+");
    private static final Pattern classPattern = Pattern.compile("^#(\\d+)[\t]*,.+");
    private static final Pattern idPattern = Pattern.compile("^#(\\d+)[\t]*,.+");
    /**
     * Matches a space, "#sid=", exactly 36 non-whitespace characters and a period; group 1 holds
     * those 36 characters.
     */
    private static final Pattern sidPattern = Pattern.compile("\\ #sid=(\\S{36})\\.");

    /**
     * Takes the digits above the ten-thousands place, so "#11211, x" gives 11211 / 10000 = 1.
     * Results outside 1..9, including 0 for numbers under 10000, come back as -1.
     */
    public static int parseMainCategory(String error) {
        int mainId = -1;
        Matcher matcher = mainIdPattern.matcher(error);
        if (matcher.find()) {
            mainId = Integer.parseInt(matcher.group(1)) / 10000;
        }
        if (mainId > 0 && mainId < 10) {
            return mainId;
        }
        return -1;
    }

    /**
     * Takes the thousands and hundreds digits: 111211 / 100 = 1112, and 1112 % 100 = 12.
     */
    public static int parseSubCategory(String error) {
        int subId = -1;
        Matcher matcher = classPattern.matcher(error);
        if (matcher.find()) {
            int catId = Integer.parseInt(matcher.group(1));
            subId = (catId / 100) % 100;
        }
        return subId;
    }

    /**
     * Keeps the last four digits, so "#111211, x" gives 1211, which matches a code in
     * ErrorMessages.
     */
    public static int parseErrorId(String error) {
        int errorId = -1;
        Matcher matcher = idPattern.matcher(error);
        if (matcher.find()) {
            errorId = Integer.parseInt(matcher.group(1)) % 10000;
        }
        return errorId;
    }

    public static String parseSid(String error) {
        Matcher matcher = sidPattern.matcher(error);
        if (matcher.find()) {
            try {
                return matcher.group(1);
            } catch (Exception ignore) {
            }
        }
        return "";
    }

    /**
     * %02d pads the tag to two digits, so 5 becomes "#05". The message follows right after the
     * tag, so formatMessage("1211, server network protocol error.") starts "#111211, server".
     */
    public static String formatMessage(int mainId, String message) {
        return String.format(Locale.getDefault(), "#%02d%s", Integer.valueOf(mainId), message + ".");
    }

    /**
     * Uses 11 as the tag.
     */
    public static String formatMessage(String message) {
        return formatMessage(11, message);
    }

    /**
     * The value stored under "asr_error_main_id" comes from parseSubCategory. Parts that are
     * missing are stored as -1 or an empty sid, and the raw message is kept as well.
     */
    public static Bundle buildErrorBundle(String message) {
        Bundle bundle = new Bundle();
        int mainId = parseSubCategory(message);
        int errorId = parseErrorId(message);
        String sid = parseSid(message);
        bundle.putString("asr_error", message);
        bundle.putInt("asr_error_main_id", mainId);
        bundle.putInt("asr_error_id", errorId);
        bundle.putString("qnet_protocol", StreamingQnet.QNetGetProtocol());
        bundle.putString("sid", sid);
        return bundle;
    }

    /* 错误提示信息 */
    public static class ErrorMessages {
        /* 参数解析 */
        public static final String paramMissingError = String.format("1015, server lost essential param, must setting.");
        public static final String wakeupResError = String.format("1016, wakeup res file error, must setting.");
        public static final String wakeupWordsError = String.format("1017, wakeup words error, must setting.");
        public static final String wakeupLicenseError = String.format("1020, wakeup license file error, must setting.");
        /* 数据传输 */
        public static final String protocolError = String.format("1211, server network protocol error.");
        public static final String socketError = String.format("1212, server network socket error.");
        public static final String qnetClosedError = String.format("1213, qnet connection closed.");
        public static final String qnetBackendError = String.format("1214, qnet back end error.");
        public static final String qnetCreateError = String.format("1215, Qnet Create failed.");
        public static final String qnetJniEnvError = String.format("1216, Qnet SetJniEnv failed.");
        public static final String qnetConnectError = String.format("1217, Qnet Connect failed.");
        /* 超时处理 */
        public static final String speechEndTimeoutError = String.format("1310, Network operation timeout of speech end.");
        public static final String socketTimeoutError = String.format("1311, server network socket timeout.");
        public static final String connectTimeoutError = String.format("1312, server network connect timeout.");
        /* 解码器错误 */
        public static final String decoderNoSpeechError = String.format("1410, decoder no get speech, maybe volume is too small.");
        /* 模型 */
        public static final String vadInitError = String.format("1510, model vad initial error.");
        /* 唤醒 */
        public static final String wakeupInitError = String.format("1610, wakeup initial error.");
        /* 服务器错误 */
        public static final String serverError = String.format("2110, error info from server.");
        public static final String serverResultFormatError = String.format("2111, server result json format error.");
        public static final String serverResultStatusError = String.format("2112, server result status error.");
        public static final String serverDecoderError = String.format("2113, error info from server decoder.");
        public static final String serverRecognitionError = String.format("2114, error info from server recognition.");
        /* 循环缓存操作错误 */
        public static final String cycleBufferClosedError = String.format("8005, cycle buffer already closed.");
        /* 其他错误 */
        public static final String unexpectedError = String.format("9910, Non expected error.");
        public static final String decoderClosedError = String.format("9916, decoder already closed.");
        public static final String serverRequestError = String.format("9917, server create http-request content fail.");
        public static final String serverUnknownError = String.format("9919, server network unknown error.");
        public static final String loadSoError = String.format("9920, asr load so fail.");
        public static final String wakeupResUnmatchError = String.format("9921, wakeup resource unmatch so,please reset so and res.");
        public static final String unsatisfiedLinkError = String.format("9922, UnsatisfiedLinkError please reset so path.");
        public static final String audioRecordError = String.format("9930, ASR audio record error.");
        public static final String disconnectError = String.format("9940, ASR disconnect error.");
    }

}
