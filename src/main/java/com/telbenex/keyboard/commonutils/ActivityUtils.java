/*
 * Finds the activity behind a context by unwrapping ContextWrapper layers.
 */
package com.telbenex.keyboard.commonutils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ActivityUtils {

    /** The activity the context is or wraps, or null. */
    public static Activity findActivity(Context context) {
        // E.g. a ContextThemeWrapper around an activity yields that activity; an Application
        // context ends at a non-wrapper base and yields null, as does a null context.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
