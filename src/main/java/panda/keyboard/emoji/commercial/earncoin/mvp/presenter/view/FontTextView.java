/*
 * A TextView built from layout attributes that hands itself to FontApplier right after the base
 * constructor, so the text is drawn in the app's font.
 */
package panda.keyboard.emoji.commercial.earncoin.mvp.presenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import font.support.text.util.FontApplier;

/**
 * A text view in the app's font.
 */
public class FontTextView extends TextView {

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontApplier.applyFont(context, this);
    }
}
