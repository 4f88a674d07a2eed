/*
 * Lays out a row of index strips beside a list and turns drags over them into list jumps and a
 * popup that shows the chosen prefix. A drag can only begin on level 0, claimed on ACTION_DOWN;
 * moves then open deeper strips, each holding the distinct next characters of list items that
 * match the prefix built so far. Every change of selection updates the popup and moves the list to
 * the first item, in Collator order, not less than the prefix. The drag level, the last popup
 * length and two caches of start positions keyed by first character are shared state; the caches
 * are cleared whenever the adapter is set or changes. onFinishInflate must run first, since it
 * collects the strips, the popup surface and the list.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.text.Collator;
import java.util.ArrayList;

/**
 * As a scroll listener it presses and unpresses level 0 while the list scrolls; as DispatchDrawGL
 * it draws its children through the enclosing GL surface group.
 */
public class GLFastScrollListView extends ViewGroup implements
		AbsListView.OnScrollListener, GLSurfaceViewGroup.DispatchDrawGL {
	private static String LOG_TAG = "GLFastScrollListView";

	private RectF mFastScrollIndexGrpBoundary = new RectF();
	private PointF mLastMovePt = new PointF();
	/**
	 * Level that receives moves; -1 means no drag, and onTouchEvent then ignores every event.
	 */
	private int mCurrentFastScrollIndexView = -1;
	/**
	 * Length of the last popup text; -1 forces the next updatePopup to resize and restyle the
	 * popup.
	 */
	private int mLastSelLen = -1;
	private int mFirstCharColor = Color.BLACK;

	// 0 places the index views on the left, 1 on the right
	private int mFastScrollIndexGravity = 1;
	/**
	 * Maps a first character to the adapter position found for it in non-exact mode, and is used
	 * by updateList to start its search there.
	 */
	private SparseIntArray mListBestMatchIndices = new SparseIntArray();
	/**
	 * Maps a first character to the position of the first item that starts with exactly that
	 * character, and is used to start the next-level scan.
	 */
	private SparseIntArray mListExactMatchIndices = new SparseIntArray();

	private ArrayList<GLFastScrollIndexView> mFastScrollIndexViews = new ArrayList<GLFastScrollIndexView>();
	private GLListView mListView = null;
	private GLTextSurface mFastScrollTextView = null;

	/**
	 * Popup size grows with selection length: width = mPopupWidth + (len - 1) * mPopupWidthInc, so
	 * a base of 60 with an increment of 20 gives 100 for three characters.
	 */
	private float mPopupWidth = 0;
	private float mPopupHeight = 0;
	private float mPopupWidthInc = 0;
	private float mPopupHeightInc = 0;
	/**
	 * The searches below stop at the first item that is not less than the key, so they rely on the
	 * adapter being sorted in this Collator's order.
	 */
	private Collator mCollator = Collator.getInstance();

	public GLFastScrollListView(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);

		TypedArray a = aContext.obtainStyledAttributes(aAttrs,
				R.styleable.GLFastScrollListView);
		mFastScrollIndexGravity = a.getInt(R.styleable.GLFastScrollListView_fastScrollIndexGravity, 1);
		mPopupWidth = a.getDimension(R.styleable.GLFastScrollListView_popupWidth, 0);
		mPopupHeight = a.getDimension(R.styleable.GLFastScrollListView_popupHeight, 0);
		mPopupWidthInc = a.getDimension(R.styleable.GLFastScrollListView_popupWidthInc, 0);
		mPopupHeightInc = a.getDimension(R.styleable.GLFastScrollListView_popupHeightInc, 0);
		mFirstCharColor = a.getColor(R.styleable.GLFastScrollListView_firstCharColor, Color.BLACK);
		a.recycle();
	}

	// return current selection string for a level
	// if not initialized, return null
	private String getSelection(int aLevel) {
		// Joins the current character of levels 0 through aLevel; a level with no current
		// character makes the whole result null.
		StringBuffer res = new StringBuffer();
		int l = 0;

		for (l = 0; l <= aLevel; ++l) {
			GLFastScrollIndexView view = mFastScrollIndexViews.get(l);
			Character ch = view.getCurrentChar();
			if (null == ch)
				return null;
			res.append(ch);
		}
		return res.toString();
	}

	// get next level selection string
	// assuming currentSel is valid
	private String getNextLevelIndexStr(int aViewIndex, String aCurrentSel) {
		String currentSel = aCurrentSel;
		if (null == currentSel)
			currentSel = getSelection(aViewIndex);
		if (null == currentSel)
			return null;

		// Only the first character is cached, so the scan starts at the first item whose first
		// character equals it exactly.
		char firstChar = currentSel.charAt(0);
		int startingIndex = mListExactMatchIndices.get(firstChar, -1);
		if (-1 == startingIndex) {
			startingIndex = getMatchingIndex(
					Character.toString(firstChar), -1, -1, true);
			if (-1 == startingIndex)
				return null;
			mListExactMatchIndices.put(firstChar, startingIndex);
		}

		BaseAdapter adapter = (BaseAdapter) mListView.getAdapter();
		int len = adapter.getCount();
		Object obj;
		String item;
		StringBuffer res = new StringBuffer();
		int itemLen = 0;
		int currentSelLen = currentSel.length();
		char curChar = 0;

		// Items shorter than or equal in length to the prefix are skipped, items whose prefix
		// sorts lower are passed over, and the first higher prefix ends the scan. For example,
		// with prefix "B" and items "Ba", "Bb", "Be", "Bea", the result is "abe".
		for (int i = startingIndex; i < len; ++i) {
			obj = adapter.getItem(i);
			if (obj instanceof SimpleTextIconItem) {
				SimpleTextIconItem staItem = (SimpleTextIconItem) obj;
				item = staItem.getText().toString();
				itemLen = item.length();
				if (itemLen > currentSelLen) {
					int compRes = 0;
					if ((compRes = mCollator.compare(item.substring(0,
							currentSelLen), currentSel)) > 0)
						break;
					else if (compRes >= 0) {
						// skip duplicates
						curChar = item.charAt(currentSelLen);
						// Duplicates are found by searching the string built so far, so characters
						// keep the order of their first appearance.
						if (-1 != res.indexOf(Character.toString(curChar)))
							continue;
						res.append(curChar);
					}
				}
			}
		}

		// Null when no item extends the prefix, which makes showNextLevel stop opening levels.
		return ((res.length() < 1) ? null : res.toString());
	}

	// get a matching index within the Adapter
	// aStr is the string to match
	// aAdapterStartIndex means start position in the Adapter
	// aAdapterEndIndex means end position in the Adapter, inclusive
	// aExact means compare only the item's prefix of aStr's length
	// return the first index whose item is not less than aStr,
	// or -1 for an exact match that is not found
	private int getMatchingIndex(String aStr, int aAdapterStartIndex,
			int aAdapterEndIndex, boolean aExact) {
		BaseAdapter adapter = (BaseAdapter) mListView.getAdapter();
		// last valid index
		int lastIndex = adapter.getCount() - 1;
		Object obj;
		String itemStr;
		int start = 0;
		int end = 0;
		int i = 0;
		int compRes = -1;
		int strLen = aStr.length();

		// range determination
		if (aAdapterStartIndex < 0 || aAdapterStartIndex > lastIndex)
			start = 0;
		else
			start = aAdapterStartIndex;

		if (aAdapterEndIndex < 0 || aAdapterEndIndex > lastIndex)
			end = lastIndex;
		else
			end = aAdapterEndIndex;

		for (i = start; i <= end; ++i) {
			obj = adapter.getItem(i);
			if (obj instanceof SimpleTextIconItem) {
				SimpleTextIconItem staItem = (SimpleTextIconItem) obj;
				itemStr = staItem.getText().toString();
				// Exact mode compares only the item's first strLen characters, so "Apple" matches
				// the key "A".
				if (aExact)
					itemStr = itemStr.substring(0, strLen);
				compRes = mCollator.compare(itemStr, aStr);
				if (compRes >= 0)
					break;
			}
		}

		// compRes keeps the last comparison made, so exact mode gives -1 unless the scan stopped
		// on an equal prefix.
		if (aExact && 0 != compRes)
			return -1;

		// When no item is large enough, i ends one past end; with 10 items and the default range
		// this returns 10.
		return i;
	}

	private boolean updateList(boolean aMoveToTop, String aSelStr) {
		int pos = 0;
		if (aMoveToTop)
			pos = 0;
		else {
			char firstChar = aSelStr.charAt(0);
			// A missing cache entry is filled from a full non-exact search, and later selections
			// with the same first character start from it.
			int startingIndex = mListBestMatchIndices.get(firstChar, -1);
			if (-1 == startingIndex) {
				startingIndex = getMatchingIndex(Character.toString(firstChar),
						-1, -1, false);
				mListBestMatchIndices.put(firstChar, startingIndex);
			}

			pos = getMatchingIndex(aSelStr, startingIndex, -1, false);
		}

		// pos may be one past the last item when every item sorts before the selection.
		mListView.setSelectionFromTop(pos, 0);

		return true;
	}

	// update popup text
	private boolean updatePopup(String aSelStr) {
		if (null == mFastScrollTextView)
			return false;

		int newLen = aSelStr.length();

		// Size and colour styles change only when the length changes; a new drag resets
		// mLastSelLen so the first update always applies them.
		if (newLen != mLastSelLen) {
			PointF newSize = new PointF(mPopupWidth
					+ (newLen - 1) * mPopupWidthInc, mPopupHeight
					+ (newLen - 1) * mPopupHeightInc);
			mFastScrollTextView.setDrawBounds(newSize);

			mFastScrollTextView.clearStyles();
			// For selections longer than one character, style 0 takes mFirstCharColor and style 1
			// the surface's current text color.
			if (newLen > 1) {
				int defColor = mFastScrollTextView.getTextColor();

				// set first char's color
				mFastScrollTextView.setStyle(0,
						new ForegroundColorSpan(mFirstCharColor));
				mFastScrollTextView.setStyle(1,
						new ForegroundColorSpan(defColor));
			}
			mLastSelLen = newLen;
		}

		if (mFastScrollTextView.getVisibility() != VISIBLE)
			mFastScrollTextView.setVisibility(VISIBLE);
		mFastScrollTextView.setText(aSelStr);

		return true;
	}

	// feed a point to a FastScrollIndexView pointed by aViewIndex
	private boolean feedPtToIndexView(int aViewIndex, PointF aPt) {
		GLFastScrollIndexView v = mFastScrollIndexViews
				.get(aViewIndex);
		PointF relPt = new PointF();

		relPt.set(aPt);
		relPt.x -= v.getLeft();
		relPt.y -= v.getTop();

		int res = v.feedPt(aPt);
		String currentSel = null;

		// Results 1 and 2 mean the selection changed; 2 also sends the list to position 0, and any
		// other result leaves popup and list alone.
		if ((2 == res) || (1 == res)) {
			currentSel = getSelection(aViewIndex);
			if (null != currentSel) {
				updatePopup(currentSel);
				updateList((2 == res), currentSel);
			}
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent aEv) {
		boolean res = false;

		// Without strips nothing is ever intercepted, so onTouchEvent never starts a drag.
		if (mFastScrollIndexViews.size() < 1)
			return res;

		switch (aEv.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only ACTION_DOWN is checked here; once it returns true, the rest of the gesture
			// reaches onTouchEvent.
			PointF pt = new PointF(aEv.getX(), aEv.getY());

			// see if the point is within the index group
			if (mFastScrollIndexGrpBoundary.contains(pt.x, pt.y)) {
				// check if the first view contains the pt
				GLFastScrollIndexView v = mFastScrollIndexViews.get(0);
				if (v.getVisibility() == VISIBLE && v.contains(pt)) {
					mLastSelLen = -1;
					if (feedPtToIndexView(0, pt)) {
						mCurrentFastScrollIndexView = 0;
						v.setPressedImmediate(true);
						res = true;
					}
				}
			}
			break;
		}

		return res;
	}

	private boolean handleUp(PointF aPt) {
		int l = 0;

		// Walks from the current level back to 0; deeper levels are hidden at once, while level 0
		// stays visible and is unpressed with a delay.
		for (l = mCurrentFastScrollIndexView; l >= 0; --l) {
			GLFastScrollIndexView v = mFastScrollIndexViews.get(l);
			v.clearCurrentChar();

			if (l > 0) {
				v.setPressedImmediate(false);
				v.setVisibility(INVISIBLE);
			} else
				v.unPressDelayed();
		}
		if (null != mFastScrollTextView)
			mFastScrollTextView.setVisibility(INVISIBLE);
		mCurrentFastScrollIndexView = -1;
		mLastSelLen = -1;

		return true;
	}

	private boolean showNextLevel(PointF aPt, String aCurrentStr,
			int aViewIndex) {
		// Level 0 is never opened here, since its characters are not built from a previous level.
		if (aViewIndex < 1)
			return false;

		// The characters of level aViewIndex come from the selection held by the level before it.
		String nextLevelStr = getNextLevelIndexStr(aViewIndex - 1, aCurrentStr);
		if (null == nextLevelStr)
			return false;

		GLFastScrollIndexView v = mFastScrollIndexViews.get(aViewIndex);
		PointF relPt = new PointF();
		float indexY = 0;

		relPt.set(aPt);
		relPt.x -= v.getLeft();
		// set y to the position of the last found index character
		indexY = mFastScrollIndexViews.get(aViewIndex - 1)
				.getMidYForCurrentChar();
		// A result of -1 means the previous level has no current character; otherwise the new
		// strip is placed in line with that character's middle.
		if (-1 != indexY)
			relPt.y = indexY;
		else
			relPt.y -= v.getTop();

		v.setVisibility(VISIBLE);
		v.setPressedImmediate(true);
		v.setIndexStr(nextLevelStr, relPt);

		return true;
	}

	private boolean handleMove(PointF aPt) {
		GLFastScrollIndexView v = mFastScrollIndexViews.get(mCurrentFastScrollIndexView);
		int relation = 0; // -1 means toward previous levels, 1 toward next levels

		// Gravity decides which side is deeper. With gravity 1 the strips stack leftward, so
		// passing the current strip's left edge means moving to a deeper level and passing its
		// right edge means moving back.
		switch (mFastScrollIndexGravity) {
		case 0:
			if (aPt.x > v.getRight())
				relation = 1;
			else if (aPt.x < v.getLeft())
				relation = -1;
			break;
		case 1:
			if (aPt.x < v.getLeft())
				relation = 1;
			else if (aPt.x > v.getRight())
				relation = -1;
			break;
		}

		// only go to the next level when the last point was inside the current level
		if (relation == 1
				&& !mFastScrollIndexViews.get(
						mCurrentFastScrollIndexView).contains(mLastMovePt))
			relation = 0;

		if (relation < 0) {
			// move back, hiding the levels that do not contain the point
			int l = 0;

			// Stops at the first level that contains the point. If none does, every level above 0
			// is hidden and level 0 becomes current.
			for (l = mCurrentFastScrollIndexView; l >= 0; --l) {
				v = mFastScrollIndexViews.get(l);
				if (v.contains(aPt)) {
					// found the level containing the point
					mCurrentFastScrollIndexView = l;
					break;
				}
				if (l > 0) {
					v.setVisibility(INVISIBLE);
					v.clearCurrentChar();
				}
			}
			// l reaches -1 only when no level held the point; all levels above 0 are then hidden
			// and level 0 becomes current.
			if (l < 0)
				mCurrentFastScrollIndexView = 0;
		} else if (relation > 0) {
			if (!v.isPreMatching()) {
				// move further down
				// see if we need go more down
				int size = mFastScrollIndexViews.size();

				// Each opened level becomes current, so if it does not hold the point, the loop
				// opens the next one from its selection.
				for (int l = mCurrentFastScrollIndexView + 1; l < size; ++l) {
					if (!showNextLevel(aPt, null, l))
						break;
					// update current level
					mCurrentFastScrollIndexView = l;
					// The loop stops at the first opened level that holds the point. Otherwise it
					// keeps opening levels until showNextLevel fails.
					if (mFastScrollIndexViews.get(l).contains(aPt))
						break;
				}
			}
		}

		// Stored before feeding, so the next move checks its deeper-level rule against this point.
		mLastMovePt.set(aPt);

		// The point always goes to whichever level is current after the changes above.
		feedPtToIndexView(mCurrentFastScrollIndexView, aPt);

		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent aEv) {

		if (mCurrentFastScrollIndexView < 0)
			return false;

		PointF pt = new PointF(aEv.getX(), aEv.getY());
		boolean res = false;

		switch (aEv.getAction()) {
		// Returning true on ACTION_DOWN keeps the rest of the gesture coming here.
		case MotionEvent.ACTION_DOWN:
			res = true;
			break;
		case MotionEvent.ACTION_MOVE:
			res = handleMove(pt);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			res = handleUp(pt);
			break;
		}

		return res;
	}

	@Override
	protected void onMeasure(int aWidthMeasureSpec, int aHeightMeasureSpec) {
		super.onMeasure(aWidthMeasureSpec, aHeightMeasureSpec);

		// measure child
		super.measureChildren(aWidthMeasureSpec, aHeightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean aChanged, int aLeft, int aTop, int aRight,
			int aBottom) {

		// This RectF only holds the four padding values; its right and bottom are paddingRight and
		// paddingBottom, not edges.
		RectF padding = new RectF(getPaddingLeft(), getPaddingTop(),
				getPaddingRight(), getPaddingBottom());

		PointF availSize = new PointF(getMeasuredWidth()
				- (padding.left + padding.right), getMeasuredHeight()
				- (padding.top + padding.bottom));

		RectF availRect = new RectF(padding.left, padding.top, padding.left
				+ availSize.x, padding.top + availSize.y);

		float xOffset = 0;
		// full width of index view group
		float indexGroupWidth = 0;

		final int count = getChildCount();

		PointF childSize = new PointF();
		RectF child = new RectF();

		// A layout change ends any drag and forces the popup to be restyled.
		if (aChanged) {
			mCurrentFastScrollIndexView = -1;
			mLastSelLen = -1;
		}

		// set the starting point
		switch (mFastScrollIndexGravity) {
		case 0:
			xOffset = padding.left;
			break;
		case 1:
			// Right gravity starts at the right edge of the padded area, so children stack leftward
			// from there.
			xOffset = availRect.right;
			break;
		}

		// Strips are placed side by side at the top of the padded area in child order, with the
		// first one at the edge; other children are centred. With gravity 1, a right edge of 300
		// and strips 40 wide, the first spans 260 to 300 and the second 220 to 260.
		for (int i = 0; i < count; i++) {
			View v = getChildAt(i);
			childSize.set(v.getMeasuredWidth(), v.getMeasuredHeight());
			if (v instanceof GLFastScrollIndexView) {
				// calculate positions
				indexGroupWidth += childSize.x;
				switch (mFastScrollIndexGravity) {
				case 0:
					v.layout((int) xOffset, (int) padding.top,
							(int) (xOffset + childSize.x),
							(int) (padding.top + childSize.y));
					xOffset += childSize.x;
					break;
				case 1:
					v.layout((int) (xOffset - childSize.x),
							(int) padding.top, (int) xOffset,
							(int) (padding.top + childSize.y));
					xOffset -= childSize.x;
					break;
				}
			} else {
				SamsungUtils.centerChildInParent(child, availRect, childSize);
				v.layout((int) child.left, (int) child.top, (int) child.right,
						(int) child.bottom);
			}
		}

		// calculate index group boundary
		switch (mFastScrollIndexGravity) {
		case 0:
			mFastScrollIndexGrpBoundary.set(padding.left, padding.top,
					padding.left + indexGroupWidth, availRect.bottom);
			break;
		case 1:
			mFastScrollIndexGrpBoundary.set(availRect.right - indexGroupWidth,
					padding.top, availRect.right, availRect.bottom);
			break;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Child order sets the level order of the strips, and only the first GLTextSurface becomes
		// the popup.
		mFastScrollTextView = null;

		final int count = getChildCount();

		// establish index views
		for (int i = 0; i < count; i++) {
			View v = getChildAt(i);

			if (v instanceof GLFastScrollIndexView) {
				GLFastScrollIndexView gfsiv = (GLFastScrollIndexView) v;
				mFastScrollIndexViews.add(gfsiv);
			}

			if (v instanceof GLTextSurface && null == mFastScrollTextView)
				mFastScrollTextView = (GLTextSurface) v;
		}

		// disable wiggling for the front index view
		if (mFastScrollIndexViews.size() > 0)
			mFastScrollIndexViews.get(0).setAllowWiggle(false);

		// The list must be a child with this id; findViewById returns null otherwise, and the next
		// call throws.
		mListView = (GLListView) this.findViewById(R.id.app_menu_listview);
		mListView.setOnScrollListener(this);
	}

	public boolean dispatchDrawGL(GLCanvas aGLCanvas) {

		boolean res = false;

		GLSurfaceViewGroup glSurfaceViewGroup = GLSurfaceViewGroup
				.findGLSurfaceViewGroup(this);

		// Outside a GL surface group nothing is drawn and false is returned; save and restore keep
		// the added transform from leaking to later draws.
		if (null != glSurfaceViewGroup) {
			// do dispatchDraw for itself and its child
			aGLCanvas.save();
			aGLCanvas.addTransRefSelf(this);
			res = glSurfaceViewGroup.drawChildrenDeep(aGLCanvas, this, 0, 0);
			aGLCanvas.restore();
		}

		return res;
	}

	public void notifyDataChanged() {
		if (null != mListView) {
			BaseAdapter adapter = (BaseAdapter)mListView.getAdapter();
			adapter.notifyDataSetChanged();
			// Cached positions and deeper index strings would be stale after the data changes, so
			// they are dropped.
			updateViewIndexes(adapter);
		}
	}

	public void setAdapter(BaseAdapter aAdapter) {
		if (null != mListView) {
			mListView.setAdapter(aAdapter);
			updateViewIndexes(aAdapter);
		}
	}

	private boolean updateViewIndexes(BaseAdapter aAdapter) {
		// clear search history
		mListBestMatchIndices.clear();
		mListExactMatchIndices.clear();

		int size = mFastScrollIndexViews.size();
		for (int i = 0; i < size; i++) {
			GLFastScrollIndexView v = mFastScrollIndexViews.get(i);
			v.clearCurrentChar();
			// Deeper levels lose their index strings, while level 0 keeps its characters and only
			// loses its selection.
			if (i > 0)
				v.setIndexStr(null, null);
		}

		return true;
	}

	@Override
	public void onScroll(AbsListView aView, int aFirstVisibleItem,
			int aVisibleItemCount, int aTotalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView aView, int aScrollState) {
		// Level 0 is shown pressed while the list scrolls and is unpressed with a delay once it
		// comes to rest.
		if (mFastScrollIndexViews.size() > 0) {
			GLFastScrollIndexView v = mFastScrollIndexViews.get(0);

			if (aScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				v.unPressDelayed();
			else
				v.pressDelayed();
		}
	}
}
