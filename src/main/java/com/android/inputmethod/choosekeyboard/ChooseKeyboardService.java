/*
 * Offers one LatinSettings binder to bound clients; its only call writes a flag into
 * KeyboardSettings.
 */
package com.android.inputmethod.choosekeyboard;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.inputmethod.latin.LatinSettings;
import com.telbenex.keyboard.commonutils.prefs.KeyboardSettings;

/**
 * Takes the keyboard layout chosen in the setup wizard into the keyboard's settings.
 */
public class ChooseKeyboardService extends Service {

    private final LatinSettings.Stub binder = new LatinSettings.Stub() {
        @Override
        public void setFirstLayoutSelected(boolean selected) {
            // Stored under key_first_layout_selected; each call overwrites the previous value.
            KeyboardSettings.getInstance().putBoolean("key_first_layout_selected", selected);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder instance.
        return binder;
    }
}
