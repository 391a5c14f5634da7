package com.android.inputmethod.theme.store;

/**
 * The theme store is open while any screen that shows it is open.
 */
public class ThemeStore {

    private static int openCount;

    public static synchronized void open() {
        openCount++;
    }

    public static synchronized void close() {
        if (openCount > 0) {
            openCount--;
        }
    }
}
