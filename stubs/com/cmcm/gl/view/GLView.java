// Stand-in for the GL UI engine's base view: a plain FrameLayout, drawn by Android.
package com.cmcm.gl.view;

import android.content.Context;
import android.widget.FrameLayout;

public class GLView extends FrameLayout {

    public GLView(Context context) {
        super(context);
    }
}
