/*
 * Holds a folder's applications in two lists. The working list is what views, badges and
 * getContents use; the shadow list is the last committed state. add and remove with the commit
 * flag true change both lists, and with it false change only the working list. commit copies
 * working into shadow, and revert copies shadow back into working. Content changes notify the
 * optional listener and call syncAllViews, which refreshes every registered view according to its
 * runtime type.
 */
package com.sec.android.app.twlauncher;

import android.content.ContentValues;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;

class UserFolderInfo extends FolderInfo implements ApplicationInfo.ApplicationInfoOwner {
    private ArrayList<ApplicationInfo> mWorkingList = new ArrayList<ApplicationInfo>();
    private ArrayList<ApplicationInfo> mShadowList = new ArrayList<ApplicationInfo>();
    /**
     * Held as Object; syncAllViews acts on four known types and skips any other.
     */
    private ArrayList<Object> mViews = new ArrayList<Object>();

    private boolean mIsNewDropFolder = false;
    private boolean mIsNewDropPage = false;

    // FolderIcon highlight
    public Drawable mHighlightedIcon = null;

    /**
     * Only one listener is kept, so setting a new one replaces the old.
     */
    private UserFolderInfoUpdate mContentsChangedListener = null;

    public interface UserFolderInfoUpdate {
        public void onContentsChanged();
    }

    UserFolderInfo() {
        itemType = 2;
    }

    public void setOnContentsChangedListener(UserFolderInfoUpdate l) {
        mContentsChangedListener = l;
    }

    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        // getTitle() must not return null here, since its toString() is stored as the title
        // column.
        values.put("title", getTitle().toString());
    }

    /**
     * Sums the items' current badge counts without refreshing them; updateBadgeCount refreshes
     * them.
     */
    public int getBadgeCount() {
        int count = 0;

        for (ApplicationInfo ai: mWorkingList) {
            count += ai.getBadgeCount();
        }
        return count;
    }

    public void copyFrom(UserFolderInfo info, boolean aCommitNow) {
        super.copyFrom(info);
        // Appends instead of replacing, so items already held are kept. The shadow list gains them
        // only when aCommitNow is true.
        mWorkingList.addAll(info.getContents());
        if (aCommitNow) {
            mShadowList.addAll(info.getContents());
        }
        if (mContentsChangedListener != null) {
            mContentsChangedListener.onContentsChanged();
        }
        mIsNewDropFolder = info.mIsNewDropFolder;
        mIsNewDropPage = info.mIsNewDropPage;

        isDirty = true;
        updateBadgeCount();
    }

    public void setTitle(CharSequence aTitle) {
        super.setTitle(aTitle);
        syncAllViews();
    }

    public boolean add(ApplicationInfo aInfo) {
        return add(aInfo, true);
    }

    public boolean add(ApplicationInfo aInfo, boolean aCommitNow) {
        // The two branches are independent, and the return value reflects only the working list.
        // For example, an item already in the working list but not the shadow list is committed,
        // sets isDirty and returns false, with no sync.
        if (aCommitNow && !mShadowList.contains(aInfo)) {
            mShadowList.add(aInfo);
            isDirty = true;
        }
        if (!mWorkingList.contains(aInfo)) {
            mWorkingList.add(aInfo);
            if (mContentsChangedListener != null) {
                mContentsChangedListener.onContentsChanged();
            }
            updateBadgeCount();
            syncAllViews();
            return true;
        }
        return false;
    }

    public boolean remove(ApplicationInfo aInfo) {
        return remove(aInfo, true);
    }

    public boolean remove(ApplicationInfo aInfo, boolean aCommitNow) {
        // With aCommitNow false the item stays in the shadow list, so revert brings it back. The
        // listener and views are notified even when the item was absent.
        if (aCommitNow) {
            mShadowList.remove(aInfo);
            isDirty = true;
        }
        mWorkingList.remove(aInfo);

        updateBadgeCount();

        if (mContentsChangedListener != null) {
            mContentsChangedListener.onContentsChanged();
        }

        syncAllViews();

        return true;
    }

    public void fixIndices() {
        // Gives each working item a first value of 0 and a second value equal to its list index,
        // then calls assignNormalToEdit. For example, three items get indices 0, 1 and 2.
        for (int i = mWorkingList.size() - 1; i >= 0; --i) {
            mWorkingList.get(i).setNormalModeInfo(0, i);
            mWorkingList.get(i).assignNormalToEdit();
        }
    }

    public boolean commit() {
        // Indices are fixed first, so the shadow snapshot holds the renumbered items.
        fixIndices();
        mShadowList.clear();
        mShadowList.addAll(mWorkingList);
        isDirty = true;

        syncAllViews();

        return true;
    }

    public boolean updateItemIds(long aId) {
        // Only working-list items get the new parent id.
        for (int i = mWorkingList.size() - 1; i >= 0; i--) {
            ApplicationInfo appInfo = mWorkingList.get(i);
            appInfo.setParentId(aId);
        }
        return true;
    }

    public boolean revert() {
        // Drops uncommitted additions and restores uncommitted removals in shadow order; isDirty
        // is left unchanged.
        mWorkingList.clear();
        mWorkingList.addAll(mShadowList);

        if (mContentsChangedListener != null) {
            mContentsChangedListener.onContentsChanged();
        }
        syncAllViews();
        return true;
    }

    public ArrayList<ApplicationInfo> getContents() {
        // Returns the live list itself, so changes made through it skip the listener, the view
        // sync and isDirty.
        return mWorkingList;
    }

    public int getSize() {
        return mWorkingList.size();
    }

    public ApplicationInfo getItemAt(int aIndex) {
        // Throws IndexOutOfBoundsException for indices outside 0 to getSize()-1.
        return mWorkingList.get(aIndex);
    }

    public void clear() {
        mShadowList.clear();
        mWorkingList.clear();

        if (mContentsChangedListener != null) {
            mContentsChangedListener.onContentsChanged();
        }

        syncAllViews();
        isDirty = true;
    }

    public boolean contains(ApplicationInfo aInfo) {
        return mWorkingList.contains(aInfo);
    }

    public boolean addFolderView(Object aView) {
        // A second registration of the same view returns false. A View gets this info as its tag,
        // and all views are synced, including the new one.
        if (!mViews.contains(aView)) {
            boolean res = mViews.add(aView);
            if (aView instanceof View) {
                ((View) aView).setTag(this);
            }
            syncAllViews();
            return res;
        }
        return false;
    }

    public boolean removeFolderView(View aView) {
        return mViews.remove(aView);
    }

    public void setIsNewDropPage(boolean isDropPage) {
        mIsNewDropPage = isDropPage;
    }

    public boolean isNewDropPage() {
        return mIsNewDropPage;
    }

    public void setIsNewDropFolder(boolean isDropFolder) {
        mIsNewDropFolder = isDropFolder;
    }

    public boolean isNewDropFolder() {
        return mIsNewDropFolder;
    }

    public int updateBadgeCount() {
        int count = 0;

        // Unlike getBadgeCount, this calls each item's updateBadgeCount and sums what they return.
        for (ApplicationInfo ai : mWorkingList) {
            count += ai.updateBadgeCount();
        }
        return count;
    }

    void syncAllViews() {
        // A view that matches more than one type gets each matching sync.
        for (int i = mViews.size() - 1; i >= 0; --i) {
            Object view = mViews.get(i);
            if (view instanceof UserFolder) {
                syncUserFolder((UserFolder) view);
            }
            if (view instanceof LauncherManagerFolderView) {
                syncLMFolderView((LauncherManagerFolderView) view);
            }
            if (view instanceof UserFolderItemView) {
                syncItemView((UserFolderItemView) view);
            }
            if (view instanceof SimpleTextIconItem) {
                syncSimpleTextIconItem((SimpleTextIconItem) view);
            }
        }
    }

    private void syncUserFolder(UserFolder aView) {
        ApplicationsAdapter appAdapter = aView.getAppAdapter();
        if (appAdapter != null) {
            // Notifications are off during the refill, so observers see one change instead of one
            // per item.
            appAdapter.setNotifyOnChange(false);
            appAdapter.clear();
            for (ApplicationInfo info : mWorkingList) {
                appAdapter.add(info);
            }
            appAdapter.setNotifyOnChange(true);
            appAdapter.notifyDataSetChanged();
        }
    }

    private void syncLMFolderView(LauncherManagerFolderView aView) {
        // Does the same rebuild as syncUserFolder but does not turn notifications off first.
        ApplicationsAdapter appAdapter = aView.getAppAdapter();
        if (appAdapter != null) {
            appAdapter.clear();
            for (ApplicationInfo info : mWorkingList) {
                appAdapter.add(info);
            }
            appAdapter.setNotifyOnChange(true);
            appAdapter.notifyDataSetChanged();
        }
    }

    private void syncItemView(UserFolderItemView aView) {
        // Item views get the title and a forced reload; SimpleTextIconItem views get only the
        // title.
        aView.setText(getTitle());
        aView.forceReload();
    }

    private void syncSimpleTextIconItem(SimpleTextIconItem aView) {
        aView.setText(getTitle());
    }

    // ApplicationInfoOwner
    @Override
    public void removeAppInfo(ApplicationInfo.ApplicationInfoStruct aStruct) {
        // Removes the item as a committed change through remove(aInfo, true).
        remove(aStruct.getAppInfo());
    }

    public void removeViewsOfType(Class aType) {
        // Iterating backwards means removing index i never shifts entries that are not yet
        // visited.
        for (int i = mViews.size() - 1; i >= 0; --i) {
            Object view = mViews.get(i);
            if (aType.isInstance(view)) {
                mViews.remove(i);
            }
        }
    }

    ArrayList<ApplicationInfo.ApplicationInfoStruct> getAppInfoStructs(ArrayList<ApplicationInfo.ApplicationInfoStruct> aList) {
        // Appends to aList when one is given, otherwise to a new list. Structs are added in
        // reverse working order, each owned by this folder so that removeAppInfo callbacks come
        // back here.
        ArrayList<ApplicationInfo.ApplicationInfoStruct> res = aList != null ? aList
                : (new ArrayList<ApplicationInfo.ApplicationInfoStruct>());
        for (int i = mWorkingList.size() - 1; i >= 0; --i) {
            ApplicationInfo info = mWorkingList.get(i);
            res.add(info.new ApplicationInfoStruct(this, info, null));
        }
        return res;
    }

    public void markAsClean() {
        super.markAsClean();
        // Working items are marked clean as well; items only in the shadow list are not touched.
        for (int i = mWorkingList.size() - 1; i >= 0; --i) mWorkingList.get(i).markAsClean();
    }
}
