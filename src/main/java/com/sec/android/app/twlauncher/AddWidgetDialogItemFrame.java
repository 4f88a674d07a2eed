/*
 * Lays its children at the origin and, in drawGL, draws the GL surface of the appwidget icon
 * ImageView scaled or offset to fit its own bounds. The image is anchored to the bottom edge.
 * drawGL changes the canvas transform only between save and restore, and it returns false, so it
 * never requests another frame.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

class AddWidgetDialogItemFrame extends ViewGroup {

    protected GLChildSurface mSurface;

    public AddWidgetDialogItemFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {

        ImageView imageView = (ImageView) findViewById(R.id.appwidget_icon);
        mSurface = new GLChildSurface(imageView, GLCanvas.RetainedSurface.BitmapPolicy.RECYCLE);
        mSurface.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = 480;

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);

            // The raw 480 is passed as a MeasureSpec; its mode bits are zero, so it reads as
            // UNSPECIFIED with size 480 for both dimensions.
            child.measure(width, width);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();

                child.layout(0, 0, childWidth, childHeight);

            }
        }

    }

    public boolean drawGL(GLCanvas canvas) {

        float viewWidth = getWidth();
        float viewHeight = getHeight();

        float width = mSurface.getWidth();
        float height = mSurface.getHeight();

        canvas.save();

        // Fits by width when the surface is wider than the view and overflows more in width than
        // in height, then anchors to the bottom. Example: a 100x100 view with a 200x150 surface
        // gives scale 0.5 and translateY 100 - 75 = 25.
        if (width > viewWidth && width - viewWidth > height - viewHeight) {

            float scaleX = viewWidth / width;
            float scaleY = scaleX;

            float translateX = 0;
            float translateY = viewHeight - (height * viewWidth / width);

            canvas.translate(translateX, translateY);
            canvas.scale(scaleX, scaleY);
        } else if (height > viewHeight) {

            float scaleX = viewHeight / height;
            float scaleY = scaleX;

            float translateX = viewWidth - (width * viewHeight / height);
            translateX /= 2;
            float translateY = 0;

            canvas.translate(translateX, translateY);
            canvas.scale(scaleX, scaleY);
        } else {

            // When the surface already fits, it is drawn unscaled, centered horizontally and
            // pushed down to the bottom edge.
            if (width < viewWidth) {
                float translateX = viewWidth - width;
                translateX /= 2;
                canvas.translate(translateX, 0);
            }

            if (height < viewHeight) {
                float translateY = viewHeight - height;
                canvas.translate(0, translateY);
            }
        }

        mSurface.postUploadIfNeeded();
        canvas.drawSurface(mSurface, 0, 0, width, height);

        canvas.restore();
        return false;
    }
}
