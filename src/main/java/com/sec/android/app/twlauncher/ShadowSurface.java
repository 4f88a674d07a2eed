/*
 * Builds a soft black shadow from a surface's alpha by blurring it in two passes into 64x64 render
 * targets, then draws that result stretched around where the source sits. update must run before
 * draw, as draw uses the source size and result that the last update left. Both shader programs
 * are shared statically across instances and rebuilt when the canvas's retained-object set
 * changes, which is held only through a weak reference.
 */
package com.sec.android.app.twlauncher;

import java.lang.ref.WeakReference;

class ShadowSurface {
    private GLCanvas.RenderSurface mIntermediate = new GLCanvas.RenderSurface(64, 64);
    private GLCanvas.RenderSurface mResult = new GLCanvas.RenderSurface(64, 64);
    /**
     * Source size from the last update, used by draw to scale the result back up.
     */
    private float mWidth;
    private float mHeight;
    private static Shaders sShaders;
    private static WeakReference<GLCanvas.RetainedObjects> sLastRetainedObjects;

    public void update(GLCanvas sampleCanvas, GLCanvas.Surface source) {
        mWidth = source.getWidth();
        mHeight = source.getHeight();
        GLCanvas c = mIntermediate.newFrame(sampleCanvas);
        c.setShaderProgram(getShaders(sampleCanvas).mBlur1);
        // First pass: vertical blur of the source alpha into the intermediate target.
        c.drawSurface(source, 0, 0, mIntermediate.getWidth(), mIntermediate.getHeight());
        c = mResult.newFrame(sampleCanvas);
        c.setShaderProgram(getShaders(sampleCanvas).mBlur2);
        // Second pass: horizontal blur of the intermediate into the result.
        c.drawSurface(mIntermediate, 0, 0, mResult.getWidth(), mResult.getHeight());
    }

    public void draw(GLCanvas canvas, float x, float y) {
        // The first pass widened the covered area by 3 of 64 texels per side, so the result is
        // drawn larger by the same share: a 128-wide source gives jx = 6, spanning x-6 to x+134.
        float jx = (1f/64f)*3f*mWidth;
        float jy = (1f/64f)*3f*mHeight;
        canvas.drawSurface(mResult, x-jx, y-jy, mWidth+x+jx, mHeight+y+jy);
    }

    public void preload(GLCanvas c) {
        c.preloadSurface(mResult);
    }

    private Shaders getShaders(GLCanvas c) {
        // Rebuilds the programs when none exist yet or the canvas's retained objects are not the
        // ones last seen, whether collected or replaced.
        if (sShaders == null
        || sLastRetainedObjects == null
        || sLastRetainedObjects.get() != c.mRetainedObjects) {
            sShaders = new Shaders();
            sLastRetainedObjects = new WeakReference<GLCanvas.RetainedObjects>(c.mRetainedObjects);
        }
        return sShaders;
    }

    static class Shaders {
        Blur1 mBlur1 = new Blur1();
        Blur2 mBlur2 = new Blur2();
        /**
         * Vertical pass: maps output to source coordinates from -3/64 to 1+3/64 so the blur spills
         * into a margin, and samples outside 0..1 count as zero. The seven symmetric weights sum
         * to 0.981; only alpha, times uColor.a, is kept, with black colour.
         */
        class Blur1 extends ShaderProgram {
            @Override
            protected String getFragmentSource() {
                return
                    "precision mediump float;\n"+
                    "varying vec2 vTex;\n"+
                    "uniform sampler2D surface;\n"+
                    "uniform vec4 uColor;\n"+
                    "float sample(float u, float v) {\n"+
                    "       return texture2D(surface, vec2(u,v)).a*step(0.,v)*step(v,1.);\n"+
                    "}\n"+
                    "void main() {\n"+
                    "  float j = 1./64.;\n"+
                    "  float u = mix(-j*3., 1.+j*3., vTex.x);\n"+
                    "  float v = mix(-j*3., 1.+j*3., vTex.y);\n"+
                    "  float a = (\n"+
                    "            sample(u,v-3.*j)*.006+\n"+
                    "            sample(u,v-2.*j)*.061+\n"+
                    "            sample(u,v-1.*j)*.242+\n"+
                    "            sample(u,v+0.*j)*.363+\n"+
                    "            sample(u,v+1.*j)*.242+\n"+
                    "            sample(u,v+2.*j)*.061+\n"+
                    "            sample(u,v+3.*j)*.006+\n"+
                    "      0.)*step(0.,u)*step(u,1.);\n"+
                    "  gl_FragColor.a = a*uColor.a;\n"+
                    "  gl_FragColor.rgb = vec3(0.,0.,0.);\n"+
                    "}\n";
            }
        }
        /**
         * Horizontal pass over the intermediate, which already holds the margin, so coordinates
         * are used as given; same weights and black output.
         */
        class Blur2 extends ShaderProgram {
            @Override
            protected String getFragmentSource() {
                return
                    "precision mediump float;\n"+
                    "varying vec2 vTex;\n"+
                    "uniform sampler2D surface;\n"+
                    "uniform vec4 uColor;\n"+
                    "void main() {\n"+
                    "  float j = 1./64.;\n"+
                    "  float u = vTex.x;\n"+
                    "  float v = vTex.y;\n"+
                    "  float a = (\n"+
                    "            texture2D(surface, vec2(u-3.*j,v)).a*.006+\n"+
                    "            texture2D(surface, vec2(u-2.*j,v)).a*.061+\n"+
                    "            texture2D(surface, vec2(u-1.*j,v)).a*.242+\n"+
                    "            texture2D(surface, vec2(u+0.*j,v)).a*.363+\n"+
                    "            texture2D(surface, vec2(u+1.*j,v)).a*.242+\n"+
                    "            texture2D(surface, vec2(u+2.*j,v)).a*.061+\n"+
                    "            texture2D(surface, vec2(u+3.*j,v)).a*.006+\n"+
                    "      0.);\n"+
                    "  gl_FragColor.a = a*uColor.a;\n"+
                    "  gl_FragColor.rgb = vec3(0.,0.,0.);\n"+
                    "}\n";
            }
        }
    }
}
