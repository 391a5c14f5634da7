/*
 * Turns correction-setting preference keys into stats event names and sends setting values, a
 * reset event and dictionary class details through StatsReporter, always with false as the first
 * argument. It also keeps a static dictionary type, starting at 1, that is read and changed only
 * through setDictType and getDictType.
 */
package com.android.inputmethod.latin.settings;

import android.text.TextUtils;

import com.cm.kinfoc.userbehavior.StatsReporter;

import java.util.HashMap;

public class CorrectionSettingsReporter {
    /**
     * Preference keys missing from this map are never reported.
     */
    static HashMap<String, String> prefKeyToReportKey = new HashMap<String, String>();
    /**
     * None of the report methods read this value.
     */
    private static int dictType = 1;

    static {
        prefKeyToReportKey.put("pref_key_block_potentially_offensive",
                "cminput_set_corr_blacklist");
        prefKeyToReportKey.put("pref_key_auto_correction", "cminput_set_corr_autocor");
        prefKeyToReportKey.put("show_suggestions", "cminput_set_corr_showsugg");
        prefKeyToReportKey.put("pref_key_use_personalized_dicts",
                "cminput_set_corr_personalsugg");
        prefKeyToReportKey.put("pref_key_use_contacts_dict", "cminput_set_corr_contactsugg");
        prefKeyToReportKey.put("next_word_prediction", "cminput_set_corr_nextwordsugg");
    }

    public static void reportSettingValue(String key, int value) {

        String reportKey = prefKeyToReportKey.get(key);
        // An unknown key gives null, which isEmpty treats as empty, so nothing is reported.
        if (TextUtils.isEmpty(reportKey)) {
            return;
        }

        StatsReporter.report(false, reportKey, "value", String.valueOf(value));
    }

    public static void reportCorrectionReset() {
        // The reset is reported as a fixed value of 0 under the general correction event.
        StatsReporter.report(false, "cminput_set_corr", "value", String.valueOf(0));
    }

    public static void reportDictionaryClass(int type, String className) {
        // A null or empty class name is sent as "NONE", so the class field always has a value.
        if (TextUtils.isEmpty(className)) {
            className = "NONE";
        }
        StatsReporter.report(false, "cminput_set_corr_dict", "value", String.valueOf(type),
                "class", className);
    }

    public static void setDictType(int type) {
        dictType = type;
    }

    public static int getDictType() {
        return dictType;
    }
}
