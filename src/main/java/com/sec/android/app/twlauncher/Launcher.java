package com.sec.android.app.twlauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The home activity: it builds the GL scene from its main layout, joins the parts together and
 * keeps the model.
 */
public class Launcher extends Activity {
    private static final int APPWIDGET_HOST_ID = 1024;
    private static final String SUPPORT_CELL_SIZES = "supportCellSizes";

    private static LauncherModel sModel = new LauncherModel();

    GLCanvas.Surface mPageBackground;
    GLCanvas.Surface mPageHighlight;
    GLCanvas.Surface mPageOutline;

    private DragLayer mDragLayer;
    private Workspace mWorkspace;
    private MenuManager mMenuManager;
    private AppShortcutZone mAppShortcutZone;
    private LauncherManager mLauncherManager;
    private AddToWorkspaceBackground mAddToWorkspaceBackground;
    private ScrollMenu mScrollMenu;
    private AddWidgetDialog mAddWidgetDialog;
    private SamsungWidgetPackageManager mSamsungWidgetPackageManager;
    private AppWidgetManager mAppWidgetManager;
    private LauncherAppWidgetHost mAppWidgetHost;
    private SamsungWidgetPreview mWidgetPreview;
    private SMSObserver mSMSObserver;

    /**
     * Source of a shortcut dragged from Add to home: the pages show their backgrounds and the
     * current page its outline while it is dragged, as for a widget from the strip.
     */
    private final DragSource mShortcutDragSource = new DragSource() {
        public void onPreDragStart(View target, int dragAction) {
            mWorkspace.reqExtStartDrag(target);
        }

        public void onDropCompleted(View target, float x, float y, float xOffset, float yOffset, boolean success,
                Object dragInfo) {
            mWorkspace.reqExtEndDrag();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.init(this);
        setContentView(R.layout.launcher);
        sModel.load(this);

        mPageBackground = new GLCanvas.ResourceSurface(getResources(), R.drawable.page_background);
        mPageHighlight = new GLCanvas.ResourceSurface(getResources(), R.drawable.page_highlight);
        mPageOutline = new GLCanvas.ResourceSurface(getResources(), R.drawable.page_outline);

        mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
        mWorkspace = (Workspace) findViewById(R.id.workspace);
        mMenuManager = (MenuManager) findViewById(R.id.menu_manager);
        mAppShortcutZone = (AppShortcutZone) findViewById(R.id.app_shortcut_zone);
        mLauncherManager = (LauncherManager) findViewById(R.id.launcher_manager);
        mAddToWorkspaceBackground = (AddToWorkspaceBackground) findViewById(R.id.add_to_workspace_background);
        mScrollMenu = (ScrollMenu) findViewById(R.id.scroll_menu);
        mAddWidgetDialog = (AddWidgetDialog) findViewById(R.id.add_widget_dialog);
        mSamsungWidgetPackageManager = new SamsungWidgetPackageManager(this);
        mAppWidgetManager = AppWidgetManager.getInstance(this);
        mAppWidgetHost = new LauncherAppWidgetHost(this, APPWIDGET_HOST_ID);

        mWorkspace.setLauncher(this);
        mWorkspace.setDragger(mDragLayer);
        mMenuManager.setLauncher(this);
        mMenuManager.setDragger(mDragLayer);
        mLauncherManager.setLauncher(this);
        mScrollMenu.setLauncher(this);
        mAddWidgetDialog.setLauncher(this);
        mAddWidgetDialog.setDragger(mDragLayer);
        setupAddToHome();
        for (ItemInfo item : sModel.getWorkspaceItems()) {
            bindItem(item);
        }

        mSMSObserver = new SMSObserver(this, new Handler());
        getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, mSMSObserver);
        // Messages that came while the launcher was not running are counted now.
        onSMSChanged();

        GLSurfaceViewGroup.requestFrame(mDragLayer);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mAppWidgetHost.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAppWidgetHost.stopListening();
    }

    /**
     * HOME while the launcher is in front goes back to the home screen: an open folder and the
     * main menu close.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            if (getOpenFolder() != null) {
                getOpenFolder().close();
            }
            if (mMenuManager.isOpened()) {
                closeAllApps();
            }
        }
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(mSMSObserver);
        super.onDestroy();
    }

    static UserFolderInfo createUserFolderInfo(int owner) {
        UserFolderInfo info = new UserFolderInfo();
        info.setOwner(owner);
        return info;
    }

    static LauncherModel getModel() {
        return sModel;
    }

    MenuManager getMenuManager() {
        return mMenuManager;
    }

    Workspace getWorkspace() {
        return mWorkspace;
    }

    DragLayer getDragLayer() {
        return mDragLayer;
    }

    LauncherManager getLauncherManager() {
        return mLauncherManager;
    }

    AppShortcutZone getAppShortcutZone() {
        return mAppShortcutZone;
    }

    AddToWorkspaceBackground getAddToWorkspaceBackground() {
        return mAddToWorkspaceBackground;
    }

    SamsungWidgetPackageManager getSamsungWidgetPackageManager() {
        return mSamsungWidgetPackageManager;
    }

    /**
     * An app that cannot be started only leaves a message.
     */
    void startActivitySafely(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the main menu over the home screen.
     */
    void showAllApps() {
        mMenuManager.open();
    }

    void closeAllApps() {
        mMenuManager.close();
    }

    /**
     * MENU opens the main menu, and in the open menu switches between its pages and its list;
     * BACK closes the menu.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (!mMenuManager.isOpened()) {
                showAllApps();
            } else if (mMenuManager.getMode() == MenuManager.MODE_LIST) {
                mMenuManager.enterNewMode(MenuManager.MODE_NORMAL);
            } else {
                mMenuManager.enterNewMode(MenuManager.MODE_LIST);
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && isAppWidgetPreviewVisible()) {
            showWidgetPreview(false);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && mAddWidgetDialog.isActive()) {
            mAddWidgetDialog.deactivate();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && mScrollMenu.getVisibility() == View.VISIBLE) {
            mScrollMenu.deactivate();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && getOpenFolder() != null) {
            getOpenFolder().close();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && mMenuManager.isOpened()) {
            // An open panel of the launcher manager closes before the menu.
            if (!mLauncherManager.handleBackKey()) {
                closeAllApps();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Asks for a folder's new name; OK sets it (the folder's views show it through
     * UserFolderInfo.syncAllViews) and saves it at once: a main-menu folder with the menu, a
     * home-screen folder in its own row.
     */
    void showRenameFolderDialog(FolderInfo info) {
        final FolderInfo folderInfo = info;
        final EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setText(info.getTitle());
        input.setSelectAllOnFocus(true);
        new AlertDialog.Builder(this)
                .setTitle(R.string.rename_folder_title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString().trim();
                        if (name.length() == 0) {
                            return;
                        }
                        folderInfo.setTitle(name);
                        if (folderInfo.getOwner() == 2) {
                            mMenuManager.save();
                        } else {
                            LauncherModel.addOrMoveItemInDatabaseForUserFolder(Launcher.this, folderInfo,
                                    folderInfo.container, folderInfo.screen, folderInfo.cellX, folderInfo.cellY);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Opens a folder: a UserFolder bound to the folder's info. A main-menu folder opens over the
     * menu, added to the drag layer at its top left (UserFolder draws itself at its own left and
     * top); a home-screen folder (owner 1) over the page it lies on.
     */
    void openFolder(FolderInfo info) {
        UserFolder folder = UserFolder.fromXml(this);
        folder.setLauncher(this);
        folder.setDragger(mDragLayer);
        folder.bind(info);
        info.opened = true;
        if (info.getOwner() == 1) {
            mWorkspace.addInScreen(folder, info.screen, 0, 0, CellLayout.COUNT_X, CellLayout.COUNT_Y);
        } else {
            mDragLayer.addView(folder, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        folder.onOpen();
        GLSurfaceViewGroup.requestFrame(mDragLayer);
    }

    /**
     * The open folder: over the main menu while it is open, else on the current home page; null
     * when none is open.
     */
    Folder getOpenFolder() {
        ViewGroup host = mMenuManager.isOpened() ? mDragLayer : mWorkspace.getScreenAt(mWorkspace.getCurrentScreen());
        for (int i = host.getChildCount() - 1; i >= 0; i--) {
            View child = host.getChildAt(i);
            if (child instanceof Folder) {
                return (Folder) child;
            }
        }
        return null;
    }

    /**
     * Shows the edit-mode help (dialog 11) unless its check box has asked not to.
     */
    void showLauncherManagerHelp() {
        if (getSharedPreferences("launchermanager", MODE_PRIVATE).getInt("dontshowhelp1", 0) == 0) {
            showDialog(11);
        }
    }

    /**
     * Dialogs 8, 9 and 10 ask whether the items collected on the edit-mode drop icons become a
     * folder, a page or both (LauncherManager.close); the answer goes to LauncherManager.dialogRes.
     * Dialog 11 is the edit-mode help, whose check box is kept by LauncherManager.help1DlgRes.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final int dialogId = id;
        switch (id) {
            case 8:
            case 9:
            case 10:
                int message = (id == 8) ? R.string.launcher_manager_save_folder
                        : (id == 9) ? R.string.launcher_manager_save_page
                        : R.string.launcher_manager_save_folder_page;
                // The edit mode closes only through an answer, so BACK does not dismiss these.
                return new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mLauncherManager.dialogRes(dialogId, true, true);
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mLauncherManager.dialogRes(dialogId, false, true);
                            }
                        })
                        .create();
            case 11:
                final CheckBox dontShow = new CheckBox(this);
                dontShow.setText(R.string.launcher_manager_help1_dont_show);
                return new AlertDialog.Builder(this)
                        .setMessage(R.string.launcher_manager_help1)
                        .setView(dontShow)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mLauncherManager.help1DlgRes(dontShow.isChecked());
                            }
                        })
                        .create();
        }
        return super.onCreateDialog(id);
    }

    /**
     * Puts the number of unread inbox messages on the default messaging app's item. The menu
     * items draw a changed count at the next frame (a folder item the sum of its apps), and the
     * home screen's pages take it into their items.
     */
    void onSMSChanged() {
        int unread = 0;
        Cursor c = getContentResolver().query(Uri.parse("content://sms"), new String[] { "_id" },
                "type = ? AND read = ?", new String[] { String.valueOf(Telephony.Sms.MESSAGE_TYPE_INBOX), "0" }, null);
        if (c != null) {
            unread = c.getCount();
            c.close();
        }
        ApplicationInfo app = getDefaultSmsApp();
        if (app != null) {
            app.setBadgeCount(unread);
        }
        for (int i = mWorkspace.getScreenCount() - 1; i >= 0; i--) {
            mWorkspace.getScreenAt(i).updateBadgeCounts();
        }
        GLSurfaceViewGroup.requestFrame(mDragLayer);
    }

    /**
     * The main-menu app of the default messaging package, or when none is set, of the one that
     * sends to "smsto:"; null when neither is in the menu.
     */
    private ApplicationInfo getDefaultSmsApp() {
        String packageName = Telephony.Sms.getDefaultSmsPackage(this);
        if (packageName == null) {
            ResolveInfo ri = getPackageManager().resolveActivity(
                    new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), 0);
            if (ri == null) {
                return null;
            }
            packageName = ri.activityInfo.packageName;
        }
        for (ApplicationInfo app : sModel.getApplications()) {
            if (app.getIntent().getComponent().getPackageName().equals(packageName)) {
                return app;
            }
        }
        return null;
    }

    /**
     * Add to home: a long press on an empty place of the home screen opens the menu of things to
     * add. Its widget entry opens the widget strip, its shortcut entry lists the apps and its
     * folder entry puts a new folder on the current page.
     */
    private void setupAddToHome() {
        ArrayList<SimpleTextIconItem> items = new ArrayList<SimpleTextIconItem>();
        items.add(new SimpleTextIconItem(getResources(), R.string.add_to_home_widgets, R.drawable.add_widget, true));
        items.add(new SimpleTextIconItem(getResources(), R.string.add_to_home_wallpapers, R.drawable.add_wallpaper, true));
        items.add(new SimpleTextIconItem(getResources(), R.string.add_to_home_shortcuts, R.drawable.add_shortcut, true));
        items.add(new SimpleTextIconItem(getResources(), R.string.add_to_home_folders, R.drawable.add_folder, true));
        final ListAdapter adapter = new TextIconAdapter<SimpleTextIconItem>(this, R.layout.add_to_home_item, items);
        final ScrollMenu.OnItemClickListener listener = new ScrollMenu.OnItemClickListener() {
            public void onItemClick(ScrollMenu menu, int position, long id) {
                menu.deactivate();
                switch ((int) id) {
                    case R.string.add_to_home_shortcuts:
                        showShortcutMenu();
                        break;
                    case R.string.add_to_home_widgets:
                        mAddWidgetDialog.activate();
                        break;
                    case R.string.add_to_home_folders:
                        UserFolderInfo folder = createUserFolderInfo(1);
                        folder.setTitle(getText(R.string.folder_name));
                        addItem(folder, mWorkspace.findAllVacantCellsFromModel());
                        break;
                    case R.string.add_to_home_wallpapers:
                        startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                                getText(R.string.add_to_home_choose_wallpaper)));
                        break;
                }
            }
        };
        mWorkspace.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                CellLayout.CellInfo cellInfo = (CellLayout.CellInfo) v.getTag();
                if (cellInfo.cell != null) {
                    return false;
                }
                setScrollMenu(R.string.add_to_home_title, adapter, listener, null);
                mScrollMenu.activate();
                return true;
            }
        });
        setScrollMenu(R.string.add_to_home_title, adapter, listener, null);
    }

    private void setScrollMenu(int title, ListAdapter adapter, ScrollMenu.OnItemClickListener listener,
            ScrollMenu.OnItemLongClickListener longClickListener) {
        ((TextView) mScrollMenu.findViewById(R.id.title)).setText(title);
        mScrollMenu.setAdapter(adapter);
        mScrollMenu.setItemOnClickListener(listener);
        mScrollMenu.setItemOnLongClickListener(longClickListener);
    }

    /**
     * Add to home's shortcuts: the menu lists the model's apps by title. A tap puts a copy of the
     * app on the current page; a long press drags it onto the home screen, where a page cell or an
     * open home-screen folder takes it (Workspace.onDrop, UserFolder.onDrop).
     */
    private void showShortcutMenu() {
        final ArrayList<ApplicationInfo> apps = sModel.getApplications();
        ArrayList<SimpleTextIconItem> items = new ArrayList<SimpleTextIconItem>();
        for (int i = 0; i < apps.size(); i++) {
            items.add(new SimpleTextIconItem(i, apps.get(i).getTitle(), apps.get(i).icon, true));
        }
        TextIconAdapter<SimpleTextIconItem> adapter = new TextIconAdapter<SimpleTextIconItem>(this,
                R.layout.add_to_home_item, items);
        adapter.sort();
        setScrollMenu(R.string.add_to_home_select_application, adapter, new ScrollMenu.OnItemClickListener() {
            public void onItemClick(ScrollMenu menu, int position, long id) {
                menu.deactivate();
                addItem(new ApplicationInfo(apps.get((int) id)), mWorkspace.findAllVacantCellsFromModel());
            }
        }, new ScrollMenu.OnItemLongClickListener() {
            public boolean onItemLongClick(ScrollMenu menu, int position, long id) {
                AdapterView<?> grid = (AdapterView<?>) menu.findViewById(R.id.grid);
                // A shortcut takes one cell.
                mWorkspace.updateDragInfo(0, 0);
                mDragLayer.startDragFromView(grid.getChildAt(position - grid.getFirstVisiblePosition()),
                        mShortcutDragSource, new LauncherDragInfo(apps.get((int) id)), 1);
                return true;
            }
        });
        mScrollMenu.activate();
    }

    /**
     * Whether the widget preview is shown; while it is, a tap on the widget strip only closes it.
     */
    boolean isAppWidgetPreviewVisible() {
        return mWidgetPreview != null && mWidgetPreview.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows or closes the widget preview. It is an ordinary view, so it lies over the GL scene in
     * the window's content.
     */
    void showWidgetPreview(boolean show) {
        if (show) {
            if (mWidgetPreview == null) {
                mWidgetPreview = new SamsungWidgetPreview(this);
                // A dark backing keeps the preview readable over the home screen.
                mWidgetPreview.setBackgroundColor(0xE0101010);
                addContentView(mWidgetPreview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            mWidgetPreview.setVisibility(View.VISIBLE);
        } else if (mWidgetPreview != null) {
            mWidgetPreview.setVisibility(View.GONE);
        }
    }

    /**
     * The cell sizes a widget can take, from each "XxY" its provider lists.
     */
    MultipleSize getWidgetMultipleSize(AppWidgetProviderInfo info) {
        MultipleSize size = new MultipleSize();
        for (String cells : loadSupportCellSizes(info)) {
            String[] xy = cells.split("x");
            size.setSize(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
        }
        return size;
    }

    /**
     * The provider receiver's meta-data "supportCellSizes", a comma separated list such as
     * "1x1,2x2"; empty when it has none.
     */
    String[] loadSupportCellSizes(AppWidgetProviderInfo info) {
        Bundle metaData = info.providerInfo.metaData;
        String sizes = metaData != null ? metaData.getString(SUPPORT_CELL_SIZES) : null;
        return sizes != null ? sizes.split(",") : new String[0];
    }

    /**
     * Places an app widget on the page cellInfo names (addItem): an id from the launcher's
     * AppWidgetHost bound to the provider, given back when the page has no room.
     */
    void addNewDroppedAppWidget(AddWidgetItemInfo info, CellLayout.CellInfo cellInfo) {
        AppWidgetProviderInfo providerInfo = info.getProviderInfo();
        int[] span = CellLayout.rectToCell(getResources(), providerInfo.minWidth, providerInfo.minHeight);
        int appWidgetId = mAppWidgetHost.allocateAppWidgetId();
        if (!mAppWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, providerInfo.provider)) {
            mAppWidgetHost.deleteAppWidgetId(appWidgetId);
            Toast.makeText(this, R.string.appwidget_not_allowed, Toast.LENGTH_SHORT).show();
            return;
        }
        LauncherAppWidgetInfo launcherInfo = new LauncherAppWidgetInfo(appWidgetId);
        launcherInfo.spanX = span[0];
        launcherInfo.spanY = span[1];
        launcherInfo.longMs = info.longMs;
        if (!addItem(launcherInfo, cellInfo)) {
            mAppWidgetHost.deleteAppWidgetId(appWidgetId);
        }
    }

    /**
     * Places one of the launcher's own widgets on the page cellInfo names (addItem). A widget that
     * has previews first shows the preview of the items sharing its widgetId (its themes), in their
     * order; done places the one shown, with info's id, and closes the preview.
     */
    void addNewDroppedSamsungWidget(SamsungAppWidgetInfo info, CellLayout.CellInfo cellInfo) {
        if (info.item.mWidgetPreview == 0) {
            addItem(info, cellInfo);
            return;
        }
        final CellLayout.CellInfo cells = cellInfo;
        ArrayList<SamsungAppWidgetItem> themes = new ArrayList<SamsungAppWidgetItem>();
        for (SamsungAppWidgetItem item : mSamsungWidgetPackageManager.getWidgetItems()) {
            if (TextUtils.equals(item.mWidgetId, info.item.mWidgetId)) {
                themes.add(item);
            }
        }
        Collections.sort(themes, new Comparator<SamsungAppWidgetItem>() {
            public int compare(SamsungAppWidgetItem a, SamsungAppWidgetItem b) {
                return a.mOrder - b.mOrder;
            }
        });
        showWidgetPreview(true);
        mWidgetPreview.setSamsungWidgetList((int) info.widgetId, themes,
                new SamsungWidgetPreview.OnSamsungWidgetPreviewSelectListener() {
            public void OnSamsungWidgetPreviewSelect(int launcherProviderId, SamsungAppWidgetItem widget) {
                showWidgetPreview(false);
                addItem(SamsungAppWidgetInfo.makeSamsungWidget(Launcher.this, widget, launcherProviderId), cells);
            }

            // App widgets (mode 2) are not previewed here.
            public void OnSamsungAppWidgetPreviewSelect(int launcherProviderId, ComponentName component,
                    CellLayout.CellInfo cellInfo) {
            }
        });
    }

    /**
     * Places a new item on the page cellInfo names, in vacant cells (at cellInfo's cell when the
     * item fits there), stores its row and shows it. A page without room for it refuses it with a
     * message and false.
     */
    boolean addItem(ItemInfo item, CellLayout.CellInfo cellInfo) {
        int[] cellXY = new int[2];
        if (!cellInfo.findCellForSpan(cellXY, item.spanX, item.spanY)) {
            Toast.makeText(this, R.string.out_of_space, Toast.LENGTH_SHORT).show();
            return false;
        }
        LauncherModel.addOrMoveItemInDatabaseForUserFolder(this, item, Workspace.CONTAINER_DESKTOP,
                cellInfo.screen, cellXY[0], cellXY[1]);
        bindItem(item);
        return true;
    }

    /**
     * Shows an item on the page and cells it names: a widget in its host view (an app widget's
     * made by the AppWidgetHost for its bound provider), a shortcut or a home-screen folder as a
     * main-menu item, which a tap starts or opens (MenuManager.onClick).
     */
    void bindItem(ItemInfo item) {
        final View view;
        if (item instanceof LauncherAppWidgetInfo) {
            final int appWidgetId = ((LauncherAppWidgetInfo) item).appWidgetId;
            view = mAppWidgetHost.createView(this, appWidgetId, mAppWidgetManager.getAppWidgetInfo(appWidgetId));
        } else if (item instanceof SamsungAppWidgetInfo) {
            final SamsungAppWidgetView host = new SamsungAppWidgetView(this);
            host.addView(((SamsungAppWidgetInfo) item).makeWidgetView(this, host));
            view = host;
        } else {
            final boolean folder = item instanceof UserFolderInfo;
            view = new ApplicationsAdapter(this).getView((ApplicationInfo) item, null, null,
                    folder ? R.layout.drawer_folder_item : R.layout.drawer_menu_item);
            if (folder) {
                ((UserFolderItemView) view).setLauncher(this);
                // Apps go in through the open folder (UserFolder.onDrop), which stores them.
                ((UserFolderItemView) view).setDragDropEnabled(false);
                ((UserFolderInfo) item).addFolderView(view);
            }
            view.setOnClickListener(mMenuManager);
        }
        view.setTag(item);
        mWorkspace.addInScreen(view, item.screen, item.cellX, item.cellY, item.spanX, item.spanY);
    }
}
