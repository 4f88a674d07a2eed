package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn through GL: its text is rasterised at view size whenever it changes and the
 * bitmap is drawn as one surface.
 */
public class GLTextView extends TextView implements GLSurfaceViewGroup.DispatchDrawGL {
    private GLCanvas.RetainedSurface mSurface = new GLCanvas.RetainedSurface();
    private CharSequence mDrawnText;

    public GLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean dispatchDrawGL(GLCanvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return false;
        }
        if (!getText().equals(mDrawnText) || w != mSurface.getWidth() || h != mSurface.getHeight()) {
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            draw(new Canvas(b));
            mSurface.postUpload(b);
            mDrawnText = getText();
        }
        canvas.drawSurface(mSurface, 0, 0, w, h);
        return false;
    }
}
