/*
 * Starts the launcher and checks that it has drawn through its GL views: the gl_root group must
 * also be the one found from the workspace, its first child's shadow device must have counted
 * frames, and the last rendered scene graph must hold draws.
 */
package com.sec.android.app.twlauncher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {
    @Test
    public void startDrawsAFrameThroughTheVisibleGLViews() {
        Launcher launcher = LauncherDriver.start();

        GLSurfaceViewGroup root = launcher.findViewById(R.id.gl_root);
        // findGLSurfaceViewGroup, called from the workspace, must reach the very group laid out as
        // gl_root.
        assertSame(root, GLSurfaceViewGroup.findGLSurfaceViewGroup(launcher.getWorkspace()));
        // Shadow.extract gives the Robolectric shadow of the root's first child, which counts the
        // frames it has drawn.
        ShadowGLSurfaceViewDevice device = Shadow.extract(root.getChildAt(0));
        assertTrue(device.getFrameCount() > 0);
        // The views' draws of the last frame are recorded in its scene graph.
        assertFalse(ShadowSceneGraph.getLastRendered().getDraws().isEmpty());
    }
}
