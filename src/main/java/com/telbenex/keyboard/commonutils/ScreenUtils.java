/*
 * Screen measures: the system navigation bar height, the display width and dp in pixels; release
 * does nothing.
 */
package com.telbenex.keyboard.commonutils;

import android.app.Activity;
import android.content.res.Resources;

public class ScreenUtils {

    public static void release(Activity activity) {
    }

    public static int getNavigationBarHeight(Activity activity) {
        Resources res = activity.getResources();
        // getIdentifier gives 0 when the platform has no such dimen, and the height is then 0.
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(int dp) {
        return DimenUtils.dp(dp);
    }
}
