package com.sec.android.app.twlauncher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAppWidgetHost;

/**
 * Stand-in for the device's android.appwidget.AppWidgetHost and the widget service behind it.
 * Robolectric's own shadow hands out one id over and over and makes views without content. Here
 * each allocated id is new, and a created view gets its content as on a device before its provider
 * has sent any views: updateAppWidget(null), which shows the provider's initial layout or the error
 * view (ShadowAppWidgetHostViewDevice runs the platform's code for it).
 */
@Implements(AppWidgetHost.class)
public class ShadowAppWidgetHostDevice extends ShadowAppWidgetHost {
    private static int sNextAppWidgetId = 1;

    @Resetter
    public static void reset() {
        sNextAppWidgetId = 1;
    }

    @Implementation
    @Override
    protected int allocateAppWidgetId() {
        return sNextAppWidgetId++;
    }

    @Implementation
    @Override
    protected AppWidgetHostView createView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        AppWidgetHostView view = super.createView(context, appWidgetId, appWidget);
        view.updateAppWidget(null);
        return view;
    }
}
