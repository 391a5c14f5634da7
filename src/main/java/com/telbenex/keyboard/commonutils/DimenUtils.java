package com.telbenex.keyboard.commonutils;

import android.content.res.Resources;

/**
 * Converts dp to pixels on this device's display.
 */
public class DimenUtils {

    public static int dp2px(int dp) {
        return dp(dp);
    }

    public static int dp(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpToPx(float dp) {
        return dp(dp);
    }
}
