package com.cmcm.keyboard.theme.contract;

import android.content.Context;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;

import com.cmcm.keyboard.theme.ThemeApplyCallbacks;
import com.cmcm.keyboard.theme.ThemeService;
import com.telbenex.common.data.api.theme.entity.LocalThemeItem;
import com.telbenex.keyboard.commonutils.prefs.KeyboardSettings;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

import panda.keyboard.emoji.commercial.ThemeInstallChecker;

/**
 * Applies local themes. The home screen attaches itself while it is open; applying needs only the
 * context each call brings, so nothing keeps the screen.
 */
public class LocalThemeManager {

    public static final LocalThemeItem HOLOGRAM_3D_THEME = new LocalThemeItem("hologram3d.colorful.keyboard.theme", "Hologram 3D");
    public static final LocalThemeItem BUILT_IN_THEME = new LocalThemeItem("THEME_DEFAULT2", "Classic");
    public static final LocalThemeItem GLITTER_GOLD_THEME = new LocalThemeItem("live3d.glitter.gold.diamond.keyboard.theme", "Glitter Gold");
    public static final LocalThemeItem DEFAULT_THEME = new LocalThemeItem("THEME_DEFAULT", "Default");

    private static final LocalThemeManager INSTANCE = new LocalThemeManager();

    private volatile Context bound;

    public static LocalThemeManager getInstance() {
        return INSTANCE;
    }

    public void attach(FragmentActivity activity) {
    }

    public void detach() {
    }

    public void bind(Context context) {
        bound = context.getApplicationContext();
    }

    public void unbind() {
        bound = null;
    }

    /**
     * Applies the theme named by the json's PACKAGE_NAME while a screen is bound.
     */
    public void applyTheme(String json, ThemeService callback) throws RemoteException {
        Context context = bound;
        try {
            callback.onResult(context == null ? 1 : apply(context, new JSONObject(json).getString("PACKAGE_NAME")));
        } catch (JSONException e) {
            callback.onResult(1);
        }
    }

    /** Applies a theme by its package name; a downloaded one is the themes folder's packageName.apk. */
    public void applyTheme(Context context, String packageName, ThemeApplyCallbacks.ApplyResultListener listener) {
        try {
            listener.onApplyResult(apply(context, packageName));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes a built-in, installed or downloaded theme the keyboard's current one: 0 when done,
     * else 1.
     */
    private int apply(Context context, String packageName) {
        if (!BUILT_IN_THEME.packageName.equals(packageName) && !DEFAULT_THEME.packageName.equals(packageName)
                && !ThemeInstallChecker.getInstalledPackageNames(context).contains(packageName)
                && !isDownloaded(context, packageName)) {
            return 1;
        }
        KeyboardSettings.getInstance().putString("key_current_theme", packageName);
        return 0;
    }

    private static boolean isDownloaded(Context context, String packageName) {
        try (ZipFile ignored = new ZipFile(new File(context.getDir("themes", Context.MODE_PRIVATE), packageName + ".apk"))) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
