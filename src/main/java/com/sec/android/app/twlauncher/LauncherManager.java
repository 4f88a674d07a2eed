/*
 * Runs the panel in the app menu that holds two drop folders: one gathers apps for a new folder
 * and one gathers apps for a new page. emptyNewFolder and emptyPageFolder give each drop icon a
 * fresh UserFolderInfo and register the icon and its expanded LauncherManagerFolderView with it.
 * Clicking an icon opens its view, and long-pressing a cell drags the item back out. close goes
 * through ensureAllIsSaved, which shows dialog 8, 9 or 10 while items are held and hands the close
 * to closeCb, which dialogRes runs once the user answers. setLauncher must run after inflation and
 * before the other calls, because it sets the launcher, menu manager, preferences and both folder
 * infos.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class LauncherManager extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, DragSource, DropTarget, GLSurfaceViewGroup.DispatchDrawGL, LauncherManagerFolderView.ActionListener {
	private Launcher 						mLauncher;
	private MenuManager 					mMenuManager;
	private LauncherManagerFolderView		mMakeFolderView; // folder
	private LauncherManagerFolderView 		mMakePageView; // page
	private UserFolderItemView				mMakeFolderFolder; // folder's folder
	private LauncherManagerMakePageFolder	mMakePageFolder; // page's folder
	/**
	 * Action stored by ensureAllIsSaved while a save dialog is pending; dialogRes runs it once and
	 * clears it, and it stays null when nothing is pending.
	 */
	private Runnable                        mDlgResRunnable = null;
	private SharedPreferences				mPrefs;
	private boolean                         mShowHelp = true;
	/**
	 * Set when onClick opens an expanded view, and cleared by onDismiss.
	 */
	private boolean 						mMakeFolderOrPageOpened = false;

	/**
	 * Created in setLauncher and drawn bottom-aligned in dispatchDrawGL, so drawing before
	 * setLauncher has no background.
	 */
	private GLCanvas.ResourceSurface            mLauncherManagerBackground 	= null;
	
	@Override
	protected void onFinishInflate() {
		mMakeFolderView = (LauncherManagerFolderView)findViewById(R.id.lmFolderFolderAddView);
		// Both expanded views report item clicks, long clicks and dismissal back to this panel
		// through ActionListener.
		mMakeFolderView.setActionListener(this);
		mMakePageView = (LauncherManagerFolderView)findViewById(R.id.lmFolderPageAddView);
		mMakePageView.setActionListener(this);
		mMakeFolderFolder = (UserFolderItemView)findViewById(R.id.lmMakeFolderFolderFolder);
		mMakeFolderFolder.setDrawBadgeCountOn(false);
		mMakeFolderFolder.setOnLongClickListener(this);
		mMakeFolderFolder.setOnClickListener(this);
		mMakeFolderFolder.setHighlightBitmap(R.drawable.launchermanager_highlight_add_folder);
		mMakePageFolder = (LauncherManagerMakePageFolder)findViewById(R.id.lmMakePageFolderFolder);
		mMakePageFolder.setDrawBadgeCountOn(false);
		mMakePageFolder.setOnLongClickListener(this);
		mMakePageFolder.setOnClickListener(this);
		mMakePageFolder.setHighlightBitmap(R.drawable.launchermanager_highlight_add_page);
		// Only the page icon accepts folders; its reject list is filled in emptyNewFolder.
		mMakePageFolder.setFoldersAllowed(true);
	}

	public LauncherManager(Context context) {
		super (context);
	}

	public LauncherManager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * True only for the two drop icons, which are the drop targets this panel owns.
	 */
	public boolean hasDropTarget(Object dropTarget) {
		if (dropTarget == mMakeFolderFolder || dropTarget == mMakePageFolder)
			return true;
		return false;
	}

	public void help1DlgRes(boolean aDontShow) {
		// Stores the choice as 1 or 0; it is skipped when setLauncher has not yet set mPrefs.
		if (mPrefs != null) {
			SharedPreferences.Editor ed = mPrefs.edit();
			ed.putInt("dontshowhelp1", aDontShow ? 1 : 0);
			ed.commit();
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}
	
	// RectHitTest
	@Override
	public void getDropHitRect(Rect outRect) {
		// Shifts the rect up by the full height to match the y-up placement from setFrame; for
		// example, top 800 and height 120 give a top of 680.
		super.getHitRect(outRect);
		// y up.
		int height = getHeight();
		outRect.top -= height;
		outRect.bottom -= height;
	}

	public void invalidate() {
		// Redraws go through a GL frame request, since drawing happens in dispatchDrawGL.
		GLSurfaceViewGroup.requestFrame(this);
	}
	
	private int getDesiredY() {
		DragLayer dragLayer = ((Launcher)getContext()).getDragLayer();
		
		return dragLayer.getMeasuredHeight();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		// override requestLayout, and keep position in y up. 
		int dif = b-t;
		// Ignores the requested top and pins it to the drag layer's height, keeping the requested
		// height. For example, t=200 and b=320 with a drag layer 800 high become 800..920, and
		// drawing then shifts up by the height.
		t = getDesiredY();
		return super.setFrame(l, t, r, t + dif);
	}
	
	public boolean handleBackKey() {
		// Back closes whichever expanded view is showing and consumes the key; otherwise it
		// returns false so the caller handles it.
		if (mMakeFolderView.isShown() || mMakePageView.isShown()) {
			onDismiss(null);
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Returns true only when both drop folders are empty. Otherwise it shows dialog 10 (both hold
	 * items), 8 (folder only) or 9 (page only), keeps the runnable for dialogRes and returns
	 * false, so the caller must wait for the answer.
	 */
	private boolean ensureAllIsSaved(Runnable aDlgResRunnable) {
		UserFolderInfo folderInfo = (UserFolderInfo)mMakeFolderFolder.getTag();
		UserFolderInfo pageInfo = (UserFolderInfo)mMakePageFolder.getTag();
		boolean res = true;
		mDlgResRunnable = aDlgResRunnable;
		if (folderInfo.getSize() > 0 && pageInfo.getSize() > 0) {
			mLauncher.showDialog(10);
			res = false;
		} else if (folderInfo.getSize() > 0) {
			mLauncher.showDialog(8);
			res = false;
		} else if (pageInfo.getSize() > 0) {
			mLauncher.showDialog(9);
			res = false;
		} else {
			mDlgResRunnable = null;
		}
		return res;
	}

	/**
	 * On yes, it builds the held items into a folder and/or a page and saves the menu. On no, it
	 * replaces both drop folders, animating their items back out when aAnimate is set. In both
	 * cases the pending runnable runs once.
	 */
	public void dialogRes(int aId, boolean aYes, boolean aAnimate) {
		if (aYes) {
			MenuManager menuManager = mLauncher.getMenuManager();
			UserFolderInfo folderInfo = (UserFolderInfo)mMakeFolderFolder.getTag();
			UserFolderInfo pageInfo = (UserFolderInfo)mMakePageFolder.getTag();

			if (menuManager != null) {
				switch (aId) {
					case 8:
						menuManager.createFolderWithFolderItems(null, folderInfo);
						break;
					case 9:
						// The page index equals the current page count, so the new page goes after
						// the last one.
						menuManager.createPageWithPageFolderItems(pageInfo, menuManager.getChildCount());
						break;
					case 10:
						menuManager.createPageWithPageFolderItems(pageInfo, menuManager.getChildCount());
						menuManager.createFolderWithFolderItems(null, folderInfo);
						break;
				}
				menuManager.save();
			}
		} else {
			// just clear.
			emptyNewFolder(aAnimate);
			emptyPageFolder(aAnimate);
		}
		if (mDlgResRunnable != null) {
			mDlgResRunnable.run();
			mDlgResRunnable = null;
		}
	}
	
	public void forceClear(boolean animate) {
		emptyNewFolder(animate);
		emptyPageFolder(animate);
	}
	
	/**
	 * When an item dragged out of an expanded view lands outside this panel's hit rect, it is
	 * offered first to the menu and then to the app shortcut zone. It is removed from its drop
	 * folder's info only when one of them accepts it.
	 */
	public void onDropCompleted(View target, float x, float y, float xOffset, float yOffset, boolean success, Object dragInfo) {
		// 드래그를 완료했으니, 각각의 아이콘이 FolderView에 있는지 본다.
		if (dragInfo instanceof LauncherDragInfo) {
			LauncherManagerFolderView folderView = mMakeFolderView;
			LauncherDragInfo launcherDragInfo = (LauncherDragInfo)dragInfo;
			
			ApplicationInfo draggingItemInfo = null;
			ItemInfo dragItemInfo = launcherDragInfo.getDraggingItemInfo();
			if (dragItemInfo instanceof ApplicationInfo) {
				draggingItemInfo = (ApplicationInfo)dragItemInfo;
			}
			
			if (draggingItemInfo != null) {
				// Searches the folder view first, then the page view; folderView ends as whichever
				// holds the item.
				View tempView = folderView.getViewForAppInfo(draggingItemInfo);
				
				if (tempView == null) {
					folderView = mMakePageView;
					tempView = folderView.getViewForAppInfo(draggingItemInfo);
				}
				
				if (tempView != null && tempView instanceof MenuItemView) {
					MenuItemView itemView = (MenuItemView)tempView;
					Rect myRect = new Rect(); getDropHitRect(myRect); // always in left,top
					boolean droppedInMe = myRect.contains((int)x, (int)y);
					
					if (!droppedInMe) {
						// Subtracting the grab offset turns the finger point into the item's
						// top-left.
						PointF loc = new PointF(x-xOffset, y-yOffset); // make offset
						
						boolean unPhanRes = false;
						
						RectF mmScaledRect = mMenuManager.getCurrentScaledRect();
						// When the menu is shown scaled, the point is mapped from the menu's
						// unscaled bounds into the scaled rect.
						if(mmScaledRect != null)
						 loc = SamsungUtils.mapPtToRect(loc, new RectF(0, 0, mMenuManager.getWidth(), mMenuManager.getHeight()), mmScaledRect); // map the point ... 
												
						unPhanRes = mMenuManager.unPhanToMMWithAnim(itemView, loc, null, null);
						if (!unPhanRes) {
							// try asz
							AppShortcutZone asz = mLauncher.getAppShortcutZone();
							if (asz == null) {
								unPhanRes = false;
							} else {
								unPhanRes = asz.unPhanToASZWithAnim(itemView, loc, null, null);
							}
						}
						
						if (unPhanRes) {
							Object tag = folderView.getTag();
							if (tag != null && tag instanceof UserFolderInfo) {
								UserFolderInfo folderInfo = (UserFolderInfo)tag;
								folderInfo.remove(draggingItemInfo, false); 
							}
						}

					}
				}
			}
			
		}
		
		// 모든 뷰의 상태를 복원한다.
		mMakeFolderView.setChildState(View.VISIBLE);
		mMakePageView.setChildState(View.VISIBLE);
		mMakeFolderFolder.setDragDropEnabled(true);
		mMakePageFolder.setDragDropEnabled(true);

		if (!success) {
			mLauncher.getMenuManager().onDragEnd();
		}
	}

	public void onPreDragStart(View aView, int aDragAction) {
		// Action 0 is used by onItemLongClick, and it hides the source cell so it looks lifted.
		// Action 1, from onLongClick, leaves the icon visible.
		if (aDragAction == 0) {
			aView.setVisibility( View.INVISIBLE );
		}
	}

	public void setLauncher(Launcher aLauncher) {
		// The launcher comes from the context, which must be a Launcher; the argument is not read.
		// The drop icons must already be inflated.
		mLauncher = (Launcher)getContext();
		mMenuManager = mLauncher.getMenuManager();
		// 일종의 링크다.
		mMakeFolderFolder.setLauncher(mLauncher);
		mMakePageFolder.setLauncher(mLauncher);
		mPrefs = mLauncher.getSharedPreferences("launchermanager", Context.MODE_PRIVATE);
		// 날아다닐 버튼 빈거 만들기..
		emptyNewFolder(false);
		emptyPageFolder(false);
		
		mLauncherManagerBackground = new GLCanvas.ResourceSurface(mContext.getResources(), R.drawable.bg_launchermanaget_lg);
	}

	public boolean onLongClick(View v)
	{
		// Long click을 하면, 그냥 Drag를 해버립니다.
		mLauncher.getDragLayer().startDragFromView( v, this, new LauncherDragInfo( (ItemInfo)v.getTag() ) , 1);

		return true;
	}
	
	public void onClick(View aView) {
		// Clicking an icon whose view is already open closes it. Otherwise both views are hidden
		// first, so at most one is open, and the clicked icon's view is shown and resynced to its
		// info.
		if (
			(
				aView == mMakeFolderFolder &&
				mMakeFolderView.getVisibility() == View.VISIBLE
			)
			||
			(
				aView == mMakePageFolder &&
				mMakePageView.getVisibility() == View.VISIBLE
			)
		) {
			onDismiss((aView == mMakeFolderFolder) ? mMakeFolderView : mMakePageView);
		} else {
			mMakeFolderView.setVisibility(View.GONE);
			mMakePageView.setVisibility(View.GONE);
			if (aView == mMakeFolderFolder) {
				mMakeFolderView.setVisibility(View.VISIBLE);
				//adapter를 동기화 시켜준다.
				((UserFolderInfo)mMakeFolderFolder.getTag()).syncAllViews();
			}
			if (aView == mMakePageFolder) {
				mMakePageView.setVisibility(View.VISIBLE);
				//adapter를 동기화 시켜준다.
				((UserFolderInfo)mMakePageFolder.getTag()).syncAllViews();
			}
			
			setMakeFolderOrPageOpened(true);
			requestLayout();
		}
	}
	
	private PointF getChildViewLocationF(View aView) {
		int[] pos = new int[2];
		
		aView.getLocationOnScreen(pos);

		// Screen position moved up by the panel height, the same y-up shift used for drawing.
		return new PointF(pos[0], pos[1]-getHeight());
	}
	
	/**
	 * For each held item, builds a new item view on the current menu screen and animates it from
	 * the icon's position into the menu, or into the shortcut zone when the menu refuses it. The
	 * info itself is not changed here; the caller replaces it afterwards.
	 */
	private void unPhanItemsInFolderIcon(UserFolderItemView aFolderIcon) {
		Object tag = aFolderIcon.getTag();
		
		if (tag != null && tag instanceof UserFolderInfo) {
			UserFolderInfo info = (UserFolderInfo)tag;
			PointF folderPosition = getChildViewLocationF(aFolderIcon); 

			for (int lLoop = 0; lLoop < info.getSize(); lLoop++) {
				ApplicationInfo appInfo = info.getItemAt(lLoop);
				AppMenu curMenu = (AppMenu)mMenuManager.getChildAt(mMenuManager.getCurrentScreenIndex());
				MenuItemView tempView = (MenuItemView)mMenuManager.makeItemView(appInfo, curMenu);
				
				boolean unPhanRes = mMenuManager.unPhanToMMWithAnim(tempView, folderPosition, null, null);					
				if (!unPhanRes) {
					// 실패시, ASZ
					AppShortcutZone asz = mLauncher.getAppShortcutZone();
					if (asz != null) {
						unPhanRes = asz.unPhanToASZWithAnim(tempView, folderPosition, null, null);
					}
				}
			}
		}
	}

	public boolean close(int aNewMode) {
		Runnable runnable = new closeCb(aNewMode);
		
		// When a dialog is shown it returns false, and closeCb later hides the panel and enters
		// the new mode. When nothing is held it hides at once and returns true without calling
		// enterNewMode.
		if (! ensureAllIsSaved(runnable) ) {
			return false;
		} else {
			setVisibility(View.GONE);
			onDismiss(null);
		}
		return true;
	}

	public void setShowHelp(boolean aShowHelp) {
		mShowHelp = aShowHelp;
	}

	// make folder 초기화
	public void emptyNewFolder(boolean animateOn) {
		//애니메이션 띄우고.
		if (animateOn)
			unPhanItemsInFolderIcon(mMakeFolderFolder);
		
		// The old info is dropped and replaced with a fresh one. It is marked as the new-folder
		// drop target with owner 2 and registered with the expanded view and the icon.
		UserFolderInfo folderInfo = new UserFolderInfo();
		folderInfo.setIsNewDropFolder(true);
		// icon & title & owner
		folderInfo.icon = getResources().getDrawable(R.drawable.folder_add);
		folderInfo.setTitle(getContext().getResources().getString(R.string.launcher_manager_folder_name));
		folderInfo.setOwner(2);
		// addView
		folderInfo.addFolderView(mMakeFolderView);
		folderInfo.addFolderView(mMakeFolderFolder);
		// The reject list is cleared first so it holds only the current make-folder info, which
		// the page icon then refuses as a drop.
		mMakePageFolder.clearRejectDragDropList();
		mMakePageFolder.addToRejectDragDropList(folderInfo);
	}
	
	// page folder 초기화
	public void emptyPageFolder(boolean animateOn) {
		if (animateOn)
			unPhanItemsInFolderIcon(mMakePageFolder);
		
		// Same reset as emptyNewFolder, for the page drop folder; the page icon's reject list is
		// left unchanged.
		UserFolderInfo pageInfo = new UserFolderInfo();
		pageInfo.setIsNewDropPage(true);
		pageInfo.icon = getResources().getDrawable(R.drawable.folder_add_page);
		pageInfo.setTitle(getContext().getResources().getString(R.string.launcher_manager_page_name));
		pageInfo.setOwner(2);
		// addView
		pageInfo.addFolderView(mMakePageView);
		pageInfo.addFolderView(mMakePageFolder);
	}
	
	 @Override
	public boolean dispatchDrawGL(GLCanvas canvas) {
		// Draws nothing without a GL parent group.
		GLSurfaceViewGroup parent = GLSurfaceViewGroup.findGLSurfaceViewGroup(this);

		if (parent == null)
			return false;

		canvas.save();

		int totalHeight = getHeight();
		// Moves everything up by the panel height to match the frame set in setFrame.
		canvas.translate(0, - totalHeight);
		canvas.addTransRefSelf(this);
		boolean needRefresh = false;

		// 배경 그려주고...
		canvas.save();
		
		float launcherMgrF = mMenuManager.getModeCylinderFactor();
		float scrollF      = mMenuManager.getFastScrollFactor();
		
		// The alpha fades with the mode factor and up to half with fast scroll; for example,
		// factors 1.0 and 0.4 give 0.8.
		canvas.accumulateAlpha(launcherMgrF * (1f - (scrollF * 0.5f)));
		// Aligns the background's bottom with the panel's bottom.
		canvas.drawSurface(mLauncherManagerBackground, 0, totalHeight - mLauncherManagerBackground.getHeight());
		canvas.restore();

		needRefresh |= parent.drawChildrenDeep(canvas, this, 0, 0);

		canvas.restore();
		// True when a child asked for another frame.
		return needRefresh;
	}	
	
	@Override public boolean acceptDrop(DragSource source, int x, int y,
			int xOffset, int yOffset, Object dragInfo) {
		// The panel itself never takes drops; only the two icons do.
		return false;
	}
	
	@Override public void onDragEnter(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
	}

	@Override public void onDragOver(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
	}

	@Override public void onDragExit(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
	}

	@Override public boolean onDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		return false;
	}

	@Override public void onDismiss(LauncherManagerFolderView aFolderView) {
		// Hides both views whichever one asked, so a null argument also works, as in handleBackKey
		// and close.
		mMakeFolderView.setVisibility(View.GONE);
		mMakePageView.setVisibility(View.GONE);
		setMakeFolderOrPageOpened(false);
	}

	@Override public void onItemClick(AdapterView<?> aAdapter, View aView,
			int aPosition, long aId, LauncherManagerFolderView aFolderView) {
	}

	@Override public boolean onItemLongClick(AdapterView<?> aAdapter, View aView,
			int aPosition, long aId, LauncherManagerFolderView aFolderView) {
		// Only MenuItemView cells in a view whose tag is a UserFolderInfo can be dragged out.
		if (aView instanceof MenuItemView == false) {
			return false;
		}
		Object tag = aFolderView.getTag();

		if (tag == null)
			return false;
		
		if( false == tag instanceof UserFolderInfo )
			return false;

		MenuItemView linkedView = (MenuItemView)aView;
		ApplicationInfo linkedInfo = (ApplicationInfo)aAdapter.getItemAtPosition(aPosition);
		MenuManager mm = mLauncher.getMenuManager();
		if (mm == null) {
			return false;
		} else {
			// Drag would occur!
			mMakeFolderFolder.setDragDropEnabled(false);
			mMakePageFolder.setDragDropEnabled(false);

			PointF loc = mLauncher.getDragLayer().getLastTouchPoint();
			// Centres the drag on the last touch; a touch at (300,500) on an 80x100 cell starts at
			// (260,450).
			int left = (int)loc.x - aView.getWidth()/2;
			int top = (int)loc.y - aView.getHeight()/2;
			
            mLauncher.getDragLayer().startDragFromPosition(aView, this, new LauncherDragInfo(linkedInfo), 0, new PointF(left, top));

			return true;
		}
	}

	/**
	 * Appends the folder's structs and then the page's to aList, or to a new list when aList is
	 * null, and returns the list that the chained calls give back.
	 */
	ArrayList<ApplicationInfo.ApplicationInfoStruct>getAppInfoStructs(ArrayList<ApplicationInfo.ApplicationInfoStruct> aList) {
		ArrayList<ApplicationInfo.ApplicationInfoStruct> list;
		if (aList != null) {
			list = aList;
		} else {
			list = new ArrayList<ApplicationInfo.ApplicationInfoStruct>();
		}
		UserFolderInfo info;
		UserFolderInfo pageInfo;
		ArrayList<ApplicationInfo.ApplicationInfoStruct> res;
		
		info = (UserFolderInfo)mMakeFolderFolder.getTag();
		res = info.getAppInfoStructs(list);
		pageInfo = (UserFolderInfo)mMakePageFolder.getTag();
		res = pageInfo.getAppInfoStructs(res);
			
		return res;
	}
	
	/**
	 * Deferred close handed to ensureAllIsSaved and run by dialogRes after the user answers.
	 */
	private class closeCb implements Runnable {
		private int mNewMode;
		public closeCb(int aNewMode) {
			mNewMode = aNewMode;
		}
		@Override public void run() {
			setVisibility(View.GONE);
			onDismiss(null);
			mLauncher.getMenuManager().enterNewMode(mNewMode);
		}
	}
	
    public boolean isMakeFolderOrPageOpened() {
    	return mMakeFolderOrPageOpened;
    }
    private void setMakeFolderOrPageOpened(boolean isOpened) {
        mMakeFolderOrPageOpened = isOpened;
    }
}
