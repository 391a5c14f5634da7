/*
 * Reports a store download click as a user-behavior event keyed by the theme id.
 */
package com.cmcm.keyboard.theme.util;

import com.cm.kinfoc.userbehavior.UserBehaviorReporter;

public class ThemeUtils {

    public static void onDownloadClicked(String themeId) {
        UserBehaviorReporter.getInstance().report(false, "cminputcn_store_download", "themeid", themeId);
    }
}
