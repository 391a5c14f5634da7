package com.telbenex.keyboard.commonutils;

import android.app.ActivityThread;
import android.content.Context;

/**
 * The app's process-wide state.
 */
public class AppGlobals {

    public static final boolean DEBUG = false;

    public static boolean debug = false;

    private static final AppGlobals INSTANCE = new AppGlobals();

    public static AppGlobals getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return ActivityThread.currentApplication();
    }
}
