package com.telbenex.keyboard.util;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formats a coin amount for display, for example 1500 as "1,500".
 */
public class CmbFormatter {

    public static String format(float coins) {
        return NumberFormat.getInstance(Locale.US).format(coins);
    }
}
