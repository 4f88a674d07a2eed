/*
 * Acts as a drop target for a folder that holds at most sixteen items and refuses items held in a
 * per-view reject list. acceptDrop and onDrop run the same checks in the same order. The drag info
 * must be a LauncherDragInfo with a non-null item, and that item must not be in the reject list. A
 * UserFolderInfo tag at or over the cap then decides the result, and any other case is handed to
 * the superclass.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

import java.util.ArrayList;

public class LauncherManagerMakePageFolder extends LauncherManagerFolderItemView {
    /**
     * This value is also put into the full-folder message text.
     */
    private static final int MAX_PAGE_FOLDER_SIZE = 16;
    private Toast mPageFolderFull;
    /**
     * Lookups use equals, and addToRejectDragDropList skips an item that is already present.
     */
    private ArrayList<ApplicationInfo> mRejectDragDrop = new ArrayList<ApplicationInfo>();

    public LauncherManagerMakePageFolder(Context context) {
        this(context, null);
    }

    public LauncherManagerMakePageFolder(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public void addToRejectDragDropList(ApplicationInfo aInfo) {
        if (!mRejectDragDrop.contains(aInfo)) {
            mRejectDragDrop.add(aInfo);
        }
    }

    public void clearRejectDragDropList() {
        mRejectDragDrop.clear();
    }

    private void init() {
        Context context = this.getContext();
        // The toast is built once here and reused by each onDrop on a full folder.
        mPageFolderFull = Toast.makeText(context, context.getString(R.string.ts_msg_page_folder_items_full, String.valueOf(MAX_PAGE_FOLDER_SIZE)),
                Toast.LENGTH_SHORT);
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        if (!(dragInfo instanceof LauncherDragInfo)) {
            return false;
        }

        ItemInfo info = ((LauncherDragInfo) dragInfo).getDraggingItemInfo();
        if (info == null) {
            return false;
        }

        // rejected item (page folder) list check
        if (mRejectDragDrop.contains(info)) {
            return false;
        }

        // tag (target folder) check; a full folder still accepts so onDrop can show the notice
        Object ti = getTag();
        if (ti != null && ti instanceof UserFolderInfo) {
            UserFolderInfo fi = (UserFolderInfo) ti;
            // For example, a folder of 16 items takes this branch, while a folder of 15 falls
            // through to the superclass.
            if (fi.getSize() >= MAX_PAGE_FOLDER_SIZE) {
                return true;
            }
        }

        return super.acceptDrop(source, x, y, xOffset, yOffset, dragInfo);
    }

    @Override
    public boolean onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        // reset drag over visual effect
        onDragExit(source, x, y, xOffset, yOffset, dragInfo);

        if (!(dragInfo instanceof LauncherDragInfo)) {
            return false;
        }

        ItemInfo info = ((LauncherDragInfo) dragInfo).getDraggingItemInfo();
        if (info == null) {
            return false;
        }

        // rejected item (page folder) list check
        if (mRejectDragDrop.contains(info)) {
            return false;
        }

        // tag (target folder) check
        Object ti = getTag();
        if (ti != null && ti instanceof UserFolderInfo) {
            UserFolderInfo fi = (UserFolderInfo) ti;
            if (fi.getSize() >= MAX_PAGE_FOLDER_SIZE) {
                // Returning false after the notice skips super.onDrop for this drop.
                mPageFolderFull.show();
                return false;
            }
        }

        return super.onDrop(source, x, y, xOffset, yOffset, dragInfo);
    }
}
