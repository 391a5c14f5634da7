package com.android.inputmethod.keyboard;

import com.cm.kinfoc.userbehavior.UserBehaviorReporter;

/**
 * Measures how much memory a screen added between start and report, and reports it.
 */
public class KeyboardMemoryReporter {

    private long startKb;

    private static long usedKb() {
        Runtime runtime = Runtime.getRuntime();
        return (runtime.totalMemory() - runtime.freeMemory()) / 1024;
    }

    public void start() {
        startKb = usedKb();
    }

    public void report(String type, boolean force, String value) {
        long nowKb = usedKb();
        UserBehaviorReporter.getInstance().report(force, "cminput_memory", "type", type,
                "start", String.valueOf(startKb), "used", String.valueOf(nowKb), "value", value);
    }
}
