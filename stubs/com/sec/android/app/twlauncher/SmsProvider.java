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
 * provider, notifies observers after every change (of content://sms/ID for a new row), so
 * Launcher's SMSObserver fires. Register it with
 * Robolectric.setupContentProvider(SmsProvider.class, "sms"). Its one uri is content://sms (all
 * rows); columns _id, address, body, date, read (0 unread, 1 read) and type (1 inbox).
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
        return mDb.query("sms", projection, selection, selectionArgs, null, null, sortOrder);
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
        int count = mDb.update("sms", values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mDb.delete("sms", selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/sms";
    }
}
