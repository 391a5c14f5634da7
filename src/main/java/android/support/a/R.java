package android.support.a;

/**
 * Constant tables. id holds named int values; styleable holds int arrays plus index constants that
 * pick their elements.
 */
public final class R {

    /**
     * These are compile-time constants, so code that reads them keeps the literal value and must
     * be rebuilt if one changes.
     */
    public static final class id {

        public static final int action_container = 2131361832;

        public static final int action_divider = 2131361834;

        public static final int action_image = 2131361835;

        public static final int action_text = 2131361841;

        public static final int actions = 2131361844;

        public static final int async = 2131361920;

        public static final int blocking = 2131361980;

        public static final int chronometer = 2131362070;

        public static final int forever = 2131362314;

        public static final int icon = 2131362399;

        public static final int icon_group = 2131362400;

        public static final int info = 2131362436;

        public static final int italic = 2131362443;

        public static final int line1 = 2131362538;

        public static final int line3 = 2131362539;

        public static final int normal = 2131362690;

        public static final int notification_background = 2131362691;

        public static final int notification_main_column = 2131362692;

        public static final int notification_main_column_container = 2131362693;

        public static final int right_icon = 2131362789;

        public static final int right_side = 2131362795;

        public static final int tag_transition_group = 2131362997;

        public static final int text = 2131363004;

        public static final int text2 = 2131363005;

        public static final int time = 2131363077;

        public static final int title = 2131363082;

    }

    public static final class styleable {

        /**
         * Six entries. The FontFamily_* constants below are positions 0 through 5 in this array,
         * so reordering it means renumbering them.
         */
        public static final int[] FontFamily = { 2130968814, 2130968815, 2130968816, 2130968817, 2130968818, 2130968819 };

        public static final int FontFamily_fontProviderAuthority = 0;

        public static final int FontFamily_fontProviderCerts = 1;

        public static final int FontFamily_fontProviderFetchStrategy = 2;

        public static final int FontFamily_fontProviderFetchTimeout = 3;

        public static final int FontFamily_fontProviderPackage = 4;

        public static final int FontFamily_fontProviderQuery = 5;

        /**
         * Indices follow array position, not declaration order: android_fontWeight is 1 and
         * android_fontStyle is 2.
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
