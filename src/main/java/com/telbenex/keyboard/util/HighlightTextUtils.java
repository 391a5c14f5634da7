package com.telbenex.keyboard.util;

import android.content.Context;

/**
 * Text with a highlighted part (SpannableUtils) under the name the lucky wheel uses.
 */
public class HighlightTextUtils extends SpannableUtils {

    public static CharSequence getHighlightText(Context context, int strRes, String arg, float sizeScale, int color) {
        return formatHighlight(context, strRes, arg, sizeScale, color);
    }
}
