package com.sec.android.app.twlauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of the main menu, holding MenuItemViews in a grid of cells. Each child sits in the
 * cell its ApplicationInfo tag names (the edit-mode cell while the menu is in edit mode); cells
 * run left to right, then top to bottom.
 */
public class AppMenu extends ViewGroup {
    static final int CELL_COUNT_X = 4;
    static final int CELL_COUNT_Y = 4;
    static final int CELL_COUNT = CELL_COUNT_X * CELL_COUNT_Y;

    public AppMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Each child gets exactly a quarter of the width and height, rounded down: a width of 482
        // gives cells of 120, and the last 2 pixels stay empty.
        final int cellWidth = MeasureSpec.makeMeasureSpec(width / CELL_COUNT_X, MeasureSpec.EXACTLY);
        final int cellHeight = MeasureSpec.makeMeasureSpec(height / CELL_COUNT_Y, MeasureSpec.EXACTLY);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cellWidth, cellHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int cellWidth = (r - l) / CELL_COUNT_X;
        final int cellHeight = (b - t) / CELL_COUNT_Y;
        // The parent must be a MenuManager, or this cast throws.
        final boolean editMode = ((MenuManager) getParent()).isEditMode();
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            ApplicationInfo info = (ApplicationInfo) child.getTag();
            // Every child's tag must be an ApplicationInfo. A cell runs from 0 to CELL_COUNT - 1.
            // Cell 6 lies in column 2, row 1.
            int cell = editMode ? info.getEditCellNum() : info.getCellNum();
            int x = (cell % CELL_COUNT_X) * cellWidth;
            int y = (cell / CELL_COUNT_X) * cellHeight;
            child.layout(x, y, x + cellWidth, y + cellHeight);
        }
    }
}
