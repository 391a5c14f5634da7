/*
 * Checks that AppPreferences stores values in the "keyboard_pref" file under the key module + "_"
 * + key, using "default" as the module when none is given. A null module or a null key stores
 * nothing, so only two entries reach the file.
 */
package com.telbenex.keyboard.commonutils.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void valuesAreKeptUnderModuleAndKey() {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.putString("theme", "color", "blue", true);
        prefs.putInt("count", 3);
        prefs.putBoolean(null, "flag", true);
        prefs.putLong("theme", null, 5L);

        SharedPreferences file = RuntimeEnvironment.getApplication()
                .getSharedPreferences("keyboard_pref", Context.MODE_PRIVATE);
        assertEquals("blue", file.getString("theme_color", null));
        assertEquals(3, file.getInt("default_count", 0));
        // Only theme_color and default_count exist: the null-module boolean and the null-key long
        // were both dropped.
        assertEquals(2, file.getAll().size());
        assertEquals("blue", prefs.getString("theme", "color", ""));
        assertEquals(3, prefs.getInt("count", 0));
        assertTrue(prefs.contains("count"));
    }
}
