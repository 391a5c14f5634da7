/*
 * Robolectric tests of the settings row that pairs a switch with a seek bar. The maximum comes
 * from the SeekMaxValue attribute, and getView builds the row with title, switch and bar. The
 * switch enables the bar, and turning it off disables the bar and sets it to 0. With a storage
 * object set, the row reads its key's value and switch state when the view is built, saves the
 * value when a drag ends and saves the switch state on each toggle.
 */
package com.android.inputmethod.latin.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.android.inputmethod.latin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwitchSeekBarTest {

    @Test
    public void switchOnEnablesTheBarAndOffShowsZero() {
        SwitchSeekBar row = new SwitchSeekBar(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.SeekMaxValue, "10").build());
        row.setTitle("Vibration");
        View view = row.getView(null, null);
        View toggle = view.findViewById(R.id.switch_seek_bar_btn);
        SeekBar bar = view.findViewById(R.id.switch_seek_bar_seek);
        assertEquals("Vibration", ((TextView) view.findViewById(R.id.switch_seek_bar_title)).getText().toString());
        // With no storage, the row starts switched off and its bar disabled.
        assertFalse(bar.isEnabled());

        toggle.performClick();
        assertTrue(bar.isEnabled());
        bar.setProgress(15);
        // 15 is over the maximum of 10, so the bar clamps it to 10.
        assertEquals(10, bar.getProgress());

        toggle.performClick();
        assertFalse(bar.isEnabled());
        // Turning the switch off both disables the bar and sets its progress to 0.
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void storageLoadsAndSavesTheRow() {
        final List<String> saved = new ArrayList<>();
        SwitchSeekBar row = new SwitchSeekBar(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.SeekMaxValue, "10").build());
        row.setKey("vibration");
        row.setSwitchSeekBarStorage(new SwitchSeekBar.SwitchSeekBarStorage() {
            @Override
            public int getValue(String key) {
                // Returns 6 only for the row's own key, so a stored value of 6 shows the row looks
                // up its key.
                return "vibration".equals(key) ? 6 : -1;
            }

            @Override
            public boolean isSwitchOn() {
                return true;
            }

            @Override
            public void saveValue(int value) {
                saved.add("value " + value);
            }

            @Override
            public void saveSwitchState(boolean isOn) {
                saved.add("switch " + isOn);
            }
        });
        View view = row.getView(null, null);
        Switch toggle = view.findViewById(R.id.switch_seek_bar_btn);
        SeekBar bar = view.findViewById(R.id.switch_seek_bar_seek);
        // The switch state and bar value both come from the storage when the view is built.
        assertTrue(toggle.isChecked());
        assertTrue(bar.isEnabled());
        assertEquals(6, bar.getProgress());

        bar.setProgress(8);
        // The value is saved when tracking stops, not on each progress change, so this call is
        // what records 8.
        row.onStopTrackingTouch(bar);
        toggle.performClick();
        // One save per event in call order: the value first, then the switch turned off.
        assertEquals("[value 8, switch false]", saved.toString());
    }
}
