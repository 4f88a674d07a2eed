package com.sec.android.app.twlauncher;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;

/**
 * Describes a Samsung app widget and its size for each orientation.
 */
public class SamsungAppWidgetItem {
    /**
     * mWidget****
     * <p>-----------------------------------------------------------------------------------
     * <p>Widget info
     * <p>-----------------------------------------------------------------------------------
     */
    
    public Drawable mWidgetIcon;
    /**
     * These fields are public and filled by the caller after construction; only the package name
     * is set here.
     */
    public String mWidgetId;
    public String mWidgetTitle;
    public String mThemeName;
    public int mWidgetPreview;
    public int mOrder;
    public String mClassName;
    public String mDescription;
    /**
     * mVertical****
     * <p>-----------------------------------------------------------------------------------
     * <p>Vertical infomation for current widget item
     * <p>-----------------------------------------------------------------------------------
     */
    public int mVerticalWidth = 0;
    public int mVerticalHeight = 0;
    /**
     * mHorizontal****
     * <p>-----------------------------------------------------------------------------------
     * <p>Horizontal infomation for current widget item
     * <p>-----------------------------------------------------------------------------------
     */
    public int mHorizontalWidth = 0;
    public int mHorizontalHeight = 0;
    /**
     * mPackageName****
     * <p>-----------------------------------------------------------------------------------
     * <p>Member variables
     * <p>-----------------------------------------------------------------------------------
     */
    public String mPackageName;

    public SamsungAppWidgetItem(String packageName) {
        mPackageName = packageName;
    }
    /**
     * getWidth()
     * <p>-----------------------------------------------------------------------------------
     * <p>Get width for current orientation
     * <p>-----------------------------------------------------------------------------------
     */
    public int getWidth(int orientation) {
        // Any value other than ORIENTATION_LANDSCAPE, including undefined or square, falls back to
        // the vertical size.
        return (orientation == Configuration.ORIENTATION_LANDSCAPE) ? mHorizontalWidth : mVerticalWidth;
    }
    /**
     * getHeight()
     * <p>-----------------------------------------------------------------------------------
     * <p>Get height for current orientation
     * <p>-----------------------------------------------------------------------------------
     */
    public int getHeight(int orientation) {
        return (orientation == Configuration.ORIENTATION_LANDSCAPE) ? mHorizontalHeight : mVerticalHeight;
    }
}
