package com.sec.android.app.twlauncher;

import static com.sec.android.app.twlauncher.LauncherDriver.component;
import static com.sec.android.app.twlauncher.LauncherDriver.idle;
import static com.sec.android.app.twlauncher.LauncherDriver.installApp;
import static com.sec.android.app.twlauncher.LauncherDriver.key;
import static com.sec.android.app.twlauncher.LauncherDriver.menuItem;
import static com.sec.android.app.twlauncher.LauncherDriver.menuItems;
import static com.sec.android.app.twlauncher.LauncherDriver.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowTelephony;

/**
 * Unread messages in the SMS provider show as a badge on the default messaging app's menu item
 * and in the sum on a folder item holding it.
 */
@RunWith(RobolectricTestRunner.class)
public class BadgeTest {
    private static final Uri SMS = Uri.parse("content://sms");
    private static final ComponentName MESSAGES = component("Messages");
    private static final ComponentName NOTES = component("Notes");

    private Launcher mLauncher;

    @Test
    public void unreadSmsShowsOnMessagingAppAndItsFolder() {
        installApp(MESSAGES, "Messages");
        installApp(NOTES, "Notes");
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(MESSAGES.getPackageName());
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        mLauncher = start();
        key(mLauncher, KeyEvent.KEYCODE_MENU);
        UserFolderInfo picked = Launcher.createUserFolderInfo(2);
        picked.add(Launcher.getModel().getApplicationInfo(MESSAGES), false);
        picked.add(Launcher.getModel().getApplicationInfo(NOTES), false);
        mLauncher.getMenuManager().createFolderWithFolderItems(null, picked);
        idle();
        assertEquals(0, drawnBadge(menuItem(mLauncher, MESSAGES)));

        sms(0, 1);
        sms(1, 1); // already read
        sms(0, 2); // sent, not inbox
        sms(0, 1);
        idle();
        assertEquals(2, drawnBadge(menuItem(mLauncher, MESSAGES)));
        assertEquals(0, drawnBadge(menuItem(mLauncher, NOTES)));
        assertEquals(2, drawnBadge(folderItem()));

        ContentValues read = new ContentValues();
        read.put("read", 1);
        mLauncher.getContentResolver().update(SMS, read, null, null);
        idle();
        assertEquals(0, drawnBadge(menuItem(mLauncher, MESSAGES)));
        assertEquals(0, drawnBadge(folderItem()));
    }

    private void sms(int read, int type) {
        ContentValues values = new ContentValues();
        values.put("address", "5551234");
        values.put("body", "hello");
        values.put("read", read);
        values.put("type", type);
        mLauncher.getContentResolver().insert(SMS, values);
    }

    private View folderItem() {
        for (View item : menuItems(mLauncher)) {
            if (item instanceof UserFolderItemView) {
                return item;
            }
        }
        return null;
    }

    /** The number the item draws over its icon, 0 when it draws none. */
    private static int drawnBadge(View item) {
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
