/*
 * Checks that the correction settings reporter sends events only for setting keys it maps, under
 * their report names, and that dictionary class reports carry the value and class name. The global
 * event list is filtered to this reporter's prefix before the exact list comparison.
 */
package com.android.inputmethod.latin.settings;

import static org.junit.Assert.assertEquals;

import com.cm.kinfoc.userbehavior.UserBehaviorReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CorrectionSettingsReporterTest {

    @Test
    public void mappedSettingsAreReportedUnderTheirReportKeys() {
        CorrectionSettingsReporter.reportSettingValue("pref_key_auto_correction", 1);
        // An unmapped key produces no event.
        CorrectionSettingsReporter.reportSettingValue("pref_key_unknown", 1);
        // An empty class name is reported as class=NONE.
        CorrectionSettingsReporter.reportDictionaryClass(2, "");
        CorrectionSettingsReporter.reportDictionaryClass(3, "UserBinaryDictionary");
        List<String> events = new ArrayList<>(UserBehaviorReporter.EVENTS);
        // EVENTS is shared and static, so everything outside this reporter's prefix is dropped
        // before comparing.
        events.removeIf(event -> !event.startsWith("cminput_set_corr"));

        assertEquals(Arrays.asList("cminput_set_corr_autocor value=1",
                "cminput_set_corr_dict value=2 class=NONE",
                "cminput_set_corr_dict value=3 class=UserBinaryDictionary"), events);
    }
}
