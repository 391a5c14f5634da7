package com.telbenex.common.data.provider;

import android.net.Uri;

import com.telbenex.keyboard.commonutils.AppGlobals;

/**
 * Tells the observers of the theme store that its data or the launcher theme icon changed.
 */
public class StoreProvider {

    public static final Uri STORE_URI = Uri.withAppendedPath(ProviderUris.BASE_URI, "store");

    public static final Uri THEME_ICON_URI = Uri.withAppendedPath(STORE_URI, "theme_icon");

    public static void refresh() {
        notifyChange(STORE_URI);
    }

    public static void onThemeIconChanged() {
        notifyChange(THEME_ICON_URI);
    }

    private static void notifyChange(Uri uri) {
        AppGlobals.getInstance().getContext().getContentResolver().notifyChange(uri, null);
    }
}
