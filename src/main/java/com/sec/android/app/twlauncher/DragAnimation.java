package com.sec.android.app.twlauncher;

import android.view.View;

/**
 * Moves and zooms a dragged view from one place to another over a fixed time; the DragLayer
 * reads its position each frame and tells the listener when it has arrived.
 */
class DragAnimation {
    public interface DragAnimLstnr {
        void onDragAnimEnd(View dragView);
    }

    final View mDragView;
    final ScalarAnimator mX;
    final ScalarAnimator mY;
    final ScalarAnimator mZoom;
    private final DragAnimLstnr mLstnr;

    DragAnimation(View dragView, float fromX, float toX, float fromY, float toY, float fromZoom, float toZoom,
            int animTime, DragAnimLstnr l) {
        mDragView = dragView;
        mX = new ScalarAnimator(animTime);
        mY = new ScalarAnimator(animTime);
        mZoom = new ScalarAnimator(animTime);
        mX.start(fromX, toX);
        mY.start(fromY, toY);
        mZoom.start(fromZoom, toZoom);
        mLstnr = l;
    }

    /**
     * All three animators share animTime and start together, so the X animator alone tells whether
     * the move is still running.
     */
    boolean isAnimating() {
        return mX.isAnimating();
    }

    void finish() {
        // The listener may be null. The animation then ends silently.
        if (mLstnr != null) {
            mLstnr.onDragAnimEnd(mDragView);
        }
    }
}
