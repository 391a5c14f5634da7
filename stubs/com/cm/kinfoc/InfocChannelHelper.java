// Stand-in for the kinfoc analytics SDK's channel helper: channel and MCC as the SDK's other helpers give them.
package com.cm.kinfoc;

import android.content.Context;

public class InfocChannelHelper {

    public static String getChannel(Context context) {
        return ChannelUtils.getChannelId(context);
    }

    public static String getMcc(Context context) {
        return MccHelper.getMcc(context);
    }
}
