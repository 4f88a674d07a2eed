/*
 * A horizontal pager lays out its children side by side, each one the full measured size of the
 * view, and shows them one page at a time. A drag scrolls the content with scrollBy. On release
 * the target page comes from the fling velocity or from the page nearest the scroll position.
 * snapToScreen starts a Scroller animation, and computeScroll copies that animation into the
 * scroll offset frame by frame, then settles the page index. Touch handling, scrolling and drawing
 * share mCurrentScreen, mNextScreen and mTouchState. dispatchDraw draws only the current page when
 * at rest with no snap pending, and every page otherwise. Both measure specs must be EXACTLY, or
 * measuring throws.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class SamsungWidgetPreviewDrawer extends ViewGroup {

    private int mCurrentScreen;
    /**
     * The target page while a snap is pending, otherwise INVALID_SCREEN; computeScroll clears it
     * once the scroller finishes.
     */
    private int mNextScreen = -1;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private float mLastMotionX;
    private float mLastMotionY;
    private float mDownX;
    private int mOrientation = LinearLayout.VERTICAL;
    /**
     * Animation length in milliseconds used by snapToScreen(int) and when a negative duration is
     * passed.
     */
    private int mSnapToScreenDuration = 400;
    private static final int INVALID_SCREEN = -1;
    private final static int TOUCH_STATE_REST = 0;
    private final static int TOUCH_STATE_SCROLLING = 1;
    /**
     * SCROLLING means this view has taken the gesture from its children and moves follow the
     * finger; REST means it has not.
     */
    private int mTouchState = TOUCH_STATE_REST;
    private int mTouchSlop;
    private int mMaximumVelocity;
    /**
     * Horizontal speed in pixels per second above which a release flings to a neighbouring page;
     * init replaces this value.
     */
    private int SNAP_VELOCITY = 200;

    public SamsungWidgetPreviewDrawer(Context context) {
        this(context, null);
    }

    public SamsungWidgetPreviewDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        if (mScroller == null) {
            mScroller = new Scroller(context);
        }

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        // Six times the platform minimum fling speed; for example, a minimum of 50 px/s gives a
        // threshold of 300 px/s.
        SNAP_VELOCITY = configuration.getScaledMinimumFlingVelocity() * 6;

        if (mOrientation == LinearLayout.VERTICAL) { 
            mSnapToScreenDuration = 400;
        } else {
            mSnapToScreenDuration = 600;
        }
    }

    
    int getCurrentScreen() {
        return mCurrentScreen;
    }
    
    @Override
    public void computeScroll() {
        // Returns true while the animation runs. The offsets are written directly and a redraw is
        // posted, so the next frame calls this method again.
        if (mScroller.computeScrollOffset()) {
            mScrollX = mScroller.getCurrX();
            mScrollY = mScroller.getCurrY();
            postInvalidate();
        } else if (mNextScreen != INVALID_SCREEN) {
            final int numScreens = getChildCount();
            mCurrentScreen = Math.max(0,  Math.min(mNextScreen, numScreens - 1));
            mNextScreen = INVALID_SCREEN;
            postInvalidate();
        }
    }
    
    public int getWhichScreen() {
        int screenWidth = getMeasuredWidth();
        int count = getChildCount();
        int scrollX = mScrollX;
        // Needs at least one child. This is the distance left before the last page's right edge
        // reaches the view's right edge; zero or less means the last page is showing.
        int availableToScroll = getChildAt(count - 1).getRight() - scrollX - getWidth();

        int whichScreen;
        if (scrollX < 0) {
            whichScreen = 0;
        } else if (availableToScroll <= 0) {
            whichScreen = count - 1;
        } else if (screenWidth > 0) {
            // Rounds to the nearest page. Example: with a width of 480, a scrollX of 700 gives
            // (700 + 240) / 480 = 1, and a scrollX of 730 gives 970 / 480 = 2.
            whichScreen = (scrollX + screenWidth / 2) / screenWidth;
        } else {
            whichScreen = 0;
        }
        return whichScreen;
    }
    
    /**
     * Used on a slow release: it settles on whichever page is mostly on screen.
     */
    private void snapToDestination() {
        final int screen = getWhichScreen();        
        snapToScreen(screen);
    }
    
    void snapToScreen(int whichScreen) {
        snapToScreen(whichScreen, mSnapToScreenDuration);
    }
    
    void snapToScreen(int whichScreen, int duration) {
        final int childCount = getChildCount();
        // Clamps the target to a valid page. Example: with 3 children, -1 becomes 0 and 5 becomes
        // 2.
        whichScreen = Math.max(0, Math.min(whichScreen, childCount - 1));
        final boolean changingScreens = whichScreen != mCurrentScreen;
        
        View focusedChild = getFocusedChild();
        // Drops focus from the page being left, so focus does not stay on a page that scrolls off
        // screen.
        if (focusedChild != null && changingScreens && focusedChild == getChildAt(mCurrentScreen)) {
            focusedChild.clearFocus();
        }

        // Page i starts at i times the view width, matching the side-by-side placement in
        // onLayout.
        int newX = whichScreen * getWidth();
        int delta = newX - mScrollX;

        int nextScreen = whichScreen;
        if (whichScreen < 0) {
            nextScreen = childCount - 1;
        } else if (whichScreen >= childCount) {
            nextScreen = 0;
        }

        mNextScreen = nextScreen;

        if (duration < 0) {
            duration = mSnapToScreenDuration;
        }

        // Animates only horizontally, from the current offset to newX.
        mScroller.startScroll(mScrollX, 0, delta, 0, duration);
        invalidate();
        // The index moves to the target as soon as the snap starts, so getCurrentScreen, and
        // through it the buttons and title of the preview panel, report the target page during the
        // animation.
        mCurrentScreen = mNextScreen;
    }
    
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // Without this reset, a stale index could point past the new, shorter child list.
        mCurrentScreen = 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The tracker is created lazily and fed in both the intercept and touch paths, so the
        // velocity at release covers the whole gesture.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        /*
         * Shortcut the most recurring case: the user is in the dragging state and he is moving
         * his finger.  We want to intercept this motion.
         */
        final int action = ev.getAction();
        if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST)) {
            return true;
        }

        final float x = ev.getX();
        final float y = ev.getY();
        switch (action) {
        case MotionEvent.ACTION_MOVE: {
            // Only horizontal travel beyond the touch slop counts as a drag here.
            final int xDiff = (int) Math.abs(x - mLastMotionX);

            if (xDiff > mTouchSlop) {
                mTouchState = TOUCH_STATE_SCROLLING;
            }
            break;
        }

        case MotionEvent.ACTION_DOWN: {
            mLastMotionX = x;
            mDownX = x;
            mLastMotionY = y;
            // A down already enters the scrolling state, so the whole gesture is taken from the
            // children right away; with no pages there is nothing to scroll.
            mTouchState = getChildCount() > 0 ? TOUCH_STATE_SCROLLING : TOUCH_STATE_REST;
            break;
        }

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // Release the drag.
            mTouchState = TOUCH_STATE_REST;
            break;
        }
        // Returning true routes the rest of the gesture to onTouchEvent instead of the children.
        return mTouchState != TOUCH_STATE_REST;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();

        switch (action) {
        case MotionEvent.ACTION_DOWN: {
            // A new touch during a snap stops the animation, so the new gesture takes over.
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            mLastMotionX = x;
            mDownX = x;
            mLastMotionY = y;
            break;
        }
        case MotionEvent.ACTION_MOVE:
            if (mTouchState == TOUCH_STATE_SCROLLING) {
                // Scroll to follow the motion event
                final int deltaX = (int) (mLastMotionX - x);
                mLastMotionX = x;

                final int maxScroll = (getChildCount() - 1) * getWidth();

                // Scrolling back past page 0 is allowed by up to half a width. Example: with a
                // width of 480 the minimum is -240; at mScrollX -200 with deltaX -100,
                // scrollBy(max(-40, -100)) moves only -40.
                if (deltaX < 0) {
                    final int min = -(getWidth() / 2);
                    if (mScrollX > min) {
                        if (mScrollX > 0) {
                            scrollBy(deltaX, 0);
                        } else {
                            scrollBy(Math.max(min - mScrollX, deltaX), 0);
                        }
                    }
                } else if (deltaX > 0) {// current is last child, so only half
                                         // space
                    final int availableOffset = getChildAt(getChildCount() - 1).getRight() - getWidth()
                            + getWidth() / 2;
                    if (mScrollX < availableOffset) {
                        scrollBy(Math.min(availableOffset - mScrollX, deltaX), 0);
                    }
                }
                break;
            }

            // Not yet scrolling: only horizontal movement beyond the slop starts a drag, and only
            // when there are pages; vertical movement alone is ignored.
            final int xDiff = (int) Math.abs(x - mLastMotionX);
            final int yDiff = (int) Math.abs(y - mLastMotionY);

            final int touchSlop = mTouchSlop;
            boolean xMoved = xDiff > touchSlop;
            boolean yMoved = yDiff > touchSlop;

            if (getChildCount() > 0) {
                if (xMoved || yMoved) {
                    if (xMoved) {
                        mTouchState = TOUCH_STATE_SCROLLING;
                    }
                }
            }

            break;
        case MotionEvent.ACTION_UP:
            if (mTouchState == TOUCH_STATE_SCROLLING) {
                final VelocityTracker velocityTracker = mVelocityTracker;
                // Velocity in pixels per second, capped at the platform maximum fling speed.
                velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int velocityX = (int) velocityTracker.getXVelocity();
                final int screenCount = getChildCount();
                // A positive velocity means the finger moved right, so the pager goes to the
                // previous page. snapToScreen clamps the result, so a fling before page 0 stays on
                // page 0.
                if (velocityX > SNAP_VELOCITY && mCurrentScreen >= 0) {
                    snapToScreen(mCurrentScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && mCurrentScreen <= (screenCount - 1)) {
                    snapToScreen(mCurrentScreen + 1);
                } else {
                    snapToDestination();
                }
                // The tracker is released after the drag; the next event obtains a fresh one.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            } 
            mTouchState = TOUCH_STATE_REST;
            break;
        case MotionEvent.ACTION_CANCEL:
            mTouchState = TOUCH_STATE_REST;
        }

        // Always consumes the event, so a gesture that reaches here stays with this view.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Both dimensions must be exact, because each page is sized to exactly the drawer's width
        // and height.
        if (widthMode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("Menulayout can only be used in EXACTLY mode.");
        }

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("Menulayout can only be used in EXACTLY mode.");
        }
        
        final int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            // Every child gets the drawer's own specs, so each page is as wide as the view.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = 0;
        final int count = getChildCount();
        
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                final int childWidth = child.getMeasuredWidth();
                // Padding shrinks only the right and bottom edges; pages are not offset left or
                // top.
                child.layout(childLeft, 0,
                             childLeft + childWidth - getPaddingRight(), child.getMeasuredHeight() - getPaddingBottom());
                // GONE children take no slot, so later pages shift one width to the left.
                childLeft += childWidth;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        final int count = getChildCount();
        if (count > 0) {
            int which = mCurrentScreen;
            
            // Wraps an out-of-range index to the other end; with a single child no wrap is done,
            // and the which < count check below guards the draw.
            if (count > 1) {// wrap an out-of-range current screen
                if(which < 0) {
                    which = count - 1;
                    mCurrentScreen = which;
                } else if(which >= count) {
                    which = 0;
                    mCurrentScreen = which;
                }
            }
    
            // At rest with no pending snap, only the current page can be visible.
            boolean fastDraw = mTouchState != TOUCH_STATE_SCROLLING
                    && mNextScreen == INVALID_SCREEN;
            if (fastDraw) {
                if (which < count) {
                    drawChild(canvas, getChildAt(which), getDrawingTime());
                }
            } else {
                final long drawingTime = getDrawingTime();
                // If we are flinging to an adjacent screen, draw only the screens around the current one
                if (mNextScreen >= 0 && mNextScreen < count &&
                        Math.abs(mCurrentScreen - mNextScreen) == 1) {
                    // draw the neighbour on the side away from the target
                    if (mCurrentScreen - mNextScreen > 0) {
                        if(mCurrentScreen < count - 1)//no following screen when current screen is last
                            drawChild(canvas, getChildAt(mCurrentScreen+1), drawingTime);
                    } else{
                        if(mCurrentScreen > 0)//no preceding screen when current screen is first
                            drawChild(canvas, getChildAt(mCurrentScreen-1), drawingTime);
                    }
                    // draw the source screen
                    drawChild(canvas, getChildAt(mCurrentScreen), drawingTime);
                    // draw the destination screen
                    drawChild(canvas, getChildAt(mNextScreen), drawingTime);
                } else {
                    // Draws every page so that pages partly scrolled into view during a drag or
                    // snap appear; the scroll offset places each page on screen.
                    for (int i = 0, cc = getChildCount(); i < cc; i++) {
                        drawChild(canvas, getChildAt(i), drawingTime);
                    }
                }
            }
        }
    }
}
