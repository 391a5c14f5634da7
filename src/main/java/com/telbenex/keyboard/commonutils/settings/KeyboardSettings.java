package com.telbenex.keyboard.commonutils.settings;

/**
 * The keyboard's settings ({@link com.telbenex.keyboard.commonutils.prefs.KeyboardSettings})
 * under the name the news screen imports.
 */
public class KeyboardSettings extends com.telbenex.keyboard.commonutils.prefs.KeyboardSettings {
}
