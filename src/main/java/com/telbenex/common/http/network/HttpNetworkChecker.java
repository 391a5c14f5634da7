package com.telbenex.common.http.network;

import com.telbenex.keyboard.commonutils.NetworkUtils;

/**
 * The app's one network check, {@link NetworkUtils}, under the name the withdraw screen uses.
 */
public class HttpNetworkChecker extends NetworkUtils {
}
