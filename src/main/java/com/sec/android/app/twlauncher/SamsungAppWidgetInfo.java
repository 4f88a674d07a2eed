package com.sec.android.app.twlauncher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.View;

/**
 * A placed instance of one of the launcher's own widgets.
 */
class SamsungAppWidgetInfo extends ItemInfo {
    static final int ITEM_TYPE_SAMSUNG_APPWIDGET = 5;

    /**
     * Id from SamsungWidgetPackageManager.allocWidgetId.
     */
    long widgetId;

    SamsungAppWidgetItem item;

    /**
     * The widget's cells follow its portrait size.
     */
    static SamsungAppWidgetInfo makeSamsungWidget(Context context, SamsungAppWidgetItem item, long widgetId) {
        SamsungAppWidgetInfo info = new SamsungAppWidgetInfo();
        info.itemType = ITEM_TYPE_SAMSUNG_APPWIDGET;
        info.widgetId = widgetId;
        info.item = item;
        // Cells come from the portrait pixel size only; the landscape size does not change spanX
        // or spanY.
        int[] span = CellLayout.rectToCell(context.getResources(),
                item.getWidth(Configuration.ORIENTATION_PORTRAIT), item.getHeight(Configuration.ORIENTATION_PORTRAIT));
        info.spanX = span[0];
        info.spanY = span[1];
        return info;
    }

    /**
     * The widget's view: an instance of its class from its package, made with that package's
     * context. When it cannot be made, the host's error view stands in its place.
     */
    View makeWidgetView(Context context, SamsungAppWidgetView host) {
        try {
            Context widgetContext = context.createPackageContext(item.mPackageName,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            Class<?> widgetClass = widgetContext.getClassLoader().loadClass(item.mClassName);
            // The class needs a public constructor taking one Context and must be a View; a
            // missing class, a missing constructor or a wrong type all fall to the catch below.
            return (View) widgetClass.getConstructor(Context.class).newInstance(widgetContext);
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException | ClassCastException e) {
            return host.getErrorView();
        }
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put("title", item.mWidgetTitle);
        // Package and class are kept as an intent URI so the row names which view class to load
        // again.
        values.put("intent", new Intent().setComponent(new ComponentName(item.mPackageName, item.mClassName)).toUri(0));
        values.put("appWidgetId", widgetId);
    }
}
