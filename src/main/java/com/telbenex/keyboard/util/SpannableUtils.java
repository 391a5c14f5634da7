package com.telbenex.keyboard.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

/**
 * Text with a highlighted part.
 */
public class SpannableUtils {

    /**
     * Formats the string resource with arg, and shows arg scaled by sizeScale in color.
     */
    public static Spannable formatHighlight(Context context, int strRes, String arg, float sizeScale, int color) {
        return highlight(context.getString(strRes, arg), arg, sizeScale, color);
    }

    /**
     * The text, with its first occurrence of part scaled by sizeScale in color.
     */
    public static Spannable highlight(String text, String part, float sizeScale, int color) {
        SpannableString spannable = new SpannableString(text);
        int start = text.indexOf(part);
        if (start >= 0) {
            int end = start + part.length();
            spannable.setSpan(new RelativeSizeSpan(sizeScale), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
