package com.sec.android.app.twlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Main-menu edit mode: a long press on an app starts it and drags the app; apps dropped on the
 * launcher manager's new-folder and new-page icons wait there until edit mode ends, when dialog 8
 * (or 9, 10) asks whether to keep them.
 */
@RunWith(RobolectricTestRunner.class)
public class EditModeTest {
    private Context mContext;
    private Launcher mLauncher;

    private void installApps(int count) {
        mContext = RuntimeEnvironment.getApplication();
        for (int i = 0; i < count; i++) {
            ComponentName cn = component(i);
            ActivityInfo ai = shadowOf(mContext.getPackageManager()).addActivityIfNotPresent(cn);
            ai.nonLocalizedLabel = label(i);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(mContext.getPackageManager()).addIntentFilterForActivity(cn, filter);
        }
    }

    private static String label(int i) {
        return "App" + (char) ('A' + i);
    }

    private static ComponentName component(int i) {
        String pkg = "org.example." + label(i).toLowerCase();
        return new ComponentName(pkg, pkg + ".Main");
    }

    private void startWithMenu() {
        // A touched device screen is in touch mode, where list items take long presses.
        ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
        mLauncher = Robolectric.buildActivity(Launcher.class).setup().get();
        idle();
        key(KeyEvent.KEYCODE_MENU);
    }

    private void key(int code) {
        mLauncher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        mLauncher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void touch(int action, long downTime, PointF p) {
        mLauncher.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, p.x, p.y, 0));
    }

    /** Long-presses the page item of app i and drops it on the middle of the launcher manager's icon. */
    private void dragToIcon(int i, int iconId) {
        PointF from = onScreen(pageItem(i));
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, from);
        idleFor(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100);
        // Edit mode, started by the first long press, shows the strip and shrinks the pages.
        idleFor(500);
        PointF to = onStrip(mLauncher.getLauncherManager().findViewById(iconId));
        touch(MotionEvent.ACTION_MOVE, down, new PointF(from.x, (from.y + to.y) / 2));
        touch(MotionEvent.ACTION_MOVE, down, to);
        touch(MotionEvent.ACTION_UP, down, to);
        idleFor(500);
    }

    /** Where the middle of a page item is drawn, the pages being scaled in edit mode. */
    private PointF onScreen(View item) {
        MenuManager menu = mLauncher.getMenuManager();
        RectF scaled = menu.getCurrentScaledRect();
        float s = scaled.width() / menu.getWidth();
        int[] layer = new int[2];
        mLauncher.getDragLayer().getLocationInWindow(layer);
        return new PointF(layer[0] + scaled.left + (item.getLeft() + item.getWidth() / 2f) * s,
                layer[1] + scaled.top + (item.getTop() + item.getHeight() / 2f) * s);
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
        int[] layer = new int[2];
        mLauncher.getDragLayer().getLocationInWindow(layer);
        return new PointF(layer[0] + strip.left + x + v.getWidth() / 2f, layer[1] + strip.top + y + v.getHeight() / 2f);
    }

    private View pageItem(int i) {
        MenuManager menu = mLauncher.getMenuManager();
        for (int p = 0; p < menu.getChildCount(); p++) {
            ViewGroup page = (ViewGroup) menu.getChildAt(p);
            for (int j = 0; j < page.getChildCount(); j++) {
                ApplicationInfo info = (ApplicationInfo) page.getChildAt(j).getTag();
                if (info.getIntent() != null && component(i).equals(info.getIntent().getComponent())) {
                    return page.getChildAt(j);
                }
            }
        }
        return null;
    }

    private UserFolderInfo icon(int iconId) {
        return (UserFolderInfo) mLauncher.getLauncherManager().findViewById(iconId).getTag();
    }

    private ApplicationInfo app(int i) {
        return Launcher.getModel().getApplicationInfo(component(i));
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
        key(KeyEvent.KEYCODE_BACK);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mContext.getString(R.string.launcher_manager_save_folder), shadowOf(dialog).getMessage().toString());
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
        MenuManager menu = mLauncher.getMenuManager();
        for (int p = 0; p < menu.getChildCount(); p++) {
            ViewGroup page = (ViewGroup) menu.getChildAt(p);
            for (int j = 0; j < page.getChildCount(); j++) {
                shown |= page.getChildAt(j) instanceof UserFolderItemView && page.getChildAt(j).getTag() == folder;
            }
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
        touch(MotionEvent.ACTION_DOWN, down, new PointF(400, 300));
        for (int x = 380; x >= 80; x -= 50) {
            idleFor(10);
            touch(MotionEvent.ACTION_MOVE, down, new PointF(x, 300));
        }
        touch(MotionEvent.ACTION_UP, down, new PointF(80, 300));
        idleFor(1000);
        assertEquals(1, menu.getCurrentScreenIndex());

        dragToIcon(16, R.id.lmMakePageFolderFolder);
        assertEquals(16, icon(R.id.lmMakePageFolderFolder).getSize());
        assertEquals(mContext.getString(R.string.ts_msg_page_folder_items_full, "16"),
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
        PointF iconPoint = onStrip(lm.findViewById(R.id.lmMakeFolderFolderFolder));
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, iconPoint);
        touch(MotionEvent.ACTION_UP, down, iconPoint);
        idleFor(500);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ViewGroup grid = (ViewGroup) panel.findViewById(R.id.lmContentFolderView);
        assertEquals(2, grid.getChildCount());
        PointF from = onStrip(grid.getChildAt(1));
        down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, from);
        idleFor(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100);
        touch(MotionEvent.ACTION_MOVE, down, new PointF(from.x, 300));
        touch(MotionEvent.ACTION_MOVE, down, new PointF(240, 200));
        touch(MotionEvent.ACTION_UP, down, new PointF(240, 200));
        idleFor(1000);
        assertEquals(Arrays.asList(app(1)), icon(R.id.lmMakeFolderFolderFolder).getContents());
        assertNotNull(pageItem(2));

        // BACK closes the panel first, then leaves edit mode with dialog 8; no sends app 1 back.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(mLauncher.getMenuManager().isEditMode());
        key(KeyEvent.KEYCODE_BACK);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mContext.getString(R.string.launcher_manager_save_folder), shadowOf(dialog).getMessage().toString());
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
