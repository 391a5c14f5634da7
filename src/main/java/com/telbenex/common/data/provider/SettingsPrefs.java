/*
 * Wraps PrefCache with a fixed key and default for each setting, each getter sharing its key
 * string with the matching setter. Values go through PrefCache's map and its storage. cancelFuture
 * is a standalone helper that tolerates a null future.
 */
package com.telbenex.common.data.provider;

import java.util.concurrent.Future;

public class SettingsPrefs {

    //GCM注册ID
    public static void setGcmRegisterId(String id) {
        PrefCache.getInstance().putString("gcm_register_id", id);
    }

    public static String getGcmRegisterId() {
        return PrefCache.getInstance().getString("gcm_register_id", "");
    }

    //GCM注册时间
    public static void setGcmRegisterTime(long time) {
        PrefCache.getInstance().putLong("gcm_register_time", time);
    }

    public static long getGcmRegisterTime() {
        return PrefCache.getInstance().getLong("gcm_register_time", 0L);
    }

    //badge on 主题icon的时间
    public static void updateBadgeOnThemeIconTime() {
        // Stores the current time in milliseconds as a Long, so it reads back through getLong.
        PrefCache.getInstance().putValue("badge_on_theme_icon", System.currentTimeMillis());
    }

    public static long getBadgeOnThemeIconTime() {
        return PrefCache.getInstance().getLong("badge_on_theme_icon", 0L);
    }

    // 是否第一次统计主题数量
    public static boolean isFirstCountTheme() {
        // Defaults to true until a value is stored.
        return PrefCache.getInstance().getBoolean("key_first_count_theme", true);
    }

    public static void setFirstCountTheme(boolean isfirst) {
        PrefCache.getInstance().putBoolean("key_first_count_theme", isfirst);
    }

    // 主题数量
    public static int getThemeCount() {
        return PrefCache.getInstance().getInt("key_theme_count", 0);
    }

    public static void addThemeCount(int addedItemCount) {
        // Adds to the current count, which is 0 when unset; stored 3 plus 2 stores 5.
        int count = getThemeCount();
        PrefCache.getInstance().putInt("key_theme_count", count + addedItemCount);
    }

    // 进入主题的时间
    public static void recordEnterThemeTime() {
        // Stored as a millisecond time in a Long.
        PrefCache.getInstance().putValue("enter_theme_time", System.currentTimeMillis());
    }

    // 赚金币对应的主题
    public static void setEarnCoinTheme(String themePkg) {
        PrefCache.getInstance().putString("key_earn_coin_theme", themePkg);
    }

    public static String getEarnCoinTheme() {
        return PrefCache.getInstance().getString("key_earn_coin_theme", "");
    }

    // 应用主题赚金币的时间
    public static long getEarnCoinTimeForApplyTheme() {
        // The int literal 0 is widened to long, so getValue receives a Long default and parses the
        // stored value as a long.
        return PrefCache.getInstance().getLong("key_earn_coin_time_for_apply_theme", 0);
    }

    public static void cancelFuture(Future<?> future) {
        if (future != null) {
            // Passing true interrupts the task's thread if the task is already running.
            future.cancel(true);
        }
    }

}
