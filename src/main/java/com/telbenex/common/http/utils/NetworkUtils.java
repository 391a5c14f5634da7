package com.telbenex.common.http.utils;

/**
 * The app's one network check, {@link com.telbenex.keyboard.commonutils.NetworkUtils}, under
 * the name the HTTP layer's callers use.
 */
public class NetworkUtils extends com.telbenex.keyboard.commonutils.NetworkUtils {
}
