package com.telbenex.keyboard.commonutils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.telbenex.keyboard.util.SpannableUtils;

/**
 * Drawables made in code.
 */
public class DrawableUtils {

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /** A rectangle filled with fillColor, with rounded corners and a stroke (width in px). */
    public static Drawable createRoundedDrawable(Context context, int fillColor, int strokeColor, int strokeWidth,
                                                 int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /** The rounded rectangle of createRoundedDrawable, as a GradientDrawable. */
    public static GradientDrawable createGradientDrawable(Context context, int fillColor, int strokeColor,
                                                          int strokeWidth, int radius) {
        return (GradientDrawable) createRoundedDrawable(context, fillColor, strokeColor, strokeWidth, radius);
    }

    /** The rounded rectangle of createRoundedDrawable, under the name the news ladder uses. */
    public static GradientDrawable createShapeDrawable(Context context, int fillColor, int strokeColor,
                                                       int strokeWidth, int radius) {
        return createGradientDrawable(context, fillColor, strokeColor, strokeWidth, radius);
    }

    /** Shows the text with its part in color. */
    public static void highlightText(TextView view, String text, String part, int color) {
        view.setText(SpannableUtils.highlight(text, part, 1f, color));
    }

    /** Shows the drawable, at its own size, before the text, padding px away; null removes it. */
    public static void setCompoundDrawable(TextView view, Drawable drawable, int padding) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        view.setCompoundDrawablesRelative(drawable, null, null, null);
        view.setCompoundDrawablePadding(padding);
    }
}
