package com.sec.android.app.twlauncher;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * The home screen: a Scene of CellLayout pages.
 */
public class Workspace extends Scene implements DropTarget, GLSurfaceViewGroup.DispatchDrawGL {
    /**
     * Container of the items that lie on the pages themselves, not in a folder.
     */
    static final long CONTAINER_DESKTOP = -100;

    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;
    private static final int TOUCH_STATE_PAGE_INDICATOR = 2;

    // At an external zoom factor of 1 the pages are drawn at 80% of their size.
    private static final float EXTERNAL_ZOOM = 0.2f;

    private ScalarAnimator mExternalBottomOffset = new ScalarAnimator(300, new DecelerateInterpolator());
    private ScalarAnimator mExternalZoomFactor = new ScalarAnimator(300, new DecelerateInterpolator());
    private boolean mSeekBarScrolling;

    // Cells the item being dragged in from outside covers (updateDragInfo).
    private int mDragSpanX = 1;
    private int mDragSpanY = 1;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScrollInterpolator = new ViscousFluidInterpolator();
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).layout(i * (r - l), 0, (i + 1) * (r - l), b - t);
        }
        if (mFirstLayout) {
            mFirstLayout = false;
            mScrollX = mCurrentScreen * (r - l);
            mPageIndicator = new PageIndicator(getResources(), R.drawable.fastscroll_bar, R.drawable.fastscroll_thumb,
                    R.drawable.fastscroll_panel, 24, -80, R.drawable.page_indicator, 12, r - l, 9,
                    mPageIndicatorTop, 8, false, this);
            mPageIndicator.centerCurrentPage(count, mCurrentScreen);
        }
    }

    /**
     * The pages are drawn through GL, so a request to draw again asks for a frame.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        GLSurfaceViewGroup.requestFrame(this);
    }

    /**
     * A long press on a page reaches the listener with the page's CellLayout.CellInfo as its tag.
     */
    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).setOnLongClickListener(l);
        }
    }

    /**
     * The third argument is the duration of the snap in milliseconds.
     */
    @Override
    protected void snapToScreen(Interpolator interpolator, int whichScreen, int duration) {
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        mNextScreen = whichScreen;
        mScroller.setInterpolator(interpolator);
        mScroller.start(mScrollX, whichScreen * getWidth(), duration);
        if (mPageIndicator != null) {
            mPageIndicator.centerCurrentPage(getChildCount(), whichScreen);
        }
        invalidate();
    }

    private void snapToDestination() {
        final int width = getWidth();
        snapToScreen((mScrollX + width / 2) / width);
    }

    @Override
    public void computeScroll() {
        if (mScroller.isAnimating()) {
            mScrollX = Math.round(mScroller.get(SystemClock.uptimeMillis()));
        } else if (mNextScreen != -1) {
            mScrollX = Math.round(mScroller.get());
            mCurrentScreen = mNextScreen;
            mNextScreen = -1;
            if (mPageIndicator != null && !mPageIndicator.inSeekBarMode()) {
                mPageIndicator.centerCurrentPage(getChildCount(), mCurrentScreen);
            }
        }
    }

    int getCurrentScreen() {
        return mCurrentScreen;
    }

    CellLayout getScreenAt(int index) {
        return (CellLayout) getChildAt(index);
    }

    /**
     * Places a view on a page, in the cells given.
     */
    void addInScreen(View child, int screen, int cellX, int cellY, int spanX, int spanY) {
        getScreenAt(screen).addViewToCell(child, cellX, cellY, spanX, spanY);
    }

    private void touchDown(float x, float y) {
        mLastMotionX = x;
        mLastMotionY = y;
        mDownX = x;
        mTouchedPageIndicatorIndex = getPageIndicatorArea((int) x, (int) y);
        if (mTouchedPageIndicatorIndex != -1) {
            // Held on the current page's icon, the indicator turns into a seek bar.
            mPageIndicator.enterSeekBarMode((int) x, (int) y, false);
            mTouchState = TOUCH_STATE_PAGE_INDICATOR;
        } else if (mScroller.isAnimating()) {
            // A touch on moving pages stops them and takes them over.
            mScroller.abort();
            mTouchState = TOUCH_STATE_SCROLLING;
        } else {
            mTouchState = TOUCH_STATE_REST;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
            return true;
        }
        final float x = ev.getX();
        final float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if ((int) Math.abs(x - mLastMotionX) > mTouchSlop) {
                    mTouchState = TOUCH_STATE_SCROLLING;
                    mLastMotionX = x;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mTouchState = TOUCH_STATE_REST;
                break;
        }
        return mTouchState != TOUCH_STATE_REST;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        final float x = ev.getX();
        final float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // onInterceptTouchEvent has taken it in (touchDown).
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchState == TOUCH_STATE_PAGE_INDICATOR) {
                    if (mPageIndicator.inSeekBarMode()) {
                        if (!mSeekBarScrolling) {
                            mSeekBarScrolling = true;
                            setFastScrollFactor();
                        }
                        // The thumb follows the finger and the pages follow the thumb.
                        mScrollX = mPageIndicator.getTouchScrollOffset((int) x, (int) y, true);
                        invalidate();
                    } else if (!mPageIndicator.isInPageIndicator((int) x, (int) y)) {
                        mPageIndicator.resetFastScrollTimer();
                        mTouchState = TOUCH_STATE_REST;
                    }
                    break;
                }
                if (mTouchState == TOUCH_STATE_REST && (int) Math.abs(x - mLastMotionX) > mTouchSlop) {
                    mTouchState = TOUCH_STATE_SCROLLING;
                    mLastMotionX = x;
                }
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    final int deltaX = (int) (mLastMotionX - x);
                    mLastMotionX = x;
                    mScrollX = Math.max(0, Math.min(mScrollX + deltaX, (getChildCount() - 1) * getWidth()));
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchState == TOUCH_STATE_PAGE_INDICATOR) {
                    if (mPageIndicator.inSeekBarMode()) {
                        final int page = mPageIndicator.getCurrentPage();
                        mSeekBarScrolling = false;
                        clearFastScrollFactor();
                        snapToScreen(page);
                    } else {
                        // A tap on an icon goes to its page.
                        mPageIndicator.resetFastScrollTimer();
                        final int page = getPageIndicatorArea((int) x, (int) y);
                        if (page != -1) {
                            snapToScreen(page);
                        }
                    }
                } else if (mTouchState == TOUCH_STATE_SCROLLING) {
                    snapAfterDrag();
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mTouchState = TOUCH_STATE_REST;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == TOUCH_STATE_PAGE_INDICATOR) {
                    mSeekBarScrolling = false;
                    clearFastScrollFactor();
                }
                if (mTouchState != TOUCH_STATE_REST) {
                    snapToDestination();
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mTouchState = TOUCH_STATE_REST;
                break;
        }
        return true;
    }

    /**
     * While a bottom strip is shown (Add to home), the pages move up by offset pixels.
     */
    void setExternalBottomOffset(float offset) {
        mExternalBottomOffset.to(offset);
        invalidate();
    }

    /**
     * 0 draws the pages at full size, 1 shrinks them about the top centre to make room for the
     * strip, with their backgrounds shown.
     */
    void setExternalZoomFactor(float factor) {
        mExternalZoomFactor.to(factor);
        invalidate();
    }

    public boolean dispatchDrawGL(GLCanvas canvas) {
        final long time = getDrawingTime();
        final int width = getWidth();
        final float offset = mExternalBottomOffset.get(time);
        final float zoom = mExternalZoomFactor.get(time);
        final float scale = 1.0f - EXTERNAL_ZOOM * zoom;
        final float backgroundFactor = Math.max(getCylinderAnimationFactor(time), zoom);
        final float dragFactor = mDragFactor.get(time);
        final float centerX = mScrollX + width / 2.0f;

        canvas.save();
        canvas.translate(centerX, -offset);
        canvas.scale(scale, scale);
        canvas.translate(-centerX, 0);

        boolean more = false;
        final float halfVisible = width / 2.0f / scale;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final CellLayout page = getScreenAt(i);
            if (page.getRight() <= centerX - halfVisible || page.getLeft() >= centerX + halfVisible) {
                continue;
            }
            canvas.save();
            canvas.translate(page.getLeft(), page.getTop());
            if (backgroundFactor > 0) {
                drawPageBackground(canvas, backgroundFactor);
            }
            // The page that takes a drop is outlined while something is dragged over the pages.
            if (dragFactor > 0 && i == mCurrentScreen) {
                drawPageBorder(canvas, dragFactor);
            }
            more |= page.dispatchDrawGL(canvas);
            canvas.restore();
        }
        if (mPageIndicator != null) {
            more |= mPageIndicator.draw(canvas, mScrollX);
        }
        canvas.restore();

        more |= mScroller.isAnimating() || mNextScreen != -1 || isCylinderAnimating()
                || mExternalBottomOffset.isAnimating() || mExternalZoomFactor.isAnimating();
        return more;
    }

    /**
     * The vacant cells of the current page, from the items stored on it.
     */
    CellLayout.CellInfo findAllVacantCellsFromModel() {
        final CellLayout.CellInfo cellInfo = new CellLayout.CellInfo();
        cellInfo.screen = mCurrentScreen;
        final LauncherDatabase helper = new LauncherDatabase(getContext());
        try {
            final Cursor c = helper.getReadableDatabase().query(LauncherDatabase.TABLE_WORKSPACE_ITEM,
                    new String[] { "cellX", "cellY", "spanX", "spanY" }, "container=? AND screen=?",
                    new String[] { String.valueOf(CONTAINER_DESKTOP), String.valueOf(mCurrentScreen) },
                    null, null, null);
            try {
                while (c.moveToNext()) {
                    final int cellX = c.getInt(0);
                    final int cellY = c.getInt(1);
                    for (int x = cellX; x < cellX + c.getInt(2); x++) {
                        for (int y = cellY; y < cellY + c.getInt(3); y++) {
                            cellInfo.occupied[x][y] = true;
                        }
                    }
                }
            } finally {
                c.close();
            }
        } finally {
            helper.close();
        }
        return cellInfo;
    }

    /**
     * Size in pixels of the item a drag from outside brings (a widget's minimum size).
     */
    void updateDragInfo(int width, int height) {
        final int[] span = CellLayout.rectToCell(getResources(), width, height);
        mDragSpanX = span[0];
        mDragSpanY = span[1];
    }

    /**
     * A drag that started outside the pages begins: the pages show their backgrounds and the
     * current page its outline until reqExtEndDrag.
     */
    void reqExtStartDrag(View view) {
        mDragFactor.to(1);
        invalidate();
    }

    void reqExtEndDrag() {
        mDragFactor.to(0);
        clearPendingDragScroll();
        invalidate();
    }

    /**
     * The cell of the current page under a point of this view, through the external offset and
     * zoom the pages are drawn with.
     */
    private void pointToCurrentPageCell(int x, int y, int[] cellXY) {
        final int width = getWidth();
        final float scale = 1.0f - EXTERNAL_ZOOM * mExternalZoomFactor.get();
        final CellLayout page = getScreenAt(mCurrentScreen);
        final float pageX = mScrollX + width / 2.0f + (x - width / 2.0f) / scale - page.getLeft();
        final float pageY = (y + mExternalBottomOffset.get()) / scale - page.getTop();
        page.pointToCell((int) pageX, (int) pageY, cellXY);
    }

    /**
     * A widget, or an app that becomes a shortcut; not a folder, nor an item of the main menu,
     * which lies open over the pages while its items are dragged.
     */
    private boolean isWorkspaceDrag(Object dragInfo) {
        if (!(dragInfo instanceof LauncherDragInfo)) {
            return false;
        }
        final ItemInfo item = ((LauncherDragInfo) dragInfo).getDraggingItemInfo();
        return item instanceof AddWidgetItemInfo || item instanceof SamsungAppWidgetInfo
                || (item instanceof ApplicationInfo && !(item instanceof FolderInfo)
                        && !mLauncher.getMenuManager().isOpened());
    }

    /**
     * The current page's vacant cells with the cell at the dragged view's top left as the place.
     */
    private CellLayout.CellInfo findDropCell(int x, int y, int xOffset, int yOffset) {
        final CellLayout.CellInfo cellInfo = findAllVacantCellsFromModel();
        final int[] cellXY = new int[2];
        pointToCurrentPageCell(x - xOffset, y - yOffset, cellXY);
        cellInfo.cellX = cellXY[0];
        cellInfo.cellY = cellXY[1];
        cellInfo.spanX = mDragSpanX;
        cellInfo.spanY = mDragSpanY;
        return cellInfo;
    }

    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        if (!isWorkspaceDrag(dragInfo)) {
            return false;
        }
        final CellLayout.CellInfo cellInfo = findDropCell(x, y, xOffset, yOffset);
        return cellInfo.isVacant(cellInfo.cellX, cellInfo.cellY, cellInfo.spanX, cellInfo.spanY);
    }

    public boolean onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        final ItemInfo item = ((LauncherDragInfo) dragInfo).getDraggingItemInfo();
        final CellLayout.CellInfo cellInfo = findDropCell(x, y, xOffset, yOffset);
        if (item instanceof AddWidgetItemInfo) {
            mLauncher.addNewDroppedAppWidget((AddWidgetItemInfo) item, cellInfo);
        } else if (item instanceof SamsungAppWidgetInfo) {
            mLauncher.addNewDroppedSamsungWidget((SamsungAppWidgetInfo) item, cellInfo);
        } else {
            // A shortcut: a copy of the app.
            mLauncher.addItem(new ApplicationInfo((ApplicationInfo) item), cellInfo);
        }
        return true;
    }

    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
    }

    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
    }

    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
    }

    public void getDropHitRect(Rect outRect) {
        getHitRect(outRect);
    }
}
