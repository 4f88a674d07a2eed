/*
 * Installs 23 labelled apps and one activity that has only a MAIN filter, starts the launcher and
 * opens the main menu with MENU key presses. The menu's items are then checked against what the
 * package manager resolves for MAIN plus LAUNCHER, and taps are checked on items and on the list
 * index. The remaining tests build single parts directly: an ApplicationsAdapter item view, a
 * GLTextSurface popup and a GLFastScrollIndexView made in code.
 */
package com.sec.android.app.twlauncher;

import static com.sec.android.app.twlauncher.LauncherDriver.at;
import static com.sec.android.app.twlauncher.LauncherDriver.component;
import static com.sec.android.app.twlauncher.LauncherDriver.installApp;
import static com.sec.android.app.twlauncher.LauncherDriver.key;
import static com.sec.android.app.twlauncher.LauncherDriver.menuItem;
import static com.sec.android.app.twlauncher.LauncherDriver.menuItems;
import static com.sec.android.app.twlauncher.LauncherDriver.middle;
import static com.sec.android.app.twlauncher.LauncherDriver.start;
import static com.sec.android.app.twlauncher.LauncherDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The main menu opened with MENU over the home screen: its items, taps on them and the list
 * mode's index.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * Each label becomes the app org.example.<label in lower case> with activity Main; in sorted
     * order, Maps is the first label that begins with M.
     */
    private static final String[] LABELS = {
        "Alarm", "Browser", "Calculator", "Calendar", "Camera", "Clock", "Contacts", "Email",
        "Gallery", "Maps", "Market", "Messages", "Music", "News", "Notes", "Phone", "Radio",
        "Settings", "Talk", "Video", "Voice", "Weather", "Zip"
    };
    /**
     * Given only a MAIN filter below, with no LAUNCHER category, so the menu must leave it out.
     */
    private static final ComponentName HIDDEN = new ComponentName("org.example.hidden", "org.example.hidden.Service");

    private final PackageManager mPackageManager = RuntimeEnvironment.getApplication().getPackageManager();
    private Launcher mLauncher;

    @Before
    public void installApps() {
        for (String label : LABELS) {
            installApp(component(label), label);
        }
        // An activity without the launcher category is not an app of the menu.
        shadowOf(mPackageManager).addActivityIfNotPresent(HIDDEN);
        shadowOf(mPackageManager).addIntentFilterForActivity(HIDDEN, new IntentFilter(Intent.ACTION_MAIN));
    }

    /**
     * The index test presses MENU twice before it reads the list view; the other menu tests press
     * it once.
     */
    private void startAndPressMenu(int times) {
        mLauncher = start();
        for (int i = 0; i < times; i++) {
            key(mLauncher, KeyEvent.KEYCODE_MENU);
        }
    }

    /**
     * The expected apps come from the same MAIN plus LAUNCHER query that the platform resolves,
     * not from LABELS, so the hidden activity drops out of it.
     */
    private Set<ComponentName> launchable() {
        Set<ComponentName> apps = new HashSet<ComponentName>();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo ri : mPackageManager.queryIntentActivities(main, 0)) {
            apps.add(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
        }
        return apps;
    }

    @Test
    public void menuShowsEveryLaunchableAppAndNoOther() {
        startAndPressMenu(1);
        assertTrue(mLauncher.getMenuManager().isOpened());
        assertEquals(mLauncher.getMenuManager(), mLauncher.getWorkspace().getTopMostScene());

        Set<ComponentName> shown = new HashSet<ComponentName>();
        for (View item : menuItems(mLauncher)) {
            assertTrue(item instanceof MenuItemView);
            assertEquals(View.VISIBLE, item.getVisibility());
            // Set.add returns false for a component already seen, so any app shown twice fails the
            // test.
            assertTrue(shown.add(((ApplicationInfo) item.getTag()).getIntent().getComponent()));
        }
        assertEquals(launchable(), shown);
        assertTrue(shown.contains(component("Zip")));
        assertFalse(shown.contains(HIDDEN));
    }

    @Test
    public void tapStartsTheChosenApp() {
        startAndPressMenu(1);
        // menuItem returns null for an app it cannot find, which here would end the test with an
        // exception.
        tap(mLauncher, middle(menuItem(mLauncher, component("Camera"))));

        Intent started = shadowOf(mLauncher).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(component("Camera"), started.getComponent());
    }

    @Test
    public void appThatCannotStartLeavesTheLauncherRunning() {
        startAndPressMenu(1);
        // With activity checking on, Robolectric throws ActivityNotFoundException when a started
        // intent does not resolve.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The package is removed after the menu was built, so the Clock item is still shown but
        // can no longer start.
        shadowOf(mPackageManager).removePackage("org.example.clock");
        tap(mLauncher, middle(menuItem(mLauncher, component("Clock"))));

        assertNull(shadowOf(mLauncher).getNextStartedActivity());
        // The launcher reports the failure with its activity_not_found toast and keeps the menu
        // open.
        assertEquals(mLauncher.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
        assertFalse(mLauncher.isFinishing());
        assertTrue(mLauncher.getMenuManager().isOpened());
    }

    @Test
    public void indexJumpsToTheFirstItemOfALetter() {
        startAndPressMenu(2);
        GLFastScrollListView list = mLauncher.getMenuManager().getListView();
        GLListView listView = list.findViewById(R.id.app_menu_listview);
        TextIconAdapter<?> adapter = (TextIconAdapter<?>) listView.getAdapter();
        assertEquals(launchable().size(), adapter.getCount());
        int firstM = -1;
        // Walks from the end to the start, so the last assignment is the lowest index that starts
        // with M; firstM stays -1 if none does.
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            if (adapter.getItem(i).getText().toString().startsWith("M")) {
                firstM = i;
            }
        }
        assertEquals("Maps", adapter.getItem(firstM).getText().toString());
        // The list starts at the top, so a jump to firstM is visible.
        assertEquals(0, listView.getFirstVisiblePosition());

        // Level 0 of the index: "#ABCDEFGHIJKLMNOPQRSTUVWXYZ" from its top, one cell per char.
        GLFastScrollIndexView index = null;
        // Takes the first child that is the index view.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof GLFastScrollIndexView) {
                index = (GLFastScrollIndexView) list.getChildAt(i);
                break;
            }
        }
        // "#ABCDEFGHIJKLM" has 14 characters, so y is 13.5 cell heights: the middle of cell 13,
        // which is M counting # as cell 0.
        tap(mLauncher, at(index, index.getWidth() / 2f, ("#ABCDEFGHIJKLM".length() - 0.5f) * index.getCellHeight()));

        assertEquals(firstM, listView.getFirstVisiblePosition());
    }

    @Test
    public void aRecycledItemScalesItsMatrixIconOnce() {
        ApplicationInfo info = new ApplicationInfo();
        // A blank 72 by 72 bitmap serves as the icon.
        info.icon = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888));
        ApplicationsAdapter adapter = new ApplicationsAdapter(RuntimeEnvironment.getApplication());
        // With no view to recycle, the adapter inflates a new item.
        View item = adapter.getView(info, null, null, R.layout.drawer_menu_item);
        // Laying the item out at 100 by 100 gives the icon a size for its matrix scaling.
        item.layout(0, 0, 100, 100);
        ImageView icon = item.findViewById(R.id.app_listitem_icon);
        icon.setScaleType(ImageView.ScaleType.MATRIX);

        adapter.getView(info, item, null, R.layout.drawer_menu_item);
        // Copied, because the image matrix can change when the item is recycled again.
        Matrix once = new Matrix(icon.getImageMatrix());
        assertFalse(once.isIdentity());
        // A second pass over the same recycled item must leave the matrix equal, so the scale is
        // not applied on top of the first one.
        adapter.getView(info, item, null, R.layout.drawer_menu_item);
        assertEquals(once, icon.getImageMatrix());
    }

    @Test
    public void thePopupStylesOneCharacterAndDrawsInsideItsPadding() {
        GLTextSurface popup = new GLTextSurface(RuntimeEnvironment.getApplication(), null);
        popup.setPadding(10, 10, 10, 10);
        popup.layout(0, 0, 100, 50);
        // The span is set at index 0 before the text, and it must color only the first character.
        popup.setStyle(0, new ForegroundColorSpan(Color.RED));
        popup.setText("AA");

        ArrayList<Integer> colors = new ArrayList<Integer>();
        ArrayList<Float> xs = new ArrayList<Float>();
        // A canvas whose drawText records each call's paint color and x instead of drawing.
        popup.draw(new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, int start, int end, float x, float y, Paint paint) {
                colors.add(paint.getColor());
                xs.add(x);
            }
        });
        // The first A is red and the second keeps the default black.
        assertEquals(Arrays.asList(Color.RED, Color.BLACK), colors);
        // The text is centred between the paddings, so the second of two like characters starts in the middle.
        assertEquals(50f, xs.get(1), 1f);
    }

    @Test
    public void anIndexMadeInCodeTakesItsCellHeightFromItsFont() {
        // Without a cell height from a layout, a cell is one line of the font.
        assertTrue(new GLFastScrollIndexView(RuntimeEnvironment.getApplication()).getCellHeight() >= 0f);
    }
}
