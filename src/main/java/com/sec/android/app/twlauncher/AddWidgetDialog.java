/*
 * Shows every installed app widget provider and every Samsung widget item as one horizontal strip
 * of AddWidgetDialogItem children, drawn only through the GL path. The items tilt, compress and
 * reflect according to the smoothed scroll speed. activate builds the strip, or reuses it after
 * suspend, and animates mFactor toward 1. deactivate animates mFactor back to 0, and
 * dispatchDrawGL hides the view and drops the children once that animation and all scrolling have
 * stopped. A tap adds the widget straight to vacant workspace cells, a long press starts a drag
 * through the DragController, and touch handling scrolls with limited overscroll and snaps on
 * release.
 */
package com.sec.android.app.twlauncher;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

class AddWidgetDialog extends LinearLayout implements AddToWorkspaceBackground.HeightProvider, DragSource, DropTarget,
        GLSurfaceViewGroup.DispatchDrawGL {

    /**
     * Contract every child must meet, because onLayout and dispatchDrawGL cast each child to it.
     * getLayoutWidth gives the step to the next child's left edge, and the result of drawGL is
     * ORed into the value dispatchDrawGL returns to ask for more frames.
     */
    interface Child {
        void drawReflection(GLCanvas canvas);

        boolean drawGL(GLCanvas canvas);
        float getLayoutWidth();
    }

    private static final String TAG = "AddWidgetDialog";
    /**
     * Shared by all instances and used for the reflection pass; reflectY and fadeOutDistance are
     * set on it each frame.
     */
    static final ReflectionShader mReflectionShader = new ReflectionShader();

    protected float mDownX;
    protected DragController mDragger;
    protected boolean mIsSingleTap;
    protected float mLastMotionX;
    protected float mLastMotionY;
    /**
     * Open/close progress from 0 (hidden) to 1 (shown), eased over 300 ms. It drives the slide-in
     * offset, the alpha, the background height and the moment the view hides itself.
     */
    ScalarAnimator mFactor = new ScalarAnimator(300,
            new DecelerateInterpolator());
    private Launcher mLauncher;
    /**
     * Right edge of the last visible child, set in onLayout; it bounds scrolling, overscroll and
     * snapping.
     */
    private int mScrollableWidth = 0;
    private ArrayList<GLCanvas.RetainedSurface> mFrameSurfaceList = new ArrayList<GLCanvas.RetainedSurface>();
    /**
     * When true, children survive a deactivate so the next activate can skip reloading them.
     */
    private boolean mSuspended = false;
    private boolean mActive = false;

    /**
     * Counts widgets added by tap or by a completed drop since the last deactivate;
     * getOpenedWidgetsCount reports it.
     */
    private int mWidgetsOpened = 0;

    /**
     * Fifteen Gaussian weights for smoothing the scroll speed, with the newest frame first.
     */
    private static float[] mWeights = new float[15];
    static {
        // Weight i is exp(-(4i/29)^2), so i=0 gives 1 and i=14 gives about 0.024. All weights are
        // then divided by their sum so they add to 1, which keeps d in dispatchDrawGL a weighted
        // average of per-frame scroll deltas.
        int degree = mWeights.length;
        float window = degree * 2 - 1;
        for (int i = 0; i < degree; i++) {
            float frac = i / window;
            float gauss = 1 / (float) Math.exp(Math.pow(4.0 * frac, 2));
            mWeights[i] = gauss;
        }
        float sum = 0;
        for (float w : mWeights)
            sum += w;
        for (int i = 0; i < degree; i++)
            mWeights[i] /= sum;
    }
    private float mLastScrollX = 0;
    /**
     * Ring buffer of per-frame scroll deltas, the same length as mWeights. mScrollHistoryIndex
     * points at the newest entry and moves backward by one slot each frame.
     */
    private float[] mScrollHistory = new float[mWeights.length];
    private int mScrollHistoryIndex = 0;

    private View.OnClickListener mMyOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A tap while the widget preview is showing only closes the preview and adds nothing.
            if (mLauncher.isAppWidgetPreviewVisible()) {
                mLauncher.showWidgetPreview(false);
            } else {
                AddWidgetDialogItem item = (AddWidgetDialogItem) view;
                // Regular providers are wrapped directly, while Samsung widgets first need a
                // freshly allocated widget id. Both kinds go into the vacant cells that the
                // workspace model reports.
                if (!item.isSamsungAppWidget()) {
                    AppWidgetProviderInfo i = item.getInfo();

                    AddWidgetItemInfo awi;
                    awi = new AddWidgetItemInfo(i);

                    mLauncher.addNewDroppedAppWidget(awi, mLauncher.getWorkspace()
                            .findAllVacantCellsFromModel());
                } else {
                    SamsungAppWidgetItem samsungAppWidgetItem = item.getSamsungAppWidgetInfo();
                    SamsungWidgetPackageManager samsungWidgetPackageManager = mLauncher.getSamsungWidgetPackageManager();
                    long widgetid = samsungWidgetPackageManager.allocWidgetId();
                    SamsungAppWidgetInfo swi = SamsungAppWidgetInfo.makeSamsungWidget(getContext(),
                            samsungAppWidgetItem, widgetid);
                    mLauncher.addNewDroppedSamsungWidget(swi, mLauncher.getWorkspace()
                            .findAllVacantCellsFromModel());
                }
                mWidgetsOpened++;
            }
        }
    };

    private View.OnLongClickListener mMyOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View aView) {
            // Only dialog items can be dragged; returning false leaves the long click unconsumed.
            if (!(aView instanceof AddWidgetDialogItem)) {
                return false;
            }
            if (mLauncher.isAppWidgetPreviewVisible()) {
                mLauncher.showWidgetPreview(false);
                return true;
            }
            AddWidgetDialogItem item = (AddWidgetDialogItem) aView;
            View view = item.getDragView();
            // Marks the item as phantom for the duration of the drag; onDropCompleted clears this
            // on every item.
            item.setPhantom();

            if (!item.isSamsungAppWidget()) {
                AppWidgetProviderInfo i = item.getInfo();

                AddWidgetItemInfo awi;
                // Providers from packages with this prefix carry their multi-cell size and
                // supported cell sizes into the drag info; other providers use the plain
                // constructor.
                if (i.provider.getPackageName().startsWith("com.sec.android.widgetapp")) {
                    awi = new AddWidgetItemInfo(i, mLauncher.getWidgetMultipleSize(i).toLong(), mLauncher.loadSupportCellSizes(i));
                } else {
                    awi = new AddWidgetItemInfo(i);
                }

                LauncherDragInfo li = new LauncherDragInfo(awi);
                // Uses drag action 1 here and 2 for Samsung widgets. The workspace receives
                // minWidth/minHeight, which loadAllWidgets has already converted to pixels.
                mDragger.startDragFromView(view, AddWidgetDialog.this, li, 1);
                mLauncher.getWorkspace().updateDragInfo(i.minWidth, i.minHeight);
            } else {
                SamsungAppWidgetItem samsungAppWidgetItem = item.getSamsungAppWidgetInfo();
                SamsungWidgetPackageManager samsungWidgetPackageManager = mLauncher.getSamsungWidgetPackageManager();
                long widgetid = samsungWidgetPackageManager.allocWidgetId();
                SamsungAppWidgetInfo swi = SamsungAppWidgetInfo.makeSamsungWidget(getContext(),
                        samsungAppWidgetItem, widgetid);
                LauncherDragInfo li = new LauncherDragInfo(swi);
                mDragger.startDragFromView(view, AddWidgetDialog.this, li, 2);
                mLauncher.getWorkspace().updateDragInfo(samsungAppWidgetItem.getWidth(1),
                        samsungAppWidgetItem.getHeight(1));
            }

            return true;
        }
    };

    private DisplayMetrics mDisplayMetrics;

    private Drawable mWidgetFrameDrawable;

    public AddWidgetDialog(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Scroll bars are drawn through GL because normal View drawing is empty in this class.
        mGLScrollBars = new GLScrollBars(this, context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Touch slop decides when a move turns into a scroll; the maximum fling velocity caps the
        // velocity read on ACTION_UP.
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        // Used by loadAllWidgets to turn provider minimum sizes from complex dimension values into
        // pixels.
        mDisplayMetrics = context.getResources().getDisplayMetrics();

        mWidgetFrameDrawable = getResources().getDrawable(R.drawable.widget_shading);

    }

    @Override
    protected boolean awakenScrollBars() {
        // Wakes the GL scroll bars, which dispatchDrawGL draws.
        return mGLScrollBars.awakenScrollBars();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // Never smaller than the view width, so a short strip still yields a full-width scroll
        // range.
        return Math.max(mScrollableWidth, getWidth());
    }

    public void setLauncher(Launcher launcher) {
        // Must be set before activate, click handling or the comparator run, since all of them
        // dereference mLauncher.
        mLauncher = launcher;
        // Registers this view so the workspace background height follows getBackgroundHeight.
        launcher.getAddToWorkspaceBackground().addHeightProvider(this);
    }

    public void setDragger(DragController dragger) {
        mDragger = dragger;
    }

    @Override
    public void onFinishInflate() {
    }

    /**
     * Orders entries by title or label. A provider with no label falls back to its application
     * label.
     */
    class WidgetComparator implements Comparator<Object> {

        /**
         * Uses plain String.compareTo, so the order is case-sensitive by character code; for
         * example "Zoo" sorts before "apple".
         */
        @Override
        public int compare(Object widget1, Object widget2) {
            String name1 = getSortName(widget1);
            String name2 = getSortName(widget2);

            return name1.compareTo(name2);
        }

        /**
         * Samsung items sort by mWidgetTitle, and providers by label, or by their application's
         * label when the label is null. If the package lookup fails, only an error is logged.
         */
        public String getSortName(Object obj) {
            String name;
            if (obj instanceof SamsungAppWidgetItem) {
                SamsungAppWidgetItem wi = (SamsungAppWidgetItem) obj;
                name = wi.mWidgetTitle;
            } else {
                AppWidgetProviderInfo w = (AppWidgetProviderInfo) obj;
                name = w.label;
                if (name == null) {
                    // no label: fall back to the application label of the provider package
                    PackageManager pm = mLauncher.getPackageManager();
                    try {
                        ApplicationInfo info = pm.getApplicationInfo(w.provider.getPackageName(), 0);
                        name = pm.getApplicationLabel(info).toString();
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e(TAG, " Getting lable of package [" + w.provider.getPackageName() + "] failed");
                    }
                }
            }
            return name;
        }
    }

    /**
     * Merges both lists into one array, sorts it, then inflates one item per entry in that order,
     * so the child index order matches the sorted order.
     */
    private void loadAllWidgets() {
        AppWidgetManager manager = AppWidgetManager.getInstance(mLauncher);
        List<AppWidgetProviderInfo> infos = manager.getInstalledProviders();
        LayoutInflater inflator = LayoutInflater.from(getContext());
        SamsungWidgetPackageManager samsungWidgetPackageManager = mLauncher.getSamsungWidgetPackageManager();
        ArrayList<SamsungAppWidgetItem> sInfos = samsungWidgetPackageManager.getWidgetItems();
        int i = 0;
        // The array is sized for exactly both lists: the first loop fills the regular providers
        // and the second the Samsung items after them.
        Object[] allWidgets = new Object[infos.size() + sInfos.size()];
        for (AppWidgetProviderInfo info : infos) {
            allWidgets[i] = info;
            i++;
        }
        for (SamsungAppWidgetItem info : sInfos) {
            allWidgets[i] = info;
            i++;
        }

        // sort samsung widgets and android widgets together by their label
        Arrays.sort(allWidgets, new WidgetComparator());

        for (Object widget : allWidgets) {
            View v = inflator.inflate(R.layout.add_widget_item, null);
            if (widget instanceof SamsungAppWidgetItem) {
                SamsungAppWidgetItem item = (SamsungAppWidgetItem) widget;
                AddWidgetDialogItem aw = (AddWidgetDialogItem) v;
                aw.setSamsungAppWidgetInfo(item);
                addView(v);
            } else {
                AppWidgetProviderInfo item = (AppWidgetProviderInfo) widget;
                addView(v);
                // Overwrites minWidth and minHeight in the provider info itself with pixel values;
                // the long-click handler later passes these pixel sizes to the workspace.
                item.minWidth = TypedValue.complexToDimensionPixelSize(
                        item.minWidth, mDisplayMetrics);
                item.minHeight = TypedValue.complexToDimensionPixelSize(
                        item.minHeight, mDisplayMetrics);
                AddWidgetDialogItem aw = (AddWidgetDialogItem) v;
                aw.setInfo(item);
            }

            // Every item gets the same shared click and long-click listeners.
            v.setOnClickListener(mMyOnClickListener);
            v.setOnLongClickListener(mMyOnLongClickListener);

        }

    }

    public void activate() {
        // Resuming after suspend keeps the existing children and scroll position, and only clears
        // the flag.
        if (mSuspended) {
            // The dialog is suspended, i.e. children are hidden but not removed
            mSuspended = false;
        } else {
            // The dialog is not suspended, remove all children so we can add fresh children
            // and reset the horizontal scroll
            removeAllViews();
            loadAllWidgets();
            // A fresh load resets both the current and the target scroll to the strip's start.
            mScrollX = 0;
            mTargetScroll = 0;
        }
        mActive = true;
        mLauncher.getAddToWorkspaceBackground().setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        // Starts the slide-in; requestFrame makes dispatchDrawGL run, and it keeps asking for
        // frames while mFactor animates.
        mFactor.to(1);
        GLSurfaceViewGroup.requestFrame(this);
        Workspace w = mLauncher.getWorkspace();
        // Shifts and zooms the workspace while the dialog is open; deactivate sets both back to 0.
        w.setExternalBottomOffset(65.0f);
        w.setExternalZoomFactor(1.0f);
    }

    public void deactivate() {
        // Only starts the slide-out. dispatchDrawGL removes the children later, once the factor
        // reaches 0, unless the dialog is suspended by then.
        mFactor.to(0);
        GLSurfaceViewGroup.requestFrame(this);
        Workspace w = mLauncher.getWorkspace();
        w.setExternalBottomOffset(0.0f);
        w.setExternalZoomFactor(0.0f);
        // Clears the suspended flag, so a plain deactivate after a suspend lets the children be
        // dropped.
        mSuspended = false;
        mActive = false;
        mWidgetsOpened = 0;
    }

    public void suspend() {
        // Order matters: deactivate clears mSuspended, so the flag has to be set afterwards.
        deactivate();
        mSuspended = true;
    }

    public boolean isActive() {
        return mActive;
    }

    public boolean isSuspended() {
        return mSuspended;
    }

    @Override
    public float getBackgroundHeight() {
        // Grows from 0 when hidden to 120 when fully shown; a factor of 0.5 gives 60.
        return 120 * mFactor.get(getDrawingTime());
    }

    private GLScrollBars mGLScrollBars;

    /**
     * Takes the child's center offset from the screen center (mScrollX plus half the width) and
     * scales it by compress, so fast scrolling pulls items toward the middle. The canvas is then
     * rotated about the Y axis there, and shifted back by half the child's width so the child
     * draws from its left edge. Example: width 480, mScrollX 0, child left 360 and width 120 give
     * offset 180; with compress 0.825 that becomes 148.5, so the canvas moves to 388.5.
     */
    private void translateForChild(GLCanvas canvas, View child, float rotate, float compress) {
        float hw = getWidth() / 2;
        float chw = child.getWidth() / 2;
        float screenCenter = mScrollX + hw;
        float centerOffset = child.getLeft() + chw - screenCenter;
        centerOffset *= compress;
        canvas.translate(screenCenter + centerOffset, 0);
        canvas.rotateY(rotate);
        canvas.translate(-chw, 0);
    }

    @Override
    public boolean dispatchDrawGL(GLCanvas canvas) {

        // Collects whether any part of the drawing needs another frame.
        boolean more = false;
        long time = getDrawingTime();
        float factor = mFactor.get(time);
        int childCount = getChildCount();
        if (factor > 0 && childCount > 0) {
            canvas.save();
            // Slides in from the right: at factor 0 the offset is a full width and at factor 1 it
            // is none; the alpha follows the same factor.
            canvas.translate(getWidth() * (1 - factor), 0);
            canvas.accumulateAlpha(factor);
            float scrollX = mScrollX;
            // Moves the ring index back one slot and stores this frame's scroll delta there. Slot
            // index+i then holds the delta from i frames ago and pairs with mWeights[i].
            mScrollHistoryIndex = (mScrollHistoryIndex - 1 + mScrollHistory.length)
                    % mScrollHistory.length;
            mScrollHistory[mScrollHistoryIndex] = scrollX - mLastScrollX;
            mLastScrollX = scrollX;
            // smoothed scroll speed, weighted over the recent frames
            float d = 0;
            for (int i = 0; i < mScrollHistory.length; i++) {
                d += mScrollHistory[(mScrollHistoryIndex + i) % mScrollHistory.length]
                        * mWeights[i];
            }
            // Any nonzero smoothed speed asks for another frame, so the tilt keeps easing after
            // scrolling stops until old deltas leave the 15-frame window.
            more |= d != 0;
            // Tilt is d/70 clamped to [-1, 1] times 60 degrees, spacing shrinks by |d|/200, and
            // the cull margin widens by |d|. Example: d=35 gives 30 degrees, compress 0.825 and
            // margin 35; d=140 gives the clamped 60 degrees and compress 0.3.
            float rotate = (float) Math.max(-1.0, Math.min(1.0, d / 70.0)) * 60;
            float compress = 1 - (Math.abs(d)) / 200;
            int cullMargin = (int) Math.abs(d);
            // The reflection pass runs first, darkened to 40% colour through the reflection
            // shader. Its mirror line is the canvas height minus this view's height plus the
            // play_pause view's height, and it fades over 100 units.
            canvas.save();
            canvas.accumulateColor(0.4f, 0.4f, 0.4f);
            canvas.setShaderProgram(mReflectionShader);
            View playPause = findViewById(R.id.play_pause);
            int reflectionHeight = playPause.getHeight();
            canvas.setShaderUniform("reflectY", canvas.getHeight() - getHeight()
                    + reflectionHeight);
            canvas.setShaderUniform("fadeOutDistance", 100.0f);
            for (int i = 0; i < getChildCount(); i++) {
                View c = getChildAt(i);
                // Draws only children that overlap the visible range widened by cullMargin on each
                // side, so tilted items near the edges still appear.
                if (c.getRight() + cullMargin > mScrollX && c.getLeft() - cullMargin < mScrollX + getWidth()) {
                    canvas.save();
                    translateForChild(canvas, c, rotate, compress);
                    ((Child) c).drawReflection(canvas);
                    canvas.restore();
                }
            }
            canvas.restore();
            // Second pass draws the items themselves with the same culling and transform as their
            // reflections.
            for (int i = 0; i < getChildCount(); i++) {
                View c = getChildAt(i);
                if (c.getRight() + cullMargin > mScrollX && c.getLeft() - cullMargin < mScrollX + getWidth()) {
                    canvas.save();
                    translateForChild(canvas, c, rotate, compress);
                    more |= ((Child) c).drawGL(canvas);
                    canvas.restore();
                }
            }
            if (mGLScrollBars.isHorizontalScrollBarDrawing()) {
                more |= mGLScrollBars.drawHorizontalScrollBar(canvas,
                        computeHorizontalScrollRange(), computeHorizontalScrollOffset(),
                        computeHorizontalScrollExtent());
            }
            canvas.restore();
            canvas.addTransRefSelf(this);
        }
        // While the open/close or snap animation runs, frames keep coming and the scroll bars stay
        // awake.
        if (mFactor.isAnimating() || mScroller.isAnimating()) {
            more = true;
            mGLScrollBars.awakenScrollBars();
        }
        // Once fully closed and nothing needs another frame, the view hides and drops its
        // children, unless suspended, so that activate can reuse them.
        if (!more && mFactor.get() == 0) {
            setVisibility(INVISIBLE);
            if (!mSuspended) {
                removeAllViews();
            }
        }
        return more;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void onPreDragStart(View view, int dragAction) {
        // Hands the dragged view to the workspace's external drag handling; reqExtEndDrag in
        // onDropCompleted ends it.
        mLauncher.getWorkspace().reqExtStartDrag(view);
    }

    @Override
    public void onDropCompleted(View target, float x, float y, float xOffset, float yOffset,
            boolean success, Object dragInfo) {
        // Runs whether or not the drop succeeded: ends the external drag, clears the phantom state
        // on every item and counts one more opened widget.
        mLauncher.getWorkspace().reqExtEndDrag();
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c instanceof AddWidgetDialogItem) {
                AddWidgetDialogItem item = (AddWidgetDialogItem) c;
                item.clearPhantom();
            }
        }
        mWidgetsOpened++;
    }

    /**
     * REST waits, SCROLLING means this view consumes horizontal moves, and VERTICAL leaves moves
     * to other views until the gesture ends.
     */
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;
    private static final int TOUCH_STATE_VERTICAL = 2;

    protected VelocityTracker mVelocityTracker;
    protected int mTouchState = TOUCH_STATE_REST;
    /*
     * Velocity of a swipe (in pixels per second) to force a snap to the
     * next/previous page.
     */
    protected int SNAP_VELOCITY = 200;

    /**
     * Scroll position of the last snap. A fling steps one view width from here, not from the
     * current mScrollX.
     */
    protected int mTargetScroll;
    protected int mTouchSlop;
    protected int mMaximumVelocity;
    protected Interpolator mViscousFluid = new ViscousFluidInterpolator();
    /**
     * Drives mScrollX during snaps; computeScroll samples it.
     */
    protected ScalarAnimator mScroller = new ScalarAnimator(mViscousFluid);

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Created lazily and shared with onTouchEvent, which releases it after a scrolling
        // ACTION_UP.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        final int action = ev.getAction();

        /*
         * Shortcut the most recurring case: the user is in the dragging state
         * and he is moving his finger.  We want to intercept this motion.
         */
        if ((action == MotionEvent.ACTION_MOVE) &&
                (mTouchState == TOUCH_STATE_SCROLLING)) {
            // Scrolling
            return true;
        } else if ((action == MotionEvent.ACTION_MOVE) &&
                (mTouchState == TOUCH_STATE_VERTICAL)) {
            // just pass it to the next on in the hierarchy and don't intercept
            return false;
        }

        final float x = ev.getX();
        final float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Horizontal distance is measured from the down point and vertical distance from
                // mLastMotionY. With slop 16, dx 20 and dy 30 become VERTICAL, while dx 20 and dy
                // 10 become SCROLLING.
                int xDiff = (int) Math.abs(x - mDownX);
                int yDiff = (int) Math.abs(y - mLastMotionY);

                boolean xMoved = xDiff > mTouchSlop;
                boolean yMoved = yDiff > mTouchSlop;

                if (xMoved || yMoved) {
                    if ((xDiff < yDiff) && (yMoved)) {
                        mTouchState = TOUCH_STATE_VERTICAL;
                    } else if (xMoved) {
                        // Scroll if the user moved far enough along the X axis
                        mTouchState = TOUCH_STATE_SCROLLING;
                    } else {
                        mLastMotionX = x;
                    }
                } else {
                    mLastMotionX = x;
                }
                break;

            case MotionEvent.ACTION_DOWN:
                // Remember where the motion event started
                mLastMotionX = x;
                mDownX = x;
                mLastMotionY = y;
                // A touch landing during a snap animation is intercepted at once, so the finger
                // takes over the moving strip.
                mTouchState = mScroller.isAnimating() ? TOUCH_STATE_SCROLLING
                : TOUCH_STATE_REST;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release the drag
                mTouchState = TOUCH_STATE_REST;
                break;
        }

        // Intercepts only in the scrolling state, so children still receive taps and long presses
        // otherwise.
        return mTouchState == TOUCH_STATE_SCROLLING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Always consumes the event, so later moves and the up event keep arriving here.
        boolean rc = true;
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:

                /*
                 * If being flinged and user touches, stop the fling.
                 */
                mScroller.abort();

                // Remember where the motion event started
                mLastMotionX = x;
                mDownX = x;
                mLastMotionY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                // Scrolls only in the state set by onInterceptTouchEvent. While mIsSingleTap is
                // set, moves within touch slop are ignored, and the first larger move clears the
                // flag.
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    final int deltaX = (int) (mLastMotionX - x);
                    int deltaY = (int) (mLastMotionY - y);
                    if (mIsSingleTap) {
                        if ((Math.abs(deltaX) > mTouchSlop) || (Math.abs(deltaY) > mTouchSlop)) {
                            mIsSingleTap = false;
                        } else {
                            break;
                        }
                    }

                    mLastMotionX = x;

                    // right is positive scroll
                    if (deltaX < 0) {
                        // A finger moving right (negative deltaX) scrolls left, taking the full
                        // step while mScrollX is positive. From 0 or below, the step is limited so
                        // the strip stops at minus half the width. Example: width 480, mScrollX
                        // -200, deltaX -100 gives max(-40, -100) = -40, ending at -240.
                        int minOverScrollXBefore = -(getWidth() / 2);
                        if (mScrollX > minOverScrollXBefore) {
                            if (mScrollX > 0) {
                                scrollBy(deltaX, 0);
                            } else {
                                scrollBy(Math.max(minOverScrollXBefore - mScrollX, deltaX), 0);
                            }
                        }
                    } else if (deltaX > 0) {
                        // The right limit is the last scrollable position plus half a width;
                        // scrollable width 1200 and width 480 give 720 + 240 = 960.
                        int maxOverScrollXAfter = (mScrollableWidth - getWidth())
                                + (getWidth() / 2);
                        if (mScrollX < maxOverScrollXAfter) {
                            scrollBy(Math.min(maxOverScrollXAfter - mScrollX, deltaX), 0);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    if (mIsSingleTap) {
                        mIsSingleTap = false;
                    } else {
                        final VelocityTracker velocityTracker = mVelocityTracker;
                        // Velocity is in pixels per second and capped by the maximum fling
                        // velocity.
                        velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                        int velocityX = (int) velocityTracker.getXVelocity();

                        mScroller.setInterpolator(mViscousFluid);
                        final int screenWidth = getWidth();

                        // A fast positive velocity (finger moving right) goes one view width back
                        // from the last target, and a fast negative one goes forward. Slower
                        // releases, or a fling while a snap is still running, snap to the nearest
                        // slot, and snapToPixel clamps all of them.
                        if (velocityX > SNAP_VELOCITY && !mScroller.isAnimating()) {
                            // Fling hard enough to move left
                            snapToPixel(mTargetScroll - screenWidth);
                        } else if (velocityX < -SNAP_VELOCITY && !mScroller.isAnimating()) {
                            // Fling hard enough to move right
                            snapToPixel(mTargetScroll + screenWidth);
                        } else {
                            snapToNearestItem(mScrollX);
                        }

                        GLSurfaceViewGroup.requestFrame(this);
                    }

                    // Released only at the end of a scrolling gesture; onInterceptTouchEvent or
                    // this method creates the next one.
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                mTouchState = TOUCH_STATE_REST;
                break;
            case MotionEvent.ACTION_CANCEL:
                mTouchState = TOUCH_STATE_REST;
                break;
        }
        return rc;
    }

    /**
     * Slots are a quarter of the view width, matching the child width from onMeasure. With width
     * 480 the slot is 120: scrollX 250 rounds 2.08 to 2 and gives 240, while scrollX -100 rounds
     * to -1 and gives -120, which snapToPixel clamps to 0.
     */
    private void snapToNearestItem(int scrollX) {

        float width = getWidth() / 4;
        int targetIndex = Math.round(scrollX / width);

        snapToPixel((int) (targetIndex * width));
    }

    private void snapToPixel(int target) {
        // Clamps to [0, mScrollableWidth - width]; when the strip is narrower than the view, the
        // upper bound is negative and the result is 0.
        int clampedTarget = Math.max(0, Math.min(target, mScrollableWidth - getWidth()));
        // Animates from the current position over 400 ms and records the target for the next
        // fling.
        mScroller.start(mScrollX, clampedTarget, 400);
        mTargetScroll = clampedTarget;
    }

    @Override
    public void computeScroll() {
        if (mScroller.isAnimating()) {
            // Rounds the animator's value at the current uptime; postInvalidate requests another
            // pass while the animation runs.
            mScrollX = Math.round(mScroller.get(SystemClock.uptimeMillis()));
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Each child gets a quarter of the given width with the same mode and the full height
            // spec; a 480 width gives 120 per child.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width / 4, MeasureSpec.getMode(widthMeasureSpec)),
                    heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Places children left to right from x 0 at their measured size, but advances by
        // getLayoutWidth, so spacing can differ from width. mScrollableWidth ends at the last
        // VISIBLE child, so trailing hidden children add no scroll range.
        float w = 0;
        float visibleRight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            final int childWidth = child.getMeasuredWidth();
            float width = ((Child) child).getLayoutWidth();
            child.layout((int) w, 0, (int) w + childWidth, child.getMeasuredHeight());
            if (child.getVisibility() == VISIBLE) {
                visibleRight = w + childWidth;
            }
            w += width;
        }
        mScrollableWidth = (int) visibleRight;
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            Object dragInfo) {
        // Accepts only drags started from this dialog; onDrop then returns false and does nothing
        // with them.
        return source == this;
    }

    @Override
    public void getDropHitRect(Rect outRect) {
        super.getHitRect(outRect);
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
    }

    @Override
    public boolean onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        return false;
    }

    /**
     * Reset to 0 by deactivate and incremented by taps and completed drops.
     */
    public int getOpenedWidgetsCount() {
        return mWidgetsOpened;
    }
}
