package com.telbenex.keyboard.commonutils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;

/**
 * Posts work to a thread by id: 0 is the UI thread, any other id a worker thread of its own.
 */
public class ThreadUtils {

    private static final SparseArray<Looper> WORKERS = new SparseArray<>();

    public static void post(int thread, Runnable runnable) {
        new Handler(thread == 0 ? Looper.getMainLooper() : worker(thread)).post(runnable);
    }

    private static synchronized Looper worker(int thread) {
        Looper looper = WORKERS.get(thread);
        if (looper == null) {
            HandlerThread ht = new HandlerThread("thread" + thread);
            ht.start();
            looper = ht.getLooper();
            WORKERS.put(thread, looper);
        }
        return looper;
    }
}
