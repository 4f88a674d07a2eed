package com.sec.android.app.twlauncher;

import android.content.ContentValues;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Base of everything the launcher places and stores: its row id, type, container and position.
 */
class ItemInfo {
    /**
     * Row id in the database; -1 until the item is stored.
     */
    long id = -1;

    int itemType;

    /**
     * Id of the folder or desktop that holds the item; -1 outside any container.
     */
    long container = -1;

    int screen = -1;
    int cellX = -1;
    int cellY = -1;
    int spanX = 1;
    int spanY = 1;

    /**
     * The sizes the item can take, as MultipleSize bits.
     */
    long longMs;

    void copyFrom(ItemInfo info) {
        id = info.id;
        itemType = info.itemType;
        container = info.container;
        screen = info.screen;
        cellX = info.cellX;
        cellY = info.cellY;
        spanX = info.spanX;
        spanY = info.spanY;
        longMs = info.longMs;
    }

    /**
     * Writes the item's own columns; subclasses add theirs.
     */
    void onAddToDatabase(ContentValues values) {
        values.put("itemType", itemType);
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
    }

    static void writeBitmap(ContentValues values, Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream(bitmap.getWidth() * bitmap.getHeight() * 4);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            values.put("icon", out.toByteArray());
        }
    }
}
