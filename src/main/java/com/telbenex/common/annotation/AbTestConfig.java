package com.telbenex.common.annotation;

/**
 * The A/B test settings: the earn-coin feature is on, and every task has the default priority.
 */
public class AbTestConfig {

    private static final int DEFAULT_TASK_PRIORITY = 1000;

    public static boolean isEarnCoinEnabled() {
        return true;
    }

    public static int getVideoTaskPriority() {
        return DEFAULT_TASK_PRIORITY;
    }

    public static int getNewsTaskPriority() {
        return DEFAULT_TASK_PRIORITY;
    }

    public static int getWheelTaskPriority() {
        return DEFAULT_TASK_PRIORITY;
    }

    public static int getGiftbagTaskPriority() {
        return DEFAULT_TASK_PRIORITY;
    }

    public static int getApplyThemeTaskPriority() {
        return DEFAULT_TASK_PRIORITY;
    }

    public static int getGameTaskPriority() {
        return DEFAULT_TASK_PRIORITY;
    }
}
