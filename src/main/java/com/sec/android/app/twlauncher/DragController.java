/*
 * Declares how a drag is started, either from a view or from an explicit point, how the dragged
 * view is animated, and which callbacks listeners get when a drag starts and ends.
 */
package com.sec.android.app.twlauncher;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

public interface DragController {

    /**
     * Holds a region, the paint used for it and its paint region; the rectangle and paint are
     * created with each instance, while mPaintRegion stays null until assigned.
     */
    public static class DragRegionPaintInfo {
        public RectF mRegion = new RectF();
        public Paint mPaint = new Paint();
        public DragLayer.PaintRegion mPaintRegion;
    };

    public interface DragListener {
        int getDragAnimationXOffset(View dragView);
        void onDragStart(View dragView, float pixelsLeft, float pixelsTop, DragSource source, Object dragInfo, int dragAction);
        void onDragEnd();
    }

    public void startDragFromView(View v, DragSource source, Object dragInfo, int dragAction);
    public void startDragFromPosition(View v, DragSource source, Object dragInfo, int dragAction, PointF pt);
    public void startAnimation(View dragView, float fromX, float toX, float fromY, float toY, float fromZoom, float toZoom, int animTime, DragAnimation.DragAnimLstnr l);
    public void setDefaultPaint(DragLayer.PaintRegion paintRegion);
}
