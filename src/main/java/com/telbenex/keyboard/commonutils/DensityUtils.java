package com.telbenex.keyboard.commonutils;

import android.content.res.Resources;

/**
 * dp to pixels (DimenUtils) under the name the lucky wheel uses.
 */
public class DensityUtils extends DimenUtils {

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
