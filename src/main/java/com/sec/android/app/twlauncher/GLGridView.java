/*
 * Renders a GridView through a GLCanvas instead of the software canvas. The software draw paths do
 * nothing. dispatchDrawGL paints an optional background, dividers between cells, pressed or
 * selected highlights, each child that implements DispatchDrawGL, and the bars of a GLScrollBars.
 * The color setters keep colors as 0–1 float channels. Divider sizes are recomputed whenever the
 * thickness, divider color or a spacing changes. Invalidates ask GLSurfaceViewGroup for a frame
 * once until the next dispatchDrawGL clears the pending flag, and onMeasure can cap the height.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

public class GLGridView extends GridView implements GLSurfaceViewGroup.DispatchDrawGL {
    /**
     * Set when a frame has been requested and cleared at the start of dispatchDrawGL, so many
     * invalidates between two frames make one requestFrame call.
     */
    private boolean mRequestFramePending = false;

    /**
     * Height cap in pixels used by onMeasure; 0 or less leaves measuring to GridView.
     */
    private int mMaxHeight = 0;

    private int mDividerThickness = 0;
    private int mHorizontalSpacing = 0;
    private int mVerticalSpacing = 0;
    /**
     * Sizes actually drawn: the thickness clamped to the matching spacing, or 0 while the divider
     * color is fully transparent; 0 turns that divider direction off.
     */
    private int mHDividerHeight = 0;
    private int mVDividerWidth = 0;

    /**
     * Channels scaled from 0–255 to 0–1; an opacity of 0 skips that layer entirely.
     */
    private float mBgRed = 0, mBgGreen = 0, mBgBlue = 0, mBgOpacity = 0;
    private float mDividerRed = 0, mDividerGreen = 0, mDividerBlue = 0, mDividerOpacity = 0;
    private float mPressedRed = 0, mPressedGreen = 0, mPressedBlue = 0, mPressedOpacity = 0;
    private float mSelectedRed = 0, mSelectedGreen = 0, mSelectedBlue = 0, mSelectedOpacity = 0;

    private GLScrollBars mGLScrollBars;

    public GLGridView(Context context) {
        super(context);
        mGLScrollBars = new GLScrollBars(this);
    }

    public GLGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mGLScrollBars = new GLScrollBars(this, context, attrs);
        // Every attribute defaults to 0 or fully transparent, so an unstyled view draws no
        // background, dividers or highlights and has no height cap.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GLGridView, defStyle, 0);
        setBackgroundColor(a.getColor(R.styleable.GLGridView_backgroundColor,
                        Color.argb(0, 0, 0, 0)));
        setDividerThickness(a.getDimensionPixelSize(
                                    R.styleable.GLGridView_dividerThickness, 0));
        setDividerColor(a.getColor(R.styleable.GLGridView_dividerColor,
                                   Color.argb(0, 0, 0, 0)));
        setHorizontalSpacing(a.getDimensionPixelSize(
                                 R.styleable.GLGridView_horizontalSpacing, 0));
        setMaxHeight(a.getDimensionPixelSize(R.styleable.GLGridView_maxHeight, 0));
        setPressedColor(a.getColor(R.styleable.GLGridView_pressedColor,
                                   Color.argb(0, 0, 0, 0)));
        setSelectedColor(a.getColor(R.styleable.GLGridView_selectedColor,
                                    Color.argb(0, 0, 0, 0)));
        setVerticalSpacing(a.getDimensionPixelSize(
                R.styleable.GLGridView_verticalSpacing, 0));
        a.recycle();
    }

    public GLGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    /**
     * Uses the GL scroll bars in place of the platform ones; returns true, and requests a frame,
     * only when they have a visible color and a nonzero size.
     */
    @Override
    public boolean awakenScrollBars() {
        return mGLScrollBars.awakenScrollBars();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Drawing is done onto a surface in dispatchDrawGL
    }

    public boolean dispatchDrawGL(GLCanvas canvas) {
        // Cleared first so any invalidate from here on requests the following frame.
        mRequestFramePending = false;

        boolean redraw = false;
        final int count = getChildCount();
        canvas.setClipToView(this);

        if (mBgOpacity > 0) {
            canvas.save();
            canvas.accumulateColor(mBgRed, mBgGreen, mBgBlue, mBgOpacity);
            canvas.drawRect(0, 0, getWidth(), getHeight());
            canvas.restore();
        }

        final int listLeft = getListPaddingLeft();
        final int listRight = getWidth() - getListPaddingRight();
        // Centers the horizontal divider in the row gap: with spacing 10 and divider height 2 the
        // offset is 4, so the divider spans 4 to 6 pixels below the row above.
        final int yDivOffset = (mVerticalSpacing - mHDividerHeight) / 2;
        // drawVerticalDividers steps across a row in cells of one child's width, and these
        // dividers are only drawn in stretch-column-width mode.
        final boolean verticalOK = mVDividerWidth > 0 &&
                    getStretchMode() == GridView.STRETCH_COLUMN_WIDTH;

        // Vertical span of the current row's vertical dividers: grows to the highest child top and
        // lowest child bottom, and after a row break its top starts at the horizontal divider's
        // bottom.
        int   vDivTop = Integer.MAX_VALUE;
        int vDivBottom = Integer.MIN_VALUE;

        boolean firstRow = true;
        int rowMinLeft = Integer.MAX_VALUE;
        int     rowMaxLeft = Integer.MIN_VALUE;
        int rowMaxRight = Integer.MIN_VALUE;
        int childWidth = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final int childVisibility = child.getVisibility();
            if (childVisibility != GONE) {
                // A child that is not a DispatchDrawGL is logged and skipped before it touches any
                // row state, so it neither draws nor shapes the dividers.
                try {
                    GLSurfaceViewGroup.DispatchDrawGL glChild =
                                (GLSurfaceViewGroup.DispatchDrawGL) child;

                    child.computeScroll();
                    final int childLeft = child.getLeft();
                    final int childTop = child.getTop();
                    final int childRight = child.getRight();
                    final int childBottom = child.getBottom();
                    childWidth = childRight - childLeft;

                    // A child starting left of the previous child's right edge begins a new row;
                    // the first child never does, as rowMaxRight starts at Integer.MIN_VALUE. The
                    // finished row's dividers are drawn here, before any child of the new row.
                    if (childLeft < rowMaxRight) {
                        if (mHDividerHeight > 0 || verticalOK) {
                            // The horizontal divider sits below the previous row's lowest bottom,
                            // offset into the gap; that row's vertical dividers then end at its
                            // top, or at that bottom when there is no horizontal divider.
                            int nextDivTop = vDivBottom;
                            canvas.save();
                            canvas.accumulateColor(
                                        mDividerRed, mDividerGreen,
                                        mDividerBlue, mDividerOpacity);
                            if (mHDividerHeight > 0) {
                                vDivBottom = nextDivTop + yDivOffset;
                                nextDivTop = vDivBottom + mHDividerHeight;
                                canvas.drawRect(
                                        listLeft, vDivBottom, listRight, nextDivTop);
                            }

                            if (verticalOK) {
                                // Only the first row skips cells left of its first item; later
                                // rows pass listLeft so every cell from the left edge gets a
                                // divider.
                                drawVerticalDividers(canvas,
                                        listLeft, listRight,
                                        firstRow? rowMinLeft : listLeft, rowMaxLeft,
                                        childWidth, vDivTop, vDivBottom);
                            }
                            canvas.restore();
                            vDivTop = nextDivTop;
                        }

                        firstRow = false;
                        vDivBottom = childBottom;
                        rowMinLeft = childLeft;
                    }

                    rowMaxLeft = childLeft;
                    rowMaxRight = childRight;

                    if (childLeft < rowMinLeft) rowMinLeft = childLeft;
                    // Taking the highest child top lets a cell that starts above the horizontal
                    // divider's bottom pull the vertical dividers up with it.
                    if (childTop < vDivTop) vDivTop = childTop;
                    if (childBottom > vDivBottom) vDivBottom = childBottom;

                    // INVISIBLE children still shape rows and dividers but are not painted.
                    if (childVisibility == VISIBLE) {

                        canvas.save();
                        canvas.translate(childLeft - child.getScrollX(),
                                         childTop - child.getScrollY());
                        // Pressed wins over selected; the one highlight is drawn under the child's
                        // own content, in the child's coordinates.
                        if (mPressedOpacity > 0 && child.isPressed()) {
                            canvas.save();
                            canvas.accumulateColor(mPressedRed, mPressedGreen,
                                                   mPressedBlue, mPressedOpacity);
                            canvas.drawRect(0, 0, childWidth, (childBottom - childTop));
                            canvas.restore();
                        } else if (mSelectedOpacity > 0 && child.isSelected()) {
                            canvas.save();
                            canvas.accumulateColor(mSelectedRed, mSelectedGreen,
                                                   mSelectedBlue, mSelectedOpacity);
                            canvas.drawRect(0, 0, childWidth, (childBottom - childTop));
                            canvas.restore();
                        }
                        // Any child asking for another frame makes the grid ask for one.
                        redraw |= glChild.dispatchDrawGL(canvas);
                        canvas.restore();
                    }
                } catch (ClassCastException ex) {
                    Log.e("GLGridView",
                        "Child is not of type GLSurfaceViewGroup.DispatchDrawGL", ex);
                }
            }
        }

        // The last row has no later row break, so its vertical dividers are drawn here; childWidth
        // 0, as when no child was processed, skips them.
        if (verticalOK && childWidth > 0) {
            canvas.save();
            canvas.accumulateColor(mDividerRed, mDividerGreen,
                                    mDividerBlue, mDividerOpacity);
            drawVerticalDividers(canvas,
                                    listLeft, listRight, firstRow ? rowMinLeft : listLeft, rowMaxLeft,
                                    childWidth, vDivTop, vDivBottom);
            canvas.restore();
        }

        if (mGLScrollBars.isHorizontalScrollBarDrawing()) {
            final int horizontalRange = computeHorizontalScrollRange();
            final int horizontalOffset = computeHorizontalScrollOffset();
            final int horizontalExtent = computeHorizontalScrollExtent();
            redraw |= mGLScrollBars.drawHorizontalScrollBar(
                    canvas, horizontalRange, horizontalOffset, horizontalExtent);
        }

        if (mGLScrollBars.isVerticalScrollBarDrawing()) {
            final int verticalRange = computeVerticalScrollRange();
            final int verticalOffset = computeVerticalScrollOffset();
            final int verticalExtent = computeVerticalScrollExtent();
            redraw |= mGLScrollBars.drawVerticalScrollBar(
                    canvas, verticalRange, verticalOffset, verticalExtent);
        }

        return redraw;
    }

    @Override
    public void draw(Canvas canvas) {
        // Do nothing and let dispatchDrawGL do the actual work
    }

    /**
     * Steps from listLeft in cells of itemWidth plus horizontal spacing, centering a divider in
     * the gap after each cell. The last cell start allowed is the smaller of maxLeftItem and one
     * cell before where an item last fits, so no divider follows the final column. Example:
     * listLeft 0, listRight 300, itemWidth 90, spacing 15, width 3: cells are 105 wide, the limit
     * is min(105, maxLeftItem), and a full row gets dividers at x 96 and 201.
     */
    private void drawVerticalDividers(GLCanvas canvas,
                                      int listLeft, int listRight,
                                      int minLeftItem, int maxLeftItem,
                                      int itemWidth, int divTop, int divBottom) {
        final int xDivOffset = (mHorizontalSpacing - mVDividerWidth) / 2;
        final int cellWidth = itemWidth + mHorizontalSpacing;

        final int maxLeftDraw = Math.min(
                listRight - itemWidth - cellWidth, maxLeftItem);
        for (int nextLeft = listLeft; nextLeft <= maxLeftDraw;
                 nextLeft += cellWidth) {
            // Skips dividers left of the first item, so leading empty cells get none.
            if (nextLeft + cellWidth > minLeftItem) {
                int x = nextLeft + itemWidth + xDivOffset;
                canvas.drawRect(x, divTop, x + mVDividerWidth, divBottom);
            }
        }
    }

    public GLScrollBars getGLScrollBars() {
        return mGLScrollBars;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        setRequestFramePending();
    }

    @Override
    public void invalidate(Rect dirty) {
        super.invalidate(dirty);
        setRequestFramePending();
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        super.invalidate(l, t, r, b);
        setRequestFramePending();
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        super.invalidateDrawable(drawable);
        setRequestFramePending();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only UNSPECIFIED and looser AT_MOST specs are tightened; EXACTLY is kept. Example:
        // AT_MOST 800 with a cap of 500 becomes AT_MOST 500, while AT_MOST 400 stays as it is.
        if (mMaxHeight > 0) {
            final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            if (heightMode == MeasureSpec.UNSPECIFIED ||
                    (heightMode == MeasureSpec.AT_MOST && mMaxHeight < heightSize)) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight,
                        MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setBackgroundColor(int color) {
        mBgRed = Color.red(color) / 255.0f;
        mBgGreen = Color.green(color) / 255.0f;
        mBgBlue = Color.blue(color) / 255.0f;
        mBgOpacity = Color.alpha(color) / 255.0f;
        // super still receives the color for the platform background.
        super.setBackgroundColor(color);
    }

    public void setDividerColor(int color) {
        mDividerRed = Color.red(color) / 255.0f;
        mDividerGreen = Color.green(color) / 255.0f;
        mDividerBlue = Color.blue(color) / 255.0f;
        mDividerOpacity = Color.alpha(color) / 255.0f;

        // Color and thickness both feed each divider size, so both are recomputed.
        setHorizontalDividerHeight();
        setVerticalDividerWidth();
    }

    public void setDividerThickness(int thickness) {
        mDividerThickness = thickness;

        setHorizontalDividerHeight();
        setVerticalDividerWidth();
    }

    private void setHorizontalDividerHeight() {
        // Clamped to the row gap: thickness 4 with vertical spacing 2 draws 2 pixels.
        mHDividerHeight = (mDividerOpacity <= 0) ? 0
                : Math.min(mVerticalSpacing, mDividerThickness);
    }

    @Override
    public void setHorizontalSpacing(int horizontalSpacing) {
        mHorizontalSpacing = horizontalSpacing;
        super.setHorizontalSpacing(horizontalSpacing);

        setVerticalDividerWidth();
    }

    /**
     * The maximum height of this view.
     *
     * @param maxHeight The maximum height of this view.
     */
    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
    }

    public void setPressedColor(int color) {
        mPressedRed = Color.red(color) / 255.0f;
        mPressedGreen = Color.green(color) / 255.0f;
        mPressedBlue = Color.blue(color) / 255.0f;
        mPressedOpacity = Color.alpha(color) / 255.0f;
    }

    private void setRequestFramePending() {
        if (!mRequestFramePending) {
            mRequestFramePending = true;
            // Asks for this view to be drawn again; the flag blocks further requests until
            // dispatchDrawGL runs.
            GLSurfaceViewGroup.requestFrame(this);
        }
    }

    public void setSelectedColor(int color) {
        mSelectedRed = Color.red(color) / 255.0f;
        mSelectedGreen = Color.green(color) / 255.0f;
        mSelectedBlue = Color.blue(color) / 255.0f;
        mSelectedOpacity = Color.alpha(color) / 255.0f;
    }

    private void setVerticalDividerWidth() {
        mVDividerWidth = (mDividerOpacity <= 0) ? 0
                : Math.min(mHorizontalSpacing, mDividerThickness);
    }

    @Override
    public void setVerticalSpacing(int verticalSpacing) {
        mVerticalSpacing = verticalSpacing;
        super.setVerticalSpacing(verticalSpacing);

        setHorizontalDividerHeight();
    }
}
