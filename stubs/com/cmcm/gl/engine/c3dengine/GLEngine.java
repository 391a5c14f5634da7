// Stand-in for the GL UI engine: its render thread's task queue is the main looper.
package com.cmcm.gl.engine.c3dengine;

import android.os.Handler;
import android.os.Looper;

public class GLEngine {

    private static final GLEngine INSTANCE = new GLEngine();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static GLEngine getInstance() {
        return INSTANCE;
    }

    public void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }
}
