/*
 * Wraps android.util.Log: each level method goes through println, which appends "|" and the
 * current thread name to the tag. A call with tag "AsrDecoder" on thread "decoder #1" is therefore
 * logged under "AsrDecoder|decoder #1". The throwable variants append Log.getStackTraceString
 * output, after a newline when a message is given. setDebugApk records a flag and logs its value
 * under the fixed tag "log".
 */
package com.cm.speech.log;

import android.util.Log;

/**
 * Speech日志类
 */
public class SpeechLog {

    /**
     * 是否debug Apk
     */
    public static boolean debugApk;

    /**
     * @param isDebugApk 是否debug Apk
     */
    public static void setDebugApk(boolean isDebugApk) {
        debugApk = isDebugApk;
        Log.i("log", "setApkBuildType,isDebugApk=" + isDebugApk);
    }

    public static void verbose(String tag, String msg) {
        println(Log.VERBOSE, tag, msg);
    }

    public static void debug(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void info(String tag, String msg) {
        println(Log.INFO, tag, msg);
    }

    public static void warn(String tag, String msg) {
        println(Log.WARN, tag, msg);
    }

    public static void warnThrowable(String tag, Throwable t) {
        println(Log.WARN, tag, stackTraceToString(t));
    }

    public static void warnWithThrowable(String tag, String msg, Throwable t) {
        println(Log.WARN, tag, msg + "\n" + stackTraceToString(t));
    }

    public static void error(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    public static void errorThrowable(String tag, Throwable t) {
        println(Log.ERROR, tag, stackTraceToString(t));
    }

    /***
     * 合并输出Throwable信息
     ***/
    public static void errorWithThrowable(String tag, String msg, Throwable t) {
        println(Log.ERROR, tag, msg + "\n" + stackTraceToString(t));
    }

    private static void println(int priority, String tag, String msg) {
        // The thread name tells apart the worker, decoder and caller threads that log under the
        // same tag.
        tag = tag + "|" + Thread.currentThread().getName();
        Log.println(priority, tag, msg);
    }

    public static String stackTraceToString(Throwable t) {
        return Log.getStackTraceString(t);
    }
}
