/*
 * Hosts a widget and detects long presses while intercepting touches, so child views still receive
 * them. A down event posts a check that runs after the system long-press timeout, and up or cancel
 * removes it. If the check runs while the view has a parent, window focus and the same window
 * attachment, it performs a long click and sets a flag. The next intercepted event is then
 * consumed. Child view state is never saved or restored.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * SamsungAppWidgetView - hosts a Samsung app widget and detects long presses on it.
 */
public class SamsungAppWidgetView extends FrameLayout {
    /**
     * <p>-----------------------------------------------------------------------------------
     * <p>Member variables
     * <p>-----------------------------------------------------------------------------------
     */
    private LayoutInflater mInflater;
    private CheckForLongPress mPendingCheckForLongPress;
    private boolean mHasPerformedLongPress;

    public SamsungAppWidgetView(Context context) {
        this(context, null);
    }
    
    public SamsungAppWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }
    
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }
    
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Child view state is not saved
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Child view state is not restored
    }
    
    private void init() {
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getErrorView() {
        // Inflated with this view as layout parent but not attached, so the caller must add the
        // returned view itself.
        return mInflater.inflate(R.layout.appwidget_error, this, false);
    }

    /**
     * Consumes the touch event that follows a performed long press.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Returning true takes the event from the children once, after a long press has been
        // performed. The flag is then cleared so later touches reach the children again.
        if (mHasPerformedLongPress) {
            mHasPerformedLongPress = false;
            return true;
        } else {
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                postCheckForLongClick();
                break;
            case MotionEvent.ACTION_CANCEL:
            // Releasing or cancelling before the timeout removes the pending check, so no long
            // click fires.
            case MotionEvent.ACTION_UP:
                mHasPerformedLongPress = false;
                if (mPendingCheckForLongPress != null) {
                    removeCallbacks(mPendingCheckForLongPress);
                }
                break;
            }
        }
        return false;
    }

    private void postCheckForLongClick() {
        mHasPerformedLongPress = false;

        if (mPendingCheckForLongPress == null) {
            // Created once and reused for every press.
            mPendingCheckForLongPress = new CheckForLongPress();
        }
        // Recording the attach count lets the check ignore a press whose view was detached and
        // reattached before the timeout.
        mPendingCheckForLongPress.rememberWindowAttachCount();
        postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout());
    }
    
    class CheckForLongPress implements Runnable {
        private int mOriginalWindowAttachCount;
        public void run() {
            if ((mParent != null) && hasWindowFocus()
                    && mOriginalWindowAttachCount == getWindowAttachCount()
                    && !mHasPerformedLongPress) {
                // The flag is set only when performLongClick reports the click as handled.
                if (performLongClick()) {
                    mHasPerformedLongPress = true;
                }
            }
        }
        public void rememberWindowAttachCount() {
            mOriginalWindowAttachCount = getWindowAttachCount();
        }
    }
    
    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        // Clears the flag and any pending check, so a cancelled press cannot fire later or consume
        // the next event.
        mHasPerformedLongPress = false;
        if (mPendingCheckForLongPress != null) {
            removeCallbacks(mPendingCheckForLongPress);
        }
    }
}
