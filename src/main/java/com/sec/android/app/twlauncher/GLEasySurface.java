/*
 * Keeps a location rectangle on the GL canvas together with a dirty flag. While the flag is set,
 * the next upload creates a bitmap the size of the location, lets each listener draw into it in
 * registration order, and posts it for upload. A changed location, a newly attached view, or a
 * context loss under a non-RETAIN policy set the flag again, and a frame is requested from the
 * attached view when there is one. drawSurface and preload both run any pending redraw before they
 * use the surface.
 */
package com.sec.android.app.twlauncher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;

// Retained surface whose bitmap is redrawn by its listeners whenever it is invalidated.
class GLEasySurface extends GLCanvas.RetainedSurface {
    private boolean mInvalidated = true;
    private RectF mLoc = new RectF();
    private RectF mBounds = new RectF();
    private ArrayList<OnDrawLstnr> mLstnrs;

    public GLEasySurface() {
        this(BitmapPolicy.RETAIN);
    }

    public GLEasySurface(BitmapPolicy aBitmapPolicy) {
        super(aBitmapPolicy);
        mLstnrs = new ArrayList<OnDrawLstnr>();
    }

    public void setLoc(RectF aLoc) {
        setLoc(aLoc.left, aLoc.top, aLoc.right, aLoc.bottom);
    }

    public void setLoc(float aLeft, float aTop, float aRight, float aBottom) {
        // Rectangles narrower or shorter than one pixel are ignored, and the previous location is
        // kept.
        if(aRight - aLeft < 1.0f || aBottom - aTop < 1.0f) {
            return;
        }
        if(aLeft != mLoc.left || aTop != mLoc.top || aRight != mLoc.right || aBottom != mLoc.bottom) {
            mLoc.set(aLeft, aTop, aRight, aBottom);
            // Bounds are the location moved to the origin; for example, a location of
            // (10,20,110,70) gives bounds of (0,0,100,50).
            mBounds.set(0, 0, mLoc.width(), mLoc.height());
            invalidate();
        }
    }

    public RectF getLoc() {
        return mLoc;
    }

    public RectF getBounds() {
        return mBounds;
    }

    private View mViewForInvalidate = null;
    public void setViewForInvalidate(View aView) {
        mViewForInvalidate = aView;
        invalidate();
    }
    
    public void addOnDrawLstnr(OnDrawLstnr aLstnr) {
        mLstnrs.add(aLstnr);
    }

    public void postUploadIfNeeded() {
        if(mInvalidated) {
            final float width = mLoc.width();
            final float height = mLoc.height();
            // The flag stays set, so the redraw is tried again on the next call.
            if(width < 1.0f || height < 1.0f) {
                return;
            }

            // Fractional sizes are truncated, so a width of 100.7 becomes 100.
            Bitmap b = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            for(int i =0, l=mLstnrs.size();i<l ;i++) {
                mLstnrs.get(i).onDraw(this, canvas);
            }
            postUpload(b);
            mInvalidated = false;
        }
    }

    public void invalidate() {
        mInvalidated = true;
        if(mViewForInvalidate != null ) {
            GLSurfaceViewGroup.requestFrame(mViewForInvalidate);
        }
    }

    public void drawSurface(GLCanvas canvas) {
        postUploadIfNeeded();
        canvas.drawSurface(this, mLoc.left, mLoc.top, mLoc.right, mLoc.bottom);
    }

    public void drawView(Canvas aCanvas, View aView, float aLeft, float aTop) {
        aCanvas.save();
        // Subtracting the scroll offsets draws the view's content unscrolled, with its top-left
        // corner at (aLeft, aTop).
        aCanvas.translate(-aView.getScrollX()+aLeft, -aView.getScrollY()+aTop);
        aView.draw(aCanvas);
        aCanvas.restore();
    }

    public synchronized void onContextLost() {
        super.onContextLost();
        // Under any policy other than RETAIN, the surface is marked dirty so that listeners redraw
        // it on next use.
        if(mBitmapPolicy != BitmapPolicy.RETAIN) {
            invalidate();
        }
    }

    public void preload(GLCanvas c) {
        postUploadIfNeeded();
        super.preload(c);
    }

    public static interface OnDrawLstnr {
        void onDraw(GLEasySurface aSurface, Canvas aCanvas);
    }
}
