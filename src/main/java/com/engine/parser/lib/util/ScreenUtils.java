package com.engine.parser.lib.util;

/**
 * The app's {@link com.telbenex.keyboard.commonutils.ScreenUtils} under the name some callers import.
 */
public class ScreenUtils extends com.telbenex.keyboard.commonutils.ScreenUtils {
}
