package com.sec.android.app.twlauncher;

// Geometry comprising a rounded-rectangle.
class RoundedRectSolid extends GLCanvas.Geometry {
    public RoundedRectSolid(float radius, float padding) {
        // With 6 points per corner the arc is split into 5 steps of 18 degrees, giving 1+4*6*2 =
        // 49 vertices.
        final int numPoints = 6;
        // The center point plus two points per outline vertex
        final int numVertices = 1+4*numPoints*2;

        // Points shared by the geometry here. A single point at the middle, and 2 points per
        // vertex on the outline. The three components are the x, y position within the rectangle,
        // followed by 1 for inner points or 0 for outer points.
        float[] points = new float[3*numVertices];
        // Each loop writes an inner point (flag 1) then a copy at the same position with flag 0,
        // so an outline vertex k sits at index 1+2k and its outer twin at 2+2k.
        int base = 0;
        // The center point
        points[base+0] = 0.5f;
        points[base+1] = 0.5f;
        points[base+2] = 1.f;
        base+=3;

        // theta runs 0..pi/2 inclusive; padding+radius must stay within 0.5 or opposite corners
        // cross.
        final float halfPi = (float)(Math.PI/2.);

        // make points from one corner, fanning out to the next.
        for (int i = 0; i < numPoints; ++i) {
            // At i=0 dx=0, dy=1, and at i=5 dx=1, dy=0, so each corner starts where the previous
            // one's axis ends.
            float theta = (float)i/(float)(numPoints-1)*halfPi;
            float dx = 1-(float)Math.cos(theta), dy = 1-(float)Math.sin(theta);
            points[base+0] = padding + radius*dx;
            points[base+1] = padding + radius*dy;
            points[base+2] = 1.f;
            base+=3;
            points[base+0] = points[base-3];
            points[base+1] = points[base-2];
            points[base+2] = 0.f;
            base+=3;
        }
        // 2nd corner
        for (int i = 0; i < numPoints; ++i) {
            float theta = (float)i/(float)(numPoints-1)*halfPi;
            float dx = 1-(float)Math.cos(theta), dy = 1-(float)Math.sin(theta);
            points[base+0] = 1 - radius*dy - padding;
            points[base+1] = padding + radius*dx;
            points[base+2] = 1.f;
            base+=3;
            points[base+0] = points[base-3];
            points[base+1] = points[base-2];
            points[base+2] = 0.f;
            base+=3;
        }
        // 3rd corner
        for (int i = 0; i < numPoints; ++i) {
            float theta = (float)i/(float)(numPoints-1)*halfPi;
            float dx = 1-(float)Math.cos(theta), dy = 1-(float)Math.sin(theta);
            points[base+0] = 1 - radius*dx - padding;
            points[base+1] = 1 - radius*dy - padding;
            points[base+2] = 1.f;
            base+=3;
            points[base+0] = points[base-3];
            points[base+1] = points[base-2];
            points[base+2] = 0.f;
            base+=3;
        }
        // 4th corner, wrap-around
        for (int i = 0; i < numPoints; ++i) {
            float theta = (float)i/(float)(numPoints-1)*halfPi;
            float dx = 1-(float)Math.cos(theta), dy = 1-(float)Math.sin(theta);
            points[base+0] = padding + radius*dy;
            points[base+1] = 1 - radius*dx - padding;
            points[base+2] = 1.f;
            base+=3;
            points[base+0] = points[base-3];
            points[base+1] = points[base-2];
            points[base+2] = 0.f;
            base+=3;
        }

        // Order the points as a triangle list.
        short[] indices = new short[9 * 4 * numPoints];
        base = 0;
        // Triangles in the inner fan
        for (int i = 0; i < 4*numPoints; ++i) {
            indices[base + 0] = 0;
            indices[base + 1] = (short)((1+i*2));
            // The modulo closes the fan by joining the last outline vertex back to the first.
            indices[base + 2] = (short)((1+(i+1)%(4*numPoints)*2));
            base += 3;
        }

        // Triangles on the outside strip
        for (int i = 0; i < 4*numPoints; ++i) {
            // subdivide:
            final int i00 = 1+i*2,
                    i10 = 1+i*2+1,
                    i01 = 1+(i+1)%(4*numPoints)*2,
                    i11 = 1+(i+1)%(4*numPoints)*2+1;
            // Two triangles per quad between neighbouring inner/outer pairs; the flag in the third
            // component lets the shader push outer points outward.
            indices[base + 0] = (short)i00;
            indices[base + 1] = (short)i10;
            indices[base + 2] = (short)i01;

            indices[base + 3] = (short)i01;
            indices[base + 4] = (short)i10;
            indices[base + 5] = (short)i11;

            base += 6;
        }


        // 3 is the number of floats per vertex in points.
        put(points, indices, 3);
    }
}
