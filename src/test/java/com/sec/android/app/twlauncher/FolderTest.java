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
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Main-menu folders: a tap opens one, an app in it starts, its close button's long press renames
 * it, and an app dragged onto a folder item goes into that folder.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderTest {
    private static final String[] LABELS = { "Alpha", "Beta", "Gamma", "Delta" };

    private Context mContext;
    private Launcher mLauncher;

    @Before
    public void installAppsAndStoreAFolder() {
        mContext = RuntimeEnvironment.getApplication();
        for (String label : LABELS) {
            ComponentName cn = component(label);
            ActivityInfo ai = shadowOf(mContext.getPackageManager()).addActivityIfNotPresent(cn);
            ai.nonLocalizedLabel = label;
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(mContext.getPackageManager()).addIntentFilterForActivity(cn, filter);
        }
        // A first start stores the folder "Tools" holding Alpha and Beta.
        Robolectric.buildActivity(Launcher.class).setup();
        LauncherModel model = Launcher.getModel();
        UserFolderInfo folder = model.getUserFolderModel().createUserFolderInfo(-1, false);
        folder.setTitle("Tools");
        folder.add(model.getApplicationInfo(component("Alpha")));
        folder.add(model.getApplicationInfo(component("Beta")));
        model.getUserFolderModel().commit();
        model.save(mContext, () -> true);
    }

    private static ComponentName component(String label) {
        String pkg = "org.example." + label.toLowerCase();
        return new ComponentName(pkg, pkg + ".Main");
    }

    /** Starts the launcher and opens the main menu with MENU. */
    private void startWithMenu() {
        // A touched device screen is in touch mode, where list items take long presses.
        ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
        mLauncher = Robolectric.buildActivity(Launcher.class).setup().get();
        idle();
        mLauncher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        mLauncher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void touch(int action, long downTime, float x, float y) {
        mLauncher.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private void tap(PointF p) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, p.x, p.y);
        touch(MotionEvent.ACTION_UP, down, p.x, p.y);
        // A list item's click comes after its pressed state has shown.
        idleFor(300);
    }

    /** Presses at p until the long press fires (and edit mode, which it starts, has shrunk the pages). */
    private long longPress(PointF p) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, p.x, p.y);
        idleFor(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100);
        idleFor(500);
        return down;
    }

    /** The middle of v in the window. */
    private static PointF middle(View v) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        return new PointF(loc[0] + v.getWidth() / 2f, loc[1] + v.getHeight() / 2f);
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

    private View pageItem(Object tagTitle) {
        MenuManager menu = mLauncher.getMenuManager();
        for (int i = 0; i < menu.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) menu.getChildAt(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                View item = page.getChildAt(j);
                if (tagTitle.equals(((ApplicationInfo) item.getTag()).getTitle().toString())) {
                    return item;
                }
            }
        }
        return null;
    }

    private UserFolderItemView folderItem() {
        return (UserFolderItemView) pageItem("Tools");
    }

    private UserFolder openFolder() {
        return openFolder("Tools");
    }

    private UserFolder openFolder(String title) {
        tap(onScreen(pageItem(title)));
        UserFolder folder = (UserFolder) mLauncher.getOpenFolder();
        assertNotNull(folder);
        return folder;
    }

    @Test
    public void tapOpensTheFolderAndAnAppInItStarts() {
        startWithMenu();
        UserFolder folder = openFolder();
        assertEquals("Tools", folder.mCloseButton.getText().toString());
        AbsListView grid = folder.mContent;
        assertEquals(2, grid.getChildCount());

        View beta = grid.getChildAt(1);
        assertEquals(component("Beta"), ((ApplicationInfo) beta.getTag()).getIntent().getComponent());
        tap(middle(beta));
        Intent started = shadowOf(mLauncher).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(component("Beta"), started.getComponent());

        // The close button closes the folder.
        tap(middle(folder.mCloseButton));
        assertNull(mLauncher.getOpenFolder());
    }

    @Test
    public void longPressOnTheCloseButtonRenamesTheFolder() {
        startWithMenu();
        UserFolder folder = openFolder();
        PointF close = middle(folder.mCloseButton);
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, close.x, close.y);
        idleFor(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100);
        touch(MotionEvent.ACTION_UP, down, close.x, close.y);
        idle();
        assertNull(mLauncher.getOpenFolder());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) shadowOf(dialog).getView();
        assertEquals("Tools", name.getText().toString());
        name.setText("Games");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // The folder item and the folder opened again show the new title.
        assertNull(pageItem("Tools"));
        assertNotNull(pageItem("Games"));
        assertEquals("Games", openFolder("Games").mCloseButton.getText().toString());

        // It is stored: the next start finds the folder by its new title.
        startWithMenu();
        assertNotNull(pageItem("Games"));
    }

    @Test
    public void appDroppedOnAFolderItemGoesIntoTheFolder() {
        startWithMenu();
        View gamma = pageItem("Gamma");
        Rect folderRect = new Rect();
        int[] layer = new int[2];
        mLauncher.getDragLayer().getLocationInWindow(layer);

        // The long press starts edit mode, so the folder item is found where it is drawn then.
        PointF from = onScreen(gamma);
        long down = longPress(from);
        assertTrue(mLauncher.getMenuManager().isEditMode());
        folderItem().getDropHitRect(folderRect);
        touch(MotionEvent.ACTION_MOVE, down, from.x + 10, from.y + 10);
        touch(MotionEvent.ACTION_MOVE, down, layer[0] + folderRect.centerX(), layer[1] + folderRect.centerY());
        touch(MotionEvent.ACTION_UP, down, layer[0] + folderRect.centerX(), layer[1] + folderRect.centerY());
        idleFor(1000);

        UserFolderInfo tools = (UserFolderInfo) folderItem().getTag();
        assertEquals(3, tools.getSize());
        assertTrue(tools.contains(Launcher.getModel().getApplicationInfo(component("Gamma"))));
        assertNull(pageItem("Gamma"));

        // The next start finds Gamma in the folder.
        startWithMenu();
        UserFolderInfo stored = Launcher.getModel().getUserFolderModel().getUserFolders().get(0);
        LauncherModel model = Launcher.getModel();
        assertEquals(Arrays.asList(model.getApplicationInfo(component("Alpha")),
                model.getApplicationInfo(component("Beta")), model.getApplicationInfo(component("Gamma"))),
                stored.getContents());
        assertNull(pageItem("Gamma"));
        assertEquals(3, openFolder().mContent.getChildCount());
    }

    @Test
    public void appDraggedOutOfAFolderLandsOnThePage() {
        startWithMenu();
        UserFolder folder = openFolder();
        PointF from = middle(folder.mContent.getChildAt(1));
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, from.x, from.y);
        idleFor(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100);
        // The folder has closed and the menu is in edit mode; Beta goes to the page's last cell.
        assertNull(mLauncher.getOpenFolder());
        assertTrue(mLauncher.getMenuManager().isEditMode());
        idleFor(500);
        MenuManager menu = mLauncher.getMenuManager();
        RectF page = menu.getCurrentScaledRect();
        PointF to = new PointF(page.left + page.width() * 7 / 8, page.top + page.height() * 7 / 8);
        touch(MotionEvent.ACTION_MOVE, down, to.x, from.y);
        touch(MotionEvent.ACTION_MOVE, down, to.x, to.y);
        touch(MotionEvent.ACTION_UP, down, to.x, to.y);
        idleFor(1000);

        View beta = pageItem("Beta");
        assertNotNull(beta);
        assertEquals(View.VISIBLE, beta.getVisibility());
        assertEquals(AppMenu.CELL_COUNT - 1, ((ApplicationInfo) beta.getTag()).getEditCellNum());
        LauncherModel model = Launcher.getModel();
        assertEquals(Arrays.asList(model.getApplicationInfo(component("Alpha"))),
                ((UserFolderInfo) folderItem().getTag()).getContents());

        startWithMenu();
        assertNotNull(pageItem("Beta"));
        assertEquals(1, ((UserFolderInfo) folderItem().getTag()).getSize());
    }
}
