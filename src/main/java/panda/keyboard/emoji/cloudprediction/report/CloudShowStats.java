/*
 * Holds the counts for one cloud prediction card display in a lazily created shared instance and
 * lets callers set them. report sends them as one cminput_input_cloudshow event through
 * StatsReporter. reset puts the return and rest counts at -1 so that report can tell no request
 * result arrived. Because report always ends by resetting, each set of counts is sent at most
 * once.
 */
package panda.keyboard.emoji.cloudprediction.report;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.utils.LocaleUtils;
import com.cm.kinfoc.userbehavior.StatsReporter;

import java.util.Locale;

/**
 * 云预测展示次数统计汇报
 */
public final class CloudShowStats {

    /**
     * Starts at 0 rather than -1, so a report made before any reset or setter call still sends.
     */
    private int returnCount;
    private int restCount;
    private int showCount;
    private int clickCount;

    private static CloudShowStats instance;

    private CloudShowStats() {
    }

    public static CloudShowStats getInstance() {
        if (instance == null) {
            instance = new CloudShowStats();
        }
        return instance;
    }

    public void setReturnCount(int returnCount) {
        this.returnCount = returnCount;
    }

    public void setRestCount(int restCount) {
        this.restCount = restCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public int getReturnCount() {
        return returnCount;
    }

    public int getRestCount() {
        return restCount;
    }

    public int getShowCount() {
        return showCount;
    }

    /**
     * Builds a tag from the current subtype's locale, with the language first and then _COUNTRY
     * when a country is present: en_US gives "en_US" and fr gives "fr". With no LatinIME attached
     * it returns an empty string.
     */
    public String getLanguage() {
        String country = "";
        String language = "";
        try {
            LatinIME latinIme = KeyboardSwitcher.getInstance().getLatinIme();
            if (null != latinIme) {
                String localeString = latinIme.getCurrentSubtype().getLocaleString();
                Locale locale = LocaleUtils.toLocale(localeString);
                if (!locale.getCountry().isEmpty()) {
                    country = "_" + locale.getCountry();
                }
                language = locale.getLanguage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return language + country;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void reset() {
        returnCount = -1;//API返回的联想词条数
        restCount = -1;//卡片未显示的剩余词条数
        showCount = 0;//卡片显示的词条数
        clickCount = 0;
    }

    public void report() {
        // A negative return count means no data arrived since the last reset, so nothing is sent.
        // Resetting again keeps the -1 sentinel in place.
        if (getReturnCount() < 0) {
            reset();
            // 未请求到数据
            return;
        }

        StatsReporter.report(
                false,
                "cminput_input_cloudshow",

                //明细数据：
                //API返回的联想词条数，
                //卡片未显示的剩余词条数，
                //卡片显示的词条数，
                //语言
                //点击次数
                "returnc", String.valueOf(getReturnCount()),
                "restc", String.valueOf(getRestCount()),
                "showc", String.valueOf(getShowCount()),
                "lang", String.valueOf(getLanguage()),
                "click", String.valueOf(getClickCount())
        );

        // Clearing after sending starts the next card from the sentinel state, so the same counts
        // cannot be reported twice.
        reset();
    }
}
