/*
 * Removes a global layout listener from the view's current ViewTreeObserver.
 */
package com.telbenex.keyboard.commonutils;

import android.view.View;
import android.view.ViewTreeObserver;

public class ViewTreeUtils {

    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
