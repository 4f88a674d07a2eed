/*
 * Shows a drop folder's expanded contents: a GridView of the folder's applications, plus an
 * invisible 100x100 close region in the top-right corner. Touches in that region are consumed, and
 * a release there calls onDismiss on the ActionListener. Item clicks and long presses on the grid
 * are forwarded to the listener along with this view. During drags, the owner uses
 * getViewForAppInfo to find a cell by its application and setChildState to show or hide every
 * cell.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

public class LauncherManagerFolderView extends FrameLayout implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	protected GridView mContent;
	private RegionInfo mRegions = new RegionInfo();
	private ActionListener mListener;

	public static interface ActionListener {
		void onItemClick(AdapterView<?> aAdapter, View aView,
				int aPosition, long aId, LauncherManagerFolderView aFolderView);
		boolean onItemLongClick(AdapterView<?> aAdapter, View aView,
				int aPosition, long aId, LauncherManagerFolderView aFolderView);
		void onDismiss(LauncherManagerFolderView aFolderView);
	}
	
	public LauncherManagerFolderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean aChanged, int aLeft, int aTop, int aRight, int aBottom) {
		super.onLayout(aChanged, aLeft, aTop, aRight, aBottom);

		// The region list is rebuilt on every layout so the close square follows the current
		// width.
		mRegions.clear();
		
		// hook close button
		PointF closeBtnSize = new PointF(100, 100);
		RectF closeBtn = new RectF(getWidth() - closeBtnSize.x, 0, getWidth(), closeBtnSize.y);
		
		mRegions.addF(0, closeBtn);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mContent = (GridView)findViewById(R.id.lmContentFolderView);
		mContent.setAdapter(new LauncherManagerFolderViewAdapter(mContext));
		mContent.setOnItemClickListener(this);
		mContent.setOnItemLongClickListener(this);
	}
	
	public void setActionListener(ActionListener aListener) {
		mListener = aListener;
	}
	
	class LauncherManagerFolderViewAdapter extends ApplicationsAdapter {

		public LauncherManagerFolderViewAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 再利用してそのまま返す
			View view = super.getView(position, convertView, parent);
			// Cells are not clickable but are long-clickable, so long presses reach
			// onItemLongClick and start drags.
			view.setClickable(false);
			view.setLongClickable(true);

			if (view instanceof MenuItemView) {
				((MenuItemView)view).setDeleteBadgeOn(false);
				((MenuItemView)view).setIgnoreDrawableStateChanges(true);
			}
			
			return view;
		}
	}

	@Override
	public void dispatchDraw(Canvas c) {
		// not drawn here.
	}

	@Override
	public boolean onTouchEvent(MotionEvent aEv) {
		return touchEventHandler(aEv);
	}
	
	/**
	 * Using the same handler for interception takes close-region touches away from the grid before
	 * its cells see them.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent aEv) {
		// hook inside touch event
		return touchEventHandler(aEv);
	}

	/**
	 * Returns false outside the region so the grid gets the touch. Inside, a down returns true to
	 * keep the gesture, and an up on region 0 dismisses. With width 480, a touch at (400,50) hits
	 * and one at (370,50) misses.
	 */
	private boolean touchEventHandler(MotionEvent aEv) {
		if (mListener == null) {
			return false;
		} else {
			PointF pt = new PointF(aEv.getX(), aEv.getY());
			
			int index = mRegions.getF(pt);
			if (index == -1) {
				return false;
			} else {
				int action = aEv.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					return true;
				}
				else if (MotionEvent.ACTION_UP == action) {
					// in region
					switch (index) {
					case 0:
						mListener.onDismiss(this);
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public ApplicationsAdapter getAppAdapter() {
		ListAdapter adapter = mContent.getAdapter();
		if (adapter instanceof ApplicationsAdapter) {
			return (ApplicationsAdapter)adapter;
		}
		else {
			return null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> aAdapter, View aView,
			int aPosition, long aId) {
		if (mListener != null) {
			mListener.onItemClick(aAdapter, aView, aPosition, aId, this);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> aAdapter, View aView,
			int aPosition, long aId) {
		if (mListener == null) {
			return false;
		} else {
			// Long presses are forwarded only in touch mode.
			if (aView.isInTouchMode()) {
				return mListener.onItemLongClick(aAdapter, aView, aPosition, aId, this);
			} else {
				return false;
			}
		}
	}

	public View getViewForAppInfo(ApplicationInfo aInfo) {
		// get View for specified ApplicationInfo
		for (int i=mContent.getChildCount()-1; i >=0 ; i--) {
			View v = mContent.getChildAt(i);
			
			Object tag = v.getTag();
			if (tag == aInfo) {
				return v;
			}
		}
		return null;
	}
	
	public void invalidate() {
		GLSurfaceViewGroup.requestFrame(this);
	}

	public void setChildState(int aVisibility) {
		// Affects only cells the grid currently has as children.
		for (int i=mContent.getChildCount()-1; i >=0 ; i--) {
			View v = mContent.getChildAt(i);
			
			v.setVisibility(aVisibility);
		}
	}
}
