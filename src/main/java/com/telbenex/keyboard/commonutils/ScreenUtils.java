package com.telbenex.keyboard.commonutils;

import android.app.Activity;

public class ScreenUtils {

    public static void release(Activity activity) {
    }
}
