package a.a.a.a;

import android.content.Context;

import font.support.text.util.FontContextWrapper;

/**
 * The font context of a screen ({@link FontContextWrapper}) under the name the news screen uses.
 */
public class b extends FontContextWrapper {

    public b(Context base) {
        super(base);
    }
}
