/*
 * Holds the data for an add-widget list entry: the provider info, a long value stored in longMs
 * and an optional array of supported sizes, all tagged with item type 4004.
 */
package com.sec.android.app.twlauncher;

import android.appwidget.AppWidgetProviderInfo;

class AddWidgetItemInfo extends ItemInfo {
    private AppWidgetProviderInfo mProviderInfo;
    private String[] mSupportSize;

    public AddWidgetItemInfo(AppWidgetProviderInfo info) {
        // Defaults longMs to 0 and the supported sizes to null.
        this(info, 0, null);
    }

    public AddWidgetItemInfo(AppWidgetProviderInfo info, long longMs, String[] supportSize) {
        itemType = 4004;
        mProviderInfo = info;
        this.longMs = longMs;
        mSupportSize = supportSize;
    }

    public AppWidgetProviderInfo getProviderInfo() {
        return mProviderInfo;
    }

    public String[] getSupportSize() {
        return mSupportSize;
    }
}
