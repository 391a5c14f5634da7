package com.telbenex.keyboard.commonutils;

import android.app.Activity;
import android.content.res.Resources;

public class ScreenUtils {

    public static void release(Activity activity) {
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
