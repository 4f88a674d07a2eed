/*
 * A retained surface that renders a given view into a new ARGB bitmap and uploads it. It does this
 * only while the surface is marked invalidated and the view has a nonzero size. invalidate sets
 * the mark, and preload uploads when needed before the base preload runs. A lost context sets the
 * mark again unless the bitmap policy is RETAIN.
 */
package com.sec.android.app.twlauncher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

class GLChildSurface extends GLCanvas.RetainedSurface {

    View mView;
    boolean mInvalidated = true;
    
    /**
     * Without a policy argument, the bitmap policy is RETAIN.
     */
    public GLChildSurface(View view) {
        super(BitmapPolicy.RETAIN);
        mView = view;
    }
    public GLChildSurface(View view, BitmapPolicy policy) {
        super(policy);
        mView = view;
    }

    public void postUploadIfNeeded() {
        // A zero-sized view is skipped and stays marked, so the upload is retried once the view
        // has been laid out.
        if (!mInvalidated || mView.getWidth() == 0 || mView.getHeight() == 0)
            return;

        Bitmap b = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        // Shifting by the negative scroll draws the view's scrolled, visible part at the bitmap's
        // origin.
        canvas.translate(-mView.getScrollX(), -mView.getScrollY());
        mView.draw(canvas);
        postUpload(b);
        mInvalidated = false;
    }
    
    public void invalidate() {
        mInvalidated = true;
    }
    
    /**
     * Marks the surface for redrawing unless its bitmap is retained.
     */
    @Override
    public synchronized void onContextLost() {
        super.onContextLost();
        if (mBitmapPolicy != BitmapPolicy.RETAIN)
            invalidate();
    }
    
    @Override
    public void preload(GLCanvas c) {
        postUploadIfNeeded();
        super.preload(c);
        
    }
}
