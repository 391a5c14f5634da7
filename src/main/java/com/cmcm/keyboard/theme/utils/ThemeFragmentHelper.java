/*
 * Looks up the home screen's two tab fragments by their tags, "theme_center" and "theme_typing".
 * It also checks from the secure settings whether this app's input method is both the default one
 * and among the enabled ones.
 */
package com.cmcm.keyboard.theme.utils;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.cmcm.keyboard.theme.fragment.ThemeCenterFragment;
import com.cmcm.keyboard.theme.fragment.ThemeTypingFragment;

import java.util.Arrays;

public class ThemeFragmentHelper {

    public static ThemeCenterFragment findThemeCenterFragment(FragmentActivity activity) {
        // Returns null when no fragment has the tag; a fragment of another type under it throws
        // ClassCastException.
        return (ThemeCenterFragment) activity.getSupportFragmentManager().findFragmentByTag("theme_center");
    }

    public static ThemeTypingFragment findThemeTypingFragment(FragmentActivity activity) {
        return (ThemeTypingFragment) activity.getSupportFragmentManager().findFragmentByTag("theme_typing");
    }

    /** Whether this app's keyboard is enabled and is the current input method. */
    public static boolean isKeyboardSetUp(Context context) {
        String current = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        // The default input method is stored as "package/class", and unflattenFromString returns
        // null for malformed text.
        ComponentName ime = current == null ? null : ComponentName.unflattenFromString(current);
        if (ime == null || !context.getPackageName().equals(ime.getPackageName())) {
            return false;
        }
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS);
        // The enabled list is colon-separated, and the default id must appear in it exactly as
        // stored. "a/.X:b/.Y" splits into two entries.
        return enabled != null && Arrays.asList(enabled.split(":")).contains(current);
    }
}
