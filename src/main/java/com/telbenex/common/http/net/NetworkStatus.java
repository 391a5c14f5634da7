package com.telbenex.common.http.net;

import android.content.Context;

import com.telbenex.keyboard.commonutils.NetworkUtils;

/**
 * The app's one network check, {@link NetworkUtils}, under the name the news screen uses.
 */
public class NetworkStatus extends NetworkUtils {

    public static boolean isConnected(Context context) {
        return isNetworkAvailable();
    }
}
