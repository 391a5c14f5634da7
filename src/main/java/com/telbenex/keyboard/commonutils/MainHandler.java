package com.telbenex.keyboard.commonutils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the app's threads by number; thread 0 is the main thread.
 */
public class MainHandler {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static Handler getHandler(int thread) {
        if (thread != 0) {
            throw new IllegalArgumentException("no thread " + thread);
        }
        return MAIN;
    }

    public static void post(int thread, Runnable runnable) {
        getHandler(thread).post(runnable);
    }
}
