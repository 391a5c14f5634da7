/*
 * Content URIs for the provider's four tables, built from one base authority whose paths match
 * those the provider's UriMatcher registers.
 */
package com.telbenex.common.data.provider;

import android.net.Uri;

public interface ProviderUris {

    Uri BASE_URI = Uri.parse("content://com.cheetah.keyboard.provider");

    Uri MSG_CENTER_URI = Uri.withAppendedPath(BASE_URI, "msg_center");

    Uri WALLPAPER_URI = Uri.withAppendedPath(BASE_URI, "wallpaper");

    Uri EMOJI_FREQUENCY_URI = Uri.withAppendedPath(BASE_URI, "emoji_frequency");

    Uri SHARED_PREFERENCES_URI = Uri.withAppendedPath(BASE_URI, "shared_preferences");
}
