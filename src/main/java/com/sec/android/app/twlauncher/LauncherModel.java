package com.sec.android.app.twlauncher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ArrayAdapter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The launcher's data: every launchable app, and the stored items.
 */
class LauncherModel {
    /**
     * The live list of every launchable activity found by load; getApplicationInfo and the menu
     * read it.
     */
    private final ArrayList<ApplicationInfo> mApplications = new ArrayList<ApplicationInfo>();
    private final ArrayList<ItemInfo> mWorkspaceItems = new ArrayList<ItemInfo>();
    private UserFolderModel mUserFolderModel;

    /**
     * Reads every launchable app and the stored main menu. Each app gets its menu_item row (made
     * at its first load) with its page, cell and parent; folder rows become the UserFolderModel's
     * folders, and each app then goes into the folder its parent names. Then the home screen's
     * stored items are read (loadWorkspaceItems).
     */
    void load(Context context) {
        // load can run again: both lists empty and a new UserFolderModel replaces the previous
        // one.
        mApplications.clear();
        mWorkspaceItems.clear();
        mUserFolderModel = new UserFolderModel(context.getResources(), context);

        final PackageManager pm = context.getPackageManager();
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
        for (ResolveInfo ri : apps) {
            final ApplicationInfo info = new ApplicationInfo();
            info.setTitle(ri.loadLabel(pm));
            info.setActivity(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name),
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // setActivity has put the theme's icon, when the theme has one.
            if (info.icon == null) {
                info.icon = ri.activityInfo.loadIcon(pm);
            }
            mApplications.add(info);
        }

        final LauncherDatabase helper = new LauncherDatabase(context);
        try {
            final SQLiteDatabase db = helper.getWritableDatabase();
            final Cursor c = db.query(LauncherDatabase.TABLE_MENU_ITEM, new String[] {
                    "_id", "itemType", "title", "intent", "page_number", "cell_number", "parent_id"
            }, null, null, null, null, null);
            try {
                while (c.moveToNext()) {
                    final long id = c.getLong(0);
                    final int page = c.getInt(4);
                    final int cell = c.getInt(5);
                    // itemType 2 is a folder row; every other type is read as an app.
                    if (c.getInt(1) == 2) {
                        final UserFolderInfo folder = mUserFolderModel.createUserFolderInfo(id, true);
                        folder.setTitle(c.getString(2));
                        folder.setNormalModeInfo(page, cell);
                        // The edit place starts equal to the stored place, and a freshly read item
                        // is clean, so save rewrites it only once it changes.
                        folder.assignNormalToEdit();
                        folder.markAsClean();
                    } else {
                        // Rows of apps that are no longer installed stay, so a reinstalled app
                        // finds its place again.
                        final ApplicationInfo info = getApplicationInfo(componentOf(c.getString(3)));
                        // When two rows name one component, the later row read gives the app its
                        // id and place.
                        if (info != null) {
                            info.id = id;
                            info.setParentId(c.getLong(6));
                            info.setNormalModeInfo(page, cell);
                            info.assignNormalToEdit();
                            info.markAsClean();
                        }
                    }
                }
            } finally {
                c.close();
            }

            // An app that no row matched still has id -1 and gets its row now, all in one
            // transaction.
            db.beginTransaction();
            try {
                for (ApplicationInfo info : mApplications) {
                    if (info.id == -1) {
                        final ContentValues values = new ContentValues();
                        info.onAddToDatabase(values);
                        putMenuPosition(values, info);
                        // insert returns -1 when it fails, so such an app keeps id -1 and is tried
                        // again at the next load.
                        info.id = db.insert(LauncherDatabase.TABLE_MENU_ITEM, null, values);
                        info.markAsClean();
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // Reads the home screen with the same open database, before the helper is closed.
            loadWorkspaceItems(context, db);
        } finally {
            helper.close();
        }

        // syncWithArrayAdapter walks the adapter from its end, so apps sorted by falling cell
        // number enter each folder in cell order.
        final ArrayList<ApplicationInfo> byCell = new ArrayList<ApplicationInfo>(mApplications);
        Collections.sort(byCell, new Comparator<ApplicationInfo>() {
            public int compare(ApplicationInfo a, ApplicationInfo b) {
                // b - a gives falling cell numbers, e.g. cells 3, 0, 7 become 7, 3, 0; equal cells
                // keep their order, since the sort is stable.
                return b.getCellNum() - a.getCellNum();
            }
        });
        mUserFolderModel.syncWithArrayAdapter(new ArrayAdapter<ApplicationInfo>(context, 0, byCell));
    }

    /**
     * The workspace_item rows: items on the pages become mWorkspaceItems, apps stored in a
     * home-screen folder go into that folder. A shortcut of an app that is no longer installed is
     * left out.
     */
    private void loadWorkspaceItems(Context context, SQLiteDatabase db) {
        // Folder rows by their own _id, which is the container their apps carry.
        final HashMap<Long, UserFolderInfo> folders = new HashMap<Long, UserFolderInfo>();
        // The page rows (container -100) come first, so a folder is read before its apps.
        final Cursor c = db.query(LauncherDatabase.TABLE_WORKSPACE_ITEM, new String[] {
                "_id", "itemType", "container", "screen", "cellX", "cellY", "spanX", "spanY", "title", "intent",
                "appWidgetId"
        }, null, null, null, null, "container, _id");
        try {
            while (c.moveToNext()) {
                final ItemInfo item;
                switch (c.getInt(1)) {
                    case LauncherAppWidgetInfo.ITEM_TYPE_APPWIDGET:
                        item = new LauncherAppWidgetInfo(c.getInt(10));
                        break;
                    case SamsungAppWidgetInfo.ITEM_TYPE_SAMSUNG_APPWIDGET:
                        final ComponentName widget = componentOf(c.getString(9));
                        final SamsungAppWidgetItem widgetItem = new SamsungAppWidgetItem(widget.getPackageName());
                        widgetItem.mClassName = widget.getClassName();
                        widgetItem.mWidgetTitle = c.getString(8);
                        // The appWidgetId column is passed on as a long here, where case 4 reads
                        // it as an int.
                        item = SamsungAppWidgetInfo.makeSamsungWidget(context, widgetItem, c.getLong(10));
                        break;
                    case 2:
                        final UserFolderInfo folder = Launcher.createUserFolderInfo(1);
                        folder.setTitle(c.getString(8));
                        // Registered before any of its apps are read; the cursor's order makes
                        // sure of that.
                        folders.put(c.getLong(0), folder);
                        item = folder;
                        break;
                    default:
                        final ApplicationInfo app = getApplicationInfo(componentOf(c.getString(9)));
                        // The row is skipped whole: no item is made and none of the position reads
                        // below run.
                        if (app == null) {
                            continue;
                        }
                        // A new ApplicationInfo built from the menu's app; the id and place set
                        // below go on it, not on app.
                        item = new ApplicationInfo(app);
                        break;
                }
                item.id = c.getLong(0);
                item.container = c.getLong(2);
                item.screen = c.getInt(3);
                item.cellX = c.getInt(4);
                item.cellY = c.getInt(5);
                item.spanX = c.getInt(6);
                item.spanY = c.getInt(7);
                // Only desktop rows become page items; any other container is taken as a
                // home-screen folder's _id.
                if (item.container == Workspace.CONTAINER_DESKTOP) {
                    mWorkspaceItems.add(item);
                } else {
                    // Relies on the cursor's order: the folder's row has already been read into
                    // folders.
                    folders.get(item.container).add((ApplicationInfo) item);
                }
            }
        } finally {
            c.close();
        }
    }

    /**
     * Null for a null or unparseable uri and for an intent naming no component; getApplicationInfo
     * then finds no app.
     */
    private static ComponentName componentOf(String uri) {
        if (uri == null) {
            return null;
        }
        try {
            return Intent.parseUri(uri, 0).getComponent();
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * Only the menu place columns; the item columns come from onAddToDatabase.
     */
    private static void putMenuPosition(ContentValues values, ApplicationInfo info) {
        values.put("page_number", info.getPageNum());
        values.put("cell_number", info.getCellNum());
        values.put("parent_id", info.getParentId());
    }

    /**
     * Writes the main menu in one transaction: the changed apps' own rows first (an app that is in
     * no folder any more loses its parent there), then the folders and their apps through
     * UserFolderModel.saveToDB, then each folder's own columns, by which load knows a folder row.
     */
    void save(Context context, UserFolderModel.FolderModelCanContinueCB aCb) {
        final LauncherDatabase helper = new LauncherDatabase(context);
        try {
            final SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                final ContentValues values = new ContentValues();
                for (ApplicationInfo info : mApplications) {
                    mUserFolderModel.getContainingFolderFromModel(info);
                    if (info.isDirty()) {
                        // One ContentValues serves every row; clear drops the previous row's keys.
                        values.clear();
                        putMenuPosition(values, info);
                        // Only page, cell and parent are rewritten; title and intent keep what the
                        // insert at load stored.
                        db.update(LauncherDatabase.TABLE_MENU_ITEM, values, "_id=?",
                                new String[] { String.valueOf(info.id) });
                        info.markAsClean();
                    }
                }

                // Given the same db while the transaction is open, so its writes commit or roll
                // back with the rest.
                mUserFolderModel.saveToDB(db, aCb);

                for (UserFolderInfo folder : mUserFolderModel.getUserFolders()) {
                    // A folder still without a row (id -1) gets no update here.
                    if (folder.id != -1) {
                        values.clear();
                        folder.onAddToDatabase(values);
                        db.update(LauncherDatabase.TABLE_MENU_ITEM, values, "_id=?",
                                new String[] { String.valueOf(folder.id) });
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            helper.close();
        }
    }

    ArrayList<ApplicationInfo> getApplications() {
        // The model's own list, not a copy: callers see and change the model's apps.
        return mApplications;
    }

    /**
     * The stored items that lie on the home screen's pages.
     */
    ArrayList<ItemInfo> getWorkspaceItems() {
        return mWorkspaceItems;
    }

    UserFolderModel getUserFolderModel() {
        return mUserFolderModel;
    }

    ApplicationInfo getApplicationInfo(ComponentName component) {
        // A linear search; the first match wins, and a null component matches nothing.
        for (ApplicationInfo info : mApplications) {
            if (info.intent.getComponent().equals(component)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Puts the item at the container and position given and stores it in workspace_item. An item
     * outside any container has no row there yet (an id it carries is its menu_item row's), so it
     * gets a new row; an item already in a container has its row moved.
     */
    static void addOrMoveItemInDatabaseForUserFolder(Context context, ItemInfo item, long container, int screen, int cellX, int cellY) {
        // Worked case: an app dragged out of the menu carries its menu_item id, say 12, and
        // container -1, so it gets a new workspace_item row.
        final boolean add = item.container == -1 || item.id == -1;
        // Set before onAddToDatabase, so the stored values carry the new place.
        item.container = container;
        item.screen = screen;
        item.cellX = cellX;
        item.cellY = cellY;

        final ContentValues values = new ContentValues();
        item.onAddToDatabase(values);

        final LauncherDatabase helper = new LauncherDatabase(context);
        try {
            final SQLiteDatabase db = helper.getWritableDatabase();
            if (add) {
                // The new row's _id replaces the id; from now on it names the workspace_item row.
                item.id = db.insert(LauncherDatabase.TABLE_WORKSPACE_ITEM, null, values);
            } else {
                db.update(LauncherDatabase.TABLE_WORKSPACE_ITEM, values, "_id=?",
                        new String[] { String.valueOf(item.id) });
            }
        } finally {
            helper.close();
        }
    }
}
