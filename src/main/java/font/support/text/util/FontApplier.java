package font.support.text.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Sets the app's font (the asset fonts/Montserrat-Regular.otf) on a text view.
 */
public class FontApplier {

    public static void applyFont(Context context, TextView view) {
        view.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Regular.otf"));
    }
}
