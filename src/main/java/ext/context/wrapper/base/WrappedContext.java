/*
 * A ContextWrapper that adds nothing, so calls go to its base context.
 */
package ext.context.wrapper.base;

import android.content.Context;
import android.content.ContextWrapper;

public class WrappedContext extends ContextWrapper {

    public WrappedContext(Context base) {
        super(base);
    }
}
