/*
 * Hosts the launcher's app widgets under the host id it is given; every view it creates for a
 * widget is a LauncherAppWidgetHostView, whatever widget id or provider info onCreateView
 * receives.
 */
package com.sec.android.app.twlauncher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

/**
 * The launcher's AppWidgetHost: the views it makes for widgets are LauncherAppWidgetHostViews.
 */
class LauncherAppWidgetHost extends AppWidgetHost {
    LauncherAppWidgetHost(Context context, int hostId) {
        super(context, hostId);
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        return new LauncherAppWidgetHostView(context);
    }
}
