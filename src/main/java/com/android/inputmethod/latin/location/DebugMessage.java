package com.android.inputmethod.latin.location;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a debug message as a toast; duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
 */
public class DebugMessage {

    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }
}
