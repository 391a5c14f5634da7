package com.cmcm.keyboard.theme;

import android.os.RemoteException;

public interface ThemeApplyCallbacks {

    /** resFlag: 0 applied, 1 failed, 2 a video theme, which can't be applied. */
    interface ApplyResultListener {
        void onApplyResult(int resFlag) throws RemoteException;
    }
}
