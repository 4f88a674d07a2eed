/*
 * A Button drawn in GL. It copies its drawing cache into a retained surface and draws that surface
 * at the canvas origin. Every invalidate variant flags the surface for reload and requests a GL
 * frame, so the next dispatchDrawGL uploads a fresh bitmap. Losing the GL context posts an
 * invalidate, which goes through the same reload path.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class GLButton extends Button implements GLSurfaceViewGroup.DispatchDrawGL {

    private GLCanvas.RetainedSurface mSurface = new GLCanvas.RetainedSurface(){
        @Override
        public void onContextLost() {
            super.onContextLost();
            
            // The posted invalidate sets the reload flag, so the bitmap is uploaded again into the
            // new context.
            GLButton.this.postInvalidate();
        }
    };

    /**
     * Starts true so the first dispatchDrawGL uploads the button's bitmap.
     */
    private boolean mReloadSurface = true;

    public GLButton(Context context) {
        super(context);
    }

    public GLButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GLButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public boolean dispatchDrawGL(GLCanvas canvas) {
        if (mReloadSurface) {
            mReloadSurface = false;
            // Built without auto-scaling, so the cached bitmap keeps the view's own size.
            buildDrawingCache(false);
            Bitmap b = getDrawingCache();
            mSurface.postUpload(b);
        }
        
        canvas.drawSurface(mSurface, 0.0f, 0.0f, mSurface.getWidth(), mSurface.getHeight());
       return false;
    }
    
    @Override
    public void invalidate() {
        super.invalidate();
        
        setReloadRequired();
    }

    @Override
    public void invalidate(Rect dirty) {
        super.invalidate(dirty);
        
        setReloadRequired();
    }
    
    @Override
    public void invalidate(int l, int t, int r, int b) {
        super.invalidate(l, t, r, b);
        
        setReloadRequired();
    }
    
    @Override
    public void invalidateDrawable(Drawable drawable) {
        super.invalidateDrawable(drawable);
        
        setReloadRequired();
    }

    private void setReloadRequired() {
        // When a reload is already pending, no second frame is requested.
        if (mReloadSurface)
            return;

        mReloadSurface = true;

        GLSurfaceViewGroup.requestFrame(this);
    }
    
}
