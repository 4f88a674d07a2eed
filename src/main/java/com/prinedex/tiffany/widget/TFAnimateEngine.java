/*
 * Blends a set of rectangles from a source layout towards a destination layout for a progress
 * ratio, shaping the progress with a replaceable interpolator that decelerates by default. Callers
 * can pass an output array so its Rect objects are reused between frames.
 */
package com.prinedex.tiffany.widget;

import android.graphics.Rect;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class TFAnimateEngine {
    private static final Interpolator DEFAULT_INTERPOLATOR = new DecelerateInterpolator();

    private Interpolator mInterpolator = DEFAULT_INTERPOLATOR;

    public Rect[] getRect(Rect[] srcRect, Rect[] destRect, Rect[] outRect, float animateRatio) {
        if (srcRect == null || destRect == null || srcRect.length != destRect.length) {
            return null;
        }

        // Progress is clamped to 0..1 first, so out-of-range ratios pin the result to the source
        // or destination.
        animateRatio = Math.max(0, Math.min(1, animateRatio));

        int i;
        int rectLength = srcRect.length;

        Rect[] currentRectList = outRect;
        // The output array is reused only when its length matches; otherwise a new array is
        // returned, so callers must use the return value.
        if (currentRectList == null || currentRectList.length != rectLength) {
            currentRectList = new Rect[rectLength];
        }

        animateRatio = mInterpolator.getInterpolation(animateRatio);

        for (i = 0; i < rectLength; i++) {
            if (currentRectList[i] == null) {
                currentRectList[i] = new Rect();
            }

            // Each edge moves by the truncated fraction of its distance; e.g. left 0 to 100 with
            // an eased ratio of 0.555 gives 55.
            currentRectList[i].left = srcRect[i].left + (int) ((destRect[i].left - srcRect[i].left) * animateRatio);
            currentRectList[i].right = srcRect[i].right + (int) ((destRect[i].right - srcRect[i].right) * animateRatio);
            currentRectList[i].top = srcRect[i].top + (int) ((destRect[i].top - srcRect[i].top) * animateRatio);
            currentRectList[i].bottom = srcRect[i].bottom + (int) ((destRect[i].bottom - srcRect[i].bottom) * animateRatio);
        }

        return currentRectList;
    }

    public void setInterpolator(Interpolator interpolator) {
        // Null restores the default, so getRect always has an interpolator to call.
        mInterpolator = interpolator == null ? DEFAULT_INTERPOLATOR : interpolator;
    }
}
