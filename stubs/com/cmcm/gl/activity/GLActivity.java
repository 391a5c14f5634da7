// Stand-in for the GL UI engine's activity: its GL content is a plain Android view tree.
package com.cmcm.gl.activity;

import android.app.Activity;

import com.cmcm.gl.view.GLView;

public class GLActivity extends Activity {

    public void setGLContentView(GLView view) {
        setContentView(view);
    }

    public void releaseGLContentView(GLView view) {
        view.removeAllViews();
    }
}
