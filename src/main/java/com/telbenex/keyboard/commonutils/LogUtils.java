/*
 * Writes debug and info messages to the Android log under the given tag.
 */
package com.telbenex.keyboard.commonutils;

import android.util.Log;

/**
 * The app's log.
 */
public class LogUtils {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
