/*
 * Supplies GLSL sources for drawing a textured rectangle mirrored about the line y = reflectY. The
 * reflection darkens as it moves away from that line. The vertex stage computes the mirrored
 * position and a fade factor, which the fragment stage applies to colour only.
 */
package com.sec.android.app.twlauncher;

//-----------------------------------------------------------------------------
// Shader to render the texture mirrored around reflectY, darkening it with distance
//-----------------------------------------------------------------------------
class ReflectionShader extends ShaderProgram {

        @Override
        protected String getVertexSource(){
                // Geometry xy spans uRect, with x running from uRect.x to uRect.z and y from
                // uRect.w to uRect.y. The fade uses the reflected y. With reflectY 100 and
                // fadeOutDistance 50, a vertex at 80 lands at 120 and gets 1 - 20/50 = 0.6. From
                // 150 on, the factor clamps to 0.
                return "" +
                        "uniform mat4 uTransform;\n" +
                        "uniform mat4 uProjection;\n" +
                        "uniform vec4 uRect;\n" +
                        "attribute vec3 aGeometry;\n" +
                        "varying vec2 vTex;\n" +
                        "uniform float reflectY;\n" +
                        "uniform float fadeOutDistance;\n"+
                        "varying float vAdditionalDarken;\n"+
                        "void main() {\n" +
                        "  vec2 rectSpace = aGeometry.xy*(uRect.zy-uRect.xw)+uRect.xw;\n" +
                        "  vec4 transformed = uTransform*vec4(rectSpace, aGeometry.z, 1.);\n" +
                        "  transformed.y = 2.*reflectY - transformed.y;\n" +
                        "  vTex= vec2(aGeometry.x, 1.-aGeometry.y);\n" + //texture coordinate
                        "  vAdditionalDarken = clamp(1.-(transformed.y-reflectY)/fadeOutDistance, 0.,1.);\n"+
                        "  gl_Position = uProjection * transformed;\n" +
                        "}\n";

        }

        @Override
        protected String getFragmentSource() {
                // Alpha is scaled by uColor.a alone, so the fade darkens the reflection without
                // making it more transparent.
                return "" +
                        "precision mediump float;\n" +
                        "varying vec2 vTex;\n" +
                        "uniform sampler2D surface;\n" +
                        "uniform vec4 uColor;\n" +
                        "varying float vAdditionalDarken;\n"+
                        "void main() {\n" +
                        "  vec4 sampled = texture2D(surface, vTex);\n" +
                        "  gl_FragColor.rgb = sampled.rgb*uColor.rgb * vAdditionalDarken;\n" +
                        "  gl_FragColor.a = sampled.a*uColor.a;\n" +
                        "}\n";

        }


}
