package com.sec.android.app.twlauncher;

import android.opengl.GLES20;
import android.util.Log;

/**
 * A GL program built from a vertex and a fragment source. The defaults draw the current surface
 * over the quad tinted by the canvas colour; subclasses replace either source. prog stays -2
 * until create runs on the GL thread.
 */
class ShaderProgram implements GLCanvas.Preloadable, GLCanvas.GLObject {
    int prog = -2;

    /**
     * uRect is the drawn rectangle and aGeometry the 0..1 grid point inside it; the grid point is
     * also the texture coordinate.
     */
    protected String getVertexSource() {
        return "" +
                "uniform mat4 uTransform;\n" +
                "uniform mat4 uProjection;\n" +
                "uniform vec4 uRect;\n" +
                "attribute vec3 aGeometry;\n" +
                "varying vec2 vTex;\n" +
                "void main() {\n" +
                "  vec2 rectSpace = aGeometry.xy*(uRect.zy-uRect.xw)+uRect.xw;\n" +
                "  vTex = aGeometry.xy;\n" +
                "  gl_Position = uProjection * uTransform * vec4(rectSpace, aGeometry.z, 1.);\n" +
                "}\n";
    }

    protected String getFragmentSource() {
        return "" +
                "precision mediump float;\n" +
                "varying vec2 vTex;\n" +
                "uniform sampler2D surface;\n" +
                "uniform vec4 uColor;\n" +
                "void main() {\n" +
                "  gl_FragColor = texture2D(surface, vTex)*uColor;\n" +
                "}\n";
    }

    /** Passed with the program to the renderer; 0 is the plain transform. */
    int getTransformType() {
        return 0;
    }

    /**
     * Compiles and links once per GL context. A program that fails to build is logged and left
     * as 0, so it is not retried every frame.
     */
    void create(GLCanvas.SceneGraphRenderer renderer) {
        if (prog != -2) {
            return;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, getVertexSource()));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, getFragmentSource()));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e("ShaderProgram", "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        prog = program;
        renderer.addGLObject(this);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e("ShaderProgram", "compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /* GLObject interface */
    public void onContextLost() {
        prog = -2;
    }

    /* Preloadable interface */
    public void preload(GLCanvas canvas) {
        canvas.preloadShader(this);
    }
}
