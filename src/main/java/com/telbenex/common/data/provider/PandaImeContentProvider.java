/*
 * Exposes four SQLite tables (shared_preferences, msg_center, wallpaper and emoji_frequency)
 * through one content authority. Each operation maps the matched URI code to a table before
 * working on the DatabaseHelper's database. Query and delete pick tables with their own switches,
 * while insert and update go through getTableName. Insert and update strip an enable_notify flag
 * from the values and notify observers of the URI only when that flag is true and a row changed.
 * Delete notifies whenever a row is removed, and bulkInsert wraps repeated insert calls in one
 * transaction.
 */
package com.telbenex.common.data.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.telbenex.common.data.db.DatabaseHelper;

public class PandaImeContentProvider extends ContentProvider {

    /**
     * Set in onCreate, which the platform runs before the other provider methods; every operation
     * below gets its database from it.
     */
    private DatabaseHelper mDbHelper;

    /**
     * Maps URIs under the one authority to codes: 1, 3 and 5 are whole tables, 2, 4 and 6 add a
     * numeric trailing segment, and 7 is emoji_frequency with no id form; anything else gives
     * NO_MATCH (-1).
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);


    static {
        sUriMatcher.addURI("com.cheetah.keyboard.provider", "shared_preferences", 1);
        sUriMatcher.addURI("com.cheetah.keyboard.provider", "shared_preferences/#", 2);
        sUriMatcher.addURI("com.cheetah.keyboard.provider", "msg_center", 3);
        sUriMatcher.addURI("com.cheetah.keyboard.provider", "msg_center/#", 4);
        sUriMatcher.addURI("com.cheetah.keyboard.provider", "wallpaper", 5);
        sUriMatcher.addURI("com.cheetah.keyboard.provider", "wallpaper/#", 6);
        sUriMatcher.addURI("com.cheetah.keyboard.provider", "emoji_frequency", 7);
    }

    @Override
    public boolean onCreate() {
        mDbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        int matchType = sUriMatcher.match(uri);
        // Codes 5 and 6 both read the whole wallpaper table with no id filter; code 2 and
        // unmatched URIs return null before the database is touched.
        switch (matchType) {
            case 3:
                queryBuilder.setTables("msg_center");
                break;
            case 4:
                queryBuilder.setTables("msg_center");
                // The trailing numeric segment goes in as a raw WHERE term, which the builder ANDs
                // with any caller selection, so msg_center/12 filters on msg_name = 12.
                queryBuilder.appendWhere("msg_name = " + uri.getLastPathSegment());
                break;
            case 5:
            case 6:
                queryBuilder.setTables("wallpaper");
                break;
            case 1:
                queryBuilder.setTables("shared_preferences");
                break;
            case 7:
                queryBuilder.setTables("emoji_frequency");
                break;
            case 2:
            default:
                return null;
        }
        // Any failure opening or querying the database is caught and reported as a null cursor,
        // the same result as an unknown URI.
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            return queryBuilder.query(
                    db,
                    projection,
                    selection,
                    selectionArgs,
                    null, null,
                    sortOrder);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is declared for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = getTableName(sUriMatcher.match(uri));
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        boolean notify = false;
        // enable_notify is a control flag, not a column: it is read and then removed so it never
        // reaches the insert; when absent, notify stays false.
        if (values.containsKey("enable_notify")) {
            notify = values.getAsBoolean("enable_notify");
        }
        values.remove("enable_notify");
        // With CONFLICT_IGNORE a constraint clash skips the row and insertWithOnConflict returns
        // -1, so the result > 0 test below fails and nothing is notified.
        long result = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        // The URI is returned only when the caller asked for notification and a row went in; a
        // successful insert without the flag still returns null.
        if (notify && result > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }
        return null;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Each insert call below runs inside this transaction. If one throws, finally ends the
        // transaction without marking it successful, so the whole batch rolls back.
        db.beginTransaction();
        try {
            int size = values.length;
            for (int i = 0; i < size; i++) {
                insert(uri, values[i]);
            }
            db.setTransactionSuccessful();
            // Returns the number of value sets passed in, not the rows actually inserted, so rows
            // skipped by CONFLICT_IGNORE are still counted.
            return size;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int uriType = sUriMatcher.match(uri);
        // An unmatched URI leaves table empty and the caller's selection unchanged.
        String table = "";
        switch (uriType) {
            case 1:
                table = "shared_preferences";
                break;
            case 2:
                table = "shared_preferences";
                // For shared_preferences/5 the trailing segment becomes key = 5 and is ANDed ahead
                // of any caller selection.
                String key = "key = " + uri.getLastPathSegment();
                if (!TextUtils.isEmpty(selection)) {
                    selection = key + " AND " + selection;
                } else {
                    selection = key;
                }
                break;
            case 3:
                table = "msg_center";
                break;
            case 4:
                table = "msg_center";
                // This case binds the id as a parameter. concatenateWhere wraps both clauses in
                // parentheses joined by AND, and the id is appended after the caller's arguments
                // so it lines up with the new placeholder.
                selection = DatabaseUtils.concatenateWhere(selection, "msg_name = ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(
                        selectionArgs, new String[]{uri.getLastPathSegment()});
                break;
            case 5:
                table = "wallpaper";
                break;
            case 6:
                table = "wallpaper";
                // Reuses the key variable declared in case 2, which is in scope for the whole
                // switch block; it is assigned afresh here.
                key = "key = " + uri.getLastPathSegment();
                if (!TextUtils.isEmpty(selection)) {
                    selection = key + " AND " + selection;
                } else {
                    selection = key;
                }
                break;
            case 7:
                table = "emoji_frequency";
                break;
            default:
                break;
        }
        int result = db.delete(table, selection, selectionArgs);
        // Delete notifies on the full request URI whenever any row is removed, with no
        // enable_notify opt-in.
        if (result > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int matchType = sUriMatcher.match(uri);
        String tableName = getTableName(matchType);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        boolean notify = false;
        if (values.containsKey("enable_notify")) {
            notify = values.getAsBoolean("enable_notify");
        }
        values.remove("enable_notify");
        int result;
        // Code 7 with at least one selection argument ignores values and selection: the first
        // argument is the emoji_unicode whose counter is raised by one.
        if (matchType == 7 && selectionArgs != null && selectionArgs.length > 0) {
            try {
                String unicode = selectionArgs[0];
                // MAIN is SQLite's name for the primary database; the increment is raw SQL because
                // ContentValues can only set fixed values, not emoji_frequency + 1.
                String sql = "update MAIN.emoji_frequency set emoji_frequency = " +
                        "emoji_frequency + 1 where emoji_unicode = ?";
                db.execSQL(sql, new Object[]{unicode});
                // execSQL returns nothing, so 1 is reported even when no row matches the unicode;
                // a thrown exception reports 0.
                result = 1;
            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
            }
        } else {
            // CONFLICT_IGNORE skips rows whose update would break a constraint; result is the
            // number of rows changed.
            result = db.updateWithOnConflict(tableName, values, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
        }
        if (notify && result > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

    /**
     * Used by insert and update; both forms of each URI map to the same table with no id filter,
     * and NO_MATCH or any other code gives an empty string.
     */
    private String getTableName(int uriType) {
        String table = "";
        switch (uriType) {
            case 7:
                table = "emoji_frequency";
                break;
            case 1:
            case 2:
                table = "shared_preferences";
                break;
            case 3:
            case 4:
                table = "msg_center";
                break;
            case 5:
            case 6:
                table = "wallpaper";
                break;
        }
        return table;
    }
}
