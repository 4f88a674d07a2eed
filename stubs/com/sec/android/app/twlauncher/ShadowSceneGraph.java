package com.sec.android.app.twlauncher;

import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native half of GLCanvas.SceneGraph (the renderer library libglcanvas.so, not
 * present here). It keeps the draws a GLCanvas records, swaps placeholder ids through replace*
 * and remembers the graph rendered last; no pixels are produced.
 */
@Implements(GLCanvas.SceneGraph.class)
public class ShadowSceneGraph {
    /** One recorded draw: the canvas state at GLCanvas.drawSurface(int textureId, ...). */
    public static class Draw {
        public int textureId;
        /** (l,t) and (r,b) run through the canvas matrix, i.e. root-view pixels. */
        public RectF rect;
        public RectF texRect;
        /** r, g, b, a */
        public float[] color;
        /** As given to nativeSetClip: x, y (GL, from the bottom), width, height; all 0 = no clip. */
        public int[] clip;
        public int program;
        public int transformType;
        /** vertexVbo, indexVbo, count, componentCount */
        public int[] geometry;
        public boolean blending;
        public int[] blendFunc;
        public Map<String, Integer> shaderSurfaces;
        public Map<String, float[]> uniforms;
    }

    private static final Map<Integer, WeakReference<ShadowSceneGraph>> sGraphs =
            new HashMap<Integer, WeakReference<ShadowSceneGraph>>();
    private static int sNextHandle = 1;
    private static ShadowSceneGraph sLastRendered;

    @RealObject
    private GLCanvas.SceneGraph mRealGraph;
    private int mHandle;
    private final List<Draw> mDraws = new ArrayList<Draw>();

    static synchronized ShadowSceneGraph forHandle(int handle) {
        WeakReference<ShadowSceneGraph> ref = sGraphs.get(handle);
        return ref == null ? null : ref.get();
    }

    void record(Draw d) {
        mDraws.add(d);
    }

    /** Every draw recorded into this graph, in order. */
    public List<Draw> getDraws() {
        return mDraws;
    }

    /** The graph most recently rendered (at the end of a frame: the frame's screen graph). */
    public static synchronized ShadowSceneGraph getLastRendered() {
        return sLastRendered;
    }

    @Resetter
    public static synchronized void reset() {
        sGraphs.clear();
        sLastRendered = null;
    }

    @Implementation
    protected static void nativeClassInit() {
    }

    @Implementation
    protected void nativeInit() {
        synchronized (ShadowSceneGraph.class) {
            mHandle = sNextHandle++;
            sGraphs.put(mHandle, new WeakReference<ShadowSceneGraph>(this));
        }
        ReflectionHelpers.setField(mRealGraph, "mNativeSelf", mHandle);
    }

    @Implementation
    protected void nativeFinalize() {
        synchronized (ShadowSceneGraph.class) {
            sGraphs.remove(mHandle);
        }
    }

    @Implementation
    protected void renderQuads() {
        synchronized (ShadowSceneGraph.class) {
            sLastRendered = this;
        }
    }

    @Implementation
    protected void replaceGeometry(int oldId, int vertexVbo, int indexVbo, int count, int componentCount) {
        for (Draw d : mDraws) {
            if (d.geometry[0] == oldId) {
                d.geometry = new int[] {vertexVbo, indexVbo, count, componentCount};
            }
        }
    }

    @Implementation
    protected void replaceShaderProgram(int oldId, int programId) {
        for (Draw d : mDraws) {
            if (d.program == oldId) {
                d.program = programId;
            }
        }
    }

    @Implementation
    protected void replaceTexture(int oldId, int textureId) {
        for (Draw d : mDraws) {
            if (d.textureId == oldId) {
                d.textureId = textureId;
            }
            for (Map.Entry<String, Integer> e : d.shaderSurfaces.entrySet()) {
                if (e.getValue() == oldId) {
                    e.setValue(textureId);
                }
            }
        }
    }
}
