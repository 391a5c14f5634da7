package com.cmcm.keyboard.theme;

import android.os.Binder;
import android.os.RemoteException;

/**
 * Callback for a theme apply: errorType 0 when the theme is applied, 1 when it can't be.
 */
public interface ThemeService {

    void onResult(int errorType) throws RemoteException;

    abstract class Stub extends Binder implements ThemeService {
    }
}
