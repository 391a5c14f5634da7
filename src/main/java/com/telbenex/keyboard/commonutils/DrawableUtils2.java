package com.telbenex.keyboard.commonutils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Drawables made in code.
 */
public class DrawableUtils2 {

    /** A rectangle filled with fillColor, with rounded corners and a stroke (width in px). */
    public static Drawable createRoundedDrawable(Context context, int fillColor, int strokeColor, int strokeWidth,
                                                 int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
