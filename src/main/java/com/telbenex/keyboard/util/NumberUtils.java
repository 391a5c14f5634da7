package com.telbenex.keyboard.util;

/**
 * Formats a coin amount for display (CmbFormatter) under the name the withdraw screen uses.
 */
public class NumberUtils extends CmbFormatter {
}
