package com.telbenex.keyboard.commonutils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.telbenex.keyboard.commonutils.AppGlobals;

public class KeyboardSettings {

    private static final KeyboardSettings INSTANCE = new KeyboardSettings();

    public static KeyboardSettings getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppGlobals.getInstance().getContext().getSharedPreferences("keyboard_settings", Context.MODE_PRIVATE);
    }

    /** Whether screens pad their content clear of the system bars. */
    public boolean shouldAdjustContent() {
        return prefs().getBoolean("key_adjust_content", true);
    }

    /** Whether screens show their day colours rather than the night ones. */
    public boolean isDayMode() {
        return prefs().getBoolean("key_day_mode", true);
    }

    /** Whether the news reward popup is still to be shown to the reader, as it is once. */
    public boolean shouldShowNewsRewardPopup() {
        return prefs().getBoolean("key_show_news_reward_popup", true);
    }

    public void setShowNewsRewardPopup(boolean show) {
        putBoolean("key_show_news_reward_popup", show);
    }

    public long getLong(String key) {
        return prefs().getLong(key, 0);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void markThemeWizardStarted() {
        prefs().edit().putBoolean("key_theme_wizard_started", true).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
