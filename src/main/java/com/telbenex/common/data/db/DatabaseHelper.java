/*
 * Opens the app's SQLite database at version 1, and on first creation makes four key-value tables,
 * each keyed by a UNIQUE text column.
 */
package com.telbenex.common.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "panda_ime.db";
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet, so a change to these statements reaches
     * new installs only.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE shared_preferences (key TEXT UNIQUE, value TEXT)");
        db.execSQL("CREATE TABLE msg_center (msg_name TEXT UNIQUE, value TEXT)");
        db.execSQL("CREATE TABLE wallpaper (key TEXT UNIQUE, value TEXT)");
        db.execSQL("CREATE TABLE emoji_frequency (emoji_unicode TEXT UNIQUE, emoji_frequency INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
