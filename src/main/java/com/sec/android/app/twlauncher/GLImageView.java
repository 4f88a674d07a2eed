package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

/**
 * Image view that renders itself into a drawing-cache bitmap and uploads it as a retained GL
 * surface. The upload is redone only after an invalidate.
 */
public class GLImageView extends ImageView implements GLSurfaceViewGroup.DispatchDrawGL {
    private boolean mReloadSurface = true;
    /**
     * When the GL context is lost the surface content is gone, so the view invalidates itself to
     * rebuild and upload it again.
     */
    private GLCanvas.RetainedSurface mSurface = new GLCanvas.RetainedSurface() {
        @Override
        public void onContextLost() {
            super.onContextLost();
            GLImageView.this.postInvalidate();
        }
    };

    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     *
     * @see android.view.View#View(android.content.Context)
     */
    public GLImageView(Context context) {
        super(context);
    }

    /**
     * Constructor that is called when inflating a view from XML.  This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file.  This version uses a default style of
     * 0, so the only attribute values applied are those in the Context's Theme
     * and the given AttributeSet.
     *
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     *
     * @see android.view.View#View(android.content.Context, AttributeSet)
     */
    public GLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Perform inflation from XML and apply a class-specific base style.
     *
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view.  If 0, no style
     *        will be applied (beyond what is included in the theme).  This may
     *        either be an attribute resource, whose value will be retrieved
     *        from the current theme, or an explicit style resource.
     *
     * @see android.view.View#View(android.content.Context, AttributeSet, int)
     */
    public GLImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean dispatchDrawGL(GLCanvas canvas) {
        // Rebuild only when marked dirty. The flag starts true so the first frame always uploads.
        if (mReloadSurface) {
            mReloadSurface = false;
            // Always enable cache.
            setDrawingCacheEnabled(true);
            buildDrawingCache(false);
            Bitmap b = getDrawingCache();
            if (b != null) {
                // If the cache is missing, the error is logged and the last uploaded surface
                // (possibly empty) is drawn.
                mSurface.postUpload(b);
            } else {
                Log.e("Launcher.GLImageView",
                        "ERROR: The drawing cache failed to create the image",
                      new NullPointerException());
            }
        }
        canvas.drawSurface(mSurface, 0, 0, mSurface.getWidth(), mSurface.getHeight());
        // Never asks for another frame; new frames come only from invalidates.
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


    private void setReloadRequired() {
        // Requests one frame per dirty period; repeated invalidates before the next draw add
        // nothing.
        if (!mReloadSurface) {
            mReloadSurface = true;
            GLSurfaceViewGroup.requestFrame(this);
        }
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        // Only logs an error; the CENTER scale type is still applied.
        if (scaleType == ScaleType.CENTER) {
            Log.e("Launcher.GLImageView",
                 "The scale type is being set to center on the image." +
                 "  This may cause this ImageView to not draw properly",
                 new IllegalArgumentException());
        }
        super.setScaleType(scaleType);
    }

}
