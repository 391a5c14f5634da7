/*
 * A lazily created, process-wide wrapper around the private shared preferences file asr_prefer,
 * offering int get and put. The constructor reads ProcessUtil's app context, so setAppContext must
 * run before the first getInstance.
 */
package com.cm.speech.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * ASR存储工具
 *
 */
public class AsrPreferences {
    private static volatile AsrPreferences instance;

    protected SharedPreferences prefs;

    private AsrPreferences() {
        prefs = ProcessUtil.getAppContext().getSharedPreferences("asr_prefer", Context.MODE_PRIVATE);
    }

    public static AsrPreferences getInstance() {
        // Double-checked locking; because the field is volatile, other threads see a fully built
        // instance.
        if (instance == null) {
            synchronized (AsrPreferences.class) {
                if (instance == null) {
                    instance = new AsrPreferences();
                }
            }
        }
        return instance;
    }

    public int getInt(String name, int defaultValue) {
        return prefs.getInt(name, defaultValue);
    }

    public void putInt(String name, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(name, value);
        // commit writes synchronously and blocks until the value is stored.
        editor.commit();
    }
}
