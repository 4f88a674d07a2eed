/*
 * Records 2D and 3D drawing commands into a native scene graph instead of drawing at once, and
 * later replays them on the GL thread through SceneGraphRenderer. Surfaces, geometries and shader
 * programs that have no GL name yet are sent to the native side under negative placeholder ids
 * (-1, -2, ... in the order they were added); during preRender the renderer uploads them and
 * SceneGraph swaps each placeholder for the real name. Textures freed by finalizers are queued and
 * deleted on the GL thread at the end of render(). On context loss, every registered GL object
 * resets its ids so the next frame uploads it again. The canvas also records TransRef rectangles
 * mapped through its current matrix, which callers use for touch mapping.
 */
package com.sec.android.app.twlauncher;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;
import android.view.View;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

class GLCanvas {
	 
    /**
     * When false, the addTransRef overloads record nothing, so touch rectangles are only collected
     * while tracking is enabled.
     */
    private boolean mIsTouchTrackingEnabled;

    /**
     * TransRefs recorded during this canvas's frame, in the order they were added; recycle() hands
     * each one back through TransRef.releaseTransRef.
     */
    private ArrayList<TransRef> mTransRefList; 
    /**
     * Shared scratch array for transformPoint(Rect); the native call transforms its four values in
     * place, so concurrent use from two threads would mix results.
     */
    float[] mTransformPointResult;
    static {
        // The library must be loaded and both native classes registered before any native method
        // runs, which the static initializer ensures before the first GLCanvas exists.
        System.load("/data/data/com.sec.android.app.twlauncher/files/libglcanvas.so");
        nativeClassInit();
        SceneGraph.nativeClassInit();
    }
	
    /**
     * Holds one transform at a time; translate, rotate and scale overwrite it and hand it straight
     * to premultiplyMatrix, so it carries no state between calls.
     */
    private float[] mScratchMatrix;
    private float[] mIdentityMatrix;
	
    private SceneGraph mGraph;
    RetainedObjects mRetainedObjects;
    private PreloadQueue mPreloadQueue;

    private int mNativeSelf;

    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * Builds a canvas around a fresh native scene graph and sets the default draw state. The
     * retained objects and preload queue can be shared, as RenderSurface.newFrame shares them with
     * the canvas it creates.
     */
    GLCanvas(RetainedObjects retained, PreloadQueue pq, int width, int height) {
        mScratchMatrix = new float[16];
        mIdentityMatrix = new float[16];
        mRetainedObjects = retained;
        mPreloadQueue = pq;
        mTransRefList = new ArrayList<TransRef>(); 
        mTransformPointResult = new float[4];
        
        mGraph = new SceneGraph();
        mWidth = width;
        mHeight = height;

        Matrix.setIdentityM(mIdentityMatrix, 0);

        mIsTouchTrackingEnabled = true;

        // Must come before the setters below, which are native calls on the state this sets up for
        // the given size and graph.
        nativeInit(width, height, mGraph.mNativeSelf);

        // Default state: opaque white colour, the 2x2 grid, premultiplied-alpha blending, the
        // default shader and no clip.
        setColor(1, 1, 1, 1);
        setGeometry(mRetainedObjects.mLowGrid);
        setBlendingEnabled(true);
        setBlendFuncPremultipliedAlpha();
        setShaderProgram(mRetainedObjects.mDefaultProgram);
        clearClip();
	}
    
    /**
     * Clips to the child's full bounds mapped to canvas space; unlike accumulateClipRegion it
     * truncates the mapped edges with a cast instead of rounding, and ignores padding.
     */
    public void setClipToView(View child) {
        RectF size = new RectF(0, 0, child.getWidth(),
                child.getHeight());
        // A view that has not been laid out yet has zero width or height and leaves the clip
        // unchanged.
        if (size.right == 0 || size.bottom == 0) {
            return;
        }
        RectF clipRect = SamsungUtils.mapRectToCanvas(this, size);
        setClip((int) clipRect.left, (int) clipRect.top, (int) clipRect.right,
                (int) clipRect.bottom);
    }

    /**
     * Clips further drawing to the view's area on this canvas, inside its padding when
     * aInsidePadding is set (as a list clips its rows to its padding). The native side holds one
     * clip rectangle per saved state and cannot be read back, so the view's rectangle takes the
     * place of the current clip; the caller's restore brings the old one back.
     */
    void accumulateClipRegion(View view, boolean aInsidePadding) {
        RectF area = new RectF(0, 0, view.getWidth(), view.getHeight());
        if (aInsidePadding) {
            area.left += view.getPaddingLeft();
            area.top += view.getPaddingTop();
            area.right -= view.getPaddingRight();
            area.bottom -= view.getPaddingBottom();
        }
        // Rounding keeps edges that map to half pixels from all shrinking one way: a left of 10.6
        // becomes 11, not 10.
        RectF clipRect = SamsungUtils.mapRectToCanvas(this, area);
        int l = Math.round(clipRect.left);
        int t = Math.round(clipRect.top);
        int r = Math.round(clipRect.right);
        int b = Math.round(clipRect.bottom);
        // An empty area is skipped, since setClip would throw on it.
        if (l < r && t < b) {
            setClip(l, t, r, b);
        }
    }

    // Canvas dimensions.
    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        try {
            nativeFinalize();
        } finally {}
    }

    /**
     * nativeRestore returns false when the stack has nothing left to pop; this is logged as a
     * serious error and not thrown, so drawing carries on.
     */
    public void restore() {
        if (!nativeRestore()) {
            Log.wtf("GLCanvas", "unbalanced save/restore: restore() called once more than save()");
        }
    }

    /**
     * Returns every recorded TransRef to its pool and frees the native canvas; the canvas must not
     * be drawn into afterwards.
     */
    public void recycle() {
        for (int i = 0, count = mTransRefList.size(); i < count; i++) {
            TransRef.releaseTransRef(mTransRefList.get(i));
        }

        nativeFinalize();
    }
    
    // Internal use only.
    void assertBalancedSaveRestore() {
        // A balanced frame leaves only the base state on the native stack, so any extra depth
        // means a save() without its restore().
        if (!isStackSizeOne()) {
            Log.wtf("GLCanvas", "unbalanced save/restore: save() called more times than restore()");
        }
    }
    
    /**
     * Draws at the bitmap's own size: a 100x50 bitmap at (10, 20) fills (10, 20)-(110, 70).
     */
    public void drawBitmap(Bitmap b, float left, float top) {
        drawBitmap(b, left, top, left + b.getWidth(), top + b.getHeight());
    }

    public void drawBitmap(Bitmap b, float left, float top, float right, float bottom) {
        // Each call wraps the bitmap in a new ImmediateSurface, so it gets its own texture that is
        // uploaded during the next preRender and deleted only after that wrapper is finalized.
        Surface s = new ImmediateSurface(b);
        drawSurface(s, left, top, right, bottom);
    }
    
    /**
     * Resolves the surface to a texture id for the native draw; texture coordinates tl..tb choose
     * the part of the texture to use, with 0,0,1,1 being all of it in the shorter overloads.
     */
    public void drawSurface(Surface s, float l, float t, float r, float b, float tl, float tt, float tr, float tb) {
        if (s == null) {
            // A null surface draws with the blank white texture, which is how drawRect fills an
            // area.
            s = mRetainedObjects.mBlankSurface;
        }
        mGraph.addSurface(s);
        // With no texture yet, the surface is queued and gets a placeholder: the first queued
        // surface in this graph becomes -1, the second -2, and resendSurfaces later maps each back
        // in the same order. The same surface drawn twice before upload takes two slots.
        if (s.mTextureId < 0) {
            mGraph.mSurfacesToResend.add(s);
            drawSurface(0 - mGraph.mSurfacesToResend.size(), l, t, r, b, tl, tt, tr, tb);
        } else {
            drawSurface(s.mTextureId, l, t, r, b, tl, tt, tr, tb);
        }
    }

    public void drawSurface(Surface s, float l, float t, float r, float b) {
        drawSurface(s, l, t, r, b, 0, 0, 1, 1);
    }
    
    public void drawSurface(int textureId, float l, float t, float r, float b) {
        drawSurface(textureId, l, t, r, b, 0, 0, 1, 1);
    }

    public void drawSurface(Surface s, float left, float top) {
        drawSurface(s, left, top, left + s.getWidth(), top + s.getHeight());
    }

    public void drawSurface(Surface s, Rect r) {
        drawSurface(s, r.left, r.top, r.right, r.bottom);
    }

    /**
     * The source rectangle's values are passed unchanged as texture coordinates, so they must be
     * in whatever units the native draw expects for tl..tb.
     */
    public void drawSurface(Surface s, Rect r, Rect source) {
        drawSurface(s, r.left, r.top, r.right, r.bottom, source.left, source.top, source.right, source.bottom);
    }

    public void queuePreload(Preloadable p) {
        mPreloadQueue.queuePreload(p);
    }

    /**
     * Registers the surface with the graph without drawing it, so its preRender runs, and its
     * texture can be uploaded, during the next frame.
     */
    public void preloadSurface(Surface s) {
        mGraph.addSurface(s);
    }

    public void preloadShader(ShaderProgram p) {
        mGraph.preloadShader(p);
    }

    /**
     * Binds a surface to a named sampler uniform, resolving null and not-yet-uploaded surfaces
     * exactly as drawSurface does, and sharing the same placeholder numbering.
     */
    public void setShaderSurface(String name, Surface s) {
        if (s == null) {
            s = mRetainedObjects.mBlankSurface;
        }
        mGraph.addSurface(s);
        if (s.mTextureId < 0) {
            mGraph.mSurfacesToResend.add(s);
            setShaderSurface(name, 0 - mGraph.mSurfacesToResend.size());
        } else {
            setShaderSurface(name, s.mTextureId);
        }
    }

    public void drawRect(float l, float t, float r, float b) {
        drawSurface(null, l, t, r, b);
    }

    public void drawRect(Rect r) {
        drawSurface(null, r);
    }
    
 /**
  * Takes a rectangle in top-left-origin canvas coordinates and throws on an empty or inverted one.
  */
 public void setClip(int left, int top, int right, int bottom) {
        
        if (left >= right) {
            throw new IllegalArgumentException("left must be less than right");
        }
        if (top >= bottom) {
            throw new IllegalArgumentException("top must be less than bottom");
        }
        
        // Converts to bottom-left origin and width/height: with height 800, (10, 100, 110, 300)
        // becomes x 10, y 500, w 100, h 200.
        nativeSetClip(left, getHeight() - bottom, right - left, bottom - top);
    }


    /**
     * Sends an all-zero rectangle, a value setClip can never produce because it rejects empty
     * rectangles.
     */
    public void clearClip() {
		nativeSetClip(0, 0, 0, 0);
    }

    public void translate(float x, float y) {
    	translate(x, y, 0);
    }

    public void translate(float x, float y, float z) {
        // translateM writes identity times the translation into the scratch matrix, so no earlier
        // transform leaks in before premultiplyMatrix applies it to the native current matrix.
        Matrix.translateM(mScratchMatrix, 0, mIdentityMatrix, 0, x, y, z);
        premultiplyMatrix(mScratchMatrix);
    }

    public void rotateX(float degrees) {
        rotate(degrees, 1, 0, 0);
    }

    public void rotateY(float degrees) {
        rotate(degrees, 0, 1, 0);
    }

    public void rotateZ(float degrees) {
        rotate(degrees, 0, 0, 1);
    }

    /**
     * Rotates about the given axis; setRotateM builds the rotation from scratch, so no identity
     * copy is needed as for translate and scale.
     */
    public void rotate(float degrees, float x, float y, float z) {
        Matrix.setRotateM(mScratchMatrix, 0, degrees, x, y, z);
		premultiplyMatrix(mScratchMatrix);
    }
    
    public void scale(float x, float y, float z) {
        Matrix.scaleM(mScratchMatrix, 0, mIdentityMatrix, 0, x, y, z);
		premultiplyMatrix(mScratchMatrix);
    }

    public void scale(float x, float y) {
        scale(x, y, 1.0f);
    }

    /**
     * Maps a rectangle through the native current matrix by packing its left/top/right/bottom into
     * the shared array; results are truncated toward zero by the int casts.
     */
    private void transformPoint(Rect r) {
        mTransformPointResult[0] = r.left;
        mTransformPointResult[1] = r.top;
        mTransformPointResult[2] = r.right;
        mTransformPointResult[3] = r.bottom;
        // The native call treats the four values as two points and overwrites them in place.
        transformPoint(mTransformPointResult);
        r.left = (int)mTransformPointResult[0];
        r.top = (int)mTransformPointResult[1];
        r.right = (int)mTransformPointResult[2];
        r.bottom = (int)mTransformPointResult[3];
    }

    /* Trans ref list management */
    
    public void setTouchTrackingEnabled(boolean isEnabled) {
        mIsTouchTrackingEnabled = isEnabled;
    }

    /**
     * Records the view's bounds in its parent's scrolled space: with parent scrollX 0, view
     * scrollX 5 and left 10, the left edge recorded is 15.
     */
    public void addTransRefChild(View v){	    
        int scrollX = v.getScrollX();
        int scrollY = v.getScrollY();
        final View parent = (View) v.getParent();
        scrollX += parent.getScrollX();
        scrollY += parent.getScrollY();
        
        addTransRef(v, (scrollX + v.getLeft()),
                       (scrollY + v.getTop()),
                       (scrollX + v.getRight()),
                       (scrollY + v.getBottom()));
    }

    /**
     * Records the view's own area offset by its scroll, i.e. the region of content the view shows,
     * before mapping through the matrix.
     */
    public void addTransRefSelf(View v){
        int scrollX = v.getScrollX();
        int scrollY = v.getScrollY();
        
        addTransRef(v, scrollX,
                       scrollY,
                       scrollX + v.getWidth(),
                       scrollY + v.getHeight());
    }

    /**
     * The rectangle is taken from TransRef.requestTransRef, mapped in place through the current
     * matrix so it holds where the view appears on screen, then appended to the list.
     */
    public void addTransRef(View v, int left, int top, int right, int bottom){
        if (mIsTouchTrackingEnabled) {
            TransRef tRef = TransRef.requestTransRef(v, left, top, right, bottom);
                transformPoint(tRef.getTransRefRect());
            mTransRefList.add(tRef); 
        }
    }

    public void addTransRef(int absLeft, int absTop, int absRight, int absBottom,
                             int transLeft, int transTop, int transRight, int transBottom){
        if (mIsTouchTrackingEnabled) {
            final TransRef tRef = TransRef.requestTransRef(absLeft, 
                                                absTop, 
                                                absRight, 
                                                absBottom, 
                                                transLeft, 
                                                transTop, 
                                                transRight, 
                                                transBottom);
                transformPoint(tRef.getTransRefRect());
            mTransRefList.add(tRef); 
        }
    }
    
    /**
     * Linear search by identity that returns the first TransRef recorded for the view, or null if
     * none was recorded this frame.
     */
    public TransRef getTransRef(View v) {        
        for (int i = 0; i < mTransRefList.size(); ++i) {
            TransRef tRef = mTransRefList.get(i);
            if (tRef.getView() == v) {
                return tRef;
            }
        }
        return null;
    }

    /**
     * Allocates a new 16-float column-major array on each call; use the array overload to avoid
     * the garbage.
     */
    public float[] getProjectionMatrix() {
        float[] m = new float[16];
        getProjectionMatrix(m);
        return m;
    }

    /**
     * A prog of -2 is handled like a surface without a texture: the program is queued and
     * referenced by a negative placeholder until resendShaderPrograms creates it and swaps in the
     * real id.
     */
    public void setShaderProgram(ShaderProgram p) {
        if (p.prog == -2) {
            mGraph.mShadersToResend.add(p);
            setShaderProgram(0 - mGraph.mShadersToResend.size(), p.getTransformType());
        } else {
            setShaderProgram(p.prog, p.getTransformType());
        }
    }

    /**
     * Uses the same factors for the colour and alpha channels.
     */
    public void setBlendFunc(int src, int dst) {
        setBlendFunc(src, dst, src, dst);
    }

    /**
     * Source colour contributes nothing and the destination is scaled by one minus source alpha,
     * so drawing with alpha 1 clears what it covers.
     */
    public void setBlendFuncErase() {
        setBlendFunc(GLES20.GL_ZERO, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ZERO, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Result is src + dst * (1 - srcAlpha), which is correct only for colours whose RGB is already
     * multiplied by alpha.
     */
    public void setBlendFuncPremultipliedAlpha() {
        setBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Null falls back to the 2x2 grid. A geometry with no vertex buffer is queued and gets a
     * negative placeholder, numbered like surfaces, which resendGeometries later replaces with the
     * real buffers and counts.
     */
    public void setGeometry(Geometry geometry) {
        if (geometry == null) {
            setGeometry(mRetainedObjects.mLowGrid);
        } else if (geometry.mVertexVBO == -1) {
            mGraph.mGeometriesToResend.add(geometry);
            setGeometry(0 - mGraph.mGeometriesToResend.size(), -1, 0, 0);
        } else {
            setGeometry(geometry.mVertexVBO, geometry.mIndexVBO, geometry.mCount, geometry.mComponentCount);
        }
    }

    /**
     * The 32x32 grid gives vertex shaders many points to move, for example for bending effects;
     * the 2x2 grid is a single quad.
     */
    public void setSubdivide(boolean enabled) {
        if (enabled) {
            setGeometry(mRetainedObjects.mHighGrid);
        } else {
            setGeometry(mRetainedObjects.mLowGrid);
        }
    }

    /**
     * Passes 1 for red, green and blue so only the alpha argument differs from a neutral colour.
     */
    public void accumulateAlpha(float alpha) {
        accumulateColor(1, 1, 1, alpha);
    }

    /**
     * Keeps the current alpha by reading it back from native state.
     */
    public void setColor(float r, float g, float b) {
        setColor(r, g, b, getAlpha());
    }

    public void accumulateColor(int argb) {
        // Unpacks ARGB bytes into 0..1 floats: 0x80FF0000 gives a 128/255 (about 0.502), r 1, g 0,
        // b 0.
        final float r = ((argb >>> 16) & 0xFF) / 255.0f;
        final float g = ((argb >>> 8) & 0xFF) / 255.0f;
        final float b = ((argb >>> 0) & 0xFF) / 255.0f;
        final float a = ((argb >>> 24) & 0xFF) / 255.0f;
        accumulateColor(r, g, b, a);
    }

    public void accumulateColor(float r, float g, float b) {
        accumulateColor(r, g, b, 1);
    }

    /**
     * These natives work on the native canvas state created by nativeInit, so they are only valid
     * between construction and recycle().
     */
    public native void setColor(float r, float g, float b, float a);
    public native void accumulateColor(float r, float g, float b, float a);
    public native float getAlpha();
    public native void setAlpha(float a);
    public native void setShaderProgram(int program, int transformType);
    /**
     * Takes either a real texture name or a negative placeholder from the Surface overload, which
     * is why it is private.
     */
    private native void setShaderSurface(String name, int textureId);
    public native void setShaderUniform(String name, float value);
    public native void setShaderUniform(String name, float x, float y);
    public native void setShaderUniform(String name, float x, float y, float z);
    public native void setShaderUniform(String name, float x, float y, float z, float w);
    public native void setShaderUniform(String name, float[] values);
    public native void setShaderUnfirom(String name, float[] values);
    public native void setBlendingEnabled(boolean enabled);
    public native void setBlendFunc(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha);
    public native void premultiplyMatrix(float[] m);
    public native void setProjectionMatrix(float[] m);
    public native void getProjectionMatrix(float[] m);
    public native void getMatrix(float[] m);
    public native int getShaderUniform(String name, float[] out);
    public native void drawSurface(int textureId, float l, float t, float r, float b, float tl, float tt, float tr, float tb);    
    /**
     * Receives real buffer names or, from setGeometry(Geometry), a negative placeholder with -1
     * and zero counts until the resend.
     */
    private native void setGeometry(int vertexVbo, int indexVbo, int count, int componentCount);
    public native void save();	
    private native boolean nativeRestore();
    private native void nativeSetClip(int l, int t, int w, int h);
    SceneGraph getSceneGraph() {
        return mGraph;
    }

    private static native void nativeClassInit();
    private native void nativeInit(int w, int h, int graph);
    private native void nativeFinalize();
    private native boolean isStackSizeOne();
    private native void transformPoint(float[] point);
	 
    /**
     * Receives objects to preload; the canvas forwards them unchanged from queuePreload.
     */
    public static interface PreloadQueue {
        void queuePreload(Preloadable p);
    }

    /**
     * Implemented by anything holding GL names; SceneGraphRenderer.onContextLost calls it on each
     * registered object so stale names are dropped and uploaded again.
     */
    public static interface GLObject {
        void onContextLost();
    }

    public static interface Preloadable {
        void preload(GLCanvas canvas);
    }

    /**
     * Texture loaded from an app resource only when first rendered; the constructor reads just the
     * dimensions so getWidth and getHeight work before any GL work.
     */
    public static class ResourceSurface extends Surface {
        private Resources mResources;
        private int mResourceId;
        public ResourceSurface(Resources resources, int resourceId) {
            mResources = resources;
            mResourceId = resourceId;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // inScaled false keeps the resource's pixel size instead of scaling it for screen
            // density, and inJustDecodeBounds fills outWidth and outHeight without decoding
            // pixels.
            opts.inScaled = false;
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(mResources, mResourceId, opts);
            mWidth = opts.outWidth;
            mHeight = opts.outHeight;
        }

        /**
         * Runs on the GL thread; it decodes only while there is no texture, so after a context
         * loss resets mTextureId to -1 the bitmap is decoded and uploaded again.
         */
        protected synchronized void preRender(SceneGraphRenderer r) {
            if(mTextureId == -1) {
                int resourceId = this.mResourceId;
                // Prefer the themed bitmap, fall back to the resource.
                Bitmap b = ThemeManager.getThemedBitmap(resourceId);
                if(b == null){
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inScaled = false;
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    b = BitmapFactory.decodeResource(mResources, resourceId, opts);
                }
                // If neither a themed nor a decoded bitmap is available, no texture is created and
                // the id stays -1.
                if (b != null) {
                    upload(r, b);
                    // The pixels now live in the texture, so the bitmap is freed at once.
                    b.recycle();                    
                }
            }
            super.preRender(r);
        }
    }
    /**
     * Texture rendered from its own GLCanvas: callers draw into the canvas returned by newFrame,
     * and the next preRender renders that canvas's graph into the texture.
     */
    public static class RenderSurface extends Surface {
        /**
         * Set after a render into the texture and cleared on context loss, when the texture
         * content is gone.
         */
        private boolean mHasBeenRendered = false; 
        private GLCanvas mNextFrameCanvas;

        public RenderSurface(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        /**
         * Each call replaces any pending frame with a new canvas of the surface's size that shares
         * the caller's retained objects and preload queue.
         */
        public GLCanvas newFrame(GLCanvas c) {
            mNextFrameCanvas = new GLCanvas(c.mRetainedObjects, c.mPreloadQueue, mWidth, mHeight);
            float[] proj = new float[16];
            // Maps x 0..width and y 0..height onto the texture, with y growing upward in the ortho
            // volume.
            Matrix.orthoM(proj, 0, 0, mWidth, 0, mHeight, -1, 1);
            mNextFrameCanvas.setProjectionMatrix(proj);
            return mNextFrameCanvas;
        }

        /**
         * Does nothing unless newFrame was called since the last render, so each recorded frame is
         * rendered into the texture once.
         */
        protected void preRender(SceneGraphRenderer renderer) {
            if (mNextFrameCanvas != null) {
                Log.d("GLCanvas", "start render to texture");
                // Creates the texture once, with RGBA storage of 4 bytes per pixel from a zeroed
                // direct buffer, so it can be attached to the framebuffer; the texture's own size
                // must match the requested width and height.
                if (mTextureId == -1) {
                    bind(renderer);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                    ByteBuffer b = ByteBuffer.allocateDirect(4 * mWidth * mHeight);
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mWidth, mHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, b);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                }

                // The sub-graph is pre-rendered first so its own textures, buffers and shaders
                // exist before its quads are drawn.
                SceneGraph graph = mNextFrameCanvas.getSceneGraph();
                renderer.preRender(graph);

                try {
                    // This runs inside the main graph's preRender, before render() binds
                    // framebuffer 0 and resets the viewport, so the main pass is not left drawing
                    // into this texture.
                    renderer.setRenderTarget(mTextureId, mWidth, mHeight);
                    // Face culling is enabled by render() and the main pass uses GL_CW, so the
                    // winding is set explicitly for this target.
                    GLES20.glFrontFace(GLES20.GL_CCW);
                    GLES20.glClearColor(0, 0, 0, 0);
                    GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                    renderer.renderQuads(graph);
                } finally {
                    // Detaching in a finally block means an exception while drawing still returns
                    // later drawing to the default framebuffer.
                    renderer.clearRenderTarget();
                }

                // Drops the frame's canvas so the texture keeps its content and is not redrawn
                // until newFrame is called again.
                mNextFrameCanvas = null;
                mHasBeenRendered = true;
            }
        }

        @Override
        public void onContextLost() {
            super.onContextLost();
            mHasBeenRendered = false;
        }
    }

    /**
     * Surface whose bitmap can be replaced at any time; the upload itself happens later on the GL
     * thread, and the policy decides whether the bitmap is kept after upload.
     */
    public static class RetainedSurface extends Surface {
        public enum BitmapPolicy {
            RETAIN,
            RECYCLE
        }
        protected Bitmap mBitmap;
        protected boolean mUploadNeeded;
        protected BitmapPolicy mBitmapPolicy;
        private final static BitmapPolicy DEFAULT_POLICY = BitmapPolicy.RETAIN;

        public RetainedSurface() {
            this(null, DEFAULT_POLICY);
        }

        public RetainedSurface(BitmapPolicy p) {
            this(null, p);
        }

        public RetainedSurface(Bitmap b) {
            this(b, DEFAULT_POLICY);
        }

        /**
         * postUpload does not read the policy, so assigning it after the bitmap is posted is
         * harmless.
         */
        public RetainedSurface(Bitmap b, BitmapPolicy policy) {
            mBitmap = null;
            mUploadNeeded = false;
            if (b != null) {
                postUpload(b);
            }
            mBitmapPolicy = policy;
        }

        /**
         * May be called from any thread; the lock pairs with preRender so the bitmap and flag are
         * never seen half-updated.
         */
        public synchronized void postUpload(Bitmap toUpload) {
            mBitmap = toUpload;
            mUploadNeeded = true;
            // Size comes from the bitmap at once, so layout can use it before the texture exists.
            mWidth = mBitmap.getWidth();
            mHeight = mBitmap.getHeight();
        }

        /**
         * Uploads only when a new bitmap was posted or the context was lost; under RETAIN the
         * bitmap is kept, so a lost context can be recovered by uploading it again.
         */
        protected synchronized void preRender(SceneGraphRenderer r) {
            if (mUploadNeeded && mBitmap != null) {
                upload(r, mBitmap);
                mUploadNeeded = false;
                if (mBitmapPolicy == BitmapPolicy.RECYCLE) {
                    mBitmap.recycle();
                    mBitmap = null;
                }
            }
        }

        /**
         * Marks the retained bitmap for another upload because the old texture went with the
         * context.
         */
        @Override
        public synchronized void onContextLost() {
            super.onContextLost();
            mUploadNeeded = true;
        }
    }

    /**
     * Base texture type: mTextureId is -1 until bind creates a GL texture, and its finalizer hands
     * the texture to the renderer's queue so deletion happens on the GL thread.
     */
    public static class Surface implements GLObject, Preloadable {
        protected int mTextureId = -1;
        protected int mWidth;
        protected int mHeight;
        /**
         * Output slot for glGenTextures.
         */
        protected int temp[] = new int[1];
        /**
         * Taken from the renderer when the texture is created and cleared on context loss, so only
         * names from the live context are ever queued for deletion.
         */
        private ObjectFinalizeQueue mObjectFinalizeQueue;

        protected void preRender(SceneGraphRenderer renderer) {
            // nothing
        }

        /**
         * Binds (creating the texture if needed) and uploads the bitmap. A bitmap already recycled
         * is replaced by a 2x2 transparent one so the upload never reads freed pixels, and the
         * size becomes 2x2.
         */
        protected void upload(SceneGraphRenderer renderer, Bitmap b) {
            bind(renderer);
            synchronized (b) {
                // The bitmap's monitor is held across the check and upload, which keeps any other
                // code that also locks it from recycling it in between.
                if (b.isRecycled()) {
                    int colors[] = new int[]{0, 0, 0, 0};
                    b = Bitmap.createBitmap(colors, 2, 2, Bitmap.Config.ARGB_8888);
                }
                final int internalFormat = GLUtils.getInternalFormat(b);
                final int type = GLUtils.getType(b);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, internalFormat, b, type, 0);

                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                mWidth = b.getWidth();
                mHeight = b.getHeight();
            }
        }

        protected void bind(SceneGraphRenderer render) {
            bind(render, GLES20.GL_TEXTURE0);
        }

        /**
         * Activates the given texture unit, creates the texture on first use and registers it with
         * the renderer for context-loss handling; the texture stays bound on return.
         */
        protected void bind(SceneGraphRenderer render, int slot) {
            GLES20.glActiveTexture(slot);

            if (mTextureId == -1) {
                GLES20.glGenTextures(1, temp, 0);
                mTextureId = temp[0];
                render.addGLObject(this);
                // Remembered so finalize can queue this texture for deletion without a GL context
                // of its own.
                mObjectFinalizeQueue = render.mObjectFinalizeQueue;
            }

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        /**
         * Draws at the surface's own size from the canvas origin.
         */
        public void draw(GLCanvas canvas) {
            canvas.drawSurface(this, 0, 0, getWidth(), getHeight());
        }
        

        /* GLObject interface */
        public void onContextLost() {
            // Forgetting the id makes the next bind create a new texture; the old queue is dropped
            // since its names belong to the lost context.
            mTextureId = -1;
            mObjectFinalizeQueue = null;
        }

        /* Preloadable interface */
        public void preload(GLCanvas canvas) {
            canvas.preloadSurface(this);
        }

        protected void finalize() throws Throwable {
            super.finalize();
            // Finalizers run without a GL context, so the name is queued and deleted in doCleanup
            // on the render thread; GL never hands out 0 as a texture name, hence the check.
            if (mObjectFinalizeQueue != null && mTextureId > 0) {
                mObjectFinalizeQueue.queueTexture(mTextureId);
            }
        }
    }
    
    /**
     * Wraps a bitmap for one draw; it uploads on every preRender, so the bitmap must stay
     * unrecycled until then or upload substitutes a blank.
     */
    private static class ImmediateSurface extends Surface {
        private Bitmap mBitmap;

        public ImmediateSurface(Bitmap b) {
            mBitmap = b;
        }

        protected void preRender(SceneGraphRenderer r) {
            upload(r, mBitmap);
        }
    }
    
    /**
     * Vertex and index data for a mesh, kept in client buffers until uploaded into two GL buffer
     * objects; mCount is the number of indices drawn and mComponentCount the floats per vertex.
     */
    public static class Geometry implements GLObject {
        private FloatBuffer mVertexBuffer;
        private ShortBuffer mIndexBuffer;
        private int mCount;
        private int mComponentCount = 2;
        private int mVertexVBO = -1;
        private int mIndexVBO = -1;
        private boolean mUploadNeeded = false;

        public void put(float[] vertices, short indexes[], int componentCount) {
            mComponentCount = componentCount;
            // GL reads client data from direct buffers in native byte order; 4 bytes per float and
            // 2 per short size them exactly.
            ByteBuffer b = ByteBuffer.allocateDirect(vertices.length * 4);
            b.order(ByteOrder.nativeOrder());
            mVertexBuffer = b.asFloatBuffer();
            mVertexBuffer.put(vertices).position(0);

            b = ByteBuffer.allocateDirect(indexes.length * 2);
            b.order(ByteOrder.nativeOrder());
            mIndexBuffer = b.asShortBuffer();
            mIndexBuffer.put(indexes).position(0);

            mCount = indexes.length;
            mUploadNeeded = true;
        }

        /**
         * Creates both buffer names on the first upload and registers for context loss, then
         * uploads all data whenever the upload flag is set.
         */
        void uploadIfNeeded(SceneGraphRenderer renderer) {
            if (mUploadNeeded) {
                if (mVertexVBO == -1) {
                    int temp[] = new int[2];
                    GLES20.glGenBuffers(2, temp, 0);
                    mVertexVBO = temp[0];
                    mIndexVBO = temp[1];
                    renderer.addGLObject(this);
                }
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVertexVBO);
                // Sizes are in bytes: a 2x2 grid's 8 floats are 32 bytes and its 6 indices 12
                // bytes.
                GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mVertexBuffer.capacity() * 4, mVertexBuffer, GLES20.GL_STATIC_DRAW);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mIndexVBO);
                GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, mIndexBuffer.capacity() * 2, mIndexBuffer, GLES20.GL_STATIC_DRAW);
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
            }
        }

        /**
         * Forgetting the buffer names makes setGeometry send a placeholder again, and the flag
         * makes the next resend upload the data anew.
         */
        public void onContextLost() {
            mVertexVBO = -1;
            mIndexVBO = -1;
            mUploadNeeded = true;
        }
    }
    
    /**
     * Regular mesh over the unit square with xres by yres vertices and two triangles per cell;
     * both counts must be at least 2, and since indices are shorts xres * yres must stay under
     * 32768.
     */
    private static class Grid extends Geometry {
        Grid(int xres, int yres) {
            // Two floats per vertex, x/(xres-1) and y/(yres-1), so the corners sit exactly at 0
            // and 1.
            float[] v = new float[xres * yres * 2];
            for (int y = 0; y < yres; y++) {
                for (int x = 0; x < xres; x++) {
                    v[(y * xres + x) * 2] = ((float) x) / (xres - 1);
                    v[(y * xres + x) * 2 + 1] = ((float) y) / (yres -1);
                }
            }
            // Each cell (x, y) gets triangles (x,y),(x+1,y),(x,y+1) and (x+1,y),(x+1,y+1),(x,y+1).
            // For Grid(2, 2) the indices are 0,1,2,1,3,2; Grid(32, 32) has 31*31*6 = 5766.
            short[] indexes = new short[(xres - 1) * (yres - 1) * 2 * 3];
            for (int y = 0; y < yres - 1; y++) {
                for (int x = 0; x < xres - 1; x++) {
                    indexes[((xres - 1) * y + x) * 3 * 2 + 0] = (short) (y       * xres + x + 0);
                    indexes[((xres - 1) * y + x) * 3 * 2 + 1] = (short) (y       * xres + x + 1);
                    indexes[((xres - 1) * y + x) * 3 * 2 + 2] = (short) ((y + 1) * xres + x + 0);
                    indexes[((xres - 1) * y + x) * 3 * 2 + 3] = (short) (y       * xres + x + 1);
                    indexes[((xres - 1) * y + x) * 3 * 2 + 4] = (short) ((y + 1) * xres + x + 1);
                    indexes[((xres - 1) * y + x) * 3 * 2 + 5] = (short) ((y + 1) * xres + x + 0);
                }
            }
            put(v, indexes, 2);
        }
    }

    /**
     * Drives a frame on the GL thread: preRender uploads or creates everything the graph refers
     * to, renderQuads replays the native commands, and queued textures are deleted afterwards. It
     * also owns the framebuffer used for render-to-texture.
     */
    static class SceneGraphRenderer {
        private int mFBO = -1;
        /**
         * Weak keys used as a set, so registering an object for context-loss handling does not
         * keep it alive.
         */
        private WeakHashMap<GLObject, Boolean> mGLObjects;
        private int[] temp = new int[1];
        private ObjectFinalizeQueue mObjectFinalizeQueue;

        public SceneGraphRenderer() {
            mGLObjects = new WeakHashMap<GLObject, Boolean>();
            mObjectFinalizeQueue = new ObjectFinalizeQueue();
        }

        void render(SceneGraph graph, int width, int height) {
            GLES20.glEnable(GLES20.GL_CULL_FACE);
            // preRender may render RenderSurfaces through the framebuffer object, so the default
            // framebuffer and viewport are set only after it.
            preRender(graph);
            GLES20.glFrontFace(GLES20.GL_CW);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, width, height);
            renderQuads(graph);
            // Deletion runs after drawing, so textures finalized during the frame are removed on
            // this thread with the context current.
            mObjectFinalizeQueue.doCleanup();
        }

        /**
         * Order matters: surfaces must preRender, which uploads their textures, before
         * resendSurfaces reads their ids to replace the placeholders.
         */
        void preRender(SceneGraph graph) {
            for (ShaderProgram p : graph.mPreloadShaders) {
                p.create(this);
            }
            for (Surface s : graph.mSurfaces) {
                s.preRender(this);
            }
            graph.resendSurfaces();
            graph.resendGeometries(this);
            graph.resendShaderPrograms(this);
        }

        void renderQuads(SceneGraph graph) {
            graph.renderQuads();	
        }

        /**
         * Creates the framebuffer object on first use, attaches the texture as its colour target
         * and sets the viewport to the texture size; an incomplete framebuffer is only logged.
         */
        void setRenderTarget(int textureId, int width, int height) {
            if (mFBO == -1) {
                GLES20.glGenFramebuffers(1, temp, 0);
                mFBO = temp[0];
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFBO);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
            int res = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
            if (res != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                Log.wtf("GLCanvas", "Framebuffer not complete: " + res);
            }
            GLES20.glViewport(0, 0, width, height);
        }

        /**
         * Detaches the texture and returns to the default framebuffer; does nothing if no
         * framebuffer was ever created.
         */
        void clearRenderTarget() {
            if (mFBO != -1) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFBO);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
        }

        public void addGLObject(GLObject obj) {
            mGLObjects.put(obj, true);
        }

        /**
         * Every GL name is invalid after a context loss, so the framebuffer is forgotten, each
         * registered object resets itself, registrations are dropped and a new deletion queue
         * replaces the one holding old names.
         */
        public void onContextLost() {
            mFBO = -1;
            for (GLObject obj : mGLObjects.keySet()) {
                obj.onContextLost();
            }
            mGLObjects.clear();
            mObjectFinalizeQueue = new ObjectFinalizeQueue();
        }
    }

    /**
     * Collects texture names from finalizer threads and deletes them in one batch on the GL
     * thread.
     */
    static class ObjectFinalizeQueue {
        private ArrayList<Integer> mTextures;

        public ObjectFinalizeQueue() {
            mTextures = new ArrayList<Integer>();
        }

        /**
         * Synchronized because finalizers may call it while doCleanup runs; non-positive ids are
         * ignored.
         */
        public synchronized void queueTexture(int textureId) {
            if (textureId > 0) {
                mTextures.add(textureId);
            }
        }

        // We need to ensure that doCleanup is not called through multiple threads
        synchronized void doCleanup() {
            try {

                // Copies to an int array for glDeleteTextures, then clears so no name is deleted
                // twice.
                if (!mTextures.isEmpty()) {
                    int[] textures = new int[mTextures.size()];
                    for (int i = 0; i < textures.length; i++) {
                        textures[i] = mTextures.get(i);
                    }
                    GLES20.glDeleteTextures(textures.length, textures, 0);
                    mTextures.clear();
                }
            } catch (NullPointerException nex) {
                // Ignored.
            }

        }
    }

    /**
     * Java side of one frame's native command list: it keeps the surfaces to preRender, the
     * shaders to preload, and the three resend lists whose positions match the placeholders handed
     * out while recording.
     */
    static class SceneGraph {
        List<Surface> mSurfaces;
        List<ShaderProgram> mPreloadShaders;
        List<Geometry> mGeometriesToResend;
        List<ShaderProgram> mShadersToResend;
        List<Surface> mSurfacesToResend;
        private int mNativeSelf;

        SceneGraph() {
            mSurfaces = new ArrayList<Surface>();
            mPreloadShaders = new ArrayList<ShaderProgram>();
            mGeometriesToResend = new ArrayList<Geometry>();
            mShadersToResend = new ArrayList<ShaderProgram>();
            mSurfacesToResend = new ArrayList<Surface>();
            nativeInit();
        }

        protected void finalize() throws Throwable {
            super.finalize();
            try {
                nativeFinalize();
            } finally {}
        }

        /**
         * Null is ignored, so a surface not yet resolved is never added here.
         */
        public void addSurface(Surface surface) {
            if (surface != null) {
                mSurfaces.add(surface);
            }
        }

        public void preloadShader(ShaderProgram p) {
            mPreloadShaders.add(p);
        }

        public void recycle() {
            nativeFinalize();
        }

        /**
         * Walks the list in order with oldId -1, -2, ..., matching the -size ids setGeometry
         * handed out: the third geometry queued was recorded as -3 and is replaced on the third
         * pass.
         */
        void resendGeometries(SceneGraphRenderer renderer) {
            int oldId = -1;
            for (Geometry g : mGeometriesToResend) {
                g.uploadIfNeeded(renderer);
                // uploadIfNeeded above has just set real buffer names, so the native side receives
                // valid ids.
                replaceGeometry(oldId, g.mVertexVBO, g.mIndexVBO, g.mCount, g.mComponentCount);
                oldId--;
            }
        }
        
        /**
         * Creates each queued program, then swaps its placeholder for the new program id, numbered
         * as in resendGeometries.
         */
        void resendShaderPrograms(SceneGraphRenderer renderer) {
            int oldId = -1;
            for (ShaderProgram s : mShadersToResend) {
                s.create(renderer);
                replaceShaderProgram(oldId, s.prog);
                oldId--;
            }
        }
        
        /**
         * Only swaps ids; the textures themselves were uploaded earlier in the surfaces' preRender
         * calls.
         */
        void resendSurfaces() {
            int oldId = -1;
            for (Surface s : mSurfacesToResend) {
                replaceTexture(oldId, s.mTextureId);
                oldId--;
            }
        }

        static native void nativeClassInit();
        native void nativeInit();
        private native void nativeFinalize();
        native void renderQuads();
        private native void replaceGeometry(int oldId, int vertexVbo, int indexVbo, int count, int componentCount);
        private native void replaceShaderProgram(int oldId, int programId);
        private native void replaceTexture(int oldId, int textureId);
    }
    /**
     * Objects shared by every canvas made from the same RetainedObjects, including RenderSurface
     * canvases, so each is created once.
     */
    static class RetainedObjects {
        private Geometry mLowGrid;
        private Geometry mHighGrid;
        private ShaderProgram mDefaultProgram;
        private Surface mBlankSurface;

        public RetainedObjects() {
            // 2x2 is a single quad for plain drawing, 32x32 the finer mesh chosen by
            // setSubdivide(true).
            mLowGrid = new Grid(2, 2);
            mHighGrid = new Grid(32, 32);
            mDefaultProgram = new ShaderProgram();
            // Opaque white 2x2 bitmap, the texture used when drawSurface or setShaderSurface get
            // null.
            Bitmap blank = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
            blank.eraseColor(0xFFFFFFFF);
            mBlankSurface = new RetainedSurface(blank);
        }
    }
	
	 /* Trans Ref list management */	 
	    ArrayList<TransRef> getTransRefList(){
	        // Returns the live list, so changes made by callers show up in this canvas and in
	        // recycle().
	        return mTransRefList;
	    }
}
