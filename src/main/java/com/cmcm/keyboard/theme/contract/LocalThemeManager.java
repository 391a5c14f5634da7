package com.cmcm.keyboard.theme.contract;

import android.support.v4.app.FragmentActivity;

import java.lang.ref.WeakReference;

/**
 * Applies local themes for the screen that is attached to it.
 */
public class LocalThemeManager {

    private static final LocalThemeManager INSTANCE = new LocalThemeManager();

    private WeakReference<FragmentActivity> host;

    public static LocalThemeManager getInstance() {
        return INSTANCE;
    }

    public void attach(FragmentActivity activity) {
        host = new WeakReference<>(activity);
    }

    public void detach() {
        host = null;
    }
}
