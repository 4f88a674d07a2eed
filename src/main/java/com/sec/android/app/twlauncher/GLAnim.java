/*
 * Moves a GL-drawn view from a source point to a destination over a fixed duration. setParams
 * schedules a run, and every later drawGL call advances it by one frame. Each frame translates the
 * canvas to the interpolated point, lets the draw handler paint, and undoes the translation. The
 * state goes from scheduled to started to finish to none. The listener gets onAnimStart on the
 * first frame and onAnimEnd one frame after progress reaches 1, or sooner through forceEnd.
 */
package com.sec.android.app.twlauncher;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class GLAnim {
    
    public interface GLAnimLstnr{
        void onAnimStart(GLAnim aAnim);
        void onAnimEnd(GLAnim aAnim);
    }
    private static final int STATE_SCHEDULED = 1;
    private static final int STATE_STARTED = 2;
    private static final int STATE_FINISH = 3;
    static final int STATE_NONE = 4;
    
    private GLAnimLstnr mLstnr;
    private View mView;
    private View mTransView;
    private GLSurfaceViewGroup.DispatchDrawGL mGLDrawHndlr;
    /**
     * In STATE_NONE, drawGL draws nothing and just returns true until setParams schedules a run.
     */
    private int mState = STATE_NONE;
    private PointF mSrc = new PointF();
    private PointF mDst = new PointF();
    /**
     * Used only when mDebug is on: the first frame stores its position here, and later frames draw
     * a second copy at that spot.
     */
    private PointF mStart;
    private long mStartTime;
    private int mDuration;
    /**
     * Destination minus source, recomputed whenever either point changes.
     */
    private PointF mDelta = new PointF();
    private float mProgress;
    private boolean mDebug = false;
    private Interpolator mInterpolator;

    GLAnim() {
    }
    
    GLAnim(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setLstnr(GLAnimLstnr aLstnr) {
        mLstnr = aLstnr;
    }

    public PointF getDst() {
        return mDst;
    }

    public void setParams(View aView, GLSurfaceViewGroup.DispatchDrawGL aGLDrawHndlr, View aTransView, PointF aSrc, PointF aDst, int aDuration) {
        mView = aView;
        mGLDrawHndlr = aGLDrawHndlr;
        mSrc.set(aSrc);
        // setDst derives mDelta from mSrc, so the source must be set first; for example, src
        // (10,20) and dst (110,60) give a delta of (100,40).
        setDst(aDst);
        mState = STATE_SCHEDULED;
        mDuration = aDuration;
        mTransView = aTransView;
    }

    public void setDst(PointF aPt) {
        mDst.set(aPt);
        // Retargeting mid-run moves the drawn point to the source plus the current progress times
        // the new delta.
        mDelta.set(mDst.x - mSrc.x, mDst.y - mSrc.y);
    }

    boolean drawGL(GLCanvas aCanvas) {
        switch (mState) {

            case STATE_SCHEDULED:

                // The clock starts on the first drawn frame, so any wait between setParams and
                // drawing does not eat into the duration.
                mStartTime = SystemClock.uptimeMillis();
                mState = STATE_STARTED;
                if (mInterpolator == null) {
                    mInterpolator = new DecelerateInterpolator();
                }
                if (mLstnr != null) {
                    mLstnr.onAnimStart(this);
                }
                
                if (mTransView != null) {
                    // The source is shifted back by the gap between the view's translated and
                    // absolute rects; with transRect.left 50 and origRect.left 30, delta.x is 20
                    // and mSrc.x drops by 20.
                    TransRef tRef = aCanvas.getTransRef(mTransView);
                    if (tRef != null) {
                        Rect transRect = tRef.getTransRefRect();
                        Rect origRect = tRef.getAbsRefRect();
                        Point delta = new Point();
                        delta.set(-origRect.left + transRect.left, -origRect.top + transRect.top);
                        mSrc.x -= delta.x;
                        mSrc.y -= delta.y;
                        mDelta.set(mDst.x - mSrc.x, mDst.y - mSrc.y);
                    }
                }
                
                // fall through
            case STATE_STARTED:

                // For example, 150 ms elapsed of a 300 ms duration gives 0.5.
                mProgress = (SystemClock.uptimeMillis() - mStartTime) / (float)mDuration;
                float progress;
                // Progress is clamped to exactly 1 without the interpolator so the view lands on
                // the destination; onAnimEnd waits for the next drawGL call.
                if (mProgress >= 1) {
                    mState = STATE_FINISH;
                    mProgress = 1;
                    progress = mProgress;
                } else {
                    progress = mInterpolator.getInterpolation(mProgress);
                }

                float currX = mSrc.x + (progress * mDelta.x);
                float currY = mSrc.y + (progress * mDelta.y);

                aCanvas.translate(currX, currY);
                mGLDrawHndlr.dispatchDrawGL(aCanvas);
                // Undoing the translation keeps later drawing on the shared canvas in place.
                aCanvas.translate(-currX, -currY);
                if(mDebug){
                    if (mStart == null) {
                        mStart = new PointF(currX, currY);
                    }else{
                        aCanvas.translate(mStart.x, mStart.y);
                        mGLDrawHndlr.dispatchDrawGL(aCanvas);
                        aCanvas.translate(-mStart.x, -mStart.y);
                    }
                }
                return true;
                
            // The finish frame draws nothing; it only notifies the listener and resets to
            // STATE_NONE.
            case STATE_FINISH:
                
                if (mLstnr != null) {
                    mLstnr.onAnimEnd(this);
                }
                mState = STATE_NONE;
                //Fall through;
            default:
                return true;
        }
    }

    /**
     * Jumps to the end and fires onAnimEnd as a normal finish does; an animation that has already
     * ended (STATE_NONE) is left alone, so onAnimEnd never fires twice.
     */
    void forceEnd() {
        if (mState != STATE_NONE) {
            mProgress = 1;
            mState = STATE_NONE;
            if (mLstnr != null) {
                mLstnr.onAnimEnd(this);
            }
        }
    }

    public float getProgress() {
        // This is the raw time fraction, not the interpolated one; it is 1 after the last frame or
        // after forceEnd.
        return mProgress;
    }

    public int getState() {
        return mState;
    }
}
