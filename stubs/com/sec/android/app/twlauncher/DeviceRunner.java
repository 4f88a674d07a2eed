package com.sec.android.app.twlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the device: not part of the program. It installs the apps and widget providers
 * named in an input file (-Ddevice.input=FILE), starts Launcher under Robolectric, applies the
 * file's touch and key events and prints the screen and the database after each step.
 *
 * Input lines: app PKG/.Activity Label | widget PKG/.Provider Label | start | restart |
 * tap X Y | longpress X Y | drag X1 Y1 X2 Y2 (after a long press) | swipe X1 Y1 X2 Y2 | key BACK|MENU|HOME | wait MS |
 * button TEXT (in the front dialog, else the screen) | type TEXT (into the front text field) | smsapp PKG (the default messaging app) |
 * sms FROM TEXT (an unread SMS arrives) | # comment
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRunner {
    private ActivityController<Launcher> mController;

    @Test
    public void run() throws Exception {
        String input = System.getProperty("device.input");
        if (input == null) {
            return;
        }
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        // A touched device is in touch mode, which list long presses check.
        ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
        for (String line : Files.readAllLines(new File(input).toPath())) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] w = line.split("\\s+");
            System.out.println("\n>>> " + line);
            step(w, line);
            // Half a second passes between steps, as between a person's touches.
            idle(500);
            if (mController != null) {
                print(mController.get());
            }
        }
    }

    private void step(String[] w, String line) {
        Context context = RuntimeEnvironment.getApplication();
        switch (w[0]) {
            case "app": {
                ComponentName cn = ComponentName.unflattenFromString(w[1]);
                ActivityInfo ai = shadowOf(context.getPackageManager()).addActivityIfNotPresent(cn);
                ai.nonLocalizedLabel = label(line, 2);
                ai.applicationInfo.nonLocalizedLabel = ai.nonLocalizedLabel;
                IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
                filter.addCategory(Intent.CATEGORY_LAUNCHER);
                shadowOf(context.getPackageManager()).addIntentFilterForActivity(cn, filter);
                break;
            }
            case "widget": {
                AppWidgetProviderInfo info = new AppWidgetProviderInfo();
                info.provider = ComponentName.unflattenFromString(w[1]);
                info.label = label(line, 2);
                // What a device's package manager gives every provider: its receiver, an icon and a
                // first layout; sizes are packed dimensions.
                info.providerInfo = shadowOf(context.getPackageManager()).addReceiverIfNotPresent(info.provider);
                info.icon = android.R.drawable.sym_def_app_icon;
                info.initialLayout = android.R.layout.simple_list_item_1;
                info.minWidth = TypedValue.createComplexDimension(100, TypedValue.COMPLEX_UNIT_DIP);
                info.minHeight = info.minWidth;
                AppWidgetManager awm = AppWidgetManager.getInstance(context);
                shadowOf(awm).addInstalledProvider(info);
                shadowOf(awm).setAllowedToBindAppWidgets(true);
                break;
            }
            case "smsapp":
                ShadowTelephony.ShadowSms.setDefaultSmsPackage(w[1]);
                break;
            case "sms": {
                ContentValues values = new ContentValues();
                values.put("address", w[1]);
                values.put("body", label(line, 2));
                values.put("read", 0);
                values.put("type", 1);
                context.getContentResolver().insert(Uri.parse("content://sms"), values);
                break;
            }
            case "start":
                mController = Robolectric.buildActivity(Launcher.class).setup();
                break;
            case "restart":
                mController.pause().stop().destroy();
                mController = Robolectric.buildActivity(Launcher.class).setup();
                break;
            case "tap":
                touch(i(w[1]), i(w[2]), i(w[1]), i(w[2]), 50);
                break;
            case "longpress":
                touch(i(w[1]), i(w[2]), i(w[1]), i(w[2]), ViewConfiguration.getLongPressTimeout() + 200);
                break;
            case "swipe":
                touch(i(w[1]), i(w[2]), i(w[3]), i(w[4]), 0);
                break;
            case "drag":
                touch(i(w[1]), i(w[2]), i(w[3]), i(w[4]), ViewConfiguration.getLongPressTimeout() + 200);
                break;
            case "key":
                if (w[1].equals("HOME")) {
                    mController.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
                } else {
                    int code = w[1].equals("BACK") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU;
                    mController.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    mController.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                }
                break;
            case "button":
                button(label(line, 1));
                break;
            case "type":
                for (View v : frontWindow().getFocusables(View.FOCUS_FORWARD)) {
                    if (v instanceof EditText) {
                        ((EditText) v).setText(label(line, 1));
                        break;
                    }
                }
                break;
            case "wait":
                idle(i(w[1]));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    /**
     * A press at (x1, y1) held for holdMs, moved in ten steps to (x2, y2) and released there.
     */
    private void touch(int x1, int y1, int x2, int y2, int holdMs) {
        Launcher launcher = mController.get();
        long down = SystemClock.uptimeMillis();
        launcher.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        idle(holdMs);
        for (int s = 1; s <= 10 && (x1 != x2 || y1 != y2); s++) {
            launcher.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * s / 10f, y1 + (y2 - y1) * s / 10f, 0));
            idle(20);
        }
        launcher.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /**
     * Clicks the shown button with the given text, in the front dialog if one is showing.
     */
    private void button(String text) {
        for (View v : frontWindow().getTouchables()) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                v.performClick();
                return;
            }
        }
        throw new IllegalArgumentException("no button " + text);
    }

    private View frontWindow() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : mController.get().getWindow().getDecorView();
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int i(String s) {
        return Integer.parseInt(s);
    }

    private static String label(String line, int word) {
        String[] w = line.split("\\s+", word + 1);
        return w.length > word ? w[word] : "";
    }

    private void print(Launcher launcher) {
        System.out.println("screen:");
        printView(launcher.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printView(dialog.getWindow().getDecorView(), "  ");
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && ShadowToast.showedToast(toast.toString())) {
            System.out.println("toast: " + toast);
            ShadowToast.reset();
        }
        Intent started = shadowOf(launcher).getNextStartedActivity();
        if (started != null) {
            System.out.println("started: " + started.toUri(0));
        }
        for (String name : launcher.databaseList()) {
            if (name.endsWith("-journal")) {
                continue;
            }
            SQLiteDatabase db = SQLiteDatabase.openDatabase(launcher.getDatabasePath(name).getPath(), null,
                    SQLiteDatabase.OPEN_READONLY);
            try (Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[] {"table"})) {
                while (tables.moveToNext()) {
                    String table = tables.getString(0);
                    if (table.startsWith("android_") || table.startsWith("sqlite_")) {
                        continue;
                    }
                    System.out.println("table " + name + "/" + table + ":");
                    try (Cursor rows = db.query(table, null, null, null, null, null, null)) {
                        while (rows.moveToNext()) {
                            StringBuilder b = new StringBuilder("  ");
                            for (int c = 0; c < rows.getColumnCount(); c++) {
                                b.append(rows.getColumnName(c)).append('=')
                                        .append(rows.getType(c) == Cursor.FIELD_TYPE_BLOB ? "<blob>" : rows.getString(c))
                                        .append(' ');
                            }
                            System.out.println(b);
                        }
                    }
                }
            }
            db.close();
        }
    }

    private static void printView(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        Rect r = new Rect();
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        r.set(loc[0], loc[1], loc[0] + v.getWidth(), loc[1] + v.getHeight());
        StringBuilder b = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                b.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                b.append(" #").append(v.getId());
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            b.append(" \"").append(((TextView) v).getText()).append('"');
        } else if (v.getTag() instanceof ApplicationInfo) {
            b.append(" \"").append(((ApplicationInfo) v.getTag()).getTitle()).append('"');
            if (v.getTag() instanceof UserFolderInfo) {
                b.append(" holds");
                for (ApplicationInfo app : ((UserFolderInfo) v.getTag()).getContents()) {
                    b.append(" \"").append(app.getTitle()).append('"');
                }
            }
            if (((ApplicationInfo) v.getTag()).getBadgeCount() > 0) {
                b.append(" badge=").append(((ApplicationInfo) v.getTag()).getBadgeCount());
            }
        }
        b.append(' ').append(r.toShortString());
        System.out.println(b);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int c = 0; c < g.getChildCount(); c++) {
                printView(g.getChildAt(c), indent + "  ");
            }
        }
    }
}
