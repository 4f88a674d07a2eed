package com.sec.android.app.twlauncher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the phone's SMS provider (content://sms, authority "sms"), which the Robolectric
 * host does not have. It keeps real rows in an in-memory SQLite table and, like the phone's
 * provider, notifies observers of content://sms/ID after every change, so Launcher's SMSObserver
 * fires. Register it with Robolectric.setupContentProvider(SmsProvider.class, "sms").
 * Uris: content://sms (all rows) and content://sms/ID (one row); columns _id, address, body,
 * date, read (0 unread, 1 read) and type (1 inbox).
 */
public class SmsProvider extends ContentProvider {
    static final Uri CONTENT_URI = Uri.parse("content://sms");

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT,"
                + " date INTEGER, read INTEGER NOT NULL DEFAULT 0, type INTEGER NOT NULL DEFAULT 1)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDb.query("sms", projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null,
                sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDb.insert("sms", null, values);
        if (id < 0) {
            return null;
        }
        Uri row = ContentUris.withAppendedId(CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mDb.update("sms", values, where(uri, selection), whereArgs(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mDb.delete("sms", where(uri, selection), whereArgs(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPathSegments().isEmpty() ? "vnd.android.cursor.dir/sms" : "vnd.android.cursor.item/sms";
    }

    /**
     * content://sms/ID narrows the caller's selection to that row; the id goes in as a parameter.
     */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().isEmpty()) {
            return selection;
        }
        return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().isEmpty()) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }
}
