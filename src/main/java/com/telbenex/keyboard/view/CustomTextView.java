/*
 * A plain TextView built in code from a context, with no attributes.
 */
package com.telbenex.keyboard.view;

import android.content.Context;
import android.widget.TextView;

/**
 * The app's text view.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
    }
}
