/*
 * Hosts an app widget so the launcher can catch long presses on it even when the widget's own
 * children handle touches, and lets a flip animation draw it from a snapshot bitmap.
 * onInterceptTouchEvent posts a CheckForLongPress runnable on down and removes it on up or cancel.
 * onCustomFlipStart stops normal drawing and cache building, getCustomCache builds the snapshot on
 * demand, and onCustomFlipEnd releases it. updateAppWidget marks the view as updated, and the next
 * draw tells mOnUpdateListener.
 */
package com.sec.android.app.twlauncher;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RemoteViews;

public class LauncherAppWidgetHostView extends AppWidgetHostView implements CustomViewFlipper.CustomFlipView {
	private LayoutInflater mInflater;

	/**
	 * draw, buildDrawingCache, getDrawingCache and buildCustomCache hold this lock while they read
	 * or change mIsCustomDrawing.
	 */
	private Object customDrawLock = new Object();

	private boolean mIsCustomDrawing = false;

	private boolean mHasPerformedLongPress;

	private CheckForLongPress mPendingCheckForLongPress;

	/**
	 * Shared by every instance; the first constructor call creates it, and getDrawingCache hands
	 * out copies of it.
	 */
	private static Bitmap mTransparent = null;

	private Bitmap mCustomCache;

	/**
	 * Set by updateAppWidget and cleared by the next draw; three updates before one draw produce a
	 * single notification.
	 */
	private boolean mUpdated = false;

	interface OnUpdateListener {
		void onWidgetUpdated(LauncherAppWidgetHostView view);
	}

	OnUpdateListener mOnUpdateListener;

	class CheckForLongPress implements Runnable {
		private int mOriginalWindowAttachCount;

		/**
		 * Long-clicks only if the view is still attached, focused, in the same window attachment
		 * as when posted, and has not long-clicked yet; the flag is set only when performLongClick
		 * reports it handled the click.
		 */
		public void run() {
			if ((getParent() != null) && hasWindowFocus()
					&& (mOriginalWindowAttachCount == getWindowAttachCount()) && !mHasPerformedLongPress) {
				if (performLongClick()) {
					mHasPerformedLongPress = true;
				}
			}
		}

		/**
		 * Recorded each time the runnable is posted, so a detach and reattach during the timeout
		 * makes run do nothing.
		 */
		public void rememberWindowAttachCount() {
			mOriginalWindowAttachCount = getWindowAttachCount();
		}
	}

	public LauncherAppWidgetHostView(Context context) {
		super(context);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setDrawingCacheEnabled(true);
        
		if (mTransparent == null) {
			mTransparent = Bitmap.createBitmap(new int[] { 0, 0, 0, 0 }, 2, 2, Bitmap.Config.ARGB_8888);
		}
		setDrawingCacheEnabled(true);
		setChildrenDrawingCacheEnabled(true);
		setPersistentDrawingCache(PERSISTENT_ALL_CACHES);
	}

	@Override
	protected View getErrorView() {
		return mInflater.inflate(R.layout.appwidget_error, this, false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The flag is reset here, so only the first intercepted event after the long press returns
		// true; later events go through the switch.
		if (mHasPerformedLongPress) {
			// Consume any touch events for ourselves after longpress is triggered
			mHasPerformedLongPress = false;
			return true;
		}

		// Watch for longpress events at this level to make sure
		// users can always pick up this widget
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			postCheckForLongClick();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mHasPerformedLongPress = false;
			if (mPendingCheckForLongPress != null) {
				removeCallbacks(mPendingCheckForLongPress);
			}
			break;
		}

		// Returning false lets children keep receiving the gesture; only the long-press path
		// steals it.
		return false;
	}

	/**
	 * Reuses one runnable and reposts it after the system long-press timeout, so the flag starts
	 * false for each new press.
	 */
	private void postCheckForLongClick() {
		mHasPerformedLongPress = false;

		if (mPendingCheckForLongPress == null) {
			mPendingCheckForLongPress = new CheckForLongPress();
		}
		mPendingCheckForLongPress.rememberWindowAttachCount();
		postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout());
	}

	@Override
	public void cancelLongPress() {
		super.cancelLongPress();

		mHasPerformedLongPress = false;
		if (mPendingCheckForLongPress != null) {
			removeCallbacks(mPendingCheckForLongPress);
		}
	}

	@Override
	public synchronized void updateAppWidget(RemoteViews remoteViews) {
		// The update runs under GLSurfaceViewGroup.sTextureUploadLock, so it cannot overlap other
		// code holding that lock.
		synchronized (GLSurfaceViewGroup.sTextureUploadLock) {
			super.updateAppWidget(remoteViews);
		}

		// The snapshot shows the old content, so it is dropped and getCustomCache rebuilds it on
		// the next request.
		if (mCustomCache != null) {
			mCustomCache.recycle();
			mCustomCache = null;
		}
		mUpdated = true;
	}

	// Draws the widget unless a custom flip is running, and reports a pending update once drawn
	@Override
	public void draw(Canvas canvas) {
		synchronized (customDrawLock) {
			if (!mIsCustomDrawing) {
				super.draw(canvas);
			}
			if (mUpdated) {
				mUpdated = false;
				if (mOnUpdateListener != null) {
					mOnUpdateListener.onWidgetUpdated(this);
				}
			}
		}
	}

	@Override
	public void buildDrawingCache(boolean autoScale) {
		synchronized (customDrawLock) {
			if (!mIsCustomDrawing) {
				super.buildDrawingCache(autoScale);
			}
		}
	}

	// While custom drawing, hand out a transparent bitmap instead of the real cache
	@Override
	public Bitmap getDrawingCache(final boolean autoScale) {
		synchronized (customDrawLock) {
			// During a flip each call returns a new copy of the shared bitmap, so the static
			// mTransparent itself is never handed out.
			Bitmap bitmap = super.getDrawingCache(autoScale);
			if (mIsCustomDrawing) {
				bitmap = mTransparent.copy(mTransparent.getConfig(), mTransparent.isMutable());
			}
			return bitmap;
		}
	}

	/**
	 * Recycles any old snapshot, then paints the current view into a new ARGB bitmap of the view's
	 * width and height.
	 */
	private void buildCustomCache() {
		if (mCustomCache != null) {
			mCustomCache.recycle();
		}
		mCustomCache = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		if (mCustomCache == null) {
			Log.e("LauncherAppWidgetHostView", "Fail to create custom cache bitmap!");
		} else {
			boolean originalDrawingStatus;
			Canvas c = new Canvas(mCustomCache);
			// With the view scrolled to (0, 40), this shift makes the visible area land at the
			// bitmap's top-left corner.
			c.translate(-getScrollX(), -getScrollY());

			synchronized (customDrawLock) {
				originalDrawingStatus = mIsCustomDrawing;
				// Custom drawing is cleared for a moment so draw really paints into the snapshot,
				// then the earlier state is put back under the same lock.
				mIsCustomDrawing = false;
				// This draw call also delivers any pending update notification, since draw checks
				// mUpdated.
				draw(c);
			
				mIsCustomDrawing = originalDrawingStatus;
			}
		}
	}

	@Override
	public synchronized Bitmap getCustomCache() {
		// Rebuilds when there is no snapshot or the view size changed, e.g. a 320x100 snapshot
		// after the view grows to 320x200.
		if ((mCustomCache == null) || (mCustomCache.getWidth() != getWidth())
				|| (mCustomCache.getHeight() != getHeight())) {
			buildCustomCache();
		}
		return mCustomCache;
	}

	/**
	 * Until onCustomFlipEnd, draw and buildDrawingCache paint nothing and getDrawingCache returns
	 * transparent copies.
	 */
	public void onCustomFlipStart() {
		mIsCustomDrawing = true;
	}

	/**
	 * Frees the snapshot so the next flip builds a fresh one, then lets normal drawing resume.
	 */
	public void onCustomFlipEnd() {
		if (mCustomCache != null) {
			mCustomCache.recycle();
			mCustomCache = null;
		}
		mIsCustomDrawing = false;
	}

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {   
        Log.v("LauncherAppWidgetHostView","dispatchRestoreInstanceState: widgetid=" 
                + getAppWidgetId() + " vid=" + getId());
        super.dispatchRestoreInstanceState(container);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {   
        Log.v("LauncherAppWidgetHostView","dispatchSaveInstanceState: widgetid=" 
                + getAppWidgetId() + " vid=" + getId());
        super.dispatchSaveInstanceState(container);
    }
}
