package com.telbenex.keyboard.util;

/**
 * Coin amounts and their worth (CoinFormatter) under the name the lucky wheel uses.
 */
public class CoinFormatUtils extends CoinFormatter {

    public static CharSequence formatCoins(int coins) {
        return format(coins);
    }

    /** The coins' worth in dollars, for example "$0.05". */
    public static String formatUsd(float coins) {
        return formatDollar(Math.round(coins), true);
    }
}
