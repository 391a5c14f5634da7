// Stand-in for the GL UI engine's frame layout: a plain FrameLayout.
package com.cmcm.gl.widget;

import android.content.Context;

import com.cmcm.gl.view.GLView;

public class GLFrameLayout extends GLView {

    public GLFrameLayout(Context context) {
        super(context);
    }
}
