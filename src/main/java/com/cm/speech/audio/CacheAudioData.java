/*
 * Static free list for reusing audio objects. recycle pushes an instance onto a singly linked
 * stack through next, and obtain pops the most recent one, both under one lock. obtain returns
 * null when the pool is empty, so callers must then create their own instance.
 */
package com.cm.speech.audio;

import com.cm.speech.log.SpeechLog;

/**
 * 支持复用的音频数据基类
 */
public class CacheAudioData {

    private static CacheAudioData pool;
    private static int poolSize;
    private static final Object lock = new Object();

    private CacheAudioData next;


    @SuppressWarnings("unchecked")
    public static <T extends CacheAudioData> T obtain() {
        synchronized (lock) {
            if (pool != null) {
                // The unchecked cast trusts the caller's T, so a mismatched type fails with a
                // ClassCastException at the call site.
                T instance = (T) pool;
                pool = ((CacheAudioData) instance).next;
                ((CacheAudioData) instance).next = null;
                poolSize--;
                return instance;
            }
            return null;
        }
    }

    /**
     * 回收对象
     */
    public void recycle() {
        synchronized (lock) {
            // The check runs before the increment, so the pool holds at most 51 entries; further
            // objects are dropped with a warning.
            if (poolSize > 50) {
                SpeechLog.warn("CacheAudioData", "need expand pool size, current pool size:" + poolSize + " ;object:" + pool);
                return;
            }

            next = pool;
            pool = this;
            poolSize++;
        }
    }


}
