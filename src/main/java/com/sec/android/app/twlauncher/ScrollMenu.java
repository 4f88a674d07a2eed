/*
 * A panel with a title and a grid that slides in from below and fades in on a GL canvas, driven by
 * one animator from 0 (closed) to 1 (open). activate and deactivate move that animator and set the
 * workspace's external bottom offset and zoom to match; dispatchDrawGL draws the panel at the
 * current value and hides the view once it has closed. Grid clicks are relayed to listeners that
 * receive this menu rather than the grid. setLauncher must run first, as it supplies the workspace
 * and registers this panel with the add-to-workspace background.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class ScrollMenu extends LinearLayout implements
                                                AdapterView.OnItemClickListener,
                                                AdapterView.OnItemLongClickListener,
                                                AddToWorkspaceBackground.HeightProvider,
                                                GLSurfaceViewGroup.DispatchDrawGL {

    private ScalarAnimator mFactor = new ScalarAnimator(300,new DecelerateInterpolator());
    private GLTextView mTitle;
    private GLGridView mGrid;
    private Launcher mLauncher;
    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;

    public ScrollMenu(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public void activate() {
        // Made visible before the animator starts so the first frames draw; requestFrame asks for
        // a GL frame to begin the slide.
        mLauncher.getAddToWorkspaceBackground().setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
        mFactor.to(1);
        GLSurfaceViewGroup.requestFrame(this);
        Workspace w = mLauncher.getWorkspace();
        w.setExternalBottomOffset(60);
        w.setExternalZoomFactor(1);
    }

    public void deactivate() {
        mFactor.to(0);
        GLSurfaceViewGroup.requestFrame(this);
        Workspace w = mLauncher.getWorkspace();
        w.setExternalBottomOffset(0);
        w.setExternalZoomFactor(0);
    }

    /**
     * Normal Canvas drawing is skipped, here and in draw; all drawing goes through dispatchDrawGL.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {}

    @Override
    public boolean dispatchDrawGL(GLCanvas canvas) {
        boolean redraw = false;
        float factor = mFactor.get(getDrawingTime());
        if (factor > 0) {
            canvas.setClipToView(this);
            if (factor < 1) {
                // Partly open: height 300 and factor 0.25 shift the panel down 225 and draw it at
                // a quarter of its alpha.
                canvas.translate(0, getHeight()*(1-factor));
                canvas.accumulateAlpha(factor);
            }
            if (mTitle != null && mTitle.getVisibility() == View.VISIBLE) {
                mTitle.computeScroll();
                canvas.save();
                // Moves into the child's coordinates by its left/top and undoes its scroll.
                canvas.translate(
                    mTitle.getLeft()-mTitle.getScrollX(),
                    mTitle.getTop()-mTitle.getScrollY());
                // The inner save/restore limits the black 0.4 colour to the backing rectangle, so
                // the title text is drawn without it.
                canvas.save();
                canvas.accumulateColor(0f, 0f, 0f, 0.4f);
                canvas.drawRect(0, 0, mTitle.getWidth(), mTitle.getHeight());
                canvas.restore();
                redraw |= mTitle.dispatchDrawGL(canvas);
                canvas.restore();
            }
            if (mGrid != null && mGrid.getVisibility() == View.VISIBLE) {
                mGrid.computeScroll();
                canvas.save();
                canvas.translate(
                    mGrid.getLeft()-mGrid.getScrollX(),
                    mGrid.getTop()-mGrid.getScrollY());
                redraw |= mGrid.dispatchDrawGL(canvas);
                canvas.restore();
            }
            canvas.addTransRefSelf(this);
        }
        // true keeps frames coming until the animator settles; only a settled 0 hides the view, so
        // an open panel stays visible.
        if (mFactor.isAnimating()) {
            redraw = true;
            if (mGrid != null) mGrid.awakenScrollBars();
        } else {
            if (mFactor.get() == 0) {
                setVisibility(View.INVISIBLE);
            }
        }
        return redraw;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    public ListAdapter getAdapter() {
        ListAdapter adapter = null;
        if (mGrid != null) adapter = mGrid.getAdapter();
        return adapter;
    }

    @Override
    public float getBackgroundHeight() {
        // Follows the slide: half open with height 300 reports 150.
        return getHeight() * mFactor.get(getDrawingTime());
    }

    @Override
    protected void onFinishInflate() {
        mTitle = (GLTextView)findViewById(R.id.title);
        mGrid = (GLGridView)findViewById(R.id.grid);
        if (mGrid != null) {
            // Only clicks are hooked here; the grid gets this view as long-click listener once
            // setItemOnLongClickListener is called.
            mGrid.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(
            AdapterView<?> parent,
            View view,
            int position,
            long id) {
        if (mClickListener != null) mClickListener.onItemClick(this, position, id);
    }

    @Override
    public boolean onItemLongClick(
            AdapterView<?> parent,
            View view,
            int position,
            long id) {
        boolean rc = false;
        // false when no listener is set.
        if (mLongClickListener != null) rc = mLongClickListener.onItemLongClick(this, position, id);
        return rc;
    }

    public void setAdapter(ListAdapter adapter) {
        if (mGrid != null) mGrid.setAdapter(adapter);
    }

    public void setItemOnClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    public void setItemOnLongClickListener(OnItemLongClickListener listener) {
        mLongClickListener = listener;
        if (mGrid != null) mGrid.setOnItemLongClickListener(this);
    }

    public void setLauncher(Launcher launcher) {
        mLauncher = launcher;
        launcher.getAddToWorkspaceBackground().addHeightProvider(this);
    }

    public interface OnItemClickListener {
        void onItemClick(ScrollMenu menu, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(ScrollMenu menu, int position, long id);
    }
}
