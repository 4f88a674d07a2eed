package com.sec.android.app.twlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The main menu opened with MENU over the home screen: its items, taps on them and the list
 * mode's index.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private static final String[] LABELS = {
        "Alarm", "Browser", "Calculator", "Calendar", "Camera", "Clock", "Contacts", "Email",
        "Gallery", "Maps", "Market", "Messages", "Music", "News", "Notes", "Phone", "Radio",
        "Settings", "Talk", "Video", "Voice", "Weather", "Zip"
    };

    private Context mContext;
    private Launcher mLauncher;

    @Before
    public void installApps() throws PackageManager.NameNotFoundException {
        mContext = RuntimeEnvironment.getApplication();
        for (String label : LABELS) {
            install(component(label), label, true);
        }
        // An activity without the launcher category is not an app of the menu.
        install(new ComponentName("org.example.hidden", "org.example.hidden.Service"), "Hidden", false);
    }

    private static ComponentName component(String label) {
        String pkg = "org.example." + label.toLowerCase();
        return new ComponentName(pkg, pkg + ".Main");
    }

    private void install(ComponentName cn, String label, boolean launchable) throws PackageManager.NameNotFoundException {
        ActivityInfo ai = shadowOf(mContext.getPackageManager()).addActivityIfNotPresent(cn);
        ai.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        if (launchable) {
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        shadowOf(mContext.getPackageManager()).addIntentFilterForActivity(cn, filter);
    }

    private void startAndPressMenu(int times) {
        mLauncher = Robolectric.buildActivity(Launcher.class).setup().get();
        idle();
        for (int i = 0; i < times; i++) {
            mLauncher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            mLauncher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ArrayList<MenuItemView> menuItems() {
        ArrayList<MenuItemView> items = new ArrayList<MenuItemView>();
        MenuManager menu = mLauncher.getMenuManager();
        for (int i = 0; i < menu.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) menu.getChildAt(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                items.add((MenuItemView) page.getChildAt(j));
            }
        }
        return items;
    }

    private MenuItemView itemFor(ComponentName cn) {
        for (MenuItemView item : menuItems()) {
            if (cn.equals(((ApplicationInfo) item.getTag()).getIntent().getComponent())) {
                return item;
            }
        }
        return null;
    }

    /** A press and release on the middle of the view, sent to the launcher's window. */
    private void tap(View v, float dx, float dy) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        float x = loc[0] + dx;
        float y = loc[1] + dy;
        long down = SystemClock.uptimeMillis();
        mLauncher.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        mLauncher.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void menuShowsEveryLaunchableAppAndNoOther() {
        startAndPressMenu(1);
        assertTrue(mLauncher.getMenuManager().isOpened());
        assertEquals(mLauncher.getMenuManager(), mLauncher.getWorkspace().getTopMostScene());

        Set<ComponentName> expected = new HashSet<ComponentName>();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo ri : mContext.getPackageManager().queryIntentActivities(main, 0)) {
            expected.add(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
        }
        Set<ComponentName> shown = new HashSet<ComponentName>();
        for (MenuItemView item : menuItems()) {
            assertEquals(View.VISIBLE, item.getVisibility());
            assertTrue(shown.add(((ApplicationInfo) item.getTag()).getIntent().getComponent()));
        }
        assertEquals(expected, shown);
        assertTrue(shown.contains(component("Zip")));
        assertFalse(shown.contains(new ComponentName("org.example.hidden", "org.example.hidden.Service")));
    }

    @Test
    public void tapStartsTheChosenApp() {
        startAndPressMenu(1);
        MenuItemView item = itemFor(component("Camera"));
        tap(item, item.getWidth() / 2f, item.getHeight() / 2f);

        Intent started = shadowOf(mLauncher).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(component("Camera"), started.getComponent());
    }

    @Test
    public void appThatCannotStartLeavesTheLauncherRunning() {
        startAndPressMenu(1);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(mContext.getPackageManager()).removePackage("org.example.clock");
        MenuItemView item = itemFor(component("Clock"));
        tap(item, item.getWidth() / 2f, item.getHeight() / 2f);

        assertNull(shadowOf(mLauncher).getNextStartedActivity());
        assertEquals(mContext.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
        assertFalse(mLauncher.isFinishing());
        assertTrue(mLauncher.getMenuManager().isOpened());
    }

    @Test
    public void indexJumpsToTheFirstItemOfALetter() {
        startAndPressMenu(2);
        GLFastScrollListView list = mLauncher.getMenuManager().getListView();
        GLListView listView = list.findViewById(R.id.app_menu_listview);
        TextIconAdapter<?> adapter = (TextIconAdapter<?>) listView.getAdapter();
        assertEquals(menuCount(), adapter.getCount());
        int firstM = -1;
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            if (adapter.getItem(i).getText().toString().startsWith("M")) {
                firstM = i;
            }
        }
        assertEquals("Maps", adapter.getItem(firstM).getText().toString());
        assertEquals(0, listView.getFirstVisiblePosition());

        // Level 0 of the index: "#ABCDEFGHIJKLMNOPQRSTUVWXYZ" from its top, one cell per char.
        GLFastScrollIndexView index = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof GLFastScrollIndexView) {
                index = (GLFastScrollIndexView) list.getChildAt(i);
                break;
            }
        }
        tap(index, index.getWidth() / 2f, ("#ABCDEFGHIJKLM".length() - 0.5f) * index.getCellHeight());

        assertEquals(firstM, listView.getFirstVisiblePosition());
    }

    private int menuCount() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return mContext.getPackageManager().queryIntentActivities(main, 0).size();
    }
}
