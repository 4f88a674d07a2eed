/*
 * Describes one launcher item: its title, launch intent, icon and two placement slots, one for
 * normal mode (pageNum/cellNum) and one for edit mode. setTitle always raises isDirty. The parent
 * and normal-placement setters raise it only when a value changes, and markAsClean lowers it, so
 * callers can tell which items still need saving. Edit placement changes never touch isDirty.
 * assignNormalToEdit and assignEditToNormal move placement between the two slots, onAddToDatabase
 * writes the item into ContentValues, and updateBadgeCount pulls the count from the model's entry
 * for the same component.
 */
package com.sec.android.app.twlauncher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

class ApplicationInfo extends ItemInfo {
	/**
	 * The intent used to start the application.
	 */
	Intent intent;

	/**
	 * The application icon.
	 */
	Drawable icon;

	private boolean filtered;

	/**
	 * When set to true, indicates that the icon has been customized.
	 */
	private boolean customIcon;

	private CharSequence title;

	/**
	 * Copied by copyFrom and refreshed by updateBadgeCount, but not written by onAddToDatabase.
	 */
	private int badgeCount;

	boolean mIsAppStoredInExternalStorage = false;

	/**
	 * If Application is stored in a mounted external storage then that 
	 * external storage is unmounted, this flag will be set to TRUE.
	 */
	boolean mIsAppStoredInExternalStorageWhileUnmounted = false;

	/**
	 * Starts at -1; setParentId marks the item dirty only when the new value differs.
	 */
	private long mParentId = -1;

	private int pageNum = -1; //this is just default value

	private int cellNum = -1; //this is just default value

	private long mEditParentId = -1;

	private int editPageNum = -1; //this is just default value

	private int editCellNum = -1; //this is just default value

	/**
	 * Starts true, so a new item counts as unsaved until markAsClean. Setters OR into it, so one
	 * changed value keeps it set until the next markAsClean.
	 */
	protected boolean isDirty = true;

	/**
	 * If this is a valid system app.
	 */
	boolean systemApp;

	Drawable bg;

	/**
	 * The icon resource, stored when the icon is not custom.
	 */
	Intent.ShortcutIconResource iconResource;

	/**
	 * Set only by setActivity, as the flattened form of the launched component, and stays null
	 * otherwise. copyFrom does not copy it.
	 */
	private String componentName = null;

	public CharSequence getTitle() {
		return title;
	}

	public void setTitle(CharSequence aTitle) {
		isDirty = true;
		this.title = aTitle;
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent aIntent) {
		this.intent = aIntent;
	}

	public boolean isFiltered() {
		return filtered;
	}

	public void setFiltered(boolean aFiltered) {
		this.filtered = aFiltered;
	}

	public void setIsCustomIcon(boolean aIsCustomIcon) {
		customIcon = aIsCustomIcon;
	}

	public boolean isSystemApp() {
		return systemApp;
	}

	public void setSystemApp(boolean aSystemApp) {
		systemApp = aSystemApp;
	}

	/**
	 * itemType starts at 1; setActivity later switches it to 0.
	 */
	ApplicationInfo() {
		itemType = 1;
	}

	/**
	 * Goes through copyFrom, so the new copy always starts dirty.
	 */
	public ApplicationInfo(ApplicationInfo info) {
		super();
		copyFrom(info);
	}

	public long getParentId() {
		return mParentId;
	}

	public void setParentId(long parentId) {
		// The OR keeps an earlier dirty flag: moving from parent 5 to 5 leaves isDirty as it was,
		// while 5 to 7 sets it.
		isDirty |= mParentId != parentId;
		mParentId = parentId;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int aPageNum) {
		isDirty |= (pageNum != aPageNum);
		pageNum = aPageNum;
	}

	public int getCellNum() {
		return cellNum;
	}

	public void setCellNum(int aCellNum) {
		isDirty |= (cellNum != aCellNum);
		cellNum = aCellNum;
	}

	public int getEditPageNum() {
		return editPageNum;
	}

	/**
	 * The edit-slot setters never change isDirty, unlike the normal-slot setters.
	 */
	public void setEditPageNum(int aEditPageNum) {
		editPageNum = aEditPageNum;
	}

	public int getEditCellNum() {
		return editCellNum;
	}

	public void setEditCellNum(int aEditCellNum) {
		editCellNum = aEditCellNum;
	}

	public void setEditModeInfo(int aPageNum, int aCellNum) {
		setEditPageNum(aPageNum);
		setEditCellNum(aCellNum);
	}

	public void setNormalModeInfo(int aPageNum, int aCellNum) {
		setPageNum(aPageNum);
		setCellNum(aCellNum);
	}

	/**
	 * Either flag may be false. The normal slot goes through setters that can raise isDirty, while
	 * the edit slot is copied without affecting it.
	 */
	public void assignFrom(ApplicationInfo aInfo, boolean aNormal, boolean aEdit) {
		if (aNormal) {
			setNormalModeInfo(aInfo.getPageNum(), aInfo.getCellNum());
		}
		if (aEdit) {
			setEditModeInfo(aInfo.getEditPageNum(), aInfo.getEditCellNum());
		}
	}

	public void markAsClean() {
		this.isDirty = false;
	}

	public boolean isDirty() {
		return this.isDirty;
	}

	public boolean isClean() {
		return !this.isDirty;
	}

	public void setBadgeCount(int aBadgeCount) {
		this.badgeCount = aBadgeCount;
	}

	public int getBadgeCount() {
		return this.badgeCount;
	}

	public void copyFrom(ApplicationInfo info) {
		super.copyFrom(info);
		// The title is snapshotted as a String, and intent and iconResource get fresh objects, so
		// later edits to the source's objects do not reach this one. The icon and bg Drawables are
		// shared by reference. A null source intent or iconResource leaves this item's current
		// value in place.
		title = info.title != null ? info.title.toString() : null;

		if (info.intent != null) {
			intent = new Intent(info.intent);
		}

		if (info.iconResource != null) {
			iconResource = new Intent.ShortcutIconResource();
			iconResource.packageName = info.iconResource.packageName;
			iconResource.resourceName = info.iconResource.resourceName;
		}

		icon = info.icon;
		filtered = info.filtered;
		customIcon = info.customIcon;
		systemApp = info.systemApp;
		pageNum = info.pageNum;
		cellNum = info.cellNum;
		bg = info.bg;
		editPageNum = info.editPageNum;
		editCellNum = info.editCellNum;
		badgeCount = info.badgeCount;

		// Placement fields are assigned directly rather than through the setters, so dirtiness is
		// forced here instead.
		this.isDirty = true;

		mIsAppStoredInExternalStorage = info.mIsAppStoredInExternalStorage;
	}

	final void setActivity(ComponentName className, int launchFlags) {
		// Replaces any earlier intent with a MAIN/LAUNCHER intent for the component. The theme
		// icon replaces the current icon only when ThemeManager returns one; otherwise the
		// existing icon stays.
		this.componentName = className.flattenToString();
		intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(className);

		Drawable icon = ThemeManager.getIcon(className);
		if (icon != null) {
			this.icon = icon;
		}

		// setFlags replaces all earlier flags rather than adding to them.
		intent.setFlags(launchFlags);
		itemType = 0;
		isDirty = true;
	}

	public String getComponentName() {
		return this.componentName;
	}

	@Override
	void onAddToDatabase(ContentValues values) {
		super.onAddToDatabase(values);

		String titleStr = title != null ? title.toString() : null;
		values.put("title", titleStr);

		// A null intent is stored as a null column rather than skipped.
		String uri = intent != null ? intent.toUri(0) : null;
		values.put("intent", uri);

		// A custom icon is stored as bitmap bytes and needs icon to be a FastBitmapDrawable, or
		// the cast throws ClassCastException. A non-custom icon stores package and resource names
		// only when iconResource is set.
		if (customIcon) {
			values.put("iconType", Integer.valueOf(1));

			Bitmap bitmap = ((FastBitmapDrawable) icon).getBitmap();
			writeBitmap(values, bitmap);
		} else {
			values.put("iconType", Integer.valueOf(0));

			if (iconResource != null) {
				values.put("iconPackage", iconResource.packageName);
				values.put("iconResource", iconResource.resourceName);
			}
		}
	}

	/**
	 * Callback through which the holder of an ApplicationInfoStruct is asked to remove it.
	 */
	public interface ApplicationInfoOwner {
		public void removeAppInfo(ApplicationInfoStruct aAppInfoStruct);
	}

	/**
	 * An inner, non-static class, so each instance is tied to an enclosing ApplicationInfo besides
	 * the item it carries in mInfo. It bundles that item with its owner and an opaque user object.
	 */
	public class ApplicationInfoStruct {
		private ApplicationInfo mInfo;

		private ApplicationInfoOwner mOwner;

		private Object mUserData;

		public ApplicationInfoStruct(ApplicationInfoOwner aOwner, ApplicationInfo aInfo, Object aUserData) {
			this.mOwner = aOwner;
			this.mInfo = aInfo;
			this.mUserData = aUserData;
		}

		public ApplicationInfoOwner getOwner() {
			return this.mOwner;
		}

		public ApplicationInfo getAppInfo() {
			return this.mInfo;
		}

		public Object getUserData() {
			return this.mUserData;
		}
	}

	/**
	 * Seeds the edit placement from the normal placement without touching isDirty.
	 */
	public void assignNormalToEdit() {
		editPageNum = pageNum;
		editCellNum = cellNum;
	}

	public void assignEditToNormal() {
		// Commits the edit placement back. For example, page 2 cell 5 with edit page 3 cell 5
		// raises isDirty through the page check only.
		isDirty |= (pageNum != editPageNum);
		pageNum = editPageNum;
		isDirty |= (cellNum != editCellNum);
		cellNum = editCellNum;
	}

	public int updateBadgeCount() {
		// Copies the count from the model's entry for this component. With no intent, no component
		// or no matching entry, it returns the count already held.
		if (getIntent() != null && getIntent().getComponent() != null) {
			ApplicationInfo appInfo = Launcher.getModel().getApplicationInfo(getIntent().getComponent());
			if (appInfo != null) {
				setBadgeCount(appInfo.getBadgeCount());
			}
		}

		return getBadgeCount();
	}

	@Override
	public String toString() {
		String titleStr = title != null ? title.toString() : null;
		return getClass().getName() + " " + titleStr + " " + mEditParentId + " " + pageNum + " " + cellNum + " "
				+ super.toString();
	}
}
