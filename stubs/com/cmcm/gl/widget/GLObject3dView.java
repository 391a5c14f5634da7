// Stand-in for the GL UI engine's 3D object view: it shows its object, a plain view, as a child
// in the object's own layout params; no 3D rendering and no shadow is drawn.
package com.cmcm.gl.widget;

import android.content.Context;
import android.view.View;

import com.cmcm.gl.view.GLView;

public class GLObject3dView extends GLView {

    public GLObject3dView(Context context) {
        super(context);
    }

    public void setContentObject3d(View object3d) {
        addView(object3d);
    }

    public void setShadowColor(int color) {
    }

    public void setShadowRadius(float radius) {
    }

    public void setShadowPosition(float x, float y) {
    }
}
