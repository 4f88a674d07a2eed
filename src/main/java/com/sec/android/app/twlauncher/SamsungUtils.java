/*
 * Static geometry and GL drawing helpers for launcher views. They draw a one-pixel border around a
 * view, compute per-axis scale ratios, map points between rectangles in two directions, and
 * project a rectangle through a GLCanvas's model-view and projection matrices into canvas pixels.
 * They also center a child size inside a parent. Three hooks have empty bodies. mapRectToCanvas
 * writes into static scratch arrays shared by every call, so it relies on calls not overlapping.
 */
package com.sec.android.app.twlauncher;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.Matrix;
import android.view.View;

/*
 * SYSTEM functions
 *
 */
final class SamsungUtils {

    private SamsungUtils() {
    }

    //
    // Samsung-specific hooks; no-ops here
    //

    static void broadcastStkIntent(Context context) {
    }

    /**
     * Empty body: the timeout and dvfs arguments are ignored.
     */
    static void acquireDVFSlock(int timeout, int dvfs) {
    }

    static void setWallpaperVisibility(WallpaperManager wpm, boolean visibility) {
    }

    static void drawBorder(GLCanvas aCanvas, View aView, float aR, float aG, float aB) {
        // Passes aTranslate as false, so the border is drawn at the canvas's current origin.
        drawBorder(aCanvas, aView, aR, aG, aB, false);
    }

    static void drawBorder(GLCanvas aCanvas, View aView, float aR, float aG, float aB,
            boolean aTranslate) {
        // Paired with the restore at the end, so the optional translation does not leak to the
        // caller.
        aCanvas.save();

        if (aTranslate) {
            // Shifts by the view's position inside its parent, for callers whose canvas is at the
            // parent's origin.
            aCanvas.translate(aView.getLeft(), aView.getTop());
        }

        aCanvas.setColor(aR, aG, aB);

        // Each edge is a strip one unit thick inside the view bounds; for a 100x50 view the right
        // strip spans x 99..100 and the bottom strip spans y 49..50.
        PointF dim = new PointF(aView.getWidth(), aView.getHeight());

        // Left
        aCanvas.drawRect(0, 0, 1, dim.y);
        // Top
        aCanvas.drawRect(0, 0, dim.x, 1);
        // Right
        aCanvas.drawRect(dim.x - 1, 0, dim.x, dim.y);
        // Bottom
        aCanvas.drawRect(0, dim.y - 1, dim.x, dim.y);

        aCanvas.restore();
    }

    static PointF getScaleRatio(RectF aUnscaled, RectF aScaled) {

        // A null aScaled, or one with zero width or height, falls back to (1,1) instead of
        // dividing by zero; unscaled 200x100 over scaled 100x50 gives (2,2).
        if ((aScaled != null) && !(aScaled.width() == 0 || aScaled.height() == 0)) {
            return new PointF(
                    aUnscaled.width() / aScaled.width(),
                    aUnscaled.height() / aScaled.height());
        } else {
            return new PointF(1, 1);
        }
    }

    /**
     * @param aPt a point to be mapped from original rectangle to target rectangle
     * @param aSrcRect source rectangle for mapping
     * @param aDstRect destination rectangle for mapping
     * @return a point which is mapped from original rectangle to target rectangle
     */
    static PointF mapPtToRect(PointF aPt, RectF aSrcRect, RectF aDstRect) {

        // Only aSrcRect's width and height are used, not its position. Example with a 100x100
        // source and destination (25,25,75,75): the point (25,25) gives newPt (-25,-25),
        // translation (0,0), scale 2, and result (0,0). The destination's corner lands on the
        // source's corner.
        PointF origSize = new PointF(aSrcRect.width(), aSrcRect.height());
        PointF origCenter = new PointF(origSize.x / 2, origSize.y / 2);
        PointF newPt = new PointF(
                aPt.x - origCenter.x,
                aPt.y - origCenter.y);

        PointF tRefSize = new PointF(aDstRect.width(), aDstRect.height());

        // Translate to compensate size difference
        PointF idealMargin = new PointF(
                (origSize.x - tRefSize.x) / 2,
                (origSize.y - tRefSize.y) / 2);

        // When aDstRect is centered in the source, idealMargin equals its left/top and the
        // translation is zero.
        PointF translation = new PointF(
                idealMargin.x - aDstRect.left,
                idealMargin.y - aDstRect.top);

        newPt.x += translation.x;
        newPt.y += translation.y;

        // Scale
        PointF scaleRatio = new PointF(
                origSize.x / tRefSize.x,
                origSize.y / tRefSize.y);

        PointF scaledPt = new PointF(
                newPt.x * scaleRatio.x,
                newPt.y * scaleRatio.y);

        PointF transPt = new PointF(
                scaledPt.x + origCenter.x,
                scaledPt.y + origCenter.y);

        return transPt;
    }

    static PointF mapPtToRectGlobal(PointF aPt, RectF aSrcRect, RectF aDstRect) {

        // Scales the offset from the source center by destination/source size and re-centers it on
        // aDstRect. With a 100x100 source and destination (25,25,75,75), the point (0,0) becomes
        // (-50,-50), then (-25,-25), then (25,25). A zero-size source gives infinite or NaN
        // coordinates.
        PointF origSize = new PointF(aSrcRect.width(), aSrcRect.height());
        PointF origCenter = new PointF(origSize.x / 2, origSize.y / 2);

        PointF tRefSize = new PointF(aDstRect.width(), aDstRect.height());
        PointF tRefCenter = new PointF(tRefSize.x / 2, tRefSize.y / 2);

        // Scale
        PointF scaleRatio = new PointF(
                tRefSize.x / origSize.x,
                tRefSize.y / origSize.y);

        PointF newPt = new PointF(
                aPt.x - origCenter.x,
                aPt.y - origCenter.y);

        PointF scaledPt = new PointF(
                newPt.x * scaleRatio.x,
                newPt.y * scaleRatio.y);

        PointF transPt = new PointF(
                aDstRect.left + tRefCenter.x + scaledPt.x,
                aDstRect.top + tRefCenter.y + scaledPt.y);

        return transPt;
    }

    static RectF mapRectToCanvas(GLCanvas aCanvas, RectF aInRect) {
        RectF outRect = new RectF(0, 0, 0, 0);
        mapRectToCanvas(aCanvas, aInRect, outRect);
        return outRect;
    }

    /**
     * 4x4 column-major matrices and homogeneous vectors used as scratch space by mapRectToCanvas.
     */
    static private final float[] traMatrix = new float[16];
    static private final float[] projMatrix = new float[16];
    static private final float[] lt1 = new float[4];
    static private final float[] lt2 = new float[4];
    static private final float[] rb1 = new float[4];
    static private final float[] rb2 = new float[4];

    static void mapRectToCanvas(GLCanvas aCanvas, RectF aInRect, RectF outRect) {
        // Shared static buffers avoid allocating on every call
        aCanvas.getMatrix(traMatrix);
        aCanvas.getProjectionMatrix(projMatrix);

        // Left-top corner: model-view, then projection, then to normalized coords
        lt1[0] = aInRect.left;
        lt1[1] = aInRect.top;
        // z of 0 and w of 1 make the corner a position, so the matrix translation applies.
        lt1[2] = 0;
        lt1[3] = 1;
        Matrix.multiplyMV(lt2, 0, traMatrix, 0, lt1, 0);
        Matrix.multiplyMV(lt1, 0, projMatrix, 0, lt2, 0);
        float ltX = lt1[0] / lt1[3];
        // The y value is negated because normalized device y grows upward while canvas pixels grow
        // downward.
        float ltY = -1f * lt1[1] / lt1[3];

        // Right-bottom corner: same transformation
        rb1[0] = aInRect.right;
        rb1[1] = aInRect.bottom;
        rb1[2] = 0;
        rb1[3] = 1;
        Matrix.multiplyMV(rb2, 0, traMatrix, 0, rb1, 0);
        Matrix.multiplyMV(rb1, 0, projMatrix, 0, rb2, 0);
        float rbX = rb1[0] / rb1[3];
        float rbY = -1f * rb1[1] / rb1[3];

        // Shifts the -1..1 range to 0..2 so that multiplying by half the canvas size yields
        // pixels. With width 480, normalized x 0 becomes 1 and then 240.
        ltX += 1f;
        ltY += 1f;
        rbX += 1f;
        rbY += 1f;

        float scrSizeHalfX = aCanvas.getWidth() / 2f;
        float scrSizeHalfY = aCanvas.getHeight() / 2f;

        ltX *= scrSizeHalfX;
        ltY *= scrSizeHalfY;
        rbX *= scrSizeHalfX;
        rbY *= scrSizeHalfY;

        // Corners are stored as transformed and not reordered, so a flipping transform can leave
        // left greater than right.
        outRect.left = ltX;
        outRect.top = ltY;
        outRect.right = rbX;
        outRect.bottom = rbY;
    }

    public static void centerChildInParent(RectF dest, PointF sizeParent,
            PointF sizeChild) {
        // Parent 100x60 and child 40x20 give (30,20,70,40). A child larger than the parent gets a
        // negative left or top.
        dest.left = (sizeParent.x - sizeChild.x) / 2;
        dest.top = (sizeParent.y - sizeChild.y) / 2;
        dest.right = dest.left + sizeChild.x;
        dest.bottom = dest.top + sizeChild.y;
    }

    public static void centerChildInParent(RectF dest, RectF sizeParent,
            PointF sizeChild) {
        // The same centering, offset by the parent rectangle's own left and top.
        dest.left = sizeParent.left + (sizeParent.width() - sizeChild.x) / 2;
        dest.top = sizeParent.top + (sizeParent.height() - sizeChild.y) / 2;
        dest.right = dest.left + sizeChild.x;
        dest.bottom = dest.top + sizeChild.y;
    }
}
