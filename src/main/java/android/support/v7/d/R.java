package android.support.v7.d;

/**
 * Same shape as android.support.a.R: dimen holds named int values, and styleable holds int arrays
 * with index constants into them.
 */
public final class R {

    /**
     * These are compile-time constants, so code that reads them keeps the literal value and needs
     * rebuilding after a change.
     */
    public static final class dimen {

        public static final int compat_button_inset_horizontal_material = 2131165288;

        public static final int compat_button_inset_vertical_material = 2131165289;

        public static final int compat_button_padding_horizontal_material = 2131165290;

        public static final int compat_button_padding_vertical_material = 2131165291;

        public static final int compat_control_corner_material = 2131165292;

        public static final int fastscroll_default_thickness = 2131165417;

        public static final int fastscroll_margin = 2131165418;

        public static final int fastscroll_minimum_range = 2131165419;

        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165441;

        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165442;

        public static final int item_touch_helper_swipe_escape_velocity = 2131165443;

        public static final int notification_action_icon_size = 2131165470;

        public static final int notification_action_text_size = 2131165471;

        public static final int notification_big_circle_margin = 2131165472;

        public static final int notification_content_margin_start = 2131165473;

        public static final int notification_large_icon_height = 2131165474;

        public static final int notification_large_icon_width = 2131165475;

        public static final int notification_main_column_padding_top = 2131165476;

        public static final int notification_media_narrow_margin = 2131165477;

        public static final int notification_right_icon_size = 2131165478;

        public static final int notification_right_side_padding_top = 2131165479;

        public static final int notification_small_icon_background_padding = 2131165480;

        public static final int notification_small_icon_size_as_large = 2131165481;

        public static final int notification_subtext_size = 2131165482;

        public static final int notification_top_pad = 2131165483;

        public static final int notification_top_pad_large_text = 2131165484;

    }

    public static final class styleable {

        /**
         * Eleven entries, so the RecyclerView_* constants run from 0 to 10. The first two
         * positions belong to android_orientation (0) and android_descendantFocusability (1),
         * which is not the order they are declared in below.
         */
        public static final int[] RecyclerView = { 16842948, 16842993, 2130968804, 2130968805, 2130968806, 2130968807, 2130968808, 2130969045, 2130969244, 2130969282, 2130969288 };

        public static final int RecyclerView_android_descendantFocusability = 1;

        public static final int RecyclerView_android_orientation = 0;

        public static final int RecyclerView_fastScrollEnabled = 2;

        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;

        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;

        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;

        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;

        public static final int RecyclerView_layoutManager = 7;

        public static final int RecyclerView_reverseLayout = 8;

        public static final int RecyclerView_spanCount = 9;

        public static final int RecyclerView_stackFromEnd = 10;

        /**
         * FontFamily and FontFamilyFont repeat android.support.a.R.styleable value for value. Editing
         * one copy leaves the other unchanged.
         */
        public static final int[] FontFamily = { 2130968814, 2130968815, 2130968816, 2130968817, 2130968818, 2130968819 };

        public static final int FontFamily_fontProviderAuthority = 0;

        public static final int FontFamily_fontProviderCerts = 1;

        public static final int FontFamily_fontProviderFetchStrategy = 2;

        public static final int FontFamily_fontProviderFetchTimeout = 3;

        public static final int FontFamily_fontProviderPackage = 4;

        public static final int FontFamily_fontProviderQuery = 5;

        /**
         * As in the other copy, android_fontWeight is index 1 and android_fontStyle is index 2,
         * following array position.
         */
        public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 2130968812, 2130968820, 2130968821 };

        public static final int FontFamilyFont_android_font = 0;

        public static final int FontFamilyFont_android_fontStyle = 2;

        public static final int FontFamilyFont_android_fontWeight = 1;

        public static final int FontFamilyFont_font = 3;

        public static final int FontFamilyFont_fontStyle = 4;

        public static final int FontFamilyFont_fontWeight = 5;

    }

}
