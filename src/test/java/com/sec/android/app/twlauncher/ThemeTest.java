package com.sec.android.app.twlauncher;

import static com.sec.android.app.twlauncher.LauncherDriver.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * With the theme preference set, app icons, the add-to-home menu's icons, backdrops and the page
 * indicator surface come from ThemeManager's theme folder; without it the packaged ones stay.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    /**
     * The path is fixed, so the test writes into the real file system and must tidy up after
     * itself.
     */
    private static final File THEME_DIR = new File("/sdcard/.TW4Themes/currentTheme");

    /**
     * This lists only the folders and files this test created, so teardown never deletes folders
     * that were already there.
     */
    private final ArrayList<File> mMade = new ArrayList<File>();
    private final Context mContext = RuntimeEnvironment.getApplication();
    // A class name of its own, so that runs at the same time do not share the icon file.
    private final ComponentName mApp = new ComponentName("org.example.themed", "org.example.themed.Main" + System.nanoTime());

    @Before
    public void makeThemeFolder() throws IOException {
        // The folder is fixed by ThemeManager, so the test makes /sdcard where it is missing.
        for (File dir : new File[] {THEME_DIR.getParentFile().getParentFile(), THEME_DIR.getParentFile(), THEME_DIR}) {
            // The folders are made outermost first, because mkdir does not create a missing
            // parent.
            if (!dir.exists() && dir.mkdir()) {
                mMade.add(dir);
            }
        }
        assertTrue("cannot write " + THEME_DIR, THEME_DIR.isDirectory() && THEME_DIR.canWrite());
        // The app icon file is named after the activity's class name. Each file gets its own size
        // (37, 41, 43, 47), so every assertion can tell which file was read.
        png(mApp.getClassName() + ".png", 37);
        png("add_widget.png", 41);
        png("pageIndicator.png", 43);
        png("tile_home.png", 47);

        // The app is installed only after its icon file exists.
        installApp(mApp, "Themed");
    }

    @After
    public void removeThemeFiles() {
        // Deleting in reverse order removes files before their folder and inner folders before
        // outer ones. File.delete does not remove a folder that still holds anything.
        for (int i = mMade.size() - 1; i >= 0; i--) {
            mMade.get(i).delete();
        }
    }

    @Test
    public void themeFilesReplacePackagedOnes() {
        Launcher launcher = start("mine");

        // A width of 37 shows the icon came from the theme file rather than the package.
        assertEquals(37, Launcher.getModel().getApplicationInfo(mApp).icon.getIntrinsicWidth());
        ScrollMenu addToHome = (ScrollMenu) launcher.findViewById(R.id.scroll_menu);
        SimpleTextIconItem widgets = (SimpleTextIconItem) addToHome.getAdapter().getItem(0);
        assertEquals(41, widgets.getImage().getIntrinsicWidth());
        // This surface has no width until a frame has uploaded its bitmap.
        assertEquals(43, uploadedWidth(R.drawable.page_indicator));
        assertEquals(47, ThemeManager.getBackdrop("home").getIntrinsicWidth());
    }

    @Test
    public void withoutThemePackagedOnesStay() {
        start("none");

        // The packaged icon's size must differ from 37, or this check would prove nothing.
        assertNotEquals(37, Launcher.getModel().getApplicationInfo(mApp).icon.getIntrinsicWidth());
        assertNotEquals(47, ThemeManager.getBackdrop("home").getIntrinsicWidth());
    }

    private Launcher start(String theme) {
        mContext.getSharedPreferences("com.sec.android.app.twlauncher_preferences", Context.MODE_PRIVATE).edit()
                .putString("theme", theme).commit();
        return LauncherDriver.start();
    }

    /** The width a resource surface has once a frame has uploaded its bitmap. */
    private int uploadedWidth(int resId) {
        GLCanvas.ResourceSurface surface = new GLCanvas.ResourceSurface(mContext.getResources(), resId);
        surface.preRender(new GLCanvas.SceneGraphRenderer());
        return surface.getWidth();
    }

    private void png(String name, int size) throws IOException {
        File f = new File(THEME_DIR, name);
        // A blank image is enough, because only its size is checked.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB), "png", f);
        mMade.add(f);
    }
}
