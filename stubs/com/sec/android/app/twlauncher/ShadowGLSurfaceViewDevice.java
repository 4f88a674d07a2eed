package com.sec.android.app.twlauncher;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the GL device behind android.opengl.GLSurfaceView: its GL thread, EGL surface and
 * display. Nothing runs a GL thread under Robolectric, so frames run on the main looper instead:
 * once the view is attached and has a size, the renderer gets onSurfaceCreated, onSurfaceChanged
 * with that size (again when it changes) and onDrawFrame. Requests made before a frame is drawn
 * coalesce into that frame, and frames follow each other at least FRAME_MS apart in looper time,
 * so an idle looper never spins on a view that keeps asking for frames. GLES20 calls are inert.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceViewDevice extends ShadowGLSurfaceView {
    public static final int FRAME_MS = 16;

    @RealObject
    private GLSurfaceView mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFrame = this::drawFrame;
    private GLSurfaceView.Renderer mRenderer;
    private int mRenderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean mFramePending;
    private boolean mSurfaceCreated;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private long mLastFrameTime = -FRAME_MS;
    private int mFrameCount;

    /** Frames drawn so far (onDrawFrame calls). */
    public int getFrameCount() {
        return mFrameCount;
    }

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        // A second call here replaces the renderer and adds another listener, where GLSurfaceView
        // throws IllegalStateException instead.
        mRenderer = renderer;
        // The surface comes with layout: a new or changed view size brings a frame.
        mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!mSurfaceCreated || mView.getWidth() != mSurfaceWidth || mView.getHeight() != mSurfaceHeight) {
                    requestRender();
                }
            }
        });
        requestRender();
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        mRenderMode = renderMode;
        if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            requestRender();
        }
    }

    @Implementation
    protected void requestRender() {
        if (mFramePending) {
            return;
        }
        mFramePending = true;
        mHandler.postAtTime(mFrame, Math.max(SystemClock.uptimeMillis(), mLastFrameTime + FRAME_MS));
    }

    private void drawFrame() {
        mFramePending = false;
        int w = mView.getWidth();
        int h = mView.getHeight();
        // No surface yet: the layout listener asks again once the view has a size.
        if (mRenderer == null || !mView.isAttachedToWindow() || w == 0 || h == 0) {
            return;
        }
        if (!mSurfaceCreated) {
            mSurfaceCreated = true;
            // The renderer gets null for the GL10 and EGLConfig here, and for the GL10 below as
            // well, where a device's GLSurfaceView passes real ones.
            mRenderer.onSurfaceCreated(null, null);
        }
        if (w != mSurfaceWidth || h != mSurfaceHeight) {
            mSurfaceWidth = w;
            mSurfaceHeight = h;
            mRenderer.onSurfaceChanged(null, w, h);
        }
        mLastFrameTime = SystemClock.uptimeMillis();
        // A device's window draws each frame and stamps its drawing time, which views read as
        // getDrawingTime(); the host never draws the window, so the frame stamps it here.
        ReflectionHelpers.setField(ReflectionHelpers.getField(mView, "mAttachInfo"), "mDrawingTime", mLastFrameTime);
        mFrameCount++;
        mRenderer.onDrawFrame(null);
        if (mRenderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            requestRender();
        }
    }
}
