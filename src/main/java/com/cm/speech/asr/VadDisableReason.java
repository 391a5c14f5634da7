/*
 * Numeric reasons passed to onStatus when VAD is turned off, plus a lookup that turns a code into
 * its constant name for log lines. Codes run from 1 to 14 with no gaps or duplicates.
 */
package com.cm.speech.asr;

public class VadDisableReason {
    /**
     * Values only travel through onStatus and into logs; a new code needs a matching case in
     * getDisableReason or it logs as an empty string.
     */
    public static final int DISABLE_VAD_SPEECH_TIMEOUT = 1;
    public static final int DISABLE_VAD_VOICEPRINT = 2;
    public static final int DISABLE_VAD_LONG_END = 3;
    public static final int DISABLE_VAD_CONNECT_NETWORK_FAILURE = 4;
    public static final int DISABLE_VAD_VOICEPRINT_PAY = 5;
    public static final int DISABLE_VAD_ONESHOT_VAD_END = 6;
    public static final int DISABLE_VAD_FINAL_RESULT_INTENT = 7;
    public static final int DISABLE_VAD_FINAL_RESULT_TIMEOUNT = 8;
    public static final int DISABLE_VAD_RUNNING_RESULT_INENT = 9;
    public static final int DISABLE_VAD_EXCEPTION_RESULT = 10;
    public static final int DISABLE_VAD_FINAL_TIMEOUT = 11;
    public static final int DISABLE_VAD_PAUSE = 12;
    public static final int DISABLE_VAD_ON_OUT_VOICE_PRINT = 13;
    /**
     * Used when the recognize-wait timer expires, the one reason AsrRequest passes with isFinal
     * true.
     */
    public static final int DISABLE_VAD_ON_RECOGNIZE_TIMEOUT = 14;

    /**
     * Returns the constant name spelled exactly as declared, e.g. 8 gives
     * DISABLE_VAD_FINAL_RESULT_TIMEOUNT; 0, negative or unknown codes give the empty string
     * because no case matches.
     */
    public static String getDisableReason(int reason) {
        String disableReason = "";
        switch (reason) {
            case DISABLE_VAD_SPEECH_TIMEOUT:
                disableReason = "DISABLE_VAD_SPEECH_TIMEOUT";
                break;
            case DISABLE_VAD_VOICEPRINT:
                disableReason = "DISABLE_VAD_VOICEPRINT";
                break;
            case DISABLE_VAD_LONG_END:
                disableReason = "DISABLE_VAD_LONG_END";
                break;
            case DISABLE_VAD_CONNECT_NETWORK_FAILURE:
                disableReason = "DISABLE_VAD_CONNECT_NETWORK_FAILURE";
                break;
            case DISABLE_VAD_VOICEPRINT_PAY:
                disableReason = "DISABLE_VAD_VOICEPRINT_PAY";
                break;
            case DISABLE_VAD_ONESHOT_VAD_END:
                disableReason = "DISABLE_VAD_ONESHOT_VAD_END";
                break;
            case DISABLE_VAD_FINAL_RESULT_INTENT:
                disableReason = "DISABLE_VAD_FINAL_RESULT_INTENT";
                break;
            case DISABLE_VAD_FINAL_RESULT_TIMEOUNT:
                disableReason = "DISABLE_VAD_FINAL_RESULT_TIMEOUNT";
                break;
            case DISABLE_VAD_RUNNING_RESULT_INENT:
                disableReason = "DISABLE_VAD_RUNNING_RESULT_INENT";
                break;
            case DISABLE_VAD_EXCEPTION_RESULT:
                disableReason = "DISABLE_VAD_EXCEPTION_RESULT";
                break;
            case DISABLE_VAD_FINAL_TIMEOUT:
                disableReason = "DISABLE_VAD_FINAL_TIMEOUT";
                break;
            case DISABLE_VAD_PAUSE:
                disableReason = "DISABLE_VAD_PAUSE";
                break;
            case DISABLE_VAD_ON_OUT_VOICE_PRINT:
                disableReason = "DISABLE_VAD_ON_OUT_VOICE_PRINT";
                break;
            case DISABLE_VAD_ON_RECOGNIZE_TIMEOUT:
                disableReason = "DISABLE_VAD_ON_RECOGNIZE_TIMEOUT";
                break;
        }
        return disableReason;
    }
}
