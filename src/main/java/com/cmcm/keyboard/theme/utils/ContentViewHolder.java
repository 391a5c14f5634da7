/*
 * The constructor records the view's own padding once. apply installs a listener that sets the
 * padding to that base plus the system window insets on each dispatch, so repeated dispatches
 * never add up. release drops the listener and puts the base padding back.
 */
package com.cmcm.keyboard.theme.utils;

import android.view.View;
import android.view.WindowInsets;

/**
 * Pads a screen's content clear of the system bars.
 */
public class ContentViewHolder {

    private final View content;
    private final int left, top, right, bottom;

    public ContentViewHolder(View content) {
        this.content = content;
        left = content.getPaddingLeft();
        top = content.getPaddingTop();
        right = content.getPaddingRight();
        bottom = content.getPaddingBottom();
    }

    public void apply() {
        content.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                v.setPadding(left + insets.getSystemWindowInsetLeft(), top + insets.getSystemWindowInsetTop(),
                        right + insets.getSystemWindowInsetRight(), bottom + insets.getSystemWindowInsetBottom());
                // The insets are returned unconsumed, so child views still receive them.
                return insets;
            }
        });
        // Forces a dispatch now, so the padding is set without waiting for the next layout change.
        content.requestApplyInsets();
    }

    public void release() {
        content.setOnApplyWindowInsetsListener(null);
        content.setPadding(left, top, right, bottom);
    }
}
