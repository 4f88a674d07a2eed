package com.sec.android.app.twlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Add to home's folders and shortcuts: a folder on the page, a shortcut dragged into it while it
 * is open, both stored and back at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceFolderTest {
    private static final ComponentName ALPHA = new ComponentName("org.example.alpha", "org.example.alpha.Main");

    private Context mContext;
    private Launcher mLauncher;

    @Before
    public void installAnAppAndStart() {
        mContext = RuntimeEnvironment.getApplication();
        ActivityInfo ai = shadowOf(mContext.getPackageManager()).addActivityIfNotPresent(ALPHA);
        ai.nonLocalizedLabel = "Alpha";
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(mContext.getPackageManager()).addIntentFilterForActivity(ALPHA, filter);
        // A touched device screen is in touch mode, where list items take long presses.
        ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
        start();
    }

    private void start() {
        mLauncher = Robolectric.buildActivity(Launcher.class).setup().get();
        idle(0);
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, long down, View v, float x, float y) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        mLauncher.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, loc[0] + x, loc[1] + y, 0));
    }

    private void press(View v, int holdMs) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, v, v.getWidth() / 2, v.getHeight() / 2);
        idle(holdMs);
        touch(MotionEvent.ACTION_UP, down, v, v.getWidth() / 2, v.getHeight() / 2);
        idle(500);
    }

    /** Long-presses an empty place of the home screen and taps an entry of Add to home. */
    private void addToHome(int entry) {
        Workspace workspace = mLauncher.getWorkspace();
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, workspace, 240, 300);
        idle(ViewConfiguration.getLongPressTimeout() + 200);
        touch(MotionEvent.ACTION_UP, down, workspace, 240, 300);
        idle(500);
        press(menuEntry(mContext.getString(entry)), 50);
    }

    private View menuEntry(String text) {
        ViewGroup grid = mLauncher.findViewById(R.id.grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i)).getText().toString().equals(text)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no entry " + text);
    }

    /** The workspace_item rows: itemType, container, screen, cellX, cellY, title. */
    private ArrayList<String> rows() {
        ArrayList<String> rows = new ArrayList<String>();
        SQLiteDatabase db = new LauncherDatabase(mContext).getReadableDatabase();
        Cursor c = db.query(LauncherDatabase.TABLE_WORKSPACE_ITEM, new String[] {
                "itemType", "container", "screen", "cellX", "cellY", "title"
        }, null, null, null, null, "_id");
        while (c.moveToNext()) {
            rows.add(c.getInt(0) + " " + c.getLong(1) + " " + c.getInt(2) + " " + c.getInt(3) + " " + c.getInt(4)
                    + " " + c.getString(5));
        }
        c.close();
        db.close();
        return rows;
    }

    @Test
    public void aShortcutDroppedIntoAnOpenHomeFolderIsStoredAndComesBack() {
        CellLayout page = mLauncher.getWorkspace().getScreenAt(0);
        addToHome(R.string.add_to_home_folders);
        UserFolderItemView folderItem = (UserFolderItemView) page.getChildAt(0);
        UserFolderInfo info = (UserFolderInfo) folderItem.getTag();
        assertEquals(mContext.getString(R.string.folder_name), info.getTitle().toString());

        // With the apps listed, a tap on the folder opens it over the page.
        addToHome(R.string.add_to_home_shortcuts);
        press(folderItem, 50);
        UserFolder folder = (UserFolder) page.getChildAt(1);

        // Alpha, long-pressed in the list, is dragged onto the open folder.
        View alpha = menuEntry("Alpha");
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, alpha, 10, 10);
        idle(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100);
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, down, folder, folder.getWidth() / 2, folder.getHeight() / 2 + (5 - i) * 60);
            idle(20);
        }
        touch(MotionEvent.ACTION_UP, down, folder, folder.getWidth() / 2, folder.getHeight() / 2);
        idle(500);
        assertEquals(1, folder.mContent.getChildCount());
        assertEquals(Arrays.asList("2 -100 0 0 0 Folder", "0 " + info.id + " 0 0 0 Alpha"), rows());

        // The close button closes it.
        press(folder.mCloseButton, 50);
        assertEquals(1, page.getChildCount());

        // At the next start the folder is back on its page, holding Alpha.
        start();
        page = mLauncher.getWorkspace().getScreenAt(0);
        info = (UserFolderInfo) page.getChildAt(0).getTag();
        assertEquals(1, info.getSize());
        assertEquals(ALPHA, info.getItemAt(0).getIntent().getComponent());
        press(page.getChildAt(0), 50);
        folder = (UserFolder) page.getChildAt(1);
        assertNotNull(folder);
        assertEquals(1, folder.mContent.getChildCount());
    }
}
