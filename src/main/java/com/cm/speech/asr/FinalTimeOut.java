/*
 * Keeps a process-wide final-result timeout in ms, loaded from preferences with 6000 as default.
 * Each increase adds 2000 ms up to 12000 and persists it, so growth survives restarts: 6000, 8000,
 * 10000, 12000, then no change.
 */
package com.cm.speech.asr;

import com.cm.speech.log.SpeechLog;
import com.cm.speech.prefs.AsrPreferences;

public class FinalTimeOut {
    private static final int fixValue = 2000;
    private static final int maxTimeOut = 12000;
    private static volatile int timeOutMs = 6000;

    public static void init() {
        timeOutMs = AsrPreferences.getInstance().getInt("final_time_out", 6000);
        SpeechLog.info("FinalTimeOut", "init final time out value:" + timeOutMs);
    }

    public static int getFinalTimeOut() {
        return timeOutMs;
    }

    /**
     * Synchronized so concurrent increases cannot both read the same value.
     */
    public static synchronized void increaseFinalTimeOut() {
        if (timeOutMs >= maxTimeOut) {
            return;
        }
        timeOutMs += fixValue;
        timeOutMs = Math.min(timeOutMs, maxTimeOut);
        AsrPreferences.getInstance().putInt("final_time_out", FinalTimeOut.getFinalTimeOut());
        SpeechLog.info("FinalTimeOut", "FinalTimeOut = " + timeOutMs);
    }
}
