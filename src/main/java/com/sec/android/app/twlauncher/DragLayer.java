package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The layer above every scene that runs drags: it follows the touch, finds the drop target under
 * it and tells the source how the drop went. It draws its children through GL and the dragged view
 * on top of them.
 */
public class DragLayer extends FrameLayout implements DragController, GLSurfaceViewGroup.DispatchDrawGL {
    /**
     * Names a part of the screen whose paint the dragged view takes while it is over that part.
     */
    public static class PaintRegion {
    }

    /** Width of the strip at the left and right edges where a drag scrolls the scene. */
    private static final int SCROLL_ZONE = 20;
    /** How long the touch stays in an edge strip before the scene scrolls one page. */
    private static final int SCROLL_DELAY = 600;
    /**
     * These values are passed to DragScroller.setPendingDragScroll as the direction.
     */
    private static final int SCROLL_NONE = 0;
    private static final int SCROLL_LEFT = -1;
    private static final int SCROLL_RIGHT = 1;

    private final PointF mLastTouch = new PointF();

    private boolean mDragging = false;
    private View mDragView;
    private Bitmap mDragBitmap;
    private DragSource mDragSource;
    private Object mDragInfo;
    private int mDragAction;
    private float mTouchOffsetX;
    private float mTouchOffsetY;
    private DropTarget mLastDropTarget;

    /**
     * The program names no paint regions (no DragRegionPaintInfo is made), so the default one is
     * only kept.
     */
    private PaintRegion mDefaultPaintRegion;

    private DragAnimation mDragAnimation;

    private int mScrollState = SCROLL_NONE;
    private DragScroller mDragScroller;
    private final Runnable mScrollRunnable = new Runnable() {
        public void run() {
            // The runnable does nothing once cancelDragScroll has cleared the scroller or the
            // state.
            if (mDragScroller == null) {
                return;
            }
            if (mScrollState == SCROLL_LEFT) {
                mDragScroller.scrollLeft();
            } else if (mScrollState == SCROLL_RIGHT) {
                mDragScroller.scrollRight();
            } else {
                return;
            }
            // Still at the edge: the next page waits for the same delay.
            mDragScroller.setPendingDragScroll(mScrollState);
            postDelayed(this, SCROLL_DELAY);
            GLSurfaceViewGroup.requestFrame(DragLayer.this);
        }
    };

    /** Set while a gesture that started on the launcher manager's drawn place is moved to its frame. */
    private int mRoutedOffsetY = 0;

    private final Rect mRect = new Rect();
    private final int[] mOrigin = new int[2];

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startDragFromView(View v, DragSource source, Object dragInfo, int dragAction) {
        // The drag view keeps the place it was touched at, unless the touch lies outside the view
        // as laid out (a scaled scene draws it elsewhere); then it is centred on the touch.
        float left = mLastTouch.x - v.getWidth() / 2;
        float top = mLastTouch.y - v.getHeight() / 2;
        if (getOriginInLayer(v, mOrigin)) {
            float offsetX = mLastTouch.x - mOrigin[0];
            float offsetY = mLastTouch.y - mOrigin[1];
            // The offset is kept only when the touch lies inside the view's laid-out rectangle.
            if (offsetX >= 0 && offsetX < v.getWidth() && offsetY >= 0 && offsetY < v.getHeight()) {
                left = mOrigin[0];
                top = mOrigin[1];
            }
        }
        startDrag(v, source, dragInfo, dragAction, left, top);
    }

    public void startDragFromPosition(View v, DragSource source, Object dragInfo, int dragAction, PointF pt) {
        startDrag(v, source, dragInfo, dragAction, pt.x, pt.y);
    }

    private void startDrag(View v, DragSource source, Object dragInfo, int dragAction, float left, float top) {
        // The source hears of the drag before any drag state is set.
        source.onPreDragStart(v, dragAction);

        mDragView = v;
        mDragSource = source;
        mDragInfo = dragInfo;
        mDragAction = dragAction;
        // The offset is kept for the whole drag. A touch at 150 over a view whose left is at 120
        // keeps the view 30 pixels left of the finger.
        mTouchOffsetX = mLastTouch.x - left;
        mTouchOffsetY = mLastTouch.y - top;
        mLastDropTarget = null;
        mDragBitmap = null;
        // Groups and GL views are drawn live every frame. Only a plain view with a size is copied
        // to a bitmap.
        if (!(v instanceof GLSurfaceViewGroup.DispatchDrawGL) && !(v instanceof ViewGroup)
                && v.getWidth() > 0 && v.getHeight() > 0) {
            // A plain view cannot draw to GL, so its picture is taken now and drawn as a bitmap.
            mDragBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(mDragBitmap));
        }
        mDragging = true;

        GLSurfaceViewGroup.requestFrame(this);
    }

    public void startAnimation(View dragView, float fromX, float toX, float fromY, float toY, float fromZoom, float toZoom, int animTime, DragAnimation.DragAnimLstnr l) {
        mDragAnimation = new DragAnimation(dragView, fromX, toX, fromY, toY, fromZoom, toZoom, animTime, l);
        GLSurfaceViewGroup.requestFrame(this);
    }

    public void setDefaultPaint(PaintRegion paintRegion) {
        mDefaultPaintRegion = paintRegion;
    }

    PointF getLastTouchPoint() {
        return new PointF(mLastTouch.x, mLastTouch.y);
    }

    int getDragAction() {
        return mDragAction;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The position is recorded before any routing offset, so mLastTouch is always in this
        // layer's frame.
        mLastTouch.set(ev.getX(), ev.getY());

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Routing is decided anew at each down and lasts for that gesture only.
            mRoutedOffsetY = 0;
            // The launcher manager lays itself out one own height below where it is drawn (y up),
            // so a gesture that starts on its drawn place is moved down by that height to reach it.
            LauncherManager lm = ((Launcher) getContext()).getLauncherManager();
            if (!mDragging && lm.getVisibility() == View.VISIBLE) {
                lm.getDropHitRect(mRect);
                if (mRect.contains((int) ev.getX(), (int) ev.getY())) {
                    // The offset is the gap between the frame and the drawn place. A top of 800
                    // with a drawn top of 600 moves the touch down by 200.
                    mRoutedOffsetY = lm.getTop() - mRect.top;
                }
            }
        }
        // Routing stops once a drag runs. The offset is undone after dispatch, so the caller sees
        // the event unchanged.
        if (mRoutedOffsetY != 0 && !mDragging) {
            ev.offsetLocation(0, mRoutedOffsetY);
            boolean handled = super.dispatchTouchEvent(ev);
            ev.offsetLocation(0, -mRoutedOffsetY);
            return handled;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once a drag runs, every further event of the gesture is the drag's; the view that took
        // the down gets a cancel. The event taken away from it here is the drag's already (it may
        // be the release); a down comes to onTouchEvent as well, as no view holds it yet.
        if (mDragging) {
            // A down is skipped here because onTouchEvent handles it. Otherwise it would be
            // handled twice.
            if (ev.getAction() != MotionEvent.ACTION_DOWN) {
                onDragEvent(ev);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return false;
        }
        onDragEvent(ev);
        return true;
    }

    private void onDragEvent(MotionEvent ev) {
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();

        switch (ev.getAction()) {
            // A down is treated as a move, so targets get enter and over calls from the first
            // touch.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                onDragMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
                onDragMove(x, y);
                drop(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the drag with no target and as a failure.
                endDrag(null, x, y, false);
                break;
        }
        GLSurfaceViewGroup.requestFrame(this);
    }

    private void onDragMove(int x, int y) {
        final int xOffset = (int) mTouchOffsetX;
        final int yOffset = (int) mTouchOffsetY;
        DropTarget target = findDropTarget(x, y);
        // The old target hears onDragExit before the new one hears onDragEnter. onDragOver goes
        // only to a target that has not changed.
        if (target != mLastDropTarget) {
            if (mLastDropTarget != null) {
                mLastDropTarget.onDragExit(mDragSource, x, y, xOffset, yOffset, mDragInfo);
            }
            if (target != null) {
                target.onDragEnter(mDragSource, x, y, xOffset, yOffset, mDragInfo);
            }
        } else if (target != null) {
            target.onDragOver(mDragSource, x, y, xOffset, yOffset, mDragInfo);
        }
        mLastDropTarget = target;

        updateDragScroll(x);
    }

    private void updateDragScroll(int x) {
        int state = SCROLL_NONE;
        // With a width of 480, x below 20 scrolls left and x of 460 or more scrolls right.
        if (x < SCROLL_ZONE) {
            state = SCROLL_LEFT;
        } else if (x >= getWidth() - SCROLL_ZONE) {
            state = SCROLL_RIGHT;
        }
        // While the touch stays in the same strip, the pending turn keeps its timer, so small
        // moves do not restart the delay.
        if (state == mScrollState) {
            return;
        }
        cancelDragScroll();
        if (state != SCROLL_NONE) {
            Launcher launcher = (Launcher) getContext();
            // The scroller is the scene on top when the touch enters the strip. It is kept until
            // the state changes.
            mDragScroller = launcher.getMenuManager().getTopMostScene();
            mScrollState = state;
            mDragScroller.setPendingDragScroll(state);
            postDelayed(mScrollRunnable, SCROLL_DELAY);
        }
    }

    /**
     * Drops a page turn waiting at the edge; the next move at the edge waits anew.
     */
    void cancelDragScroll() {
        removeCallbacks(mScrollRunnable);
        // The scroller is told only when a turn was pending.
        if (mScrollState != SCROLL_NONE && mDragScroller != null) {
            mDragScroller.clearPendingDragScroll();
        }
        mScrollState = SCROLL_NONE;
        mDragScroller = null;
    }

    private void drop(int x, int y) {
        final int xOffset = (int) mTouchOffsetX;
        final int yOffset = (int) mTouchOffsetY;
        DropTarget target = findDropTarget(x, y);
        boolean success = false;
        if (target != null) {
            // A target that rejects the drop hears onDragExit, so it sees the drag leave.
            if (target.acceptDrop(mDragSource, x, y, xOffset, yOffset, mDragInfo)) {
                success = target.onDrop(mDragSource, x, y, xOffset, yOffset, mDragInfo);
            } else {
                target.onDragExit(mDragSource, x, y, xOffset, yOffset, mDragInfo);
            }
        }
        // This is cleared before endDrag, so a failed drop sends no second onDragExit.
        mLastDropTarget = null;
        endDrag(target, x, y, success);
    }

    private void endDrag(DropTarget target, int x, int y, boolean success) {
        // After a drop, mLastDropTarget is already null, so only a cancel reaches this exit.
        if (!success && target == null && mLastDropTarget != null) {
            mLastDropTarget.onDragExit(mDragSource, x, y, (int) mTouchOffsetX, (int) mTouchOffsetY, mDragInfo);
        }
        cancelDragScroll();
        mDragging = false;
        mLastDropTarget = null;
        // All drag state is cleared before the source's callback, so a drag started from inside
        // onDropCompleted begins clean.
        DragSource source = mDragSource;
        Object dragInfo = mDragInfo;
        mDragSource = null;
        mDragInfo = null;
        mDragView = null;
        mDragBitmap = null;
        // The drag action stays readable while the source handles the end (UserFolder asks for it).
        source.onDropCompleted((View) target, x, y, mTouchOffsetX, mTouchOffsetY, success, dragInfo);
        GLSurfaceViewGroup.requestFrame(this);
    }

    /**
     * The deepest visible DropTarget whose drop hit rect holds the point, searched from the top
     * child down. Hit rects are in their parent's frame, except a folder item on a menu page, whose
     * rect is already mapped to the menu manager's parent; a DropTarget's children sit at its drop
     * hit rect (the launcher manager is drawn one own height above its frame).
     */
    private DropTarget findDropTarget(int x, int y) {
        return findDropTarget(this, 0, 0, x, y);
    }

    private DropTarget findDropTarget(ViewGroup group, int originX, int originY, int x, int y) {
        final Rect r = new Rect();
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            final View child = group.getChildAt(i);
            // The dragged view is skipped, so it never becomes its own drop target.
            if (child.getVisibility() != View.VISIBLE || child == mDragView) {
                continue;
            }
            if (child instanceof DropTarget) {
                ((DropTarget) child).getDropHitRect(r);
                // Only a DropTarget directly inside an AppMenu takes the menu manager's parent as
                // its origin. All other rects are shifted by the origin of the group being
                // searched.
                if (group instanceof AppMenu) {
                    View menuParent = (View) ((Launcher) getContext()).getMenuManager().getParent();
                    getContentOriginInLayer(menuParent, mOrigin);
                    r.offset(mOrigin[0], mOrigin[1]);
                } else {
                    r.offset(originX, originY);
                }
            } else {
                r.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                r.offset(originX, originY);
            }
            if (!r.contains(x, y)) {
                continue;
            }
            if (child instanceof ViewGroup) {
                // The children's origin is the rect's top left minus the group's scroll.
                int childX = r.left - child.getScrollX();
                int childY = r.top - child.getScrollY();
                DropTarget inner = findDropTarget((ViewGroup) child, childX, childY, x, y);
                if (inner != null) {
                    return inner;
                }
            }
            // A DropTarget is returned only when none of its children is a target under the point.
            if (child instanceof DropTarget) {
                return (DropTarget) child;
            }
        }
        return null;
    }

    /** Where v's top left lies in this layer, through its laid-out parents; false if not below it. */
    private boolean getOriginInLayer(View v, int[] out) {
        int x = v.getLeft();
        int y = v.getTop();
        Object p = v.getParent();
        // The walk stops at this layer, or at a parent that is not a View. Only the first case
        // returns true.
        while (p instanceof View && p != this) {
            View pv = (View) p;
            x += pv.getLeft() - pv.getScrollX();
            y += pv.getTop() - pv.getScrollY();
            p = pv.getParent();
        }
        out[0] = x;
        out[1] = y;
        return p == this;
    }

    /** Where the frame that v's children are laid out in lies in this layer. */
    private void getContentOriginInLayer(View v, int[] out) {
        if (v == this) {
            // This layer is its own frame, so only its scroll moves its content.
            out[0] = -getScrollX();
            out[1] = -getScrollY();
            return;
        }
        getOriginInLayer(v, out);
        out[0] -= v.getScrollX();
        out[1] -= v.getScrollY();
    }

    public boolean dispatchDrawGL(GLCanvas canvas) {
        boolean more = false;
        GLSurfaceViewGroup root = GLSurfaceViewGroup.findGLSurfaceViewGroup(this);
        if (root != null) {
            more |= root.drawChildrenDeep(canvas, this, 0, 0);
        }

        if (mDragging && mDragView != null) {
            canvas.save();
            // The drag view's top left follows the touch, minus the offset set at the start.
            canvas.translate(mLastTouch.x - mTouchOffsetX, mLastTouch.y - mTouchOffsetY);
            more |= drawDragView(canvas, root, mDragView, mDragBitmap);
            canvas.restore();
        }

        final DragAnimation anim = mDragAnimation;
        if (anim != null) {
            long now = SystemClock.uptimeMillis();
            float zoom = anim.mZoom.get(now);
            View v = anim.mDragView;
            canvas.save();
            canvas.translate(anim.mX.get(now), anim.mY.get(now));
            // Zooms about the view's centre.
            canvas.translate(v.getWidth() / 2, v.getHeight() / 2);
            canvas.scale(zoom, zoom);
            canvas.translate(-v.getWidth() / 2, -v.getHeight() / 2);
            drawDragView(canvas, root, v, null);
            canvas.restore();
            // The animation is cleared before finish, so the listener may start another one.
            if (anim.isAnimating()) {
                more = true;
            } else {
                mDragAnimation = null;
                anim.finish();
            }
        }
        return more;
    }

    private boolean drawDragView(GLCanvas canvas, GLSurfaceViewGroup root, View v, Bitmap bitmap) {
        // A GL view draws itself. A group is drawn through the root. A plain view is drawn from
        // its bitmap, or not at all when it has none.
        if (v instanceof GLSurfaceViewGroup.DispatchDrawGL) {
            return ((GLSurfaceViewGroup.DispatchDrawGL) v).dispatchDrawGL(canvas);
        } else if (v instanceof ViewGroup) {
            return root != null && root.drawChildrenDeep(canvas, (ViewGroup) v, 0, 0);
        } else if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0);
        }
        return false;
    }
}
