package com.telbenex.keyboard.commonutils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the app's threads by number; thread 0 is the main thread.
 */
public class MainHandler {

    public static void post(int thread, Runnable runnable) {
        if (thread != 0) {
            throw new IllegalArgumentException("no thread " + thread);
        }
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
