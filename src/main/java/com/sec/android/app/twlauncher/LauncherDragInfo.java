/*
 * Carries the item being dragged, plus a flag marking app-widget items and a flag for deferring
 * removal from the drag source at drop.
 */
package com.sec.android.app.twlauncher;

public class LauncherDragInfo {
	private boolean mIsLauncherAppWidgetInfo;

	private ItemInfo mDraggingItemInfo;

	/**
	 * Defaults to false; only setDelayRemovingFromSourceWhenDrop changes it.
	 */
	private boolean mDelayRemovingFromSourceWhenDrop = false;

    
    private Runnable mRunForDelayedRemoving = null;
    private Runnable mRunForDelayedRemovingReverted = null;		

	/**
	 * With this constructor mIsLauncherAppWidgetInfo keeps its default of false.
	 */
	public LauncherDragInfo(ItemInfo draggingItemInfo) {
		// Both constructors reject null, and the field is never reassigned, so getDraggingItemInfo
		// never returns null.
		if (draggingItemInfo == null) throw new IllegalArgumentException(
				"draggingItemInfo should be non-null");
		mDraggingItemInfo = draggingItemInfo;
	}

	public LauncherDragInfo(ItemInfo draggingItemInfo, boolean isLauncherAppWidgetInfo) {
		if (draggingItemInfo == null) throw new IllegalArgumentException(
				"draggingItemInfo should be non-null");
		mDraggingItemInfo = draggingItemInfo;
		this.mIsLauncherAppWidgetInfo = isLauncherAppWidgetInfo;
	}

	public boolean isLauncherAppWidgetInfo() {
		return mIsLauncherAppWidgetInfo;
	}

	public ItemInfo getDraggingItemInfo() {
		return mDraggingItemInfo;
	}

	public boolean shouldDelayRemovingFromSourceWhenDrop() {
		return mDelayRemovingFromSourceWhenDrop;
	}

	public void setDelayRemovingFromSourceWhenDrop(boolean enabled) {
		mDelayRemovingFromSourceWhenDrop = enabled;
	}
}
