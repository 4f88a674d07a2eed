/*
 * Base for a horizontally paged view whose child views are its pages, with page n reached at
 * scroll x n*width. A finished drag ends in snapAfterDrag, and DragScroller calls go through the
 * pan methods; both move mScrollX toward a page, and the subclass's snapToScreen decides how.
 * Separate fast-scroll and drag animators combine into one cylinder factor for drawing. The GL
 * helpers draw page background and border from surfaces the Launcher holds, so setLauncher must
 * run before any drawing.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

public abstract class Scene extends ViewGroup implements DragScroller {
    protected final boolean ENABLE_DVFS_ONSCROLL = true;

    // display area for background and border of contents (widget or shortcut)
    private int mPageBackgroundHeight;
    /**
     * How far drawPageBackground stretches the background past the page: with a 480-pixel-wide
     * view, 60 makes it span x -60 to 540, and 65 adds that much above and below
     * mPageBackgroundHeight.
     */
    protected int mPageBackgroundPaddingHorizontal = 60;
    protected int mPageBackgroundPaddingVertical = 65;

    /**
     * Adds the highlight texture, sampled at the fragment's screen x divided by 480 and the
     * texel's v, to the background texel, but only where the background's red channel is at least
     * 4/255; the sum is then scaled by uColor.
     */
    private ShaderProgram mLightingEffectShader = new ShaderProgram() {
        @Override
        protected String getFragmentSource() {
            return
                "precision mediump float;\n"+
                "varying vec2 vTex;\n"+
                "uniform sampler2D surface;\n"+
                "uniform sampler2D highlightSurface;\n"+
                "uniform vec4 uColor;\n"+
                "void main() {\n"+
                "  vec4 sampled = texture2D(surface, vTex);\n"+
                "  vec4 highlight = texture2D(highlightSurface, vec2(gl_FragCoord.x/480., vTex.y));\n"+
                "  highlight *= step(4./255., sampled.r); \n"+
                "  gl_FragColor = (sampled + highlight)*uColor;\n"+
                "}\n";
        }
    };

    protected PageIndicator mPageIndicator;

    protected int mSnapToScreenDuration = 400;
    protected int mContinuousScrollDuration = 800;
    /**
     * Fling threshold in pixels per second, since snapAfterDrag measures velocity per 1000 ms.
     */
    protected int SNAP_VELOCITY = 200;
    protected boolean mFirstLayout = true;
    protected int mCurrentScreen;
    /**
     * Page the running pan heads for; panLeft and panRight move it one page further while that pan
     * still runs.
     */
    protected int mNextScreen = -1;
    protected ScalarAnimator mScroller;
    protected VelocityTracker mVelocityTracker;
    protected int mTouchState = 0;
    protected boolean mOpenFlag = false;
    protected boolean mLocked;
    protected boolean mMultiTouchUsed = false;
    protected boolean mIsSingleTap;
    protected boolean mIsSceneShrunk = false;
    protected int mMaximumVelocity;
    protected int mPageIndicatorTop;
    protected Launcher mLauncher;
    protected DragController mDragger;
    protected Interpolator mScrollInterpolator;
    protected float mLastMotionX;
    protected float mLastMotionY;
    protected float mDownX;
    protected int mTouchSlop;
    protected int mTouchedPageIndicatorIndex;
    protected int mMovePinchStart;

    protected int[] mPoint = new int[2];
    protected Rect mDragRect = new Rect();
    int mDragCell;
    int mDropCell;
    protected int mPendingDragScrollPage;
    protected boolean mOverrideTouchEvent = false;

    /**
     * These are only driven toward 0 or 1 here; the fast-scroll and drag factors are summed into
     * the cylinder factor.
     */
    protected ScalarAnimator mFastScrollFactor = new ScalarAnimator(400);
    protected ScalarAnimator mDragFactor = new ScalarAnimator(400);
    protected ScalarAnimator mPendingDragScrollFactor = new ScalarAnimator(200);

    protected Paint  mTransPaint = new Paint();

    protected SensorManager mSensorMgr = null;

    private int mPageIndicatorStartOffset = -1;

    protected double mPanningBasis = 60;
    private double mAccumulatedDelta = 0;
    protected double mPanningStopDelta = 0;
    protected int mDragStartX = 0;
    protected int mDragStartY = 0;

    //Boolean for enable/disable showhide
    protected boolean mEnablePageIndicatorShowHide;
    /**
     * Built only by the two-argument constructor and only when indicator show/hide is enabled,
     * otherwise it stays null; it needs mPageIndicator set by the time it runs.
     */
    protected Runnable mHideIndicator = null;

    public Scene(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (LauncherConfig.pageIndicatorShowHideEnabled()) {
            mHideIndicator = new Runnable() {
                @Override
                public void run() {
                    mPageIndicator.hide();
                    postInvalidate();
                }
            };
        }
        init();
    }

    public Scene(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        // Only this constructor gives the paint its translucent white colour.
        mTransPaint.setARGB(100, 255, 255, 255);
    }

    private void init() {
        mScroller = new ScalarAnimator(mScrollInterpolator);
        mPageIndicatorTop = getResources().getDimensionPixelSize(R.dimen.workspace_page_indicator_top);
        mPageBackgroundHeight = getResources().getDimensionPixelSize(R.dimen.page_background_height);
    }

    void setLauncher(Launcher launcher) {
        mLauncher = launcher;
        // Needs this view inside a GLSurfaceViewGroup; queuing the shader lets it load before
        // drawPageBackground first uses it.
        GLSurfaceViewGroup.findGLSurfaceViewGroup(this).queuePreload(mLightingEffectShader);
    }

    protected void setFastScrollFactor() {
        mFastScrollFactor.to(1);
    }

    protected void clearFastScrollFactor() {
        // Fades out over 200 instead of the 400 the animator was built with, and leaves indicator
        // seek-bar mode at once.
        mFastScrollFactor.to(0, 200);
        if (mPageIndicator != null) mPageIndicator.exitSeekBarMode();
    }

    protected void drawPageBackground(GLCanvas canvas, float factor) {
        int w = getWidth();
        int h = mPageBackgroundHeight;
        int pv = mPageBackgroundPaddingVertical;
        int ph = mPageBackgroundPaddingHorizontal;
        // save/restore keeps the shader, highlight surface and alpha from leaking into later
        // draws.
        canvas.save();
        canvas.setShaderProgram(mLightingEffectShader);
        canvas.setShaderSurface("highlightSurface", mLauncher.mPageHighlight);
        canvas.accumulateAlpha(factor);
        canvas.drawSurface(mLauncher.mPageBackground, -ph, -pv, w + ph, h + pv);
        canvas.restore();
    }

    protected void drawPageBorder(GLCanvas canvas, float factor) {
        GLCanvas.Surface outline = mLauncher.mPageOutline;
        canvas.save();
        canvas.accumulateAlpha(factor);
        int w = getWidth();
        int h = mPageBackgroundHeight;
        // Four stretched edges and four corners, each 12 pixels thick and centred on the rectangle
        // grown by 7 on every side.
        int pad = 7;
        canvas.translate(-pad, -pad);
        w += pad*2;
        h += pad*2;
        // Texture coordinates split the outline at its centre: corners take a quarter each, edges
        // stretch the centre row or column. With width 480, w becomes 494, so the top edge runs x
        // 6..488 and the top-right corner 488..500.
        canvas.drawSurface(outline, +6, -6, w-6, +6, 0.5f, 0.0f, 0.5f, 0.5f);
        canvas.drawSurface(outline, +6, h-6, w-6, h+6, 0.5f, 0.5f, 0.5f, 1.0f);
        canvas.drawSurface(outline, -6, +6, +6, h-6, 0.0f, 0.5f, 0.5f, 0.5f);
        canvas.drawSurface(outline, w-6, +6, w+6, h-6, 0.5f, 0.5f, 1.0f, 0.5f);
        canvas.drawSurface(outline, -6, -6, +6, +6, 0.0f, 0.0f, 0.5f, 0.5f);
        canvas.drawSurface(outline, w-6, -6, w+6, +6, 0.5f, 0.0f, 1.0f, 0.5f);
        canvas.drawSurface(outline, -6, h-6, +6, h+6, 0.0f, 0.5f, 0.5f, 1.0f);
        canvas.drawSurface(outline, w-6, h-6, w+6, h+6, 0.5f, 0.5f, 1.0f, 1.0f);
        canvas.restore();
    }

    public int getCurrentScreenIndex() {
        return mCurrentScreen;
    }

    public int getScreenCount() {
        return getChildCount();
    }

    int getPageIndicatorArea(int x, int y) {

        if (mPageIndicator == null) {
            return -1;
        }
        return mPageIndicator.getTouchPage(x, y);
    }

    public PageIndicator getPageIndicator() {
        return mPageIndicator;
    }

    public void setDragger(DragController dragger) {
        mDragger = dragger;
    }

    public void snapToScreen(int whichScreen) {
        snapToScreen(mScrollInterpolator, whichScreen, mSnapToScreenDuration);
    }

    protected void snapToScreen(Interpolator interpolator, int whichScreen) {
        snapToScreen(interpolator, whichScreen, mSnapToScreenDuration);
    }

    protected abstract void snapToScreen(Interpolator interpolator, int whichScreen, int duration);

    /**
     * Ends a drag of the pages: a fling goes one page on in its direction, anything slower snaps
     * to the nearest page.
     */
    protected void snapAfterDrag() {
        mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
        final int velocityX = (int) mVelocityTracker.getXVelocity();
        final int width = getWidth();
        // Nearest page by rounding: width 480 and mScrollX 700 give (700+240)/480 = 1; at 720 it
        // gives 2.
        int whichScreen = (mScrollX + width / 2) / width;
        // A fling overrides the rounding and is judged from mCurrentScreen: rightward over
        // SNAP_VELOCITY goes one page back, leftward one page on, never past the first or last
        // page.
        if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
            whichScreen = mCurrentScreen - 1;
        } else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
            whichScreen = mCurrentScreen + 1;
        }
        snapToScreen(whichScreen);
    }

    public void setPendingDragScroll(int direction) {
        // direction is added to mCurrentScreen as given, with no bounds check.
        mPendingDragScrollPage = mCurrentScreen + direction;
        mPendingDragScrollFactor.to(1);
    }

    public void clearPendingDragScroll() {
        mPendingDragScrollFactor.to(0);
    }

    protected void panStart(int nextScreen) {
        if (!mScroller.isAnimating()) {
            mScroller.setInterpolator(null);
            mScroller.setDefaultDuration(mContinuousScrollDuration);
            if (mPageIndicator != null) mPageIndicator.show();
            // Clear the focus if necessary
            View focusedChild = getFocusedChild();
            if (focusedChild != null && focusedChild == getChildAt(mCurrentScreen)) {
                focusedChild.clearFocus();
            }
            mNextScreen = nextScreen;
            // From the present scroll x to the target page's x, e.g. page 2 of a 480-wide view is
            // 960.
            int newX = nextScreen * getWidth();
            mScroller.start(mScrollX, newX);
            invalidate();
        }
    }

    protected void panLeft() {
        if (mCurrentScreen > 0) {
            if (!mScroller.isAnimating()) {
                panStart(mCurrentScreen - 1);
            } else if (mNextScreen > 0 && mNextScreen < mCurrentScreen
                    && mScroller.getRemaining() > -48f) {
                // Extends only when the target is above page 0, left of the current page, and
                // getRemaining is above -48. mCurrentScreen takes the old target and the target
                // moves one on: current 3, next 2 becomes current 2, next 1, heading for 1*width.
                mCurrentScreen = mNextScreen--;
                mScroller.extend(mNextScreen * getWidth(), mContinuousScrollDuration);
            }
        }
    }

    protected void panRight() {
        final int screenMax = getChildCount() - 1;
        if (mCurrentScreen < screenMax) {
            if (!mScroller.isAnimating()) {
                panStart(mCurrentScreen + 1);
            } else if (mNextScreen < screenMax && mNextScreen > mCurrentScreen
                    && mScroller.getRemaining() < 48f) {
                // Mirror of panLeft: current 1, next 2 becomes current 2, next 3, and the target
                // stays below the last page.
                mCurrentScreen = mNextScreen++;
                mScroller.extend(mNextScreen * getWidth(), mContinuousScrollDuration);
            }
        }
    }

    public void scrollLeft() {
        // Repeated calls while a pan runs extend it page by page instead of restarting it.
        panLeft();
    }

    public void scrollRight() {
        panRight();
    }

    public void setPageOnDragOver(int x, int y) {}

    protected float getCylinderAnimationFactor() {
        return getCylinderAnimationFactor(getDrawingTime());
    }

    protected float getCylinderAnimationFactor(long currentTime) {
        float scrollF = mFastScrollFactor.get(currentTime);
        float dragF = mDragFactor.get(currentTime);
        // Both factors can be up at once; the sum is capped, so 0.7 + 0.6 gives 1.
        return Math.min(1.0f, scrollF + dragF);
    }

    protected boolean isCylinderAnimating() {
        return mFastScrollFactor.isAnimating() || mDragFactor.isAnimating();
    }

    protected float getFastScrollFactor() {
        return mFastScrollFactor.get(getDrawingTime());
    }

    protected Scene getTopMostScene() {
        // The menu manager whenever it is open, otherwise the workspace.
        return (mLauncher.getMenuManager().isOpened() ? mLauncher.getMenuManager() : mLauncher.getWorkspace());
    }
}
