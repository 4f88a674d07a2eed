/*
 * Keeps canvas state as a stack of State snapshots: nativeInit pushes a base with an identity
 * matrix, save pushes a deep copy of the top, and nativeRestore pops but never below the base.
 * Every setter except setProjectionMatrix edits only the top, so a restore undoes it. nativeInit
 * must come before any other call, because top() reads the last element and nativeFinalize leaves
 * the stack empty. drawSurface maps its rectangle through the top matrix and records a Draw that
 * holds copies of the top's arrays and maps, so later canvas calls leave recorded draws unchanged.
 */
package com.sec.android.app.twlauncher;

import android.graphics.RectF;
import android.opengl.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native half of GLCanvas (the renderer library libglcanvas.so, loaded by the
 * static initializer, not present here). It keeps the canvas state for real: a save stack of
 * matrix, colour, clip, blending, shader program, uniforms and geometry, plus the projection, and
 * records every drawSurface into the canvas's ShadowSceneGraph.
 */
@Implements(GLCanvas.class)
public class ShadowGLCanvas {
    private static class State {
        float[] matrix = new float[16];
        float[] color = {1, 1, 1, 1};
        int[] clip = new int[4];
        boolean blending;
        int[] blendFunc = new int[4];
        int program;
        int transformType;
        int[] geometry = new int[4];
        Map<String, Integer> surfaces = new HashMap<String, Integer>();
        Map<String, float[]> uniforms = new HashMap<String, float[]>();

        State copy() {
            State s = new State();
            s.matrix = matrix.clone();
            s.color = color.clone();
            s.clip = clip.clone();
            s.blending = blending;
            s.blendFunc = blendFunc.clone();
            s.program = program;
            s.transformType = transformType;
            s.geometry = geometry.clone();
            s.surfaces.putAll(surfaces);
            s.uniforms.putAll(uniforms);
            return s;
        }
    }

    private final ArrayList<State> mStack = new ArrayList<State>();
    private final float[] mProjection = new float[16];
    private final float[] mTemp = new float[16];
    private final float[] mPoint = new float[4];
    private final float[] mResult = new float[4];
    private ShadowSceneGraph mGraph;

    private State top() {
        return mStack.get(mStack.size() - 1);
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void nativeClassInit() {
    }

    @Implementation
    protected void nativeInit(int w, int h, int graph) {
        State base = new State();
        Matrix.setIdentityM(base.matrix, 0);
        mStack.add(base);
        Matrix.setIdentityM(mProjection, 0);
        mGraph = ShadowSceneGraph.forHandle(graph);
    }

    @Implementation
    protected void nativeFinalize() {
        mStack.clear();
    }

    @Implementation
    protected void save() {
        mStack.add(top().copy());
    }

    @Implementation
    protected boolean nativeRestore() {
        if (mStack.size() <= 1) {
            return false;
        }
        mStack.remove(mStack.size() - 1);
        return true;
    }

    @Implementation
    protected boolean isStackSizeOne() {
        return mStack.size() == 1;
    }

    @Implementation
    protected void premultiplyMatrix(float[] m) {
        // current = current * m, so m acts first on drawn points: translate() then a draw at
        // (x,y) lands at the translated position, as with android.graphics.Canvas.
        Matrix.multiplyMM(mTemp, 0, top().matrix, 0, m, 0);
        System.arraycopy(mTemp, 0, top().matrix, 0, 16);
    }

    @Implementation
    protected void getMatrix(float[] m) {
        System.arraycopy(top().matrix, 0, m, 0, 16);
    }

    /** Two 2D points packed as x0,y0,x1,y1 are mapped through the current matrix in place. */
    @Implementation
    protected void transformPoint(float[] point) {
        for (int i = 0; i < 4; i += 2) {
            mPoint[0] = point[i];
            mPoint[1] = point[i + 1];
            mPoint[2] = 0;
            mPoint[3] = 1;
            Matrix.multiplyMV(mResult, 0, top().matrix, 0, mPoint, 0);
            point[i] = mResult[0] / mResult[3];
            point[i + 1] = mResult[1] / mResult[3];
        }
    }

    @Implementation
    protected void setProjectionMatrix(float[] m) {
        System.arraycopy(m, 0, mProjection, 0, 16);
    }

    @Implementation
    protected void getProjectionMatrix(float[] m) {
        System.arraycopy(mProjection, 0, m, 0, 16);
    }

    @Implementation
    protected void setColor(float r, float g, float b, float a) {
        top().color = new float[] {r, g, b, a};
    }

    @Implementation
    protected void accumulateColor(float r, float g, float b, float a) {
        float[] c = top().color;
        c[0] *= r;
        c[1] *= g;
        c[2] *= b;
        c[3] *= a;
    }

    @Implementation
    protected float getAlpha() {
        return top().color[3];
    }

    @Implementation
    protected void setAlpha(float a) {
        top().color[3] = a;
    }

    @Implementation
    protected void nativeSetClip(int l, int t, int w, int h) {
        top().clip = new int[] {l, t, w, h};
    }

    @Implementation
    protected void setBlendingEnabled(boolean enabled) {
        top().blending = enabled;
    }

    @Implementation
    protected void setBlendFunc(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        top().blendFunc = new int[] {srcRgb, dstRgb, srcAlpha, dstAlpha};
    }

    @Implementation
    protected void setShaderProgram(int program, int transformType) {
        top().program = program;
        top().transformType = transformType;
    }

    @Implementation
    protected void setShaderSurface(String name, int textureId) {
        top().surfaces.put(name, textureId);
    }

    @Implementation
    protected void setShaderUniform(String name, float value) {
        setShaderUniform(name, new float[] {value});
    }

    @Implementation
    protected void setShaderUniform(String name, float x, float y) {
        setShaderUniform(name, new float[] {x, y});
    }

    @Implementation
    protected void setShaderUniform(String name, float x, float y, float z) {
        setShaderUniform(name, new float[] {x, y, z});
    }

    @Implementation
    protected void setShaderUniform(String name, float x, float y, float z, float w) {
        setShaderUniform(name, new float[] {x, y, z, w});
    }

    @Implementation
    protected void setShaderUniform(String name, float[] values) {
        top().uniforms.put(name, values.clone());
    }

    @Implementation
    protected void setShaderUnfirom(String name, float[] values) {
        setShaderUniform(name, values);
    }

    @Implementation
    protected int getShaderUniform(String name, float[] out) {
        float[] values = top().uniforms.get(name);
        if (values == null) {
            return 0;
        }
        int n = Math.min(values.length, out.length);
        System.arraycopy(values, 0, out, 0, n);
        return n;
    }

    @Implementation
    protected void setGeometry(int vertexVbo, int indexVbo, int count, int componentCount) {
        top().geometry = new int[] {vertexVbo, indexVbo, count, componentCount};
    }

    @Implementation
    protected void drawSurface(int textureId, float l, float t, float r, float b, float tl, float tt, float tr, float tb) {
        State s = top();
        float[] corners = {l, t, r, b};
        transformPoint(corners);
        ShadowSceneGraph.Draw d = new ShadowSceneGraph.Draw();
        d.textureId = textureId;
        d.rect = new RectF(corners[0], corners[1], corners[2], corners[3]);
        d.texRect = new RectF(tl, tt, tr, tb);
        d.color = s.color.clone();
        d.clip = s.clip.clone();
        d.program = s.program;
        d.transformType = s.transformType;
        d.geometry = s.geometry.clone();
        d.blending = s.blending;
        d.blendFunc = s.blendFunc.clone();
        d.shaderSurfaces = new HashMap<String, Integer>(s.surfaces);
        d.uniforms = new HashMap<String, float[]>(s.uniforms);
        mGraph.record(d);
    }
}
