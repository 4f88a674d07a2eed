package com.sec.android.app.twlauncher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.HashMap;

/**
 * One home-screen page: a grid of cells that holds shortcuts, folders and widgets.
 */
public class CellLayout extends ViewGroup implements GLSurfaceViewGroup.DispatchDrawGL {
    static final int COUNT_X = 4;
    static final int COUNT_Y = 4;

    /**
     * A place on a page: the item under a touch (cell is null on an empty place), or, from
     * Workspace.findAllVacantCellsFromModel, the page's cells that stored items leave free.
     */
    static final class CellInfo {
        View cell;
        int cellX = -1;
        int cellY = -1;
        int spanX = 1;
        int spanY = 1;
        int screen;
        /**
         * [x][y] true where a stored item lies.
         */
        boolean[][] occupied = new boolean[COUNT_X][COUNT_Y];

        /**
         * Puts into cellXY a place where spanX by spanY cells are all vacant: the cell this info
         * names when it has one and the span fits there, else the first place row by row.
         * Returns false when the page has no such place.
         */
        boolean findCellForSpan(int[] cellXY, int spanX, int spanY) {
            // cellX of -1 means no cell is named. The named cell is tried with the requested span,
            // not with this info's own span.
            if (cellX != -1 && isVacant(cellX, cellY, spanX, spanY)) {
                cellXY[0] = cellX;
                cellXY[1] = cellY;
                return true;
            }
            // The bounds keep the whole span inside the grid. A span larger than the grid finds no
            // place and returns false.
            for (int y = 0; y + spanY <= COUNT_Y; y++) {
                for (int x = 0; x + spanX <= COUNT_X; x++) {
                    if (isVacant(x, y, spanX, spanY)) {
                        cellXY[0] = x;
                        cellXY[1] = y;
                        return true;
                    }
                }
            }
            return false;
        }

        boolean isVacant(int cellX, int cellY, int spanX, int spanY) {
            // A place that reaches past the grid or starts at a negative cell is never vacant.
            if (cellX < 0 || cellY < 0 || cellX + spanX > COUNT_X || cellY + spanY > COUNT_Y) {
                return false;
            }
            for (int x = cellX; x < cellX + spanX; x++) {
                for (int y = cellY; y < cellY + spanY; y++) {
                    if (occupied[x][y]) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    static class LayoutParams extends ViewGroup.LayoutParams {
        int cellX;
        int cellY;
        int cellHSpan;
        int cellVSpan;

        LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }
    }

    private final CellInfo mCellInfo = new CellInfo();
    private final Rect mRect = new Rect();

    // The grid covers the page background's area: four columns across the page, four rows down
    // the background's height.
    private final int mCellHeight;

    /**
     * Children that cannot draw to GL are drawn from a bitmap of them: a widget host view from
     * its custom cache, any other view from a GLChildSurface.
     */
    private final HashMap<View, GLCanvas.RetainedSurface> mChildSurfaces = new HashMap<View, GLCanvas.RetainedSurface>();

    private final LauncherAppWidgetHostView.OnUpdateListener mWidgetUpdateListener = new LauncherAppWidgetHostView.OnUpdateListener() {
        public void onWidgetUpdated(LauncherAppWidgetHostView view) {
            // The custom cache was drawn again for new content; its bitmap is uploaded anew.
            mChildSurfaces.remove(view);
        }
    };

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The row height comes from the page background's height, not from this view's height. A
        // background of 400 pixels gives rows of 100.
        mCellHeight = getResources().getDimensionPixelSize(R.dimen.page_background_height) / COUNT_Y;
    }

    int getCellWidth() {
        return getWidth() / COUNT_X;
    }

    /**
     * Cells needed across and down for a size in pixels, at least one and at most the grid. A
     * page spans the screen's width.
     */
    static int[] rectToCell(Resources res, int width, int height) {
        int cellWidth = res.getDisplayMetrics().widthPixels / COUNT_X;
        int cellHeight = res.getDimensionPixelSize(R.dimen.page_background_height) / COUNT_Y;
        // This is a ceiling division. A width of 130 with cells of 120 needs 2 columns. A size of
        // 0 gives 0, which the clamp below raises to 1.
        int spanX = (width + cellWidth - 1) / cellWidth;
        int spanY = (height + cellHeight - 1) / cellHeight;
        return new int[] {
                Math.max(1, Math.min(COUNT_X, spanX)), Math.max(1, Math.min(COUNT_Y, spanY))
        };
    }

    /**
     * The cell under a point of this page, clamped to the grid.
     */
    void pointToCell(int x, int y, int[] cellXY) {
        // A point left of or above the page rounds toward zero and is clamped, so it lands on cell
        // 0.
        cellXY[0] = Math.max(0, Math.min(COUNT_X - 1, x / getCellWidth()));
        cellXY[1] = Math.max(0, Math.min(COUNT_Y - 1, y / mCellHeight));
    }

    void addViewToCell(View child, int cellX, int cellY, int spanX, int spanY) {
        addView(child, new LayoutParams(cellX, cellY, spanX, spanY));
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // A widget host view gets the listener, so a redraw of its cache drops its stale surface.
        if (child instanceof LauncherAppWidgetHostView) {
            ((LauncherAppWidgetHostView) child).mOnUpdateListener = mWidgetUpdateListener;
        }
        GLSurfaceViewGroup.requestFrame(this);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // A removed child's surface is dropped, so the map never holds views that left the page.
        mChildSurfaces.remove(child);
        GLSurfaceViewGroup.requestFrame(this);
    }

    /**
     * Remembers what a touch lands on, so that a long press finds it in getTag().
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            final int x = (int) ev.getX();
            final int y = (int) ev.getY();
            final CellInfo cellInfo = mCellInfo;
            cellInfo.cell = null;
            // The search runs from the last child down, so the child drawn on top wins an overlap.
            for (int i = getChildCount() - 1; i >= 0; i--) {
                final View child = getChildAt(i);
                if (child.getVisibility() == VISIBLE) {
                    child.getHitRect(mRect);
                    if (mRect.contains(x, y)) {
                        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                        cellInfo.cell = child;
                        cellInfo.cellX = lp.cellX;
                        cellInfo.cellY = lp.cellY;
                        cellInfo.spanX = lp.cellHSpan;
                        cellInfo.spanY = lp.cellVSpan;
                        break;
                    }
                }
            }
            // An empty place records the cell under the touch with a 1 by 1 span.
            if (cellInfo.cell == null) {
                int[] cellXY = new int[2];
                pointToCell(x, y, cellXY);
                cellInfo.cellX = cellXY[0];
                cellInfo.cellY = cellXY[1];
                cellInfo.spanX = 1;
                cellInfo.spanY = 1;
            }
            // screen is this page's index in its parent.
            cellInfo.screen = ((ViewGroup) getParent()).indexOfChild(this);
            setTag(cellInfo);
        }
        // This method only records the touch. It never takes the gesture from the children.
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        final int cellWidth = width / COUNT_X;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // A child is sized to exactly its span of cells. A 2 by 1 widget with cells of 120 by
            // 100 gets 240 by 100.
            child.measure(MeasureSpec.makeMeasureSpec(lp.cellHSpan * cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.cellVSpan * mCellHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int cellWidth = (r - l) / COUNT_X;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            final int left = lp.cellX * cellWidth;
            final int top = lp.cellY * mCellHeight;
            // Children sit at their cell's top left and take their measured size.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public ViewParent invalidateChildInParent(final int[] location, final Rect dirty) {
        // A child drew itself anew: its bitmap is taken again at the next frame.
        for (GLCanvas.RetainedSurface surface : mChildSurfaces.values()) {
            if (surface instanceof GLChildSurface) {
                ((GLChildSurface) surface).invalidate();
            }
        }
        GLSurfaceViewGroup.requestFrame(this);
        return super.invalidateChildInParent(location, dirty);
    }

    /**
     * Draws the children with the canvas origin at the page's top left: GL children (an open
     * folder) with the origin moved to their top left, the others from a bitmap at their cells.
     */
    public boolean dispatchDrawGL(GLCanvas canvas) {
        boolean more = false;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            if (child instanceof GLSurfaceViewGroup.DispatchDrawGL) {
                canvas.save();
                canvas.translate(child.getLeft(), child.getTop());
                more |= ((GLSurfaceViewGroup.DispatchDrawGL) child).dispatchDrawGL(canvas);
                canvas.restore();
                continue;
            }
            // A child with no size has no picture to draw and gets no surface.
            if (child.getWidth() == 0 || child.getHeight() == 0) {
                continue;
            }
            GLCanvas.RetainedSurface surface;
            if (child instanceof CustomViewFlipper.CustomFlipView) {
                // Drawing the cache calls mWidgetUpdateListener when the widget has new content.
                Bitmap cache = ((CustomViewFlipper.CustomFlipView) child).getCustomCache();
                surface = mChildSurfaces.get(child);
                // A new surface is made only when the cache's size changes. New content of the
                // same size is handled by mWidgetUpdateListener, which removes the entry.
                if (surface == null || surface.getWidth() != cache.getWidth() || surface.getHeight() != cache.getHeight()) {
                    surface = new GLCanvas.RetainedSurface(cache);
                    mChildSurfaces.put(child, surface);
                }
            } else {
                surface = mChildSurfaces.get(child);
                if (surface == null) {
                    surface = new GLChildSurface(child);
                    mChildSurfaces.put(child, surface);
                }
                ((GLChildSurface) surface).postUploadIfNeeded();
            }
            canvas.drawSurface(surface, child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
        }
        return more;
    }

    /**
     * Every item on the page takes its badge count from the model again (a folder the sum of its
     * apps) and is drawn again.
     */
    void updateBadgeCounts() {
        // Children whose tag is not an ApplicationInfo are left unchanged.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child.getTag() instanceof ApplicationInfo) {
                ((ApplicationInfo) child.getTag()).updateBadgeCount();
                child.invalidate();
            }
        }
        GLSurfaceViewGroup.requestFrame(this);
    }
}
