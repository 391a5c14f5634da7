package com.telbenex.keyboard.commonutils;

import android.graphics.drawable.Drawable;
import android.view.View;

public class DrawableUtils {

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
