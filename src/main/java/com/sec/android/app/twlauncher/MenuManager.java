package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The main menu: a Scene of AppMenu pages holding every app and main-menu folder. In list mode
 * its only child is the app_menu_list view instead of the pages.
 */
public class MenuManager extends Scene implements DragSource, GLSurfaceViewGroup.DispatchDrawGL,
        View.OnClickListener, AdapterView.OnItemClickListener {
    static final int MODE_NORMAL = 0;
    static final int MODE_EDIT = 1;
    static final int MODE_LIST = 2;

    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * Size of the pages in edit mode, where they make room for the LauncherManager strip.
     */
    private static final float EDIT_MODE_SCALE = 0.8f;

    private int mMode = MODE_NORMAL;
    /**
     * Runs between 0 and 1; getModeCylinderFactor and getCurrentScale read it at each frame.
     */
    private ScalarAnimator mModeFactor = new ScalarAnimator(400);
    private final ApplicationsAdapter mItemAdapter;

    private GLFastScrollListView mListView;
    /**
     * What the list shows; a list item's id is its index here.
     */
    private ArrayList<ApplicationInfo> mListInfos;

    public MenuManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemAdapter = new ApplicationsAdapter(context);
        mScrollInterpolator = new ViscousFluidInterpolator();
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 메뉴는 닫힌 채로 시작한다.
        setVisibility(View.GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        // Every child is measured to the menu's full size: each page, and the list, fill it.
        final int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Children lie side by side one width apart: with width 480, page 2 spans 960 to 1440.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // A running snap is not reset by a layout; otherwise the scroll jumps to the current page.
        if (!mScroller.isAnimating()) {
            scrollTo(mCurrentScreen * width, 0);
        }
    }

    /**
     * The third argument is a duration: Scene passes mSnapToScreenDuration there.
     */
    @Override
    protected void snapToScreen(Interpolator interpolator, int whichScreen, int duration) {
        // Clamped to existing pages: with 5 pages, 7 becomes 4 and -1 becomes 0; with no pages it
        // becomes 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        mNextScreen = whichScreen;
        mScroller.setInterpolator(interpolator);
        // Animates from where the scroll is now to whichScreen * width.
        mScroller.start(mScrollX, whichScreen * getWidth(), duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.isAnimating()) {
            mScrollX = Math.round(mScroller.get());
        } else if (mNextScreen != -1) {
            mScrollX = Math.round(mScroller.get());
            mCurrentScreen = mNextScreen;
            mNextScreen = -1;
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // The menu draws through dispatchDrawGL, so every invalidate also asks the GL root for a
        // frame.
        GLSurfaceViewGroup.requestFrame(this);
    }

    private static final int UNPHAN_ANIM_DURATION = 300;
    private static final int SWITCH_TO_NORMAL_MODE_DELAY = 500;

    /**
     * The page item taken up by a drag from the menu, until the drop has been handled.
     */
    private View mDragView;
    /**
     * The folder a running drag came out of (dragFromFolder), or null.
     */
    private UserFolder mDragFolder;
    /**
     * Items flying onto their cells (unPhanToMMWithAnim), drawn over the pages.
     */
    private final UnPhanAnimInfo mUnPhanAnimInfo = new UnPhanAnimInfo();

    /**
     * One runnable for every delayed switch, so removeCallbacks can drop one still waiting.
     */
    private final Runnable mSwitchToNormalMode = new Runnable() {
        public void run() {
            enterNewMode(MODE_NORMAL);
        }
    };

    /**
     * A long press on a page item takes it up for dragging, in edit mode, which it starts.
     */
    private final View.OnLongClickListener mItemLongClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            if (mMode != MODE_EDIT) {
                enterNewMode(MODE_EDIT);
            }
            // dragAction 0 reaches onPreDragStart, where 0 hides the source view.
            mDragger.startDragFromView(v, MenuManager.this, new LauncherDragInfo((ItemInfo) v.getTag()), 0);
            return true;
        }
    };

    public void onPreDragStart(View target, int dragAction) {
        // The item's cell stays empty while it is dragged.
        mDragView = target;
        if (dragAction == 0) {
            target.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Ends a drag from a page item, or from a folder (UserFolder passes its end on here). An item
     * taken by a folder item leaves the page and is saved there; one on a drop icon of the
     * launcher manager leaves the page until edit mode ends; an item dropped nowhere goes back,
     * except an app out of a folder, which has left its folder and lands on the page where it was
     * dropped.
     */
    public void onDropCompleted(View target, float x, float y, float xOffset, float yOffset, boolean success, Object dragInfo) {
        if (success) {
            // Takes the item up off its page before the launcher manager's drop targets are
            // checked.
            phantomizeDragView(null);
            if (mDragFolder != null && target.getTag() == mDragFolder.getInfo()) {
                // Dropped on its own folder's item: the folder has just let it go, so it goes back.
                ((UserFolderInfo) mDragFolder.getInfo()).add(
                        (ApplicationInfo) ((LauncherDragInfo) dragInfo).getDraggingItemInfo(), false);
            }
            // Drops on a launcher manager drop icon are not saved here.
            if (!mLauncher.getLauncherManager().hasDropTarget(target)) {
                save();
            }
        } else if (mDragFolder != null) {
            final ApplicationInfo info = (ApplicationInfo) ((LauncherDragInfo) dragInfo).getDraggingItemInfo();
            PointF loc = SamsungUtils.mapPtToRect(new PointF(x - xOffset, y - yOffset),
                    new RectF(0, 0, getWidth(), getHeight()), getCurrentScaledRect());
            MenuItemView view = (MenuItemView) makeItemView(info, (AppMenu) getChildAt(mCurrentScreen));
            // When every cell is taken, the app goes to the app shortcut zone, and only then is it
            // saved here; unPhanToMMWithAnim saves only on success.
            if (!unPhanToMMWithAnim(view, loc, null, null)) {
                mLauncher.getAppShortcutZone().unPhanToASZWithAnim(view, loc, null, null);
                save();
            }
        }
        // Runs whether or not the drop succeeded, so the cell and mDragFolder are always reset.
        onDragEnd();
    }

    boolean isOpened() {
        return mOpenFlag;
    }

    boolean isEditMode() {
        return mMode == MODE_EDIT;
    }

    int getMode() {
        return mMode;
    }

    /**
     * Leaving edit mode goes through LauncherManager.close, which first asks to keep what its
     * drop icons hold; after the answer its closeCb calls this again with the strip hidden.
     */
    void enterNewMode(int mode) {
        if (mode == mMode) {
            return;
        }
        if (mMode == MODE_EDIT) {
            LauncherManager launcherManager = mLauncher.getLauncherManager();
            // When close holds the change, mMode stays edit and nothing else changes.
            if (launcherManager.getVisibility() == View.VISIBLE && !launcherManager.close(mode)) {
                return;
            }
        }
        final int oldMode = mMode;
        mMode = mode;
        // Pages are made before edit mode reads them: a drag out of a folder opened from the list starts it.
        if (mOpenFlag && (mode == MODE_LIST || oldMode == MODE_LIST)) {
            // A closed menu builds its items at open instead.
            loadItems();
        }
        if (mode == MODE_EDIT) {
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                ViewGroup page = (ViewGroup) getChildAt(i);
                // Every item's edit place starts from its normal place when edit mode begins.
                for (int j = page.getChildCount() - 1; j >= 0; j--) {
                    ((ApplicationInfo) page.getChildAt(j).getTag()).assignNormalToEdit();
                }
            }
            mLauncher.getLauncherManager().show();
            mLauncher.showLauncherManagerHelp();
            // Animates the pages down to EDIT_MODE_SCALE; 0 brings them back to full size.
            mModeFactor.to(1);
        } else {
            mModeFactor.to(0);
        }
        requestLayout();
        invalidate();
    }

    /**
     * Commits the folders' edits and writes the menu (apps' places, folders and their apps).
     */
    void save() {
        final LauncherModel model = Launcher.getModel();
        // Commits first, so the save writes the folders' committed contents.
        model.getUserFolderModel().commit();
        model.save(mLauncher, new UserFolderModel.FolderModelCanContinueCB() {
            public boolean canContinue() {
                // Always true: the save is never stopped part way.
                return true;
            }
        });
    }

    /**
     * A drag is over: an item still taken up shows in its cell again.
     */
    void onDragEnd() {
        if (mDragView != null) {
            // An item phantomized by the drop has already cleared mDragView and stays off its
            // page.
            mDragView.setVisibility(View.VISIBLE);
            mDragView = null;
        }
        mDragFolder = null;
        invalidate();
    }

    /**
     * 0 in normal mode, 1 in edit mode, moving between them while the mode changes.
     */
    float getModeCylinderFactor() {
        return mModeFactor.get();
    }

    private float getCurrentScale() {
        // Factor 0 gives 1, factor 1 gives 0.8, half way 0.5 gives 0.9.
        return 1f - getModeCylinderFactor() * (1f - EDIT_MODE_SCALE);
    }

    /**
     * Where the current page is drawn, in the drag layer's coordinates: the menu's rect scaled
     * about its top centre.
     */
    RectF getCurrentScaledRect() {
        final float scale = getCurrentScale();
        final float width = getWidth() * scale;
        // Centred across: width 480 at 0.8 is 384 wide, left moved in by 48; the top never moves.
        final float left = getLeft() + (getWidth() - width) / 2f;
        return new RectF(left, getTop(), left + width, getTop() + getHeight() * scale);
    }

    /**
     * A new item view for the menu page, not yet added to it; folders get a UserFolderItemView
     * that follows their title.
     */
    View makeItemView(ApplicationInfo info, AppMenu menu) {
        MenuItemView view;
        if (info instanceof UserFolderInfo) {
            view = (MenuItemView) mItemAdapter.getView(info, null, menu, R.layout.drawer_folder_item);
            ((UserFolderItemView) view).setLauncher(mLauncher);
            ((UserFolderInfo) info).addFolderView(view);
        } else {
            view = (MenuItemView) mItemAdapter.getView(info, null, menu, R.layout.drawer_menu_item);
        }
        view.setOnClickListener(this);
        view.setOnLongClickListener(mItemLongClickListener);
        return view;
    }

    /**
     * Puts the app of view back on a page, flying from loc (in the unscaled frame of the current
     * page) to its cell: the cell under loc on the current page when free, else the first free
     * cell of the current page, then of the other pages. An app a folder item has taken meanwhile
     * stays in that folder. False when every cell is taken.
     */
    boolean unPhanToMMWithAnim(MenuItemView view, PointF loc, Object arg3, Object arg4) {
        final ApplicationInfo info = (ApplicationInfo) view.getTag();
        // A folder item took the app meanwhile: it is only saved, not placed on a page.
        if (Launcher.getModel().getUserFolderModel().getContainingFolderFromModel(info) != null) {
            save();
            return true;
        }
        // Integer division: a 480 px menu with 4 columns gives 120 px cells.
        final int cellWidth = getWidth() / AppMenu.CELL_COUNT_X;
        final int cellHeight = getHeight() / AppMenu.CELL_COUNT_Y;
        int page = mCurrentScreen;
        int cell = -1;
        // A point outside the page has no cell under it, so the first free cell is used.
        if (loc.x >= 0 && loc.x < getWidth() && loc.y >= 0 && loc.y < getHeight()) {
            // The cell under the item's centre, were it a cell big.
            final int column = Math.min((int) ((loc.x + cellWidth / 2) / cellWidth), AppMenu.CELL_COUNT_X - 1);
            // Clamped to the last row and column: with 120 px cells, x 170 gives (170 + 60) / 120
            // = column 1.
            final int row = Math.min((int) ((loc.y + cellHeight / 2) / cellHeight), AppMenu.CELL_COUNT_Y - 1);
            cell = row * AppMenu.CELL_COUNT_X + column;
        }
        if (cell < 0 || isCellTaken(page, cell)) {
            cell = findFreeCell(page);
        }
        // The other pages are tried from page 0 on, the current one among them.
        for (int i = 0; cell < 0 && i < getChildCount(); i++) {
            page = i;
            cell = findFreeCell(page);
        }
        if (cell < 0) {
            return false;
        }

        final AppMenu menu = (AppMenu) getChildAt(page);
        // A view that still sits in a list (a launcher manager panel) stays there; a new one is made.
        final MenuItemView item = (view.getParent() == null) ? view : (MenuItemView) makeItemView(info, menu);
        // Both places are set, so the item keeps its cell in normal and in edit mode.
        info.setNormalModeInfo(page, cell);
        info.setEditModeInfo(page, cell);
        // Hidden until the flight ends; onAnimEnd shows it.
        item.setVisibility(View.INVISIBLE);
        menu.addView(item);
        // Laid out now, where AppMenu puts it, so it flies at its size from the first frame.
        final int left = (cell % AppMenu.CELL_COUNT_X) * cellWidth;
        // With 4 columns cell 5 is column 1, row 1: left 120, top one cell height.
        final int top = (cell / AppMenu.CELL_COUNT_X) * cellHeight;
        item.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        item.layout(left, top, left + cellWidth, top + cellHeight);

        // The flight is drawn in the pages' frame, where the current page starts at mScrollX.
        PointF src = new PointF(loc.x + mScrollX, loc.y);
        PointF dst = new PointF(menu.getLeft() + left, menu.getTop() + top);
        mUnPhanAnimInfo.addAnim(item, item, null, new GLAnim.GLAnimLstnr() {
            public void onAnimStart(GLAnim aAnim) {
            }

            public void onAnimEnd(GLAnim aAnim) {
                item.setVisibility(View.VISIBLE);
                invalidate();
            }
        }, src, dst, UNPHAN_ANIM_DURATION);
        // Saved at once, before the flight ends.
        save();
        invalidate();
        return true;
    }

    /**
     * Only the children of that page count; the cell compared is the edit cell in edit mode and
     * the normal cell otherwise.
     */
    private boolean isCellTaken(int page, int cell) {
        final ViewGroup menu = (ViewGroup) getChildAt(page);
        for (int i = menu.getChildCount() - 1; i >= 0; i--) {
            ApplicationInfo info = (ApplicationInfo) menu.getChildAt(i).getTag();
            if ((mMode == MODE_EDIT ? info.getEditCellNum() : info.getCellNum()) == cell) {
                return true;
            }
        }
        return false;
    }

    private int findFreeCell(int page) {
        // The lowest free cell; -1 when the page is full.
        for (int cell = 0; cell < AppMenu.CELL_COUNT; cell++) {
            if (!isCellTaken(page, cell)) {
                return cell;
            }
        }
        return -1;
    }

    /**
     * Makes a menu folder of the apps on the launcher manager's new-folder icon, in the first free
     * cell of the current page (else of another page, else of a new last page), and empties the
     * icon. The folder is stored by the next save.
     */
    void createFolderWithFolderItems(Object arg1, UserFolderInfo folderInfo) {
        final UserFolderInfo newFolder = Launcher.getModel().getUserFolderModel().createUserFolderInfo(-1, false);
        for (ApplicationInfo app : folderInfo.getContents()) {
            newFolder.add(app, false);
        }
        int page = mCurrentScreen;
        int cell = findFreeCell(page);
        for (int i = 0; cell < 0 && i < getChildCount(); i++) {
            page = i;
            cell = findFreeCell(page);
        }
        if (cell < 0) {
            // Every page is full: a new last page, cell 0.
            page = getChildCount();
            cell = 0;
            addView(new AppMenu(getContext(), null));
        }
        newFolder.setNormalModeInfo(page, cell);
        newFolder.setEditModeInfo(page, cell);
        final AppMenu menu = (AppMenu) getChildAt(page);
        menu.addView(makeItemView(newFolder, menu));
        // Emptied only after its apps were copied into newFolder.
        mLauncher.getLauncherManager().emptyNewFolder(false);
        requestLayout();
        invalidate();
    }

    /**
     * Makes a page at pageIndex of the items on the launcher manager's new-page icon (at most a
     * page full), in their order, and empties the icon; the pages after it move one on.
     */
    void createPageWithPageFolderItems(UserFolderInfo pageInfo, int pageIndex) {
        // From the last page down, items of pageIndex and after move one page on; their cells
        // stay.
        for (int i = getChildCount() - 1; i >= pageIndex; i--) {
            final ViewGroup later = (ViewGroup) getChildAt(i);
            for (int j = later.getChildCount() - 1; j >= 0; j--) {
                ApplicationInfo info = (ApplicationInfo) later.getChildAt(j).getTag();
                info.setNormalModeInfo(i + 1, info.getCellNum());
                info.setEditModeInfo(i + 1, info.getEditCellNum());
            }
        }
        final AppMenu menu = new AppMenu(getContext(), null);
        addView(menu, pageIndex);
        final ArrayList<ApplicationInfo> items = pageInfo.getContents();
        for (int i = 0; i < items.size(); i++) {
            final ApplicationInfo info = items.get(i);
            // Cells follow the icon's order: the first item gets cell 0, the second cell 1.
            info.setNormalModeInfo(pageIndex, i);
            info.setEditModeInfo(pageIndex, i);
            menu.addView(makeItemView(info, menu));
        }
        mLauncher.getLauncherManager().emptyPageFolder(false);
        requestLayout();
        invalidate();
    }

    /**
     * An app long-pressed in an open folder is dragged in edit mode, so it can go onto a page,
     * another folder item or a drop icon. The folder has closed before it measured the view, and
     * a view no longer in the window is at 0,0 on screen; then the drag view is centred on the
     * touch, as the launcher manager does it.
     */
    void dragFromFolder(UserFolder folder, Point screenPos, ApplicationInfo app, View view) {
        if (mMode != MODE_EDIT) {
            enterNewMode(MODE_EDIT);
        }
        final DragLayer dragLayer = mLauncher.getDragLayer();
        final PointF pos;
        if (view.getWindowToken() != null) {
            final int[] layerPos = new int[2];
            dragLayer.getLocationOnScreen(layerPos);
            // Screen to drag-layer coordinates: screenPos 300, 500 with the layer at 0, 50 gives
            // 300, 450.
            pos = new PointF(screenPos.x - layerPos[0], screenPos.y - layerPos[1]);
        } else {
            final PointF touch = dragLayer.getLastTouchPoint();
            // Centred on the touch: touch 200, 400 with a 100 x 120 view gives 150, 340.
            pos = new PointF(touch.x - view.getWidth() / 2, touch.y - view.getHeight() / 2);
        }
        // Set before the drag starts, so onDropCompleted sees where the app came from.
        mDragFolder = folder;
        mDragger.startDragFromPosition(view, folder, new LauncherDragInfo(app), 0, pos);
    }

    /**
     * The dragged page item (view, or the one taken up by the running drag when null) now waits
     * elsewhere, on a drop icon or in a folder: it leaves its page.
     */
    void phantomizeDragView(View view) {
        final View v = (view != null) ? view : mDragView;
        if (v == null) {
            return;
        }
        // The folder stops updating a view that has left its page.
        if (v.getTag() instanceof UserFolderInfo) {
            ((UserFolderInfo) v.getTag()).removeFolderView(v);
        }
        final ViewGroup page = (ViewGroup) v.getParent();
        if (page != null) {
            page.removeView(v);
        }
        // Cleared so onDragEnd does not show this view again.
        if (v == mDragView) {
            mDragView = null;
        }
        invalidate();
    }

    /**
     * After an app out of a folder went into a folder item, the menu goes back to normal mode
     * shortly, once the drop has shown.
     */
    void switchToNormalModeDelayed() {
        // A second call restarts the delay instead of queuing a second switch.
        removeCallbacks(mSwitchToNormalMode);
        postDelayed(mSwitchToNormalMode, SWITCH_TO_NORMAL_MODE_DELAY);
    }

    /**
     * A folder item under the drag holds the page where it is: a page turn waiting at the edge is
     * dropped (the next move at the edge waits anew).
     */
    void cancelDragOverDelayed(String reason) {
        mLauncher.getDragLayer().cancelDragScroll();
    }

    /**
     * Shows the menu over the home screen with the model's apps and folders as they are now.
     */
    void open() {
        // Opening twice builds the items only once.
        if (mOpenFlag) {
            return;
        }
        mOpenFlag = true;
        loadItems();
        setVisibility(View.VISIBLE);
        invalidate();
    }

    void close() {
        if (mMode == MODE_EDIT) {
            enterNewMode(MODE_NORMAL);
            if (mMode == MODE_EDIT) {
                // 저장 대화상자가 떠 있다.
                return;
            }
        }
        mOpenFlag = false;
        setVisibility(View.GONE);
        // The menu no longer draws, so the drag layer is asked for a frame that shows the home
        // screen.
        GLSurfaceViewGroup.requestFrame(mLauncher.getDragLayer());
    }

    /**
     * Every app that no folder holds, then the folders; each keeps its stored page and cell, and
     * one without a free stored place takes the first free cell.
     */
    private ArrayList<ApplicationInfo> getMenuItems() {
        final LauncherModel model = Launcher.getModel();
        final UserFolderModel folderModel = model.getUserFolderModel();
        ArrayList<ApplicationInfo> items = new ArrayList<ApplicationInfo>();
        for (ApplicationInfo app : model.getApplications()) {
            // An app in a folder shows only inside it.
            if (folderModel.getContainingFolderFromModel(app) == null) {
                items.add(app);
            }
        }
        // Folders come after the apps, so an app keeps a cell a folder also claims.
        items.addAll(folderModel.getUserFolders());

        HashSet<Integer> used = new HashSet<Integer>();
        ArrayList<ApplicationInfo> unplaced = new ArrayList<ApplicationInfo>();
        for (ApplicationInfo info : items) {
            final int page = info.getPageNum();
            final int cell = info.getCellNum();
            // Key page * CELL_COUNT + cell: with 16 cells, page 1 cell 3 is 19; the first item to
            // claim a key keeps it.
            if (page < 0 || cell < 0 || cell >= AppMenu.CELL_COUNT
                    || !used.add(page * AppMenu.CELL_COUNT + cell)) {
                unplaced.add(info);
            }
        }
        int pos = 0;
        for (ApplicationInfo info : unplaced) {
            // Free keys are handed out in rising order: with 0, 1 and 3 used, the next unplaced
            // items get 2 and then 4. Only the normal place is set.
            while (used.contains(pos)) {
                pos++;
            }
            used.add(pos);
            info.setNormalModeInfo(pos / AppMenu.CELL_COUNT, pos % AppMenu.CELL_COUNT);
        }
        return items;
    }

    private void loadItems() {
        removeAllViews();
        mListView = null;
        final UserFolderModel folderModel = Launcher.getModel().getUserFolderModel();
        // Views of the previous build are unregistered before new ones are made.
        folderModel.removeFolderViewsOfType(UserFolderItemView.class);
        folderModel.removeFolderViewsOfType(SimpleTextIconItem.class);
        ArrayList<ApplicationInfo> items = getMenuItems();

        if (mMode == MODE_LIST) {
            makeList(items);
            // The list is the only child, so page 0 is current.
            mCurrentScreen = 0;
            return;
        }

        int pageCount = 1;
        for (ApplicationInfo info : items) {
            // Enough pages for the highest page number, and at least one when there are no items.
            pageCount = Math.max(pageCount, info.getPageNum() + 1);
        }
        for (int i = 0; i < pageCount; i++) {
            addView(new AppMenu(getContext(), null));
        }
        for (ApplicationInfo info : items) {
            AppMenu page = (AppMenu) getChildAt(info.getPageNum());
            page.addView(makeItemView(info, page));
        }
        // The current page stays when it still exists, else the last page.
        mCurrentScreen = Math.min(mCurrentScreen, pageCount - 1);
    }

    /**
     * The list mode: the items sorted by title, with the fast-scroll index beside them.
     */
    private void makeList(ArrayList<ApplicationInfo> items) {
        mListView = (GLFastScrollListView) LayoutInflater.from(getContext()).inflate(R.layout.app_menu_list, this, false);
        // A list item's id is its index here; sorting the adapter reorders rows but not ids.
        mListInfos = items;
        ArrayList<SimpleTextIconItem> listItems = new ArrayList<SimpleTextIconItem>();
        for (int i = 0; i < items.size(); i++) {
            ApplicationInfo info = items.get(i);
            SimpleTextIconItem item = new SimpleTextIconItem(i, info.getTitle(), info.icon, true);
            if (info instanceof UserFolderInfo) {
                ((UserFolderInfo) info).addFolderView(item);
            }
            listItems.add(item);
        }
        TextIconAdapter<SimpleTextIconItem> adapter = new TextIconAdapter<SimpleTextIconItem>(getContext(),
                R.layout.app_menu_list_item, listItems);
        adapter.sort();
        mListView.setAdapter(adapter);
        ((AdapterView<?>) mListView.findViewById(R.id.app_menu_listview)).setOnItemClickListener(this);
        addView(mListView);
    }

    GLFastScrollListView getListView() {
        return mListView;
    }

    private void startItem(ApplicationInfo info) {
        if (info instanceof UserFolderInfo) {
            mLauncher.openFolder((UserFolderInfo) info);
            return;
        }
        mLauncher.startActivitySafely(info.getIntent());
    }

    public void onClick(View v) {
        startItem((ApplicationInfo) v.getTag());
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id, not the position, since the adapter is sorted.
        startItem(mListInfos.get((int) id));
    }

    /**
     * The root has moved the origin by the scroll; only the pages in view are drawn, scaled about
     * the top centre of the view in edit mode.
     */
    public boolean dispatchDrawGL(GLCanvas canvas) {
        GLSurfaceViewGroup root = GLSurfaceViewGroup.findGLSurfaceViewGroup(this);
        if (root == null) {
            // Not yet under a GL root: nothing is drawn.
            return false;
        }
        final int width = getWidth();
        final float scale = getCurrentScale();
        boolean more = false;
        // 홈 화면 위를 어둡게 덮는다.
        canvas.save();
        // The dimming covers the width in view at the scroll.
        canvas.translate(mScrollX, 0);
        canvas.accumulateColor(0f, 0f, 0f, 0.85f);
        canvas.drawRect(0, 0, width, getHeight());
        canvas.restore();
        canvas.save();
        // Scales about the top centre of the page in view; y is not moved, so the top stays put.
        canvas.translate(mScrollX + width / 2f, 0);
        canvas.scale(scale, scale);
        canvas.translate(-mScrollX - width / 2f, 0);
        canvas.addTransRefSelf(this);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Pages wholly outside the width in view are not drawn.
            if (child.getRight() <= mScrollX || child.getLeft() >= mScrollX + width) {
                continue;
            }
            canvas.save();
            canvas.translate(child.getLeft(), child.getTop());
            if (child instanceof GLSurfaceViewGroup.DispatchDrawGL) {
                more |= ((GLSurfaceViewGroup.DispatchDrawGL) child).dispatchDrawGL(canvas);
            } else {
                more |= root.drawChildrenDeep(canvas, (ViewGroup) child, 0, 0);
            }
            canvas.restore();
        }
        more |= mUnPhanAnimInfo.drawGL(canvas);
        canvas.restore();
        // True asks for another frame while a snap or a mode change runs.
        return more || mScroller.isAnimating() || mModeFactor.isAnimating();
    }

    /**
     * While the pages are drawn scaled, events are mapped back to their unscaled places.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final float scale = getCurrentScale();
        if (scale == 1f) {
            return super.dispatchTouchEvent(ev);
        }
        MotionEvent scaled = MotionEvent.obtain(ev);
        // Undoes the draw scaling: width 480 at 0.8 maps x to (x - 48) / 0.8, so 48 becomes 0 and
        // 432 becomes 480.
        scaled.setLocation((ev.getX() - getWidth() * (1f - scale) / 2f) / scale, ev.getY() / scale);
        boolean handled = super.dispatchTouchEvent(scaled);
        scaled.recycle();
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In list mode the list takes its own touches.
        if (mMode == MODE_LIST) {
            return false;
        }
        final int action = ev.getAction();
        // Once scrolling, every move goes to onTouchEvent.
        if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
            return true;
        }
        final float x = ev.getX();
        final float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;
                mLastMotionY = y;
                mDownX = x;
                // A touch during a snap catches the pages.
                mTouchState = mScroller.isAnimating() ? TOUCH_STATE_SCROLLING : TOUCH_STATE_REST;
                break;
            case MotionEvent.ACTION_MOVE:
                final float dx = Math.abs(x - mDownX);
                // Scrolling starts only past the slop and when the move is more across than down.
                if (dx > mTouchSlop && dx > Math.abs(y - mLastMotionY)) {
                    mTouchState = TOUCH_STATE_SCROLLING;
                    mLastMotionX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchState = TOUCH_STATE_REST;
                break;
        }
        return mTouchState != TOUCH_STATE_REST;
    }

    /**
     * A horizontal drag moves the pages with the finger; on release they snap to the nearest
     * page, or to the next one in the direction of a fling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMode == MODE_LIST) {
            return true;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        final float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops the snap where it is; mNextScreen -1 keeps computeScroll from then setting
                // a new current page.
                if (mScroller.isAnimating()) {
                    mScroller.abort();
                    mNextScreen = -1;
                    scrollTo(Math.round(mScroller.get()), 0);
                }
                mLastMotionX = x;
                mDownX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchState != TOUCH_STATE_SCROLLING && Math.abs(x - mDownX) > mTouchSlop) {
                    mTouchState = TOUCH_STATE_SCROLLING;
                }
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    // Clamped between the first and last page; a finger moving left scrolls right.
                    final int maxX = (getChildCount() - 1) * getWidth();
                    final int newX = mScrollX + (int) (mLastMotionX - x);
                    mLastMotionX = x;
                    scrollTo(Math.max(0, Math.min(maxX, newX)), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    snapAfterDrag();
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                mTouchState = TOUCH_STATE_REST;
                // The tracker is released at up and cancel; the next touch obtains a new one.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true;
    }
}
