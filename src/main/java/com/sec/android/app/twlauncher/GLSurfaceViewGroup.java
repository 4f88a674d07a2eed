package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Root of the GL-drawn views. Its first child is a GLSurfaceView whose renderer draws, on each
 * frame, every visible DispatchDrawGL view below this group into one GLCanvas. Every child fills
 * the group.
 */
public class GLSurfaceViewGroup extends ViewGroup implements GLCanvas.PreloadQueue {

    public interface DispatchDrawGL {
        /** Draws the view with the canvas origin at its top left; true asks for another frame. */
        boolean dispatchDrawGL(GLCanvas canvas);
    }

    /** Held while a frame draws views and uploads their textures. */
    public static final Object sTextureUploadLock = new Object();

    private final GLSurfaceView mGLView;
    private final ArrayList<GLCanvas.Preloadable> mPreloads = new ArrayList<GLCanvas.Preloadable>();

    public GLSurfaceViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGLView = new GLSurfaceView(context);
        mGLView.setEGLContextClientVersion(2);
        // An alpha channel lets what lies behind the window show where nothing is drawn.
        mGLView.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        mGLView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mGLView.setRenderer(new FrameRenderer());
        mGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        addView(mGLView);
    }

    /** The nearest GLSurfaceViewGroup at or above v, or null. */
    public static GLSurfaceViewGroup findGLSurfaceViewGroup(View v) {
        Object p = v;
        while (p instanceof View) {
            if (p instanceof GLSurfaceViewGroup) {
                return (GLSurfaceViewGroup) p;
            }
            p = ((View) p).getParent();
        }
        return null;
    }

    /** Asks for a frame of the group above v; repeated requests before it is drawn make one frame. */
    public static void requestFrame(View v) {
        GLSurfaceViewGroup root = findGLSurfaceViewGroup(v);
        if (root != null) {
            root.mGLView.requestRender();
        }
    }

    /** p.preload runs with the canvas of the next frame. */
    public void queuePreload(GLCanvas.Preloadable p) {
        synchronized (mPreloads) {
            mPreloads.add(p);
        }
    }

    /**
     * Draws the visible children of parent (or those with an animation attached, so they can
     * animate out) at their positions less their scroll, moved by offsetX/offsetY. A child that
     * is not DispatchDrawGL but a ViewGroup has its own children drawn the same way; other views
     * cannot draw to GL and are passed over. Returns true while any child wants another frame.
     */
    public boolean drawChildrenDeep(GLCanvas canvas, ViewGroup parent, int offsetX, int offsetY) {
        boolean more = false;
        final int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = parent.getChildAt(i);
            if (child.getVisibility() != VISIBLE && child.getAnimation() == null) {
                continue;
            }
            child.computeScroll();
            final int cl = offsetX + child.getLeft() - child.getScrollX();
            final int ct = offsetY + child.getTop() - child.getScrollY();
            if (child instanceof DispatchDrawGL) {
                canvas.save();
                canvas.translate(cl, ct);
                more |= ((DispatchDrawGL) child).dispatchDrawGL(canvas);
                canvas.restore();
            } else if (child instanceof ViewGroup) {
                more |= drawChildrenDeep(canvas, (ViewGroup) child, cl, ct);
            }
        }
        return more;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }

    private class FrameRenderer implements GLSurfaceView.Renderer {
        private GLCanvas.SceneGraphRenderer mSceneGraphRenderer = new GLCanvas.SceneGraphRenderer();
        private GLCanvas.RetainedObjects mRetainedObjects;
        private final float[] mProjection = new float[16];
        private int mWidth;
        private int mHeight;

        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // A new context: the ids of everything made in an earlier one are void.
            mSceneGraphRenderer.onContextLost();
            mRetainedObjects = new GLCanvas.RetainedObjects();
        }

        public void onSurfaceChanged(GL10 gl, int width, int height) {
            mWidth = width;
            mHeight = height;
            // View coordinates: pixels from the top left with y going down; the depth range
            // leaves room for views turned or moved in z.
            int depth = Math.max(width, height);
            Matrix.orthoM(mProjection, 0, 0, width, height, 0, -depth, depth);
        }

        public void onDrawFrame(GL10 gl) {
            GLCanvas canvas = new GLCanvas(mRetainedObjects, GLSurfaceViewGroup.this, mWidth, mHeight);
            canvas.setProjectionMatrix(mProjection);
            ArrayList<GLCanvas.Preloadable> preloads;
            synchronized (mPreloads) {
                preloads = new ArrayList<GLCanvas.Preloadable>(mPreloads);
                mPreloads.clear();
            }
            boolean more;
            synchronized (sTextureUploadLock) {
                for (GLCanvas.Preloadable p : preloads) {
                    p.preload(canvas);
                }
                more = drawChildrenDeep(canvas, GLSurfaceViewGroup.this, 0, 0);
                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                mSceneGraphRenderer.render(canvas.getSceneGraph(), mWidth, mHeight);
            }
            canvas.assertBalancedSaveRestore();
            canvas.recycle();
            if (more) {
                mGLView.requestRender();
            }
        }
    }
}
