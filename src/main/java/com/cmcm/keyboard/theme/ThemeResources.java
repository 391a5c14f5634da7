/*
 * Copies the theme detail screen's resource ids out of the app's R into nested classes named like
 * R's own. Code can then refer to, for example, ThemeResources.id.theme_detail_viewpager. Each
 * value is read from R when its class initialises, so a renamed resource must be changed here as
 * well.
 */
package com.cmcm.keyboard.theme;

/**
 * The theme screens' resources, as constants of the app's R.
 */
public final class ThemeResources {

    public static final class layout {
        public static final int activity_theme_detail_new = R.layout.activity_theme_detail_new;
    }

    public static final class id {
        public static final int theme_detail_title = R.id.theme_detail_title;
        public static final int theme_detail_guide_points = R.id.theme_detail_guide_points;
        public static final int theme_detail_new_around = R.id.theme_detail_new_around;
        public static final int theme_detail_viewpager = R.id.theme_detail_viewpager;
        public static final int theme_detail_download_btn = R.id.theme_detail_download_btn;
    }

    public static final class string {
        public static final int detail_download_theme = R.string.detail_download_theme;
    }

    /**
     * Two point drawables: the normal one and its highlighted form.
     */
    public static final class drawable {
        public static final int theme_details_point = R.drawable.theme_details_point;
        public static final int theme_details_point_highlight = R.drawable.theme_details_point_highlight;
    }
}
