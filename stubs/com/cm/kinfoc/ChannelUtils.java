// Stand-in for the kinfoc analytics SDK's channel id: the build's channel, a number.
package com.cm.kinfoc;

import android.content.Context;

public class ChannelUtils {

    public static String getChannelId(Context context) {
        return "1";
    }
}
