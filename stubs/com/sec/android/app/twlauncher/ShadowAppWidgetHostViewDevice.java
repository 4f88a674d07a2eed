package com.sec.android.app.twlauncher;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAppWidgetHostView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the device's android.appwidget.AppWidgetHostView: Robolectric's own shadow keeps
 * the widget's id and info to itself and shows no content. Here the platform's code runs as on a
 * device, so a widget shows its provider's initial layout, or the host view's error view when that
 * cannot be shown.
 */
@Implements(AppWidgetHostView.class)
public class ShadowAppWidgetHostViewDevice extends ShadowAppWidgetHostView {
    @RealObject
    private AppWidgetHostView mView;

    @Implementation
    @Override
    protected void setAppWidget(int appWidgetId, AppWidgetProviderInfo info) {
        super.setAppWidget(appWidgetId, info);
        reflector(HostViewReflector.class, mView).setAppWidget(appWidgetId, info);
    }

    @Implementation
    @Override
    protected void updateAppWidget(RemoteViews remoteViews) {
        reflector(HostViewReflector.class, mView).updateAppWidget(remoteViews);
    }

    @ForType(AppWidgetHostView.class)
    interface HostViewReflector {
        @Direct
        void setAppWidget(int appWidgetId, AppWidgetProviderInfo info);

        @Direct
        void updateAppWidget(RemoteViews remoteViews);
    }
}
