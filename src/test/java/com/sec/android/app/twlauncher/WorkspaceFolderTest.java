package com.sec.android.app.twlauncher;

import static com.sec.android.app.twlauncher.LauncherDriver.LONG_PRESS_MS;
import static com.sec.android.app.twlauncher.LauncherDriver.at;
import static com.sec.android.app.twlauncher.LauncherDriver.component;
import static com.sec.android.app.twlauncher.LauncherDriver.idleFor;
import static com.sec.android.app.twlauncher.LauncherDriver.installApp;
import static com.sec.android.app.twlauncher.LauncherDriver.longPress;
import static com.sec.android.app.twlauncher.LauncherDriver.middle;
import static com.sec.android.app.twlauncher.LauncherDriver.press;
import static com.sec.android.app.twlauncher.LauncherDriver.scrollMenuEntry;
import static com.sec.android.app.twlauncher.LauncherDriver.start;
import static com.sec.android.app.twlauncher.LauncherDriver.tap;
import static com.sec.android.app.twlauncher.LauncherDriver.touch;
import static com.sec.android.app.twlauncher.LauncherDriver.workspaceRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ComponentName;
import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Add to home's folders and shortcuts: a folder on the page, a shortcut dragged into it while it
 * is open, both stored and back at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceFolderTest {
    /**
     * Installed before every start(), so the app list the test drags from always holds Alpha.
     */
    private static final ComponentName ALPHA = component("Alpha");

    private Launcher mLauncher;

    @Before
    public void installAnAppAndStart() {
        installApp(ALPHA, "Alpha");
        mLauncher = start();
    }

    /** Long-presses an empty place of the home screen and taps an entry of Add to home. */
    private void addToHome(int entry) {
        // Held for LONG_PRESS_MS so the press counts as a long press and opens the Add to home
        // menu rather than acting as a tap.
        press(mLauncher, at(mLauncher.getWorkspace(), 240, 300), LONG_PRESS_MS);
        tap(mLauncher, middle(scrollMenuEntry(mLauncher, mLauncher.getString(entry))));
    }

    @Test
    public void aShortcutDroppedIntoAnOpenHomeFolderIsStoredAndComesBack() {
        CellLayout page = mLauncher.getWorkspace().getScreenAt(0);
        addToHome(R.string.add_to_home_folders);
        // The page starts empty, so the new folder icon is its first child.
        UserFolderItemView folderItem = (UserFolderItemView) page.getChildAt(0);
        UserFolderInfo info = (UserFolderInfo) folderItem.getTag();
        assertEquals(mLauncher.getString(R.string.folder_name), info.getTitle().toString());

        // With the apps listed, a tap on the folder opens it over the page.
        addToHome(R.string.add_to_home_shortcuts);
        tap(mLauncher, middle(folderItem));
        // Opening adds the folder view to the same page, after the icon, as child 1.
        UserFolder folder = (UserFolder) page.getChildAt(1);

        // Alpha, long-pressed in the list, is dragged onto the open folder.
        long down = longPress(mLauncher, at(scrollMenuEntry(mLauncher, "Alpha"), 10, 10));
        // The drag comes up from below the folder's middle: i = 1 is 4 × 60 = 240 px below it, and
        // i = 5 is the middle itself.
        for (int i = 1; i <= 5; i++) {
            touch(mLauncher, MotionEvent.ACTION_MOVE, down, at(folder, folder.getWidth() / 2, folder.getHeight() / 2 + (5 - i) * 60));
            idleFor(20);
        }
        touch(mLauncher, MotionEvent.ACTION_UP, down, middle(folder));
        idleFor(500);
        assertEquals(1, folder.mContent.getChildCount());
        // Alpha's row takes the folder's id as its container, and its cell is 0 0 within the
        // folder.
        assertEquals(Arrays.asList("2 -100 0 0 0 Folder", "0 " + info.id + " 0 0 0 Alpha"),
                workspaceRows("itemType", "container", "screen", "cellX", "cellY", "title"));

        // The close button closes it.
        tap(mLauncher, middle(folder.mCloseButton));
        // Closing removes the folder view and leaves only the icon.
        assertEquals(1, page.getChildCount());

        // At the next start the folder is back on its page, holding Alpha.
        mLauncher = start();
        // A fresh start rebuilds the page from the stored rows, so the old views cannot be reused.
        page = mLauncher.getWorkspace().getScreenAt(0);
        info = (UserFolderInfo) page.getChildAt(0).getTag();
        assertEquals(1, info.getSize());
        assertEquals(ALPHA, info.getItemAt(0).getIntent().getComponent());
        tap(mLauncher, middle(page.getChildAt(0)));
        folder = (UserFolder) page.getChildAt(1);
        assertNotNull(folder);
        assertEquals(1, folder.mContent.getChildCount());
    }
}
