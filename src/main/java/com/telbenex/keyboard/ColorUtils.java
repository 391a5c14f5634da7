package com.telbenex.keyboard;

import android.app.ActivityThread;
import android.graphics.Color;

import com.telbenex.keyboard.commonutils.AppGlobals;

public class ColorUtils {

    /** The main process runs under the package name. */
    public static boolean isMainProcess() {
        return AppGlobals.getInstance().getContext().getPackageName().equals(ActivityThread.currentProcessName());
    }

    /** The theme process runs under "&lt;package&gt;:theme". */
    public static boolean isThemeProcess() {
        return (AppGlobals.getInstance().getContext().getPackageName() + ":theme").equals(ActivityThread.currentProcessName());
    }

    /** The color with its alpha set to alpha (0 to 1). */
    public static int setAlpha(int color, float alpha) {
        return (Math.round(alpha * 255) << 24) | (color & 0xffffff);
    }

    /** The color with its red, green and blue scaled by factor (0 to 1), its alpha kept. */
    public static int darken(int color, float factor) {
        return Color.argb(Color.alpha(color), Math.round(Color.red(color) * factor),
                Math.round(Color.green(color) * factor), Math.round(Color.blue(color) * factor));
    }
}
