package com.sec.android.app.twlauncher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the launcher's own widget items and hands out their ids.
 * <p>
 * A package brings such widgets by declaring each one as a receiver of ACTION_SAMSUNG_APPWIDGET:
 * the receiver's class is the widget's view class, its label and icon are the widget's, and its
 * meta-data gives the rest (widgetId, description, theme, preview, order and the sizes in pixels,
 * verticalWidth, verticalHeight, horizontalWidth, horizontalHeight).
 */
class SamsungWidgetPackageManager {
    static final String ACTION_SAMSUNG_APPWIDGET = "com.sec.android.app.twlauncher.SAMSUNG_APPWIDGET";

    private static final String PREFERENCES = "com.sec.android.app.twlauncher_preferences";
    private static final String KEY_NEXT_WIDGET_ID = "next_samsung_widget_id";

    private final Context mContext;

    SamsungWidgetPackageManager(Context context) {
        mContext = context;
    }

    /**
     * A new id for a placed widget; ids count up from 1 and are never handed out twice.
     */
    long allocWidgetId() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // With no stored value, the first id is 1.
        long widgetId = prefs.getLong(KEY_NEXT_WIDGET_ID, 1);
        // The next id is stored before this one is returned, and commit writes synchronously, so a
        // call right after this one already reads the raised value.
        prefs.edit().putLong(KEY_NEXT_WIDGET_ID, widgetId + 1).commit();
        return widgetId;
    }

    /**
     * One item per matching receiver, in query order; mOrder is read but not sorted on here.
     */
    ArrayList<SamsungAppWidgetItem> getWidgetItems() {
        PackageManager pm = mContext.getPackageManager();
        // Without GET_META_DATA the receivers' metaData would be null and every field below would
        // take its default.
        List<ResolveInfo> infos = pm.queryBroadcastReceivers(new Intent(ACTION_SAMSUNG_APPWIDGET),
                PackageManager.GET_META_DATA);
        ArrayList<SamsungAppWidgetItem> items = new ArrayList<SamsungAppWidgetItem>();
        for (ResolveInfo info : infos) {
            ActivityInfo receiver = info.activityInfo;
            SamsungAppWidgetItem item = new SamsungAppWidgetItem(receiver.packageName);
            item.mClassName = receiver.name;
            item.mWidgetTitle = info.loadLabel(pm).toString();
            item.mWidgetIcon = info.loadIcon(pm);
            // A receiver with no meta-data gets an empty bundle, so strings come out null and
            // numbers 0, as for any missing key.
            Bundle metaData = receiver.metaData != null ? receiver.metaData : new Bundle();
            item.mWidgetId = metaData.getString("widgetId");
            item.mDescription = metaData.getString("description");
            item.mThemeName = metaData.getString("theme");
            item.mWidgetPreview = metaData.getInt("preview");
            item.mOrder = metaData.getInt("order");
            item.mVerticalWidth = metaData.getInt("verticalWidth");
            item.mVerticalHeight = metaData.getInt("verticalHeight");
            item.mHorizontalWidth = metaData.getInt("horizontalWidth");
            item.mHorizontalHeight = metaData.getInt("horizontalHeight");
            items.add(item);
        }
        return items;
    }
}
