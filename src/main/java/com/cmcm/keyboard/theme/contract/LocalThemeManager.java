package com.cmcm.keyboard.theme.contract;

import android.content.Context;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;

import com.cmcm.keyboard.theme.ThemeApplyCallbacks;
import com.telbenex.keyboard.commonutils.prefs.KeyboardSettings;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.zip.ZipFile;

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

    /**
     * Makes the theme package downloaded to the themes folder as packageName.apk the keyboard's
     * current theme: 0 when it opens as a package, else 1.
     */
    public void applyTheme(Context context, String packageName, ThemeApplyCallbacks.ApplyResultListener listener) {
        int result = 0;
        try (ZipFile ignored = new ZipFile(new File(context.getDir("themes", Context.MODE_PRIVATE), packageName + ".apk"))) {
            KeyboardSettings.getInstance().putString("key_current_theme", packageName);
        } catch (IOException e) {
            result = 1;
        }
        try {
            listener.onApplyResult(result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
