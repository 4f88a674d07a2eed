/*
 * Shows a FrameLayout's children only through a GL canvas. On the first GL draw it renders them
 * into an offscreen bitmap and keeps that as a retained surface, which later draws reuse. The
 * cached surface is dropped when a child invalidates or a child is added or removed, so the next
 * dispatchDrawGL renders it again.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class WidgetPreview extends FrameLayout implements ViewGroup.OnHierarchyChangeListener, GLSurfaceViewGroup.DispatchDrawGL {

    /**
     * Null means the cached image must be rebuilt on the next GL draw.
     */
    private GLCanvas.RetainedSurface mPreview;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false reports every touch as unhandled, so no child ever receives a touch.
        return false;
    }

    public WidgetPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnHierarchyChangeListener(this);
    }

    public WidgetPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setOnHierarchyChangeListener(this);
    }

    public WidgetPreview(Context context) {
        this(context, null);
        setOnHierarchyChangeListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        // Only the first child gets a layout, centered; e.g. a 200-wide view with a 120-wide child
        // gives childLeft (200-120)/2 = 40.
        if(count > 0){
            View child = getChildAt(0);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            int childLeft = (getMeasuredWidth() - width) / 2;
            int childTop = (getMeasuredHeight() - height) / 2;
            child.layout(childLeft, childTop, childLeft+width, childTop+height);
        }
    }

    @Override
    public ViewParent invalidateChildInParent(final int[] location, final Rect dirty) {
        // Clears the cache before passing the invalidation up, so the redrawn surface picks up the
        // child's change.
        mPreview = null;
        return super.invalidateChildInParent(location, dirty);
    }

    @Override
    public boolean dispatchDrawGL(GLCanvas canvas) {
        if(mPreview == null){
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas myCanvas = new Canvas(bitmap);
            // Calls the superclass version because this class's own dispatchDraw draws nothing.
            super.dispatchDraw(myCanvas);
            mPreview = new GLCanvas.RetainedSurface(bitmap);
        }
        // getLeft and getTop place the surface in the parent's coordinates.
        canvas.drawSurface(mPreview, getLeft(), getTop());
        return false;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        mPreview = null;
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        mPreview = null;
    }

    // Children are drawn only through dispatchDrawGL
    @Override
    public void dispatchDraw(Canvas canvas) {
    }

}
