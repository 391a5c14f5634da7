/*
 * Queries emoji_unicode sorted by emoji_frequency descending and copies up to max values into a
 * new list.
 */
package com.android.inputmethod.latin.settings.emoji;

import android.content.Context;
import android.database.Cursor;

import com.telbenex.common.data.provider.ProviderUris;

import java.util.ArrayList;

/**
 * Reads the most used emoji from the data provider's emoji_frequency table.
 */
public class PopularEmojiLoader {

    private final Context mContext;

    public PopularEmojiLoader(Context context) {
        mContext = context;
    }

    public ArrayList<String> load(int max) {
        ArrayList<String> emoji = new ArrayList<>();
        Cursor cursor = mContext.getContentResolver().query(ProviderUris.EMOJI_FREQUENCY_URI,
                new String[]{"emoji_unicode"}, null, null, "emoji_frequency DESC");
        // A null cursor from the provider gives an empty list.
        if (cursor == null) {
            return emoji;
        }
        try {
            // Stops at max or at the last row; a max of 0 or less gives an empty list.
            while (emoji.size() < max && cursor.moveToNext()) {
                emoji.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return emoji;
    }
}
