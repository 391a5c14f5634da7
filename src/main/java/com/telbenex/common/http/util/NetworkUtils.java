package com.telbenex.common.http.util;

/**
 * The app's one network check, {@link com.telbenex.keyboard.commonutils.NetworkUtils}, under
 * the name the lucky wheel uses.
 */
public class NetworkUtils extends com.telbenex.keyboard.commonutils.NetworkUtils {
}
