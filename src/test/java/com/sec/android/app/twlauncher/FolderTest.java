/*
 * Robolectric tests that drive the launcher's main-menu folders through the LauncherDriver
 * helpers. Before each test, setup installs four apps and stores one folder, "Tools", holding
 * Alpha and Beta. Each test starts the launcher, opens the main menu with MENU and finds page
 * items by the title in their tags. Taps, long presses and drags are sent as touch events that
 * share one down time, and the looper is idled so posted work runs. The tests then check the model
 * and the visible grid, and start the launcher again to show that each change was stored.
 */
package com.sec.android.app.twlauncher;

import static com.sec.android.app.twlauncher.LauncherDriver.at;
import static com.sec.android.app.twlauncher.LauncherDriver.component;
import static com.sec.android.app.twlauncher.LauncherDriver.idle;
import static com.sec.android.app.twlauncher.LauncherDriver.idleFor;
import static com.sec.android.app.twlauncher.LauncherDriver.installApp;
import static com.sec.android.app.twlauncher.LauncherDriver.key;
import static com.sec.android.app.twlauncher.LauncherDriver.longPress;
import static com.sec.android.app.twlauncher.LauncherDriver.menuItems;
import static com.sec.android.app.twlauncher.LauncherDriver.middle;
import static com.sec.android.app.twlauncher.LauncherDriver.onScaledPage;
import static com.sec.android.app.twlauncher.LauncherDriver.start;
import static com.sec.android.app.twlauncher.LauncherDriver.storeFolder;
import static com.sec.android.app.twlauncher.LauncherDriver.tap;
import static com.sec.android.app.twlauncher.LauncherDriver.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Main-menu folders: a tap opens one, an app in it starts, its close button's long press renames
 * it, and an app dragged onto a folder item goes into that folder.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderTest {
    /**
     * Each label is also the app's component name via component(label). Setup puts Alpha and Beta
     * in the folder and leaves Gamma and Delta on the page.
     */
    private static final String[] LABELS = { "Alpha", "Beta", "Gamma", "Delta" };

    /**
     * Each startWithMenu call replaces this with a newly started launcher, so a second call shows
     * only what was stored.
     */
    private Launcher mLauncher;

    @Before
    public void installAppsAndStoreAFolder() {
        for (String label : LABELS) {
            installApp(component(label), label);
        }
        storeFolder("Tools", component("Alpha"), component("Beta"));
    }

    /** Starts the launcher and opens the main menu with MENU. */
    private void startWithMenu() {
        mLauncher = start();
        key(mLauncher, KeyEvent.KEYCODE_MENU);
    }

    /**
     * Linear search by title that returns null when no item matches; tests rely on that null to
     * check that an item has left the page. Each tag is cast to ApplicationInfo, so a tag of any
     * other type would throw ClassCastException.
     */
    private View pageItem(String title) {
        for (View item : menuItems(mLauncher)) {
            if (title.equals(((ApplicationInfo) item.getTag()).getTitle().toString())) {
                return item;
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

    /**
     * Taps the item where it is drawn on the scaled page, not at its raw layout position. The
     * assertion makes a failed open stop here rather than as a later null dereference.
     */
    private UserFolder openFolder(String title) {
        tap(mLauncher, onScaledPage(mLauncher, pageItem(title)));
        UserFolder folder = (UserFolder) mLauncher.getOpenFolder();
        assertNotNull(folder);
        return folder;
    }

    /**
     * Folder contents are compared against these model objects, so the assertions depend on the
     * model's equality for the same component.
     */
    private static ApplicationInfo app(String label) {
        return Launcher.getModel().getApplicationInfo(component(label));
    }

    @Test
    public void tapOpensTheFolderAndAnAppInItStarts() {
        startWithMenu();
        UserFolder folder = openFolder();
        assertEquals("Tools", folder.mCloseButton.getText().toString());
        AbsListView grid = folder.mContent;
        // Two children, one for each app stored in the folder by setup.
        assertEquals(2, grid.getChildCount());

        View beta = grid.getChildAt(1);
        assertEquals(component("Beta"), ((ApplicationInfo) beta.getTag()).getIntent().getComponent());
        tap(mLauncher, middle(beta));
        // getNextStartedActivity returns null when the tap started nothing, which the next
        // assertion catches.
        Intent started = shadowOf(mLauncher).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(component("Beta"), started.getComponent());

        // The close button closes the folder.
        tap(mLauncher, middle(folder.mCloseButton));
        assertNull(mLauncher.getOpenFolder());
    }

    @Test
    public void longPressOnTheCloseButtonRenamesTheFolder() {
        startWithMenu();
        UserFolder folder = openFolder();
        PointF close = middle(folder.mCloseButton);
        // The returned down time is reused by the up event so that both belong to one gesture.
        // Releasing after the long press closes the folder and shows the rename dialog.
        long down = longPress(mLauncher, close);
        touch(mLauncher, MotionEvent.ACTION_UP, down, close);
        idle();
        assertNull(mLauncher.getOpenFolder());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is the name field, prefilled with the current title.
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
        // The long press starts edit mode, so the folder item is found where it is drawn then.
        PointF from = onScaledPage(mLauncher, pageItem("Gamma"));
        long down = longPress(mLauncher, from);
        // Lets the edit-mode change run, so the drop hit rect is read from the edit-mode layout.
        idleFor(500);
        assertTrue(mLauncher.getMenuManager().isEditMode());
        Rect folderRect = new Rect();
        folderItem().getDropHitRect(folderRect);
        PointF to = at(mLauncher.getDragLayer(), folderRect.centerX(), folderRect.centerY());
        // A short 10-pixel move near the pressed point comes before the jump to the folder, so the
        // gesture travels as a drag rather than jumping straight to the target.
        touch(mLauncher, MotionEvent.ACTION_MOVE, down, new PointF(from.x + 10, from.y + 10));
        touch(mLauncher, MotionEvent.ACTION_MOVE, down, to);
        touch(mLauncher, MotionEvent.ACTION_UP, down, to);
        idleFor(1000);

        UserFolderInfo tools = (UserFolderInfo) folderItem().getTag();
        // Three members: Alpha and Beta from setup plus the dropped Gamma.
        assertEquals(3, tools.getSize());
        assertTrue(tools.contains(app("Gamma")));
        assertNull(pageItem("Gamma"));

        // The next start finds Gamma in the folder.
        startWithMenu();
        // Only one folder was stored, so index 0 is Tools; the expected order puts Gamma after the
        // two apps already in it.
        UserFolderInfo stored = Launcher.getModel().getUserFolderModel().getUserFolders().get(0);
        assertEquals(Arrays.asList(app("Alpha"), app("Beta"), app("Gamma")), stored.getContents());
        assertNull(pageItem("Gamma"));
        assertEquals(3, openFolder().mContent.getChildCount());
    }

    @Test
    public void appDraggedOutOfAFolderLandsOnThePage() {
        startWithMenu();
        UserFolder folder = openFolder();
        PointF from = middle(folder.mContent.getChildAt(1));
        long down = longPress(mLauncher, from);
        // The folder has closed and the menu is in edit mode; Beta goes to the page's last cell.
        assertNull(mLauncher.getOpenFolder());
        assertTrue(mLauncher.getMenuManager().isEditMode());
        idleFor(500);
        RectF page = mLauncher.getMenuManager().getCurrentScaledRect();
        // Seven eighths of the way across and down lands in the bottom-right cell; for example, a
        // page rect from 0 to 800 wide gives x = 700.
        PointF to = new PointF(page.left + page.width() * 7 / 8, page.top + page.height() * 7 / 8);
        // The drag moves sideways at the starting height first, then down to the target.
        touch(mLauncher, MotionEvent.ACTION_MOVE, down, new PointF(to.x, from.y));
        touch(mLauncher, MotionEvent.ACTION_MOVE, down, to);
        touch(mLauncher, MotionEvent.ACTION_UP, down, to);
        idleFor(1000);

        View beta = pageItem("Beta");
        assertNotNull(beta);
        assertEquals(View.VISIBLE, beta.getVisibility());
        // Cell numbers count from 0, so the last cell is CELL_COUNT - 1.
        assertEquals(AppMenu.CELL_COUNT - 1, ((ApplicationInfo) beta.getTag()).getEditCellNum());
        assertEquals(Arrays.asList(app("Alpha")), ((UserFolderInfo) folderItem().getTag()).getContents());

        startWithMenu();
        assertNotNull(pageItem("Beta"));
        // After the restart, the folder still holds only Alpha.
        assertEquals(1, ((UserFolderInfo) folderItem().getTag()).getSize());
    }
}
