// Stand-in for the GL UI engine's utilities: dimensions in dp, converted with the screen's density.
package com.cmcm.gl.engine.c3dengine;

import android.content.res.Resources;

public class EngineUtils {

    public static class Dimens {

        public static float toPixels(float dp) {
            return dp * Resources.getSystem().getDisplayMetrics().density;
        }
    }
}
