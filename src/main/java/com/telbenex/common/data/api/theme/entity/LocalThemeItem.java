package com.telbenex.common.data.api.theme.entity;

/**
 * A theme that is built in or comes as an installed package.
 */
public class LocalThemeItem extends ThemeItem {

    public final String packageName;

    public LocalThemeItem(String packageName, String title) {
        this.packageName = packageName;
        this.title = title;
    }
}
