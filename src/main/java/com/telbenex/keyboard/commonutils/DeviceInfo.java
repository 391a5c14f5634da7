package com.telbenex.keyboard.commonutils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceInfo {

    /** The device model and screen size, as "model WxH ". */
    public static String get(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Build.MODEL + " " + dm.widthPixels + "x" + dm.heightPixels + " ";
    }
}
