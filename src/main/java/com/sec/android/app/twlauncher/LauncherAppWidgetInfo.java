package com.sec.android.app.twlauncher;

import android.content.ContentValues;

/**
 * An app widget placed on the home screen: its id at the launcher's AppWidgetHost.
 */
class LauncherAppWidgetInfo extends ItemInfo {
    static final int ITEM_TYPE_APPWIDGET = 4;

    int appWidgetId;

    LauncherAppWidgetInfo(int appWidgetId) {
        itemType = ITEM_TYPE_APPWIDGET;
        this.appWidgetId = appWidgetId;
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        // Goes into workspace_item's appWidgetId column, which other item types leave at its
        // default of -1.
        values.put("appWidgetId", appWidgetId);
    }
}
