/*
 * Draws fading horizontal and vertical scroll bars for a view onto a GLCanvas, and sets up a
 * shader that fades a view's edges. The view is held through a weak reference and read for size,
 * scroll and drawing time on each call. awakenScrollBars marks the bars shown and requests a
 * frame. Each draw then advances a shared fade timer, keeping the bars opaque for the fade delay
 * and fading them linearly over the fade duration, after which the isDrawing checks turn false.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;

public class GLScrollBars {
    /**
     * 0 means hidden, -1 means awakened but not yet timed, any other value is the drawing time at
     * which fading begins.
     */
    private long mFadeStart = 0;
    private int mFadeDelay =  ViewConfiguration.getScrollDefaultDelay();
    private int mFadeDuration = ViewConfiguration.getScrollBarFadeDuration();

    private int mHorizontalSize = 0;
    private int mVerticalSize = 0;
    private int mPadding = 0;
    private float mColorRed = 1.0f, mColorGreen = 1.0f, mColorBlue = 1.0f, mOpacity = 1.0f;

    private WeakReference<View> mView;

    /**
     * Draws the surface faded towards the edges of fadeRect (window pixels, y from the bottom
     * as in gl_FragCoord) over fadeLength per edge; both are left, top, right, bottom.
     */
    private ShaderProgram mFadingEdgesShader = new ShaderProgram() {
        @Override
        protected String getFragmentSource() {
            // Multiplies four clamped ramps, each 0 at an edge of fadeRect and 1 at fadeLength
            // inside it, and scales all four channels of the sampled color by the product. The
            // .001 floor keeps a zero length from dividing by zero, leaving a hard cut at that
            // edge.
            return
                "precision mediump float;\n"+
                "varying vec2 vTex;\n"+
                "uniform sampler2D surface;\n"+
                "uniform vec4 uColor;\n"+
                "uniform vec4 fadeRect;\n"+
                "uniform vec4 fadeLength;\n"+
                "void main() {\n"+
                "  vec2 p = gl_FragCoord.xy;\n"+
                "  vec4 len = max(fadeLength, vec4(.001));\n"+
                "  float f = clamp((p.x-fadeRect.x)/len.x, 0., 1.)*clamp((fadeRect.y-p.y)/len.y, 0., 1.)\n"+
                "          * clamp((fadeRect.z-p.x)/len.z, 0., 1.)*clamp((p.y-fadeRect.w)/len.w, 0., 1.);\n"+
                "  gl_FragColor = texture2D(surface, vTex)*uColor*f;\n"+
                "}\n";
        }
    };

    /**
     * Sizes stay 0, so neither bar draws until a size setter is called.
     */
    public GLScrollBars(View view) {
        mView = new WeakReference<View>(view);
    }

    public GLScrollBars(View view, Context context, AttributeSet attrs) {
        mView = new WeakReference<View>(view);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GLScrollBars);
        setHorizontalHeight(a.getDimensionPixelSize(
                R.styleable.GLScrollBars_scrollBarHorizontalHeight, 0));
        setVerticalWidth(a.getDimensionPixelSize(
                R.styleable.GLScrollBars_scrollBarVerticalWidth, 0));
        setPadding(a.getDimensionPixelSize(R.styleable.GLScrollBars_scrollBarPadding, 0));
        // Color defaults to opaque white; a missing size leaves that bar off.
        setColor(a.getColor(R.styleable.GLScrollBars_scrollBarColor, Color.argb(255,255,255,255)));
        a.recycle();
    }

    public boolean awakenScrollBars() {
        boolean rc = false;
        if (mOpacity > 0 && (mHorizontalSize > 0 || mVerticalSize > 0)) {
            // The -1 marker lets the next draw start the delay from its own drawing time.
            mFadeStart = -1;
            GLSurfaceViewGroup.requestFrame(mView.get());
            rc = true;
        }
        return rc;
    }

    /**
     * Changes the fade state as it runs, so when both bars draw in one frame the second call sees
     * what the first left. Example, delay 300 and duration 250: a first call at time 1000 sets the
     * start to 1300 and returns 1; at 1400 it returns 1 - 100/250 = 0.6; at 1550 it returns 0 and
     * marks the bars hidden.
     */
    private float calculateOpacity() {
        float opacity = 0;
        if (mFadeStart != 0) {
            opacity = 1.0f;
            final long now = mView.get().getDrawingTime();

            if (mFadeStart == -1) {
                mFadeStart = mFadeDelay + now;
            } else if (now > mFadeStart) {
                final int fadeTime = (int) (now - mFadeStart);
                if (fadeTime >= mFadeDuration) {
                    opacity = 0.0f;
                    mFadeStart = 0;
                } else {
                    opacity = 1.0f - ((float) fadeTime / mFadeDuration);
                }
            }
        }
        return opacity;
    }

    public boolean drawHorizontalScrollBar(GLCanvas canvas,
                                           final int horizontalRange,
                                           final int horizontalOffset,
                                           final int horizontalExtent) {
        boolean redraw = false;
        // Drawn only when the content is wider than the visible extent.
        if (horizontalExtent > 0 && horizontalExtent < horizontalRange) {
            float opacity = calculateOpacity();
            if (opacity > 0) {
                View view = mView.get();
                int y = view.getScrollY() + view.getHeight() - mHorizontalSize - mPadding;
                int size = view.getWidth();
                // Length is the visible share of the width, and x maps the offset onto the track
                // left over. Example: width 400, range 1200, extent 400, offset 400 give length
                // 133.3 and x = 266.7 × 400 / 800 = 133.3.
                float length = ((float) size * horizontalExtent) / horizontalRange;
                float x = (size - length) * horizontalOffset / (horizontalRange - horizontalExtent);
                final int minLength = mHorizontalSize * 2;

                // Keep the bar at least the minimum length and inside the view.
                if (length < minLength) length = minLength;
                if (x + length > size) x = size - length;
                // Added after clamping because the canvas draws in scrolled content coordinates.
                x += view.getScrollX();
                canvas.save();
                canvas.accumulateColor(mColorRed, mColorGreen, mColorBlue, mOpacity * opacity);
                canvas.drawRect(x, y, x + length, y + mHorizontalSize);
                canvas.restore();
                // True keeps frames coming until the fade ends.
                redraw = true;
            }
        }
        return redraw;
    }

    /**
     * Same as the horizontal bar with the axes swapped: it sits at the right edge inside mPadding
     * and spans the view height.
     */
    public boolean drawVerticalScrollBar(GLCanvas canvas,
                                         final int verticalRange,
                                         final int verticalOffset,
                                         final int verticalExtent) {
        boolean redraw = false;
        if (verticalExtent > 0 && verticalExtent < verticalRange) {
            float opacity = calculateOpacity();
            if (opacity > 0) {
                View view = mView.get();
                int x = view.getScrollX() + view.getWidth() - mVerticalSize - mPadding;
                int size = view.getHeight();
                float length = ((float) size * verticalExtent) / verticalRange;
                float y = (size - length) * verticalOffset / (verticalRange - verticalExtent);
                final int minLength = mVerticalSize * 2;

                // Keep the bar at least the minimum length and inside the view.
                if (length < minLength) length = minLength;
                if (y + length > size) y = size - length;
                y += view.getScrollY();
                canvas.save();
                canvas.accumulateColor(mColorRed, mColorGreen, mColorBlue, mOpacity * opacity);
                canvas.drawRect(x, y, x + mVerticalSize, y + length);
                canvas.restore();
                redraw = true;
            }
        }
        return redraw;
    }

    /**
     * Sets the fading program for what is drawn next. The faded area is the view inside its
     * padding moved by the padding offsets, as View.draw takes it, and each edge fades over the
     * fading edge length times its strength (slots left, top, right, bottom), at most half the
     * area. Returns false and leaves the canvas as it was when no edge fades.
     */
    public boolean startFadingEdgesShader(GLCanvas canvas, float[] fadingEdgeStrength, int[] paddingOffset) {
        View view = mView.get();
        // Adding the scroll offsets puts the area in the content coordinates the canvas draws in.
        RectF area = new RectF(
                view.getScrollX() + view.getPaddingLeft() + paddingOffset[0],
                view.getScrollY() + view.getPaddingTop() + paddingOffset[1],
                view.getScrollX() + view.getWidth() - view.getPaddingRight() + paddingOffset[2],
                view.getScrollY() + view.getHeight() - view.getPaddingBottom() + paddingOffset[3]);
        if (area.isEmpty()) {
            return false;
        }
        float[] length = new float[4];
        boolean fades = false;
        // Even slots (left, right) use the horizontal fading length, odd slots the vertical one.
        // Example: length 40, strength 0.5 and width 60 give min(20, 30) = 20.
        for (int i = 0; i < 4; i++) {
            boolean horizontal = (i % 2 == 0);
            float edge = horizontal ? view.getHorizontalFadingEdgeLength() : view.getVerticalFadingEdgeLength();
            float half = (horizontal ? area.width() : area.height()) / 2;
            length[i] = Math.min(edge * fadingEdgeStrength[i], half);
            fades |= length[i] > 0;
        }
        if (!fades) {
            return false;
        }
        // Lengths are in view pixels; the scale the canvas applies carries them to the window.
        RectF mapped = SamsungUtils.mapRectToCanvas(canvas, area);
        float sx = mapped.width() / area.width();
        float sy = mapped.height() / area.height();
        // gl_FragCoord counts y from the bottom, so top and bottom are flipped against the canvas
        // height, making fadeRect.y the upper edge and fadeRect.w the lower.
        int h = canvas.getHeight();
        canvas.setShaderProgram(mFadingEdgesShader);
        canvas.setShaderUniform("fadeRect", mapped.left, h - mapped.top, mapped.right, h - mapped.bottom);
        canvas.setShaderUniform("fadeLength", length[0] * sx, length[1] * sy, length[2] * sx, length[3] * sy);
        return true;
    }

    public boolean isHorizontalScrollBarDrawing() {
        // True from awakening until the fade ends, and only for a bar with a size.
        return mHorizontalSize > 0 && mFadeStart != 0;
    }

    public boolean isVerticalScrollBarDrawing() {
        return mVerticalSize > 0 && mFadeStart != 0;
    }

    public void setColor(int color) {
        mColorRed = Color.red(color) / 255.0f;
        mColorGreen = Color.green(color) / 255.0f;
        mColorBlue = Color.blue(color) / 255.0f;
        mOpacity = Color.alpha(color) / 255.0f;
    }

    public void setHorizontalHeight(int size) {
        mHorizontalSize = size;
    }

    public void setPadding(int padding) {
        mPadding = padding;
    }

    public void setVerticalWidth(int size) {
        mVerticalSize = size;
    }
}
