/*
 * Implements a folder view that shows a folder's applications through an ApplicationsAdapter and
 * serves as a drop target. A drop reaches addAppInfo, which updates both the adapter and the bound
 * UserFolderInfo. Dragging an item out starts in onItemLongClick and ends in onDropCompleted,
 * which removes the remembered mDragItem. bind must run first, because addAppInfo and
 * removeAppInfo do nothing until an ApplicationsAdapter exists. mHostScreen holds the workspace
 * screen that was current at open or long-press, so badge counts on that screen are refreshed
 * after a removal or close.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class UserFolder extends Folder implements DropTarget, GLSurfaceViewGroup.DispatchDrawGL {
    /**
     * Set in onOpen and onItemLongClick; updateHostScreen refreshes badges on this screen even if
     * the workspace has scrolled since.
     */
    private int mHostScreen;
    /**
     * Starts true, and every invalidate overload sets it to true again.
     */
    private boolean mRequiresPreload = true;

    public UserFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static UserFolder fromXml(Context context) {
        // The layout is inflated with a null parent, so the caller must attach it, and the cast
        // requires the layout's root to be a UserFolder.
        return (UserFolder) LayoutInflater.from(context).inflate(R.layout.user_folder, null);
    }

    /**
     * @see com.sec.android.app.twlauncher.DropTarget#acceptDrop(DragSource, int, int, int, int, Object)
     */
    public boolean acceptDrop(DragSource source, int x, int y,
            int xOffset, int yOffset, Object dragInfo) {
        // Unlike onDrop, this casts dragInfo to LauncherDragInfo without checking. Only item types
        // 0 and 1 are accepted, and an item whose container is already this folder's id is
        // refused, so an item cannot be dropped back into its own folder.
        final ItemInfo item = ((LauncherDragInfo) dragInfo).getDraggingItemInfo();
        final int itemType = item.itemType;
        return (itemType == 0 ||
                itemType == 1)
                && item.container != mInfo.id;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // When the view is not in touch mode, the long press is not consumed and no drag starts.
        if (!view.isInTouchMode()) {
            return false;
        }

        if (mInfo instanceof UserFolderInfo) {
            mHostScreen = mLauncher.getWorkspace().getCurrentScreen();
            // For owner value 2 the base Folder drag is bypassed and the drag goes to the menu
            // manager. Folders flagged as a new drop folder or a new drop page refuse the drag.
            if (((UserFolderInfo) mInfo).getOwner() == 2) {
                if (((UserFolderInfo) mInfo).isNewDropFolder() || ((UserFolderInfo) mInfo).isNewDropPage()) {
                    return false;
                }

                ApplicationInfo app = (ApplicationInfo) parent.getItemAtPosition(position);
                // Remembered so that onDropCompleted can remove this exact item when the drag
                // ends.
                mDragItem = app;
                // The folder closes before dragFromFolder begins, and the item's screen position
                // is passed as the drag origin. Returning false leaves the long press unconsumed.
                this.close();
                int[] pos = new int[2];
                view.getLocationOnScreen(pos);
                mLauncher.getMenuManager().dragFromFolder(this, new Point(pos[0], pos[1]),
                        app, view);
                return false;
            }
        }
        return super.onItemLongClick(parent, view, position, id);
    }

    /**
     * @see com.sec.android.app.twlauncher.DropTarget#onDrop(DragSource, int, int, int, int, Object)
     */
    public boolean onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            Object dragInfo) {

        ApplicationInfo appInfo = null;

        // dragInfo may be a LauncherDragInfo wrapper or a bare ApplicationInfo; any other kind
        // returns false.
        if (dragInfo instanceof LauncherDragInfo) {
            appInfo = (ApplicationInfo) ((LauncherDragInfo) dragInfo).getDraggingItemInfo();
        } else if (dragInfo instanceof ApplicationInfo) {
            appInfo = (ApplicationInfo) dragInfo;
        }

        if (appInfo == null) {
            return false;
        }

        // Items not yet in any container are copied before being added
        if (appInfo.container == -1L) {
            // addAppInfo and the database write below then work on the new object, not the dragged
            // one.
            appInfo = new ApplicationInfo(appInfo);
        }

        addAppInfo(appInfo);

        // For build locale 1 the content is shown and the empty text hidden. The empty text is
        // still chosen by owner value: 1 gives folder_empty_home and any other value gives
        // folder_empty_menu.
        if (BuildLocaleChecker.getBuildLocale() == 1) {
            mContent.setVisibility(View.VISIBLE);
            mFolderText.setVisibility(View.GONE);
            if (mInfo.getOwner() == 1) {
                mFolderText.setText(R.string.folder_empty_home);
            } else {
                mFolderText.setText(R.string.folder_empty_menu);
            }
        }

        // Only owner value 1 writes the item to the database, stored under this folder's id with 0
        // for the three trailing arguments.
        switch (mInfo.getOwner()) {
            case 1:
                LauncherModel.addOrMoveItemInDatabaseForUserFolder(mLauncher, appInfo,
                        mInfo.id, 0, 0, 0);
                break;
            default:
                break;
        }

        // A drop that came from the MenuManager onto a folder that sits inside a CellLayout also
        // ends the workspace's extended drag.
        if (source instanceof MenuManager) {
            if (mParent instanceof CellLayout) {
                mLauncher.getWorkspace().reqExtEndDrag();
            }
        }

        return true;
    }

    /**
     * @see com.sec.android.app.twlauncher.DropTarget#onDragEnter(DragSource, int, int, int, int, Object)
     */
    public void onDragEnter(DragSource source, int x, int y,
            int xOffset, int yOffset, Object dragInfo) {
    }

    /**
     * @see com.sec.android.app.twlauncher.DropTarget#onDragOver(DragSource, int, int, int, int, Object)
     */
    public void onDragOver(DragSource source, int x, int y,
            int xOffset, int yOffset, Object dragInfo) {
    }

    /**
     * @see com.sec.android.app.twlauncher.DropTarget#onDragExit(DragSource, int, int, int, int, Object)
     */
    public void onDragExit(DragSource source, int x, int y,
            int xOffset, int yOffset, Object dragInfo) {
    }

    public void onDropCompleted(View target, float x, float y, float xOffset, float yOffset,
            boolean success, Object dragInfo) {
        // For owner value 2 the dragged item is removed only when the drag layer's action is 0.
        // The drag view is phantomized only when the target is a known drop target, and completion
        // is then passed on to the menu manager.
        if (mInfo instanceof UserFolderInfo) {
            if (((UserFolderInfo) mInfo).getOwner() == 2) {
                if (mLauncher.getDragLayer().getDragAction() == 0) {
                    removeAppInfo(mDragItem);
                }
                if (mLauncher.getLauncherManager().hasDropTarget(target)) {
                    mLauncher.getMenuManager().phantomizeDragView(null);
                }
                mLauncher.getMenuManager().onDropCompleted(target, x, y, xOffset, yOffset, success,
                        dragInfo);
                return;
            }
        }

        // For other owners, a successful drop removes mDragItem at once, unless the drag info asks
        // to delay removal, and then refreshes badges on the host screen.
        if (success) {
            LauncherDragInfo ldi = ((LauncherDragInfo) dragInfo);
            if (!ldi.shouldDelayRemovingFromSourceWhenDrop()) {
                removeAppInfo(mDragItem);

                updateHostScreen();
            }
        }
    }

    /**
     * The view's whole hit rectangle, in parent coordinates, is the drop area.
     */
    public void getDropHitRect(Rect result) {
        getHitRect(result);
    }

    public void addAppInfo(ApplicationInfo aInfo) {
        ApplicationsAdapter ada = getAppAdapter();
        if (ada != null) {
            ada.add(aInfo);
            if (mInfo instanceof UserFolderInfo) {
                UserFolderInfo info = (UserFolderInfo) mInfo;
                // The commit flag is false only for owner value 2. For that owner the item enters
                // the working list alone and waits for commit; for other owners it is committed at
                // once.
                info.add(aInfo, (2 != info.getOwner()));
            }
        }
    }

    public void removeAppInfo(ApplicationInfo aInfo) {
        ApplicationsAdapter ada = getAppAdapter();
        if (ada != null) {
            ada.remove(aInfo);
            if (mInfo instanceof UserFolderInfo) {
                UserFolderInfo info = (UserFolderInfo) mInfo;
                // Mirrors addAppInfo: for owner value 2 the removal stays uncommitted until commit
                // or revert.
                info.remove(aInfo, (2 != info.getOwner()));
            }
        }
    }

    public void bind(FolderInfo info) {
        super.bind(info);
        // An existing ApplicationsAdapter is kept across rebinds. Registering with the info syncs
        // this view immediately and on every later content change.
        if (getAppAdapter() == null) {
            setContentAdapter(new ApplicationsAdapter(mContext));
        }
        if (info instanceof UserFolderInfo) {
            ((UserFolderInfo) info).addFolderView(this);
        }
    }

    public ApplicationsAdapter getAppAdapter() {
        ListAdapter ada = getContentAdapter();
        // Returns null when there is no content adapter or it is of another type, which callers
        // treat as not yet bound.
        ada = (ada instanceof ApplicationsAdapter) ? (ApplicationsAdapter) ada : null;
        return (ApplicationsAdapter) ada;
    }

    protected void updateHostScreen() {
        CellLayout screen = mLauncher.getWorkspace().getScreenAt(mHostScreen);
        // If mHostScreen has no screen, the refresh is skipped.
        if (screen != null) {
            screen.updateBadgeCounts();
        }
    }

    @Override
    void onOpen() {
        // The screen is captured before super.onOpen, and focus is requested after the folder
        // opens.
        mHostScreen = mLauncher.getWorkspace().getCurrentScreen();
        super.onOpen();
        requestFocus();
    }

    @Override
    void close() {
        // Unregistering before closing stops later syncAllViews calls from refilling this closed
        // folder's adapter; badges are refreshed after closing.
        if (mInfo instanceof UserFolderInfo) {
            ((UserFolderInfo) mInfo).removeFolderView(this);
        }
        super.close();
        updateHostScreen();
    }

    @Override
    public boolean dispatchDrawGL(GLCanvas canvas) {
        // The subtree is drawn through the nearest GLSurfaceViewGroup, translated by this view's
        // left and top; save and restore keep that translation from reaching later drawing.
        // Returns what drawChildrenDeep reports, or false when no GL parent is found.
        GLSurfaceViewGroup flatParent =
                GLSurfaceViewGroup.findGLSurfaceViewGroup(this);
        boolean more = false;
        if (flatParent != null) {
            canvas.save();
            canvas.translate(getLeft(), getTop());
            more = flatParent.drawChildrenDeep(canvas, this, 0, 0);
            canvas.restore();
        }
        return more;
    }

    // Invalidate contents
    @Override
    public void invalidate() {
        // Each invalidate overload also flags a preload and asks for a new GL frame for this view.
        super.invalidate();
        setRequiresPreload();
    }

    @Override
    public void invalidate(Rect dirty) {
        super.invalidate(dirty);
        setRequiresPreload();
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        super.invalidate(l, t, r, b);
        setRequiresPreload();
    }

    private void setRequiresPreload() {
        mRequiresPreload = true;
        GLSurfaceViewGroup.requestFrame(this);
    }
}
