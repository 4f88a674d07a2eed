/*
 * Draws a row of page icons for a GL-rendered screen and, after a 250 ms press on the current
 * page's icon, turns it into a seek bar with a draggable thumb and a page-number panel.
 * centerCurrentPage must run first: it picks the window of visible pages and sets the indicator's
 * width and left edge, and until then mTotalPages is zero and draw does nothing. Touch x positions
 * are mapped to scroll offsets, at mPageWidth per page, by getTouchScrollOffset, and
 * setPageScrollOffset maps scrolling back to the thumb position. hide and show shrink or restore
 * every icon through per-icon animations, and draw stops drawing once a hide animation has
 * finished.
 */
package com.sec.android.app.twlauncher;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;

import java.util.HashMap;

/**
 * Page indicator with a fast-scroll seek bar mode.
 */
public class PageIndicator {

    /**
     * Page-number bitmaps keyed by the number, built on first use by drawPageNumber; one map
     * serves the icons and the other the seek bar panel.
     */
    private HashMap<Integer, GLCanvas.RetainedSurface> mIconNumberCache = new HashMap();
    private HashMap<Integer, GLCanvas.RetainedSurface> mPanelNumberCache = new HashMap();
    private Paint mIconTextPaint = new Paint();
    private Paint mPanelTextPaint = new Paint();
    private Drawable mFastScrollBarDrawable;
    private GLCanvas.Surface mFastScrollBarSurface;
    private FastScrollConverter mConverter = null;
    private boolean mIsLongPressPending = false;
    private int mPageWidth;
    private int mMaxIcons;
    private int mTop;
    private int mPadding;
    private boolean mNoMediumIcon;
    private int mTotalPages;
    /**
     * Index of the page shown by the first visible icon.
     */
    private int mLeftPage;
    /**
     * Indicator x within a page, set by centerCurrentPage so that mWidth (slot width times visible
     * icons) is centred in mPageWidth.
     */
    private int mLeft;
    private int mWidth;
    /**
     * Thumb positions are pixels from mLeft; mThumbStart is where the thumb sat on entering seek
     * mode, and mThumbStartOffset is that page's scroll offset.
     */
    private int mThumbStart;
    private int mThumbStartOffset;
    private int mThumbCurrent;
    /**
     * Scroll pixels per bar pixel, one ratio on each side of mThumbStart, so the thumb's start
     * position always maps to the current page.
     */
    private float mBarRatioLeft;
    private float mBarRatioRight;
    private int mSeekBarPanelOffset;
    private boolean mSeekBarMode;
    private boolean mEnableShowHide;
    /**
     * mShow keeps the last requested visibility even when show/hide is disabled, so enableShowHide
     * can apply it later.
     */
    private boolean mShow;
    private boolean mDrawing;
    private boolean mIsHiding;
    private int mCurrentPage;
    private int mThumbWidth;
    private PageIcon[] mPageIcons;
    private GLCanvas.Surface mIconSurface;
    private GLCanvas.Surface mPanelSurface;
    private GLCanvas.Surface mFastScrollThumbSurface;
    public static final boolean showPageText = LauncherConfig.getBoolean("text", false);
    /**
     * Icon scale for each draw state 0 to 3: hidden, small, medium and full size.
     */
    private static final float[] mRate = {
        0.0F, 0.38F, 0.82F, 1.0F
    };
    private Handler mHandler;
    private Scene mParent;

    /** Switches to seek bar mode once a long press on the indicator has elapsed. */
    private class FastScrollConverter implements Runnable {

        /**
         * Posted with a delay by enterSeekBarMode(x, y, force); the flag check makes a run do
         * nothing after resetFastScrollTimer cleared the pending press.
         */
        public void run() {
            if (mIsLongPressPending) {
                mIsLongPressPending = false;
                enterSeekBarMode();
                mParent.invalidate();
            }
        }
    }

    public class PageIcon {

        private int mDrawState;
        private int mAnimationState;
        private float mAnimationFrom;
        private float mAnimationTo;
        private long mAnimationStartTime;

        /**
         * Animation state 0 is idle, 1 is requested and 2 is running; the clock starts on the
         * first draw after the request, so the 200 ms count begins with the first frame.
         */
        public boolean draw(GLCanvas canvas, int pageIndex) {
            if (mAnimationState == 1) {
                mAnimationStartTime = SystemClock.uptimeMillis();
                mAnimationState = 2;
            }
            float rate = mRate[mDrawState];
            if (mAnimationState == 2) {
                long elapsed = SystemClock.uptimeMillis() - mAnimationStartTime;
                if (elapsed >= 200L) {
                    mAnimationState = 0;
                } else {
                    // Linear blend; from 0.38 to 1.0, 100 ms in, gives 0.38 + 0.62 * 0.5 = 0.69.
                    rate = mAnimationFrom + (mAnimationTo - mAnimationFrom) * (elapsed / 200F);
                }
            }
            canvas.save();
            // Keeps the scaled icon centred in its slot: a 40 px surface at rate 0.38 is shifted
            // 40 * 0.62 / 2 = 12.4 px.
            canvas.translate(mIconSurface.getWidth() * (1.0F - rate) / 2.0F, mIconSurface.getHeight() * (1.0F - rate) / 2.0F);
            canvas.scale(rate, rate);
            mIconSurface.draw(canvas);
            // The number appears only while animating or at medium or full scale, only with the
            // text option on, and never when pageIndex is -1.
            if (pageIndex != -1 && (mAnimationState == 2 || rate >= mRate[2]) && showPageText) {
                drawPageNumber(canvas, pageIndex, mIconNumberCache, mIconSurface, mIconTextPaint);
            }
            canvas.restore();
            // True while the animation runs, telling the caller to keep redrawing.
            return mAnimationState != 0;
        }

        /**
         * A new state starts an animation from the previous state's scale to the new one; setting
         * the same state changes nothing.
         */
        public void setDrawState(int drawState) {
            if (drawState != mDrawState) {
                mAnimationState = 1;
                mAnimationTo = mRate[drawState];
                mAnimationFrom = mRate[mDrawState];
                mDrawState = drawState;
            }
        }

        public PageIcon() {
            mDrawState = 1;
            mAnimationState = 0;
        }
    }

    /**
     * mThumbWidth is one icon slot: icon width plus padding. The Handler is tied to the
     * constructing thread's looper, so the long-press conversion runs on that thread.
     */
    public PageIndicator(Resources res, int fastScrollBarId, int fastScrollThumbId, int fastScrollPanelId, int fastScrollPanelTextSize, int fastScrollPanelOffset, int pageIconId, int pageIconTextSize, int pageWidth, int maxIcons, int top, int padding, boolean noMediumIcon, Scene parent) {
        mPageWidth = pageWidth;
        mMaxIcons = maxIcons;
        mTop = top;
        mPadding = padding;
        mNoMediumIcon = noMediumIcon;
        mSeekBarPanelOffset = fastScrollPanelOffset;
        mIconTextPaint.setAntiAlias(true);
        mIconTextPaint.setTextAlign(Paint.Align.CENTER);
        mIconTextPaint.setColor(0xff000000);
        mIconTextPaint.setTextSize(pageIconTextSize);
        mPanelTextPaint.setAntiAlias(true);
        mPanelTextPaint.setTextAlign(Paint.Align.CENTER);
        mPanelTextPaint.setColor(0xffffffff);
        mPanelTextPaint.setTextSize(fastScrollPanelTextSize);
        mSeekBarMode = false;
        mEnableShowHide = LauncherConfig.pageIndicatorShowHideEnabled();
        mShow = true;
        mDrawing = true;
        mIsHiding = false;
        mIconSurface = new GLCanvas.ResourceSurface(res, pageIconId);
        mPanelSurface = new GLCanvas.ResourceSurface(res, fastScrollPanelId);
        mFastScrollThumbSurface = new GLCanvas.ResourceSurface(res, fastScrollThumbId);
        mFastScrollBarDrawable = res.getDrawable(R.drawable.fastscroll_bar);
        mPageIcons = new PageIcon[mMaxIcons];
        for (int i = 0; i < mMaxIcons; i++) {
            mPageIcons[i] = new PageIcon();
        }

        mThumbWidth = mIconSurface.getWidth() + mPadding;
        mCurrentPage = 0;
        mLeftPage = 0;
        mTotalPages = 0;
        mHandler = new Handler();
        mConverter = new FastScrollConverter();
        mParent = parent;
    }

    /**
     * State 0 scales every icon to nothing; used by seek mode and by hiding.
     */
    private void disableIconStates() {
        for (int i = 0; i < mMaxIcons; i++) {
            mPageIcons[i].setDrawState(0);
        }

    }

    /**
     * Returns true while any icon is still animating. In seek mode nothing moves, so the return is
     * false.
     */
    public boolean draw(GLCanvas canvas, int left) {
        boolean animate = false;
        if (mDrawing && mIconSurface != null && mTotalPages > 0) {
            int indicatorLeft = left + mLeft;
            canvas.save();
            canvas.setBlendingEnabled(true);
            if (mSeekBarMode) {
                int iconSurfaceHeight = mIconSurface.getHeight();
                canvas.translate(indicatorLeft, mTop);
                if (!mIsHiding) {
                    int height = mFastScrollBarSurface.getHeight();
                    // Bar and thumb are each centred vertically within the icon height.
                    int y = (iconSurfaceHeight - height) / 2;
                    canvas.drawSurface(mFastScrollBarSurface, 0, y, mWidth, y + height);
                    height = mFastScrollThumbSurface.getHeight();
                    y = (iconSurfaceHeight - height) / 2;
                    canvas.drawSurface(mFastScrollThumbSurface, mThumbCurrent, y, mThumbCurrent + mThumbWidth, y + height);
                    canvas.save();
                    canvas.translate((mWidth - mPanelSurface.getWidth()) / 2, mSeekBarPanelOffset);
                    mPanelSurface.draw(canvas);
                    drawPageNumber(canvas, mCurrentPage + 1, mPanelNumberCache, mPanelSurface, mPanelTextPaint);
                    canvas.restore();
                }
            } else {
                // Half the padding centres each icon in its slot; icons get one-based page numbers
                // offset by mLeftPage.
                canvas.translate(indicatorLeft + mPadding / 2, mTop);
                int drawCount = Math.min(mTotalPages, mMaxIcons);
                for (int i = 0; i < drawCount; i++) {
                    canvas.save();
                    animate |= mPageIcons[i].draw(canvas, i + mLeftPage + 1);
                    canvas.restore();
                    canvas.translate(mThumbWidth, 0.0F);
                }

            }
            canvas.restore();
            canvas.addTransRef(mLeft, mTop - 8, mLeft + mWidth, mTop + 8 + mIconSurface.getHeight(), indicatorLeft, mTop - 8, indicatorLeft + mWidth, mTop + 8 + mIconSurface.getHeight());
            // A hide completes on the first frame with no running animation; draw then skips
            // everything until show.
            if (!animate && mIsHiding) {
                mIsHiding = false;
                mDrawing = false;
            }
        }
        return animate;
    }

    /**
     * Builds a bitmap the size of the given surface with the number drawn in its centre, caches it
     * and draws it at the current origin.
     */
    private void drawPageNumber(GLCanvas canvas, int pageNumber, HashMap<Integer, GLCanvas.RetainedSurface> cache, GLCanvas.Surface surface, Paint paint) {
        GLCanvas.RetainedSurface cached = cache.get(pageNumber);
        if (cached == null) {
            Bitmap bitmap = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas textCanvas = new Canvas(bitmap);
            // Ascent is negative, so (h - ascent - descent) / 2 centres the glyphs vertically: h
            // 40, ascent -15, descent 4 gives baseline 25.5.
            textCanvas.drawText(Integer.toString(pageNumber), surface.getWidth() / 2, (surface.getHeight() - paint.ascent() - paint.descent()) / 2.0F, paint);
            cached = new GLCanvas.RetainedSurface(bitmap);
            cache.put(pageNumber, cached);
        }
        canvas.drawSurface(cached, 0.0F, 0.0F);
    }

    /**
     * Non-current pages go small; the current page goes full size when mNoMediumIcon is set or its
     * number is 10 or more, otherwise medium.
     */
    private void enableIconStates() {
        for (int i = 0; i < mMaxIcons; i++) {
            if (mLeftPage + i != mCurrentPage) {
                mPageIcons[i].setDrawState(1);
                continue;
            }
            if (mNoMediumIcon || mCurrentPage >= 9) {
                mPageIcons[i].setDrawState(3);
            } else {
                mPageIcons[i].setDrawState(2);
            }
        }
    }

    /**
     * While hidden has been requested, enabling applies the hide and disabling forces the
     * indicator back on.
     */
    public void enableShowHide(boolean enabled) {
        if (mEnableShowHide != enabled) {
            mEnableShowHide = enabled;
            if (!mShow) {
                if (mEnableShowHide) {
                    hide();
                } else {
                    show();
                }
            }
        }
    }

    /**
     * Only arms the 250 ms timer and returns the mode as it stands, so the call that arms it
     * returns false. Without force the press must land on the current page's icon; a press outside
     * the indicator cancels a pending one.
     */
    public boolean enterSeekBarMode(int x, int y, boolean force) {
        if (!mSeekBarMode && mDrawing && !mIsHiding && mIconSurface != null) {
            if (isInPageIndicator(x, y)) {
                // Slot index under x: x - mLeft 130 with 50 px slots and mLeftPage 2 gives page 4.
                int page = mLeftPage + (x - mLeft) / mThumbWidth;
                if ((force || page == mCurrentPage) && !mIsLongPressPending) {
                    mHandler.postDelayed(mConverter, 250L);
                    mIsLongPressPending = true;
                }
            } else {
                resetFastScrollTimer();
            }
        }
        return mSeekBarMode;
    }

    /**
     * Width 250, 50 px slots, page width 480 and current page 2 of 5 give leftWidth 100,
     * rightWidth 100 and both ratios 960 / 100 = 9.6.
     */
    private void enterSeekBarMode() {
        disableIconStates();
        mSeekBarMode = true;
        int leftWidth = (mCurrentPage - mLeftPage) * mThumbWidth;
        int rightWidth = mWidth - leftWidth - mThumbWidth;
        mBarRatioLeft = (float) (mCurrentPage * mPageWidth) / leftWidth;
        mBarRatioRight = (float) ((mTotalPages - mCurrentPage - 1) * mPageWidth) / rightWidth;
        mThumbCurrent = leftWidth;
        mThumbStart = leftWidth;
        mThumbStartOffset = mCurrentPage * mPageWidth;
        // The bar bitmap is rebuilt only when the indicator width changed; an existing surface
        // gets the new bitmap uploaded.
        if (mFastScrollBarSurface == null || mFastScrollBarSurface.getWidth() != mWidth) {
            int barHeight = mFastScrollBarDrawable.getIntrinsicHeight();
            Bitmap barBitmap = Bitmap.createBitmap(mWidth, barHeight, Bitmap.Config.ARGB_8888);
            Canvas barCanvas = new Canvas(barBitmap);
            Paint paint = new Paint();
            // Translucent black fill, then a thin white outline with the same rounded corners.
            paint.setColor(0x0);
            paint.setAlpha(76);
            paint.setAntiAlias(true);
            RectF r = new RectF(0, 0, mWidth, barHeight);
            barCanvas.drawRoundRect(r, 7.5f, 7.5f, paint);
            paint.setColor(0xffffffff);
            paint.setStrokeWidth(0.2f);
            paint.setStyle(Paint.Style.STROKE);
            barCanvas.drawRoundRect(r, 7.5f, 7.5f, paint);
            if (mFastScrollBarSurface == null) {
                mFastScrollBarSurface = new GLCanvas.RetainedSurface(barBitmap);
            } else {
                ((GLCanvas.RetainedSurface) mFastScrollBarSurface).postUpload(barBitmap);
            }
        }
    }

    public void resetFastScrollTimer() {
        // Cancels any pending conversion; calling it with nothing pending changes nothing.
        mHandler.removeCallbacks(mConverter);
        mIsLongPressPending = false;
    }

    public void exitSeekBarMode() {
        // Restores icon sizes for the current page and clears any pending press.
        mSeekBarMode = false;
        enableIconStates();
        resetFastScrollTimer();
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * Page under the touch, or -1 when hidden, hiding or outside the hit box.
     */
    int getTouchPage(int x, int y) {
        int ret = -1;
        if (mDrawing && !mIsHiding && mIconSurface != null && isInPageIndicator(x, y)) {
            ret = mLeftPage + (x - mLeft) / mThumbWidth;
        }
        return ret;
    }

    /**
     * Normal mode snaps to the touched page's start. Seek mode centres the thumb under the finger,
     * clamps it to the bar and scales its distance with the ratio of its side; force skips the hit
     * test so a drag may leave the indicator.
     */
    public int getTouchScrollOffset(int x, int y, boolean force) {
        int ret = -1;
        if (mDrawing && !mIsHiding && mIconSurface != null && (force || isInPageIndicator(x, y))) {
            x -= mLeft;
            if (!mSeekBarMode) {
                ret = (mLeftPage + x / mThumbWidth) * mPageWidth;
            } else {
                mThumbCurrent = x - mThumbWidth / 2;
                if (mThumbCurrent < mThumbStart) {
                    if (mThumbCurrent < 0) {
                        mThumbCurrent = 0;
                    }
                    ret = (int) (mThumbCurrent * mBarRatioLeft);
                } else {
                    if (mThumbCurrent > mWidth - mThumbWidth) {
                        mThumbCurrent = mWidth - mThumbWidth;
                    }
                    ret = mThumbStartOffset + (int) ((mThumbCurrent - mThumbStart) * mBarRatioRight);
                    int end = (mTotalPages - 1) * mPageWidth;
                    if (ret > end) {
                        ret = end;
                    }
                }
                // Rounds to the nearest page: with the ratios above, x 60 gives thumb 35, offset
                // 336 and page (240 + 336) / 480 = 1.
                mCurrentPage = (mPageWidth / 2 + ret) / mPageWidth;
            }
        }
        return ret;
    }

    /**
     * Starts the shrink animation only if show/hide is enabled and the indicator is visible and
     * not already hiding.
     */
    public void hide() {
        if (mEnableShowHide && mDrawing && !mIsHiding) {
            disableIconStates();
            mIsHiding = true;
        }
        mShow = false;
    }

    public boolean inSeekBarMode() {
        return mSeekBarMode;
    }

    public boolean isInPageIndicator(int x, int y) {
        // The hit box reaches 8 px above and below the icons.
        return y >= mTop - 8 && x >= mLeft && y < mTop + 8 + mIconSurface.getHeight() && x < mLeft + mWidth;
    }

    /**
     * Inverse of getTouchScrollOffset: offset 336 at ratio 9.6 puts the thumb at 35. Offsets
     * outside 0 to the last page's start are clamped before the page is computed.
     */
    public void setPageScrollOffset(int offset) {
        if (mSeekBarMode) {
            if (offset < mThumbStartOffset) {
                if (offset > 0) {
                    mThumbCurrent = (int) (offset / mBarRatioLeft);
                } else {
                    offset = 0;
                    mThumbCurrent = 0;
                }
            } else {
                int end = (mTotalPages - 1) * mPageWidth;
                if (offset < end) {
                    mThumbCurrent = mThumbStart + (int) ((offset - mThumbStartOffset) / mBarRatioRight);
                } else {
                    offset = end;
                    mThumbCurrent = mWidth - mThumbWidth;
                }
            }
            mCurrentPage = (mPageWidth / 2 + offset) / mPageWidth;
        }
    }

    public void show() {
        // Restores drawing and icon sizes only when hidden or hiding; calling it while already
        // visible just records mShow.
        if (mIsHiding || !mDrawing) {
            mIsHiding = false;
            mDrawing = true;
            enableIconStates();
        }
        mShow = true;
    }

    /**
     * Leaves seek mode and recomputes the visible window. With 10 pages, 5 icons and page 7, delta
     * 2 gives mLeftPage 5; page 3 gives 1. The window is moved back so it ends at the last page.
     */
    public void centerCurrentPage(int totalPages, int currentPage) {
        mSeekBarMode = false;
        mLeftPage = 0;
        mTotalPages = totalPages;
        mCurrentPage = currentPage;
        if (mTotalPages > 0) {
            int iconCount;
            // Out-of-range page indexes are clamped into 0 to totalPages - 1.
            if (mCurrentPage < 0) {
                mCurrentPage = 0;
            } else if (mCurrentPage >= totalPages) {
                mCurrentPage = totalPages - 1;
            }
            iconCount = mTotalPages;
            if (mTotalPages > mMaxIcons) {
                iconCount = mMaxIcons;
                int delta = mMaxIcons / 2;
                if (mCurrentPage > delta) {
                    mLeftPage = mCurrentPage - delta;
                    if (mLeftPage + mMaxIcons >= mTotalPages) {
                        mLeftPage = mTotalPages - mMaxIcons;
                    }
                }
            }
            mWidth = mThumbWidth * iconCount;
            mLeft = (mPageWidth - mWidth) / 2;
            // Icon states are left alone while hidden or hiding so a shown indicator is not
            // restored here.
            if (mDrawing && !mIsHiding) {
                enableIconStates();
            }
        }
    }

}
