/*
 * Shows toasts with the app context held by AppGlobals, so callers need no activity. Every entry
 * ends in show(String, int); the resource forms look up the string first.
 */
package com.telbenex.keyboard.view;

import android.widget.Toast;

import com.telbenex.keyboard.commonutils.AppGlobals;

/**
 * Shows a toast over whatever screen is up.
 */
public class ToastUtils {

    public static void show(int resId, int duration) {
        show(AppGlobals.getInstance().getContext().getString(resId), duration);
    }

    public static void showToast(int resId, int duration) {
        show(resId, duration);
    }

    public static void showMessage(String text, int duration) {
        show(text, duration);
    }

    public static void show(String text, int duration) {
        Toast.makeText(AppGlobals.getInstance().getContext(), text, duration).show();
    }
}
