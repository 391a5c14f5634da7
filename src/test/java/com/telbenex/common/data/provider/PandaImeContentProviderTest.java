/*
 * Tests the provider answering one content authority through the application's ContentResolver
 * under Robolectric, across four tables: shared preferences, message center, wallpaper and emoji
 * frequency. Each test writes rows built by row() through insert or bulkInsert, changes them with
 * update or delete, and reads single values back with one(). The shared-preference URI also
 * carries a ContentObserver, so the test checks which inserts notify. The last test checks the
 * URIs the provider does not match.
 */
package com.telbenex.common.data.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PandaImeContentProviderTest {

    /**
     * Every table URI is this prefix plus a table name, optionally followed by "/" and a row id.
     */
    private static final String BASE = "content://com.cheetah.keyboard.provider/";

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Builds a two-column row; the second value is stored as an Integer when it is one and
     * otherwise cast to String, so any other type throws ClassCastException.
     */
    private static ContentValues row(String k1, String v1, String k2, Object v2) {
        ContentValues cv = new ContentValues();
        cv.put(k1, v1);
        if (v2 instanceof Integer) cv.put(k2, (Integer) v2); else cv.put(k2, (String) v2);
        return cv;
    }

    /**
     * Reads one column of the first matching row as a string, or null when no row matches;
     * try-with-resources closes the cursor. Callers pass only URIs the provider matches, since the
     * cursor is dereferenced before any null check.
     */
    private String one(Uri uri, String column, String selection, String... args) {
        try (Cursor c = resolver.query(uri, new String[]{column}, selection, args, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void fourTablesThroughContentResolver() {
        Uri prefs = Uri.parse(BASE + "shared_preferences");
        Uri msg = Uri.parse(BASE + "msg_center");
        Uri wallpaper = Uri.parse(BASE + "wallpaper");
        Uri emoji = Uri.parse(BASE + "emoji_frequency");

        List<Uri> notified = new ArrayList<>();
        // Registered with descendants included, so notifications for the table URI and any URI
        // below it are collected.
        resolver.registerContentObserver(prefs, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                notified.add(uri);
            }
        });
        ContentValues quiet = row("key", "theme", "value", "blue");
        // Without enable_notify the insert is expected to return null and send no notification,
        // yet the row is still stored, as the theme lookup below shows.
        assertNull(resolver.insert(prefs, quiet));
        ContentValues loud = row("key", "lang", "value", "en");
        loud.put("enable_notify", true);
        // With enable_notify set to true, the insert answers the table URI itself.
        assertEquals(prefs, resolver.insert(prefs, loud));
        // Runs pending main-looper work before counting, so the single notification from the loud
        // insert has been delivered.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(1, notified.size());
        assertEquals("blue", one(prefs, "value", "key = ?", "theme"));

        resolver.insert(msg, row("msg_name", "7", "value", "hello"));
        // The item URI msg_center/7 selects the row whose msg_name is 7 without any selection
        // string.
        assertEquals("hello", one(Uri.parse(BASE + "msg_center/7"), "value", null));
        assertEquals(2, resolver.bulkInsert(wallpaper,
                new ContentValues[]{row("key", "1", "value", "sea"), row("key", "2", "value", "sky")}));
        assertEquals("sky", one(wallpaper, "value", "key = ?", "2"));

        resolver.insert(emoji, row("emoji_unicode", "1f600", "emoji_frequency", 1));
        // Empty values, a null selection and the unicode passed only as an argument are expected
        // to raise the stored frequency by one, from 1 to 2.
        assertEquals(1, resolver.update(emoji, new ContentValues(), null, new String[]{"1f600"}));
        assertEquals("2", one(emoji, "emoji_frequency", "emoji_unicode = ?", "1f600"));
        assertEquals(1, resolver.update(prefs, row("key", "theme", "value", "red"), "key = ?", new String[]{"theme"}));
        assertEquals("red", one(prefs, "value", "key = ?", "theme"));

        assertEquals(1, resolver.delete(prefs, "key = ?", new String[]{"lang"}));
        assertNull(one(prefs, "value", "key = ?", "lang"));
        // Deleting through wallpaper/1 removes only the key 1 row, so an unfiltered query then
        // finds "sky" first.
        assertEquals(1, resolver.delete(Uri.parse(BASE + "wallpaper/1"), null, null));
        assertEquals("sky", one(wallpaper, "value", null));
    }

    @Test
    public void deletesThroughMessageItemAndEmojiUris() {
        Uri msg = Uri.parse(BASE + "msg_center");
        Uri emoji = Uri.parse(BASE + "emoji_frequency");
        resolver.insert(msg, row("msg_name", "7", "value", "hello"));
        resolver.insert(msg, row("msg_name", "8", "value", "bye"));
        resolver.insert(emoji, row("emoji_unicode", "1f600", "emoji_frequency", 1));

        assertEquals(1, resolver.delete(Uri.parse(BASE + "msg_center/7"), null, null));
        // The item id and the selection both apply: row 8 does not hold "hello", so nothing is
        // deleted.
        assertEquals(0, resolver.delete(Uri.parse(BASE + "msg_center/8"), "value = ?", new String[]{"hello"}));
        assertNull(one(msg, "value", "msg_name = ?", "7"));
        assertEquals("bye", one(msg, "value", "msg_name = ?", "8"));
        assertEquals(1, resolver.delete(emoji, "emoji_unicode = ?", new String[]{"1f600"}));
        assertNull(one(emoji, "emoji_unicode", null));
    }

    @Test
    public void unknownUriAnswersNothing() {
        // An item URI on shared_preferences and an unknown table name both give a null cursor.
        assertNull(resolver.query(Uri.parse(BASE + "shared_preferences/3"), null, null, null, null));
        assertNull(resolver.query(Uri.parse(BASE + "nothing"), null, null, null, null));
    }
}
