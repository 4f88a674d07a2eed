/*
 * A frame layout drawn only through the GL path. The software dispatchDraw does nothing.
 * dispatchDrawGL stretches an optional bitmap background over the view, then has the enclosing
 * GLSurfaceViewGroup draw the children. Bitmap backgrounds become a reusable GL surface.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Menu layout drawn through GL; a bitmap background is kept as a retained GL surface.
 */
public class SetAsHomeMenu extends FrameLayout implements GLSurfaceViewGroup.DispatchDrawGL {

    private GLCanvas.RetainedSurface mBackgroundSurface;

    @Override
    public void dispatchDraw(Canvas canvas) {
    }

    @Override
    public boolean dispatchDrawGL(GLCanvas canvas) {
        // Without a GL ancestor, nothing is drawn and false is returned.
        GLSurfaceViewGroup parent = GLSurfaceViewGroup.findGLSurfaceViewGroup(this);
        if (parent != null) {
            if (mBackgroundSurface != null) {
                canvas.save();
                canvas.drawSurface(mBackgroundSurface, 0, 0, getWidth(), getHeight());
                canvas.restore();
            }
            return parent.drawChildrenDeep(canvas, this, 0, 0);
        }
        return false;
    }

    public SetAsHomeMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        // super is not called, so the standard View background is never set. Null or non-bitmap
        // drawables clear the surface, while bitmaps reuse one surface object.
        if (d instanceof BitmapDrawable) {
            if (mBackgroundSurface == null) {
                mBackgroundSurface = new GLCanvas.RetainedSurface();
            }
            mBackgroundSurface.postUpload(((BitmapDrawable)d).getBitmap());
        } else {
            mBackgroundSurface = null;
        }
    }

}
