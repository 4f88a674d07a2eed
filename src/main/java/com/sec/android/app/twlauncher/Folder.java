/*
 * A folder panel built from its layout. After inflation it wires up its list and close button. A
 * tap on an item launches that item, and a long press in touch mode starts a drag of it. A tap on
 * the close button closes the panel, and a long press on it closes the panel and opens the rename
 * dialog. Closing clears the folder's open flag and removes the panel from its parent. bind must
 * run before anything can close the panel, and setLauncher and setDragger must run before items
 * are used.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

public class Folder extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnLongClickListener, DragSource {

    protected Button mCloseButton;
    protected AbsListView mContent;
    protected Launcher mLauncher;
    protected DragController mDragger;
    protected ApplicationInfo mDragItem;
    protected FolderInfo mInfo;
    protected TextView mFolderText;
    
    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turns off ViewGroup's always-drawn-with-cache mode for the children.
        setAlwaysDrawnWithCacheEnabled(false);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mContent = (AbsListView) findViewById(R.id.folder_content);
        mContent.setOnItemClickListener(this);
        mContent.setOnItemLongClickListener(this);

        // Clearing the id after the lookup means a later search for R.id.folder_content no longer
        // matches this list.
        mContent.setId(View.NO_ID);

        mCloseButton = (Button) findViewById(R.id.close_button);
        mCloseButton.setOnClickListener(this);
        mCloseButton.setOnLongClickListener(this);

        // mFolderText is looked up only when the build locale check returns 1; otherwise it stays
        // null.
        if (BuildLocaleChecker.getBuildLocale() == 1)
            mFolderText = (TextView) findViewById(R.id.folder_text);
    }
    
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // The cast requires the adapter to return ApplicationInfo entries.
        ApplicationInfo app = (ApplicationInfo) parent.getItemAtPosition(position);
        mLauncher.startActivitySafely(app.getIntent());
    }    
    
    public void onClick(View v) {
        close();
    }    
    
    public boolean onLongClick(View v) {
        close();
        mLauncher.showRenameFolderDialog(mInfo); 
        return true;
    }
    
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Outside touch mode, returning false leaves the long press unhandled, so no drag starts.
        if (!view.isInTouchMode()) {
            return false;
        }

        ApplicationInfo app = (ApplicationInfo) parent.getItemAtPosition(position);
        // The drag starts from the item view before close removes the panel from its parent;
        // onPreDragStart hides the source view only for action 0, so this action leaves it
        // visible.
        mDragger.startDragFromView(view, this, new LauncherDragInfo(app), 1);
        close();
        mDragItem = app;
        
        return true;
    }
    
        
    public void setDragger(DragController dragger) {
        mDragger = dragger;
    }
    
    public void onPreDragStart(View view, int dragAction) {
        if (dragAction == 0){
            view.setVisibility(View.INVISIBLE);
        }
    }
    
    public void onDropCompleted(View target, float x, float y, float xOffset, float yOffset, boolean success, Object info) {
    }
    
    
    void setContentAdapter(BaseAdapter adapter) {
        mContent.setAdapter(adapter);
    }

    ListAdapter getContentAdapter() {
        return mContent.getAdapter();
    }
    
    /**
     * The cast relies on the adapter having come through setContentAdapter, which takes only a
     * BaseAdapter.
     */
    void notifyDataSetChanged() {
        ((BaseAdapter)mContent.getAdapter()).notifyDataSetChanged();
    }

    void setLauncher(Launcher launcher) {
        mLauncher = launcher;
    }
    
    FolderInfo getInfo() {
        return mInfo;
    }
    
    void onOpen() {
        // Re-lays out the list so it measures against the panel's current state when shown.
        mContent.requestLayout();
    }
    
    void close() {
        // The flag is cleared even when the panel has no parent to leave.
        mInfo.opened = false;

        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
            // A new GL frame is requested so the removal shows on screen.
            GLSurfaceViewGroup.requestFrame(parent);
        }
    }
    
    void bind(FolderInfo info) {
        mInfo = info;
        // The close button shows the folder's title.
        mCloseButton.setText(info.getTitle());
   }
}
