/*
 * A singleton that formats the typing data held by PerformanceManager into one line of English
 * text, or a fixed message when there is no data yet.
 */
package panda.keyboard.emoji.performance;

import java.util.Locale;

import panda.keyboard.emoji.performance.aidl.KeyboardPerformanceData;

/**
 * A one-line summary of the keyboard's typing performance data.
 */
public class KeyboardPerformanceStats {

    private static final KeyboardPerformanceStats INSTANCE = new KeyboardPerformanceStats();

    public static KeyboardPerformanceStats getInstance() {
        return INSTANCE;
    }

    public String getSummary() {
        KeyboardPerformanceData data = PerformanceManager.getInstance().getPerformanceData();
        // Before PerformanceManager has any data, a fixed message is returned instead of the
        // summary.
        if (data == null) {
            return "No typing data yet";
        }
        // Locale.ENGLISH keeps the digits ASCII. The doubled percent sign prints a literal percent
        // after the efficiency, so an efficiency of 42 shows as "efficient: 42%".
        return String.format(Locale.ENGLISH, "Taps: %d, saved: %d, efficient: %d%%, words predicted: %d, "
                        + "completed: %d, corrected: %d, flowed: %d",
                data.getAllTaps(), data.getTapSaved(), data.getEfficient(), data.getWordsPredicted(),
                data.getWordsCompleted(), data.getWordsCorrected(), data.getWordsFlowed());
    }
}
