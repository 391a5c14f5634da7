package com.telbenex.keyboard.util;

import java.util.Locale;

/**
 * Formats coin amounts (CmbFormatter), and their worth in dollars at 1000 coins a dollar.
 */
public class CoinFormatter extends CmbFormatter {

    public static String formatDollar(int coins, boolean withSign) {
        return (withSign ? "$" : "") + String.format(Locale.US, "%.2f", coins / 1000f);
    }
}
