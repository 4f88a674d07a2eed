package com.sec.android.app.twlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** What the tests share: installed apps, stored folders, time, keys and touches, and looking up what is shown or stored. */
final class LauncherDriver {
    /** How long a finger is held for a long press to fire. */
    static final long LONG_PRESS_MS = ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100;

    /**
     * No instances; only static helpers.
     */
    private LauncherDriver() {
    }

    /** The app of a label: package org.example.label (in lower case), activity Main. */
    static ComponentName component(String label) {
        // "Alpha" gives org.example.alpha/org.example.alpha.Main. Tests that remove a package by
        // name depend on this form.
        String pkg = "org.example." + label.toLowerCase();
        return new ComponentName(pkg, pkg + ".Main");
    }

    /** Installs an activity that the launcher lists: MAIN in the LAUNCHER category. */
    static void installApp(ComponentName cn, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The label is what the menu shows as the app's title, and pageItem matches on that title.
        pm.addActivityIfNotPresent(cn).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(cn, filter);
    }

    /** Starts the launcher once and stores a main-menu folder holding the apps. */
    static void storeFolder(String title, ComponentName... apps) {
        // Apps must be installed before this call, because getApplicationInfo looks up the loaded
        // model. The activity built here is not kept.
        Robolectric.buildActivity(Launcher.class).setup();
        LauncherModel model = Launcher.getModel();
        UserFolderInfo folder = model.getUserFolderModel().createUserFolderInfo(-1, false);
        folder.setTitle(title);
        for (ComponentName cn : apps) {
            folder.add(model.getApplicationInfo(cn));
        }
        saveFolders(model);
    }

    /** Commits the changes to the main-menu folders and saves them. */
    static void saveFolders(LauncherModel model) {
        // Commits the folder changes before saving, so the save includes them.
        model.getUserFolderModel().commit();
        model.save(RuntimeEnvironment.getApplication(), () -> true);
    }

    /** Starts the launcher on a touched screen (touch mode, where list items take long presses) and lets it draw. */
    static Launcher start() {
        // Touch mode is set before the activity is built, so its views are created in it.
        ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Runs posted work so the first frame is drawn before tests look.
        idle();
        return launcher;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void key(Launcher launcher, int code) {
        // Sends a down and an up, then idles so what the key starts has run.
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    static void touch(Launcher launcher, int action, long downTime, PointF p) {
        // The event time is the current uptime, which idleFor advances, so a hold lasts as long as
        // the idle between events.
        launcher.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, p.x, p.y, 0));
    }

    /** The point (x, y) of v in the window. */
    static PointF at(View v, float x, float y) {
        // dispatchTouchEvent takes window coordinates, so the view's window offset is added.
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        return new PointF(loc[0] + x, loc[1] + y);
    }

    static PointF middle(View v) {
        return at(v, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    /** Holds a finger on p for holdMs, lifts it and lets what follows play out. */
    static void press(Launcher launcher, PointF p, long holdMs) {
        // After the UP, 500 ms are idled so clicks and animations that follow have run.
        long down = SystemClock.uptimeMillis();
        touch(launcher, MotionEvent.ACTION_DOWN, down, p);
        idleFor(holdMs);
        touch(launcher, MotionEvent.ACTION_UP, down, p);
        idleFor(500);
    }

    static void tap(Launcher launcher, PointF p) {
        // A 50 ms hold, well short of LONG_PRESS_MS.
        press(launcher, p, 50);
    }

    /** Puts a finger on p and holds it until the long press fires; returns the down time for the moves. */
    static long longPress(Launcher launcher, PointF p) {
        // No UP is sent. The caller ends the gesture with moves and an UP that use the returned
        // down time.
        long down = SystemClock.uptimeMillis();
        touch(launcher, MotionEvent.ACTION_DOWN, down, p);
        // LONG_PRESS_MS adds the long-press and tap timeouts plus 100 ms. For example, 500 and 100
        // give 700 ms.
        idleFor(LONG_PRESS_MS);
        return down;
    }

    /** The main menu's items, page after page. */
    static ArrayList<View> menuItems(Launcher launcher) {
        ArrayList<View> items = new ArrayList<View>();
        MenuManager menu = launcher.getMenuManager();
        // Each child of the menu is a page and must be a ViewGroup.
        for (int i = 0; i < menu.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) menu.getChildAt(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                items.add(page.getChildAt(j));
            }
        }
        return items;
    }

    /** The main-menu item of an app (not of a folder), or null. */
    static View menuItem(Launcher launcher, ComponentName cn) {
        for (View item : menuItems(launcher)) {
            Intent intent = ((ApplicationInfo) item.getTag()).getIntent();
            // Items without an intent are skipped, so folder items never match.
            if (intent != null && cn.equals(intent.getComponent())) {
                return item;
            }
        }
        return null;
    }

    /** The entry of Add to home's menu (ScrollMenu) that shows a text. */
    static View scrollMenuEntry(Launcher launcher, String text) {
        ViewGroup grid = launcher.findViewById(R.id.grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i)).getText().toString().equals(text)) {
                return grid.getChildAt(i);
            }
        }
        // Throws instead of returning null, so a missing entry fails at the lookup.
        throw new AssertionError("no entry " + text);
    }

    /** Where the middle of a menu item is drawn, the pages being scaled in edit mode. */
    static PointF onScaledPage(Launcher launcher, View item) {
        MenuManager menu = launcher.getMenuManager();
        RectF scaled = menu.getCurrentScaledRect();
        // s is the ratio of scaled width to real width, used for both axes. For example, 360 of
        // 480 gives 0.75. An item at left 80 with width 80 then maps to scaled.left + 120 × 0.75 =
        // scaled.left + 90.
        float s = scaled.width() / menu.getWidth();
        return at(launcher.getDragLayer(), scaled.left + (item.getLeft() + item.getWidth() / 2f) * s,
                scaled.top + (item.getTop() + item.getHeight() / 2f) * s);
    }

    /** The workspace_item rows in the order they were made, each the given columns joined by spaces. */
    static ArrayList<String> workspaceRows(String... columns) {
        ArrayList<String> rows = new ArrayList<String>();
        SQLiteDatabase db = new LauncherDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // Sorted by _id, which gives the order the rows were made.
        Cursor c = db.query(LauncherDatabase.TABLE_WORKSPACE_ITEM, columns, null, null, null, null, "_id");
        while (c.moveToNext()) {
            String[] values = new String[columns.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = c.getString(i);
            }
            rows.add(TextUtils.join(" ", values));
        }
        // The cursor is closed before the database.
        c.close();
        db.close();
        return rows;
    }
}
