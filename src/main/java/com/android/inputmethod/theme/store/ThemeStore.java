package com.android.inputmethod.theme.store;

/**
 * The theme store's open and close, called by the screen that shows it. Nothing in the build asks
 * whether the store is open, so they keep no count.
 */
public class ThemeStore {

    public static void open() {
    }

    public static void close() {
    }
}
