package com.sec.android.app.twlauncher;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The launcher's SQLite file: main-menu items (apps and folders) in menu_item, and items placed
 * on the home screen or in its folders in workspace_item. Both carry the columns
 * ItemInfo.onAddToDatabase and its subclasses write.
 */
class LauncherDatabase extends SQLiteOpenHelper {
    static final String TABLE_MENU_ITEM = "menu_item";
    static final String TABLE_WORKSPACE_ITEM = "workspace_item";

    private static final String DATABASE_NAME = "launcher.db";
    /**
     * onUpgrade does nothing, so raising this number alone leaves the existing tables exactly as
     * they are.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Columns every stored item has (ItemInfo and ApplicationInfo).
     */
    private static final String ITEM_COLUMNS = "_id INTEGER PRIMARY KEY,"
            + "itemType INTEGER,"
            + "container INTEGER,"
            + "screen INTEGER,"
            + "cellX INTEGER,"
            + "cellY INTEGER,"
            + "spanX INTEGER,"
            + "spanY INTEGER,"
            + "title TEXT,"
            + "intent TEXT,"
            + "iconType INTEGER,"
            + "iconPackage TEXT,"
            + "iconResource TEXT,"
            + "icon BLOB";

    /**
     * Each caller makes its own helper and closes it when done; the file is opened at the first
     * getWritableDatabase.
     */
    LauncherDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the file does not exist yet, so both tables are always made together.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // page_number, cell_number and parent_id are the main-menu position UserFolderModel keeps;
        // -1 means not placed / in no folder.
        db.execSQL("CREATE TABLE " + TABLE_MENU_ITEM + " (" + ITEM_COLUMNS + ","
                + "page_number INTEGER NOT NULL DEFAULT -1,"
                + "cell_number INTEGER NOT NULL DEFAULT -1,"
                + "parent_id INTEGER NOT NULL DEFAULT -1)");
        // appWidgetId: a placed widget's id (LauncherAppWidgetInfo, SamsungAppWidgetInfo).
        db.execSQL("CREATE TABLE " + TABLE_WORKSPACE_ITEM + " (" + ITEM_COLUMNS + ","
                + "appWidgetId INTEGER NOT NULL DEFAULT -1)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
