package com.example.keyboard;

import android.app.Application;

import com.android.inputmethod.latin.settings.ColorEggActivity;

/**
 * The app's process start: the debug menu's "Launched Hours" counts from here.
 */
public class KeyboardApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ColorEggActivity.sLaunchTimeAtOnCreate = System.currentTimeMillis();
    }
}
