package font.support.text.util;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context of a screen that shows the app's font; the font itself is set on each text view
 * that shows it ({@link FontApplier}).
 */
public class FontContextWrapper extends ContextWrapper {

    public FontContextWrapper(Context base) {
        super(base);
    }
}
