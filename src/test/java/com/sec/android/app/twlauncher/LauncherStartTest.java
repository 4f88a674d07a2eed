package com.sec.android.app.twlauncher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {
    @Test
    public void startDrawsAFrameThroughTheVisibleGLViews() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        GLSurfaceViewGroup root = launcher.findViewById(R.id.gl_root);
        assertSame(root, GLSurfaceViewGroup.findGLSurfaceViewGroup(launcher.getWorkspace()));
        ShadowGLSurfaceViewDevice device = Shadow.extract(root.getChildAt(0));
        assertTrue(device.getFrameCount() > 0);
        // The home page's background is drawn with the launcher's page background surface.
        ShadowSceneGraph graph = ShadowSceneGraph.getLastRendered();
        assertFalse(graph.getDraws().isEmpty());
    }
}
