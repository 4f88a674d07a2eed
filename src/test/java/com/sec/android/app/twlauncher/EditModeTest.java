package com.sec.android.app.twlauncher;

import static com.sec.android.app.twlauncher.LauncherDriver.at;
import static com.sec.android.app.twlauncher.LauncherDriver.component;
import static com.sec.android.app.twlauncher.LauncherDriver.idleFor;
import static com.sec.android.app.twlauncher.LauncherDriver.installApp;
import static com.sec.android.app.twlauncher.LauncherDriver.key;
import static com.sec.android.app.twlauncher.LauncherDriver.longPress;
import static com.sec.android.app.twlauncher.LauncherDriver.menuItem;
import static com.sec.android.app.twlauncher.LauncherDriver.menuItems;
import static com.sec.android.app.twlauncher.LauncherDriver.onScaledPage;
import static com.sec.android.app.twlauncher.LauncherDriver.start;
import static com.sec.android.app.twlauncher.LauncherDriver.tap;
import static com.sec.android.app.twlauncher.LauncherDriver.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Main-menu edit mode: a long press on an app starts it and drags the app; apps dropped on the
 * launcher manager's new-folder and new-page icons wait there until edit mode ends, when dialog 8
 * (or 9, 10) asks whether to keep them.
 */
@RunWith(RobolectricTestRunner.class)
public class EditModeTest {
    private Launcher mLauncher;

    private static void installApps(int count) {
        for (int i = 0; i < count; i++) {
            installApp(component(label(i)), label(i));
        }
    }

    private static String label(int i) {
        return "App" + (char) ('A' + i);
    }

    private void startWithMenu() {
        mLauncher = start();
        key(mLauncher, KeyEvent.KEYCODE_MENU);
    }

    /** Long-presses the page item of app i and drops it on the middle of the launcher manager's icon. */
    private void dragToIcon(int i, int iconId) {
        PointF from = onScaledPage(mLauncher, pageItem(i));
        long down = longPress(mLauncher, from);
        // Edit mode, started by the first long press, shows the strip and shrinks the pages.
        idleFor(500);
        PointF to = onStrip(mLauncher.getLauncherManager().findViewById(iconId));
        touch(mLauncher, MotionEvent.ACTION_MOVE, down, new PointF(from.x, (from.y + to.y) / 2));
        touch(mLauncher, MotionEvent.ACTION_MOVE, down, to);
        touch(mLauncher, MotionEvent.ACTION_UP, down, to);
        idleFor(500);
    }

    /** Where the middle of a view of the launcher manager is drawn: the strip draws y-up, one height above its frame. */
    private PointF onStrip(View v) {
        LauncherManager lm = mLauncher.getLauncherManager();
        Rect strip = new Rect();
        lm.getDropHitRect(strip);
        int x = v.getLeft();
        int y = v.getTop();
        for (View p = (View) v.getParent(); p != lm; p = (View) p.getParent()) {
            x += p.getLeft();
            y += p.getTop();
        }
        return at(mLauncher.getDragLayer(), strip.left + x + v.getWidth() / 2f, strip.top + y + v.getHeight() / 2f);
    }

    private View pageItem(int i) {
        return menuItem(mLauncher, component(label(i)));
    }

    private UserFolderInfo icon(int iconId) {
        return (UserFolderInfo) mLauncher.getLauncherManager().findViewById(iconId).getTag();
    }

    private static ApplicationInfo app(int i) {
        return Launcher.getModel().getApplicationInfo(component(label(i)));
    }

    @Test
    public void folderMadeInEditModeIsThereAfterARestart() {
        installApps(4);
        startWithMenu();
        dragToIcon(0, R.id.lmMakeFolderFolderFolder);
        assertTrue(mLauncher.getMenuManager().isEditMode());
        assertEquals(View.VISIBLE, mLauncher.getLauncherManager().getVisibility());
        dragToIcon(2, R.id.lmMakeFolderFolderFolder);
        assertEquals(Arrays.asList(app(0), app(2)), icon(R.id.lmMakeFolderFolderFolder).getContents());
        assertNull(pageItem(0));
        assertNull(pageItem(2));

        // BACK leaves edit mode; dialog 8 asks about the collected apps, and yes makes the folder.
        key(mLauncher, KeyEvent.KEYCODE_BACK);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mLauncher.getString(R.string.launcher_manager_save_folder), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(500);
        assertEquals(MenuManager.MODE_NORMAL, mLauncher.getMenuManager().getMode());
        assertEquals(View.GONE, mLauncher.getLauncherManager().getVisibility());
        assertEquals(0, icon(R.id.lmMakeFolderFolderFolder).getSize());

        startWithMenu();
        UserFolderModel folders = Launcher.getModel().getUserFolderModel();
        assertEquals(1, folders.numFolders());
        UserFolderInfo folder = folders.getUserFolders().get(0);
        assertEquals(Arrays.asList(app(0), app(2)), folder.getContents());
        assertNull(pageItem(0));
        assertNotNull(pageItem(1));
        boolean shown = false;
        for (View item : menuItems(mLauncher)) {
            shown |= item instanceof UserFolderItemView && item.getTag() == folder;
        }
        assertTrue(shown);
    }

    @Test
    public void pageIconRefusesTheSeventeenthApp() {
        installApps(18);
        startWithMenu();
        // The first page's 16 apps fill the new page.
        for (int i = 0; i < 16; i++) {
            dragToIcon(i, R.id.lmMakePageFolderFolder);
        }
        assertEquals(16, icon(R.id.lmMakePageFolderFolder).getSize());

        // A swipe turns to the second page, where the seventeenth app is refused with a message.
        MenuManager menu = mLauncher.getMenuManager();
        long down = SystemClock.uptimeMillis();
        touch(mLauncher, MotionEvent.ACTION_DOWN, down, new PointF(400, 300));
        for (int x = 380; x >= 80; x -= 50) {
            idleFor(10);
            touch(mLauncher, MotionEvent.ACTION_MOVE, down, new PointF(x, 300));
        }
        touch(mLauncher, MotionEvent.ACTION_UP, down, new PointF(80, 300));
        idleFor(1000);
        assertEquals(1, menu.getCurrentScreenIndex());

        dragToIcon(16, R.id.lmMakePageFolderFolder);
        assertEquals(16, icon(R.id.lmMakePageFolderFolder).getSize());
        assertEquals(mLauncher.getString(R.string.ts_msg_page_folder_items_full, "16"),
                ShadowToast.getTextOfLatestToast());
        View refused = pageItem(16);
        assertNotNull(refused);
        assertEquals(View.VISIBLE, refused.getVisibility());
    }

    @Test
    public void noInDialog8SendsTheItemsBack() {
        installApps(4);
        startWithMenu();
        dragToIcon(1, R.id.lmMakeFolderFolderFolder);
        dragToIcon(2, R.id.lmMakeFolderFolderFolder);
        assertNull(pageItem(1));

        // A tap on the icon opens its panel; an app long-pressed there is dragged back to the page.
        LauncherManager lm = mLauncher.getLauncherManager();
        View panel = lm.findViewById(R.id.lmFolderFolderAddView);
        tap(mLauncher, onStrip(lm.findViewById(R.id.lmMakeFolderFolderFolder)));
        assertEquals(View.VISIBLE, panel.getVisibility());
        ViewGroup grid = (ViewGroup) panel.findViewById(R.id.lmContentFolderView);
        assertEquals(2, grid.getChildCount());
        PointF from = onStrip(grid.getChildAt(1));
        long down = longPress(mLauncher, from);
        touch(mLauncher, MotionEvent.ACTION_MOVE, down, new PointF(from.x, 300));
        touch(mLauncher, MotionEvent.ACTION_MOVE, down, new PointF(240, 200));
        touch(mLauncher, MotionEvent.ACTION_UP, down, new PointF(240, 200));
        idleFor(1000);
        assertEquals(Arrays.asList(app(1)), icon(R.id.lmMakeFolderFolderFolder).getContents());
        assertNotNull(pageItem(2));

        // The close corner is the panel's own top right, wherever the panel lies.
        panel.layout(40, 20, 40 + panel.getWidth(), 20 + panel.getHeight());
        long t = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, panel.getWidth() - 80, 10, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, panel.getWidth() - 80, 10, 0));
        assertEquals(View.GONE, panel.getVisibility());
        tap(mLauncher, onStrip(lm.findViewById(R.id.lmMakeFolderFolderFolder)));
        assertEquals(View.VISIBLE, panel.getVisibility());

        // BACK closes the panel first, then leaves edit mode with dialog 8; no sends app 1 back.
        key(mLauncher, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(mLauncher.getMenuManager().isEditMode());
        key(mLauncher, KeyEvent.KEYCODE_BACK);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mLauncher.getString(R.string.launcher_manager_save_folder), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(1000);

        assertEquals(0, icon(R.id.lmMakeFolderFolderFolder).getSize());
        assertEquals(MenuManager.MODE_NORMAL, mLauncher.getMenuManager().getMode());
        View back = pageItem(1);
        assertNotNull(back);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(0, Launcher.getModel().getUserFolderModel().numFolders());
    }
}
