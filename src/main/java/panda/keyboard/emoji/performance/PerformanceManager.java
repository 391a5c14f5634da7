package panda.keyboard.emoji.performance;

import panda.keyboard.emoji.performance.aidl.KeyboardPerformanceData;

/**
 * The keyboard's typing performance data. The keyboard that records it is not part of this
 * build, so there is none.
 */
public class PerformanceManager {

    private static final PerformanceManager INSTANCE = new PerformanceManager();

    public static PerformanceManager getInstance() {
        return INSTANCE;
    }

    public KeyboardPerformanceData getPerformanceData() {
        return null;
    }
}
