package com.telbenex.keyboard.commonutils;

import android.app.ActivityThread;
import android.content.Context;

import com.telbenex.keyboard.ColorUtils;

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

    /** 4 in the theme process, which keeps its own preferences; 0 in any other. */
    public int getProcessType() {
        return ColorUtils.isThemeProcess() ? 4 : 0;
    }
}
