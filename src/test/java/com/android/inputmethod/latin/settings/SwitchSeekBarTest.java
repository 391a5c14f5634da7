package com.android.inputmethod.latin.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.inputmethod.latin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        assertFalse(bar.isEnabled());

        toggle.performClick();
        assertTrue(bar.isEnabled());
        bar.setProgress(15);
        assertEquals(10, bar.getProgress());

        toggle.performClick();
        assertFalse(bar.isEnabled());
        assertEquals(0, bar.getProgress());
    }
}
