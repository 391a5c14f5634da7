// Stand-in for the kinfoc analytics SDK's MCC utility: same answer as MccHelper.
package com.cm.kinfoc;

import android.content.Context;

public class MccUtils {

    public static String getMcc(Context context) {
        return MccHelper.getMcc(context);
    }
}
