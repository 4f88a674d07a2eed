package com.sec.android.app.twlauncher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowTelephony;

/**
 * Unread messages in the SMS provider show as a badge on the default messaging app's menu item
 * and in the sum on a folder item holding it.
 */
@RunWith(RobolectricTestRunner.class)
public class BadgeTest {
    private static final Uri SMS = Uri.parse("content://sms");
    private static final ComponentName MESSAGES = new ComponentName("org.example.messages", "org.example.messages.Main");
    private static final ComponentName NOTES = new ComponentName("org.example.notes", "org.example.notes.Main");

    private Launcher mLauncher;

    @Test
    public void unreadSmsShowsOnMessagingAppAndItsFolder() throws PackageManager.NameNotFoundException {
        install(MESSAGES);
        install(NOTES);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(MESSAGES.getPackageName());
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        mLauncher = Robolectric.buildActivity(Launcher.class).setup().get();
        mLauncher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        idle();
        UserFolderInfo picked = Launcher.createUserFolderInfo(2);
        picked.add(Launcher.getModel().getApplicationInfo(MESSAGES), false);
        picked.add(Launcher.getModel().getApplicationInfo(NOTES), false);
        mLauncher.getMenuManager().createFolderWithFolderItems(null, picked);
        idle();
        assertEquals(0, drawnBadge(itemFor(MESSAGES)));

        sms(0, 1);
        sms(1, 1); // already read
        sms(0, 2); // sent, not inbox
        sms(0, 1);
        idle();
        assertEquals(2, drawnBadge(itemFor(MESSAGES)));
        assertEquals(0, drawnBadge(itemFor(NOTES)));
        assertEquals(2, drawnBadge(folderItem()));

        ContentValues read = new ContentValues();
        read.put("read", 1);
        mLauncher.getContentResolver().update(SMS, read, null, null);
        idle();
        assertEquals(0, drawnBadge(itemFor(MESSAGES)));
        assertEquals(0, drawnBadge(folderItem()));
    }

    private static void install(ComponentName cn) throws PackageManager.NameNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(cn).nonLocalizedLabel = cn.getPackageName();
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(cn, filter);
    }

    private void sms(int read, int type) {
        ContentValues values = new ContentValues();
        values.put("address", "5551234");
        values.put("body", "hello");
        values.put("read", read);
        values.put("type", type);
        mLauncher.getContentResolver().insert(SMS, values);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MenuItemView itemFor(ComponentName cn) {
        for (MenuItemView item : menuItems()) {
            if (!(item instanceof UserFolderItemView)
                    && cn.equals(((ApplicationInfo) item.getTag()).getIntent().getComponent())) {
                return item;
            }
        }
        return null;
    }

    private MenuItemView folderItem() {
        for (MenuItemView item : menuItems()) {
            if (item instanceof UserFolderItemView) {
                return item;
            }
        }
        return null;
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

    /** The number the item draws over its icon, 0 when it draws none. */
    private static int drawnBadge(MenuItemView item) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888));
        item.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            String text = drawn.getDrawnTextEvent(i).text;
            if (text.matches("[0-9]+")) {
                return Integer.parseInt(text);
            }
        }
        return 0;
    }
}
