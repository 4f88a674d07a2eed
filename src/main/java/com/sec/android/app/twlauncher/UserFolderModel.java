/*
 * Keeps the app menu's user folders in three lists: current folders, folders added during an edit,
 * and folders deleted during one. commit folds the additions into the current list and commits
 * each current folder, while revert drops the additions, restores the deletions and reverts each
 * current folder. saveToDB writes dirty current folders and their member apps to the menu_item
 * table and deletes the rows of deleted folders. setFolderOpenFlag, syncWithArrayAdapter, assignTo
 * and saveToDB run under one ReentrantLock; the other methods rely on the copy-on-write lists
 * alone.
 */
package com.sec.android.app.twlauncher;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class UserFolderModel {

	/**
	 * Polled by saveToDB before each folder it writes; returning false stops further folder
	 * updates.
	 */
	public interface FolderModelCanContinueCB {
		public boolean canContinue();
	}

	private ReentrantLock mLock = null;
	private Resources mRes;
	private Context mContext;
	private CopyOnWriteArrayList<UserFolderInfo> mUserFolders = new CopyOnWriteArrayList<UserFolderInfo>();
	/**
	 * Folders that deleteFolder took out of mUserFolders; they stay here until saveToDB deletes
	 * their rows or revert restores them.
	 */
	private CopyOnWriteArrayList<UserFolderInfo> mDeletedFolders = new CopyOnWriteArrayList<UserFolderInfo>();
	/**
	 * Folders created with aCommitNow false wait here until commit or revert.
	 */
	private CopyOnWriteArrayList<UserFolderInfo> mAddedFolders = new CopyOnWriteArrayList<UserFolderInfo>();

	public UserFolderModel(Resources aRes, Context aContext) {
		mRes = aRes;
		mContext = aContext;
		mLock = new ReentrantLock();
	}

	public CopyOnWriteArrayList<UserFolderInfo> getUserFolders() {
		return mUserFolders;
	}

	public CopyOnWriteArrayList<UserFolderInfo> getAddedFolders() {
		return mAddedFolders;
	}

	public void setFolderOpenFlag(boolean aFlag) {
		lock(mLock);
		try {
			setFolderOpenFlagInList(mUserFolders, aFlag);
			setFolderOpenFlagInList(mAddedFolders, aFlag);
			setFolderOpenFlagInList(mDeletedFolders, aFlag);

		} catch (Exception e) {
		} finally {
			unLock(mLock);
		}
	}

	private void setFolderOpenFlagInList(
			final CopyOnWriteArrayList<UserFolderInfo> aList, boolean aFlag) {
		for (int i = aList.size() - 1; i >= 0; i--) {
			final UserFolderInfo f = aList.get(i);
			f.opened = aFlag;
		}
	}

	private void lock(final Lock aLock) {
		aLock.lock();
	}

	private void unLock(final Lock aLock) {
		aLock.unlock();
	}

	/**
	 * The given id is kept as is; a folder with id -1 gets a real row id when updateFolderToDB
	 * inserts it.
	 */
	public UserFolderInfo createUserFolderInfo(final long aId,
			final boolean aCommitNow) {
		final UserFolderInfo info = Launcher
				.createUserFolderInfo(2);
		info.setFiltered(false);
		info.setSystemApp(false);
		info.icon = mRes.getDrawable(R.drawable.folder_icon_mainmenu);
		info.setTitle(mRes.getText(R.string.folder_name));
		info.setOwner(2);
		info.id = aId;
		info.itemType = 2;
		if (aCommitNow) {
			mUserFolders.add(info);
		} else {
			mAddedFolders.add(info);
		}

		return info;
	}

	/**
	 * Each for-each walks a snapshot of its list, so folders added or removed meanwhile do not
	 * disturb the loop.
	 */
	public void removeFolderViewsOfType(Class aType) {
		for (UserFolderInfo info : mUserFolders) {
			info.removeViewsOfType(aType);
		}

		for (UserFolderInfo info : mAddedFolders) {
			info.removeViewsOfType(aType);
		}

		for (UserFolderInfo info : mDeletedFolders) {
			info.removeViewsOfType(aType);
		}
	}

	public UserFolderInfo getUserFolderInfo(final long aId,
			final boolean aCreateIfNotExist) {
		// Only current folders are searched, from the end, so with duplicate ids the latest one
		// wins and pending additions are never found.
		for (int i = mUserFolders.size() - 1; i >= 0; i--) {
			final UserFolderInfo info = mUserFolders.get(i);
			if (info.id == aId) {
				return info;
			}
		}

		if (aCreateIfNotExist) {
			return createUserFolderInfo(aId, true);

		}

		return null;
	}

	public boolean assignEditToNormal() {
		boolean mustUpdateDb = false;
		// Every folder is converted; the OR only records whether any of them came out dirty.
		for (int i = mUserFolders.size() - 1; i >= 0; i--) {
			final UserFolderInfo folderInfo = mUserFolders.get(i);
			folderInfo.assignEditToNormal();
			mustUpdateDb |= folderInfo.isDirty();
		}

		return mustUpdateDb;
	}

	public boolean syncWithArrayAdapter(final ArrayAdapter<ApplicationInfo> aAdapter) {
		Log.i("DebugFolder", "Syncing with " + aAdapter);
		long id;
		if (aAdapter == null) {
			return false;
		}

		lock(mLock);

		try {

			// Apps with parent id -1, or whose folder is not in the current list, are skipped.
			for (int i = aAdapter.getCount() - 1; i >= 0; i--) {
				final ApplicationInfo appInfo = aAdapter.getItem(i);
				id = appInfo.getParentId();

				if (id == -1) {
					continue;
				}

				final UserFolderInfo folderInfo = getUserFolderInfo(id, false);
				if (folderInfo == null) {
					continue;
				}

				Log.i("DebugFolder", "Folder " + folderInfo
						+ " swallows app " + appInfo);

				// Restoring the clean state means that re-attaching apps from the adapter alone
				// does not make saveToDB rewrite the folder.
				final boolean wasDirty = folderInfo.isDirty();
				folderInfo.add(appInfo);
				if (!wasDirty) {
					folderInfo.markAsClean();
				}
			}

		} catch (Exception e) {
			return false;
		} finally {
			unLock(mLock);
		}
		return true;
	}

	public void assignTo(final ArrayList<FolderInfo> aList, final boolean aCurrent,
			final boolean aAdded, final boolean aRemoved) {
        // The target list is emptied even when no flag is set; entries are appended in current,
        // added, deleted order.
        aList.clear();
		lock(mLock);

		try {

			if (aCurrent) {
				aList.addAll(mUserFolders);
			}

			if (aAdded) {
				aList.addAll(mAddedFolders);
			}

			if (aRemoved) {
				aList.addAll(mDeletedFolders);
			}
		} catch (Exception e) {
			Log.e("DebugFolder", "assignTo() " + e);
		} finally {
			unLock(mLock);
		}
	}

	public boolean saveToDB(SQLiteDatabase db, final FolderModelCanContinueCB aCb) {
		Log.i("DebugFolder", "Save Folder Data To DB");
		lock(mLock);
		try {

			// canContinue is checked before each folder, and not at all when the list is empty;
			// stopping early skips the remaining folders but still runs the deletions below.
			for (int i = mUserFolders.size() - 1; i >= 0 && aCb.canContinue(); i--) {
				final UserFolderInfo info = mUserFolders.get(i);
				updateFolderToDB(db, info);
			}

			while (mDeletedFolders.size() > 0) {
				// Each deleted folder is taken out of the list once it is written, so it is never
				// removed from the database twice and a failed write keeps it for the next save.
				final UserFolderInfo info = mDeletedFolders.get(0);
				removeFolderFromDB(db, info);
				mDeletedFolders.remove(0);
			}

		} catch (Exception e) {
			Log.e("DebugFolder", "updateMMFolderInfo() " + e);
			return false;

		} finally {
			unLock(mLock);
		}

		return true;
	}

	private boolean updateFolderToDB(SQLiteDatabase db, UserFolderInfo info) {
		boolean res = true;
		// A clean folder writes nothing and is only marked clean again.
		if (!info.isClean()) {
			ContentValues values = new ContentValues();
			values.put("page_number", info.getPageNum());
			values.put("cell_number", info.getCellNum());
			values.put("title", String.valueOf(info.getTitle()));
			values.put("parent_id", -1);

			// An id of -1 means the folder has no row yet; insert returns the new row id or -1 on
			// failure, and a failure returns false before markAsClean, so the folder stays dirty.
			if (-1 == info.id) {
				info.id = db.insert("menu_item", "", values);
				Log.i("DebugFolder", "Inserted folder " + info.id + " "
						+ info.getTitle() + " to DB");

				if (-1 == info.id)
					return false;
			} else {
				Log.i("DebugFolder", "Updated folder " + info.id + " "
						+ info.getTitle() + " to DB");
				db.update("menu_item", values, "_id=" + info.id, null);
		    }

			// Member rows are written after the folder row, so a newly inserted folder already has
			// its id.
			res = updateFolderAppToDB(db, info);
		}

		info.markAsClean();

		return res;
	}

	private boolean removeFolderFromDB(SQLiteDatabase db, UserFolderInfo info) {
		Log.i("DebugFolder", "Removing folder " + info.id + " "
				+ info.getTitle() + " from DB");

		ContentValues values = new ContentValues();
		values.put("parent_id", -1);
		values.put("page_number", -1);
		values.put("cell_number", -1);
		// Member rows are detached in the table before the folder row is deleted, so none keeps
		// pointing at it.
		db.update("menu_item", values, "parent_id=" + info.id, null);
		info.updateItemIds(-1L);

		db.delete("menu_item", "_id=" + info.id, null);

		return true;
	}

	private boolean updateFolderAppToDB(SQLiteDatabase db, UserFolderInfo info) {
		ContentValues values = new ContentValues();

		values.put("parent_id", -1);
		values.put("page_number", -1);
		values.put("cell_number", -1);
		// Every row pointing at this folder is detached first and the current members are
		// reattached below, so apps taken out end up with parent -1; e.g. if folder 12 held A and
		// B and now holds only A, both are reset and only A is set back to 12.
		db.update("menu_item", values, "parent_id=" + info.id, null);

		for (int i = info.getSize() - 1; i >= 0; i--) {
			final ApplicationInfo appInfo = info.getItemAt(i);
			// Copies the folder's id into each member, which matters after an insert has just
			// assigned it.
			appInfo.setParentId(info.id);
			values.clear();

			values.put("parent_id", appInfo.getParentId());
			values.put("page_number", appInfo.getPageNum());
			values.put("cell_number", appInfo.getCellNum());
			db.update("menu_item", values, "_id=" + appInfo.id, null);
			appInfo.markAsClean();
			Log.i("DebugFolder", "Updating Folder App " + appInfo.getParentId()
					+ " " + appInfo);
		}

		return true;
	}

	public int numFolders() {
		return mUserFolders.size();
	}

	public UserFolderInfo getContainingFolderFromModel(final ApplicationInfo aInfo) {

		// A folder is never reported as being inside another folder.
		if (aInfo instanceof UserFolderInfo) {
			return null;
		}

		UserFolderInfo folderInfo = getContainingFolderFromList(mUserFolders, aInfo);
		if (folderInfo == null) {
			folderInfo = getContainingFolderFromList(mAddedFolders, aInfo);
			if (folderInfo == null) {
				// Side effect: an app found in no current or added folder has its parent id reset;
				// deleted folders are not searched.
				aInfo.setParentId(-1L); // orphan
				return null;
			}
		}

		return folderInfo;
	}

	private UserFolderInfo getContainingFolderFromList(
			final CopyOnWriteArrayList<UserFolderInfo> aList,
			final ApplicationInfo aInfo) {
		for (int i = aList.size() - 1; i >= 0; i--) {
			final UserFolderInfo folderInfo = aList.get(i);
			if (folderInfo.contains(aInfo)) {
				return folderInfo;
			}
		}

		return null;
	}

	public void commit() {
		// Additions are appended in order before the loop below, so they are committed as well.
		while (mAddedFolders.size() > 0) {
			final UserFolderInfo info = mAddedFolders.remove(0);
			mUserFolders.add(info);
		}

		for (int i = mUserFolders.size() - 1; i >= 0; i--) {
			final UserFolderInfo info = mUserFolders.get(i);
			info.commit();
		}

		// Deleted folders are emptied but stay queued, so saveToDB still removes their rows.
		for (int i = mDeletedFolders.size() - 1; i >= 0; i--) {
			final UserFolderInfo info = mDeletedFolders.get(i);
			info.clear();
		}
	}

	public void revert() {
		mAddedFolders.clear();

		// Deleted folders return to the end of the current list and are reverted with the rest.
		while (mDeletedFolders.size() > 0) {
			final UserFolderInfo info = mDeletedFolders.remove(0);
			mUserFolders.add(info);
		}

		for (int i = mUserFolders.size() - 1; i >= 0; i--) {
			final UserFolderInfo info = mUserFolders.get(i);
			info.revert();
		}
	}

	public boolean deleteFolder(final UserFolderInfo aInfo) {
	    // A current folder is queued for row deletion, a pending addition is simply dropped, and
	    // anything else returns false.
	    if (true == mUserFolders.remove(aInfo)) {
	        mDeletedFolders.add(aInfo);
	        return true;
	    } else if (true == mAddedFolders.remove(aInfo)) {
	        return true;
	    }

	    return false;
	}

	public void clear() {
	    // Empties the lists only; no database rows are touched.
	    mAddedFolders.clear();
	    mDeletedFolders.clear();
	    mUserFolders.clear();
	}
}
