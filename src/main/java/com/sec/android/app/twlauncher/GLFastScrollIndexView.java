/*
 * Draws a vertical strip of index characters that is rendered through a GL child surface, and maps
 * touch positions onto its cells. When the index string has more characters than there are rows in
 * the view's height, computeWorkingStr condenses it into groups joined by a separator character.
 * computeBounds then places the strip relative to a touch point. updateBounds runs both steps and
 * stores the result in mWorkingStr and mDrawBounds, which feedPt, getCurrentChar,
 * getMidYForCurrentChar and draw all read. Press state changes go through delayed runnables and
 * are faded by an alpha animation that dispatchDrawGL applies, and every invalidate call is
 * rerouted to re-upload the surface and request a GL frame.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class GLFastScrollIndexView extends View implements GLSurfaceViewGroup.DispatchDrawGL {

	private float mTouchAlpha = 1f; // cell alpha while pressed
	private float mNormalAlpha = 1f; // cell alpha while not pressed


	/**
	 * Values below 1 make getCellHeight fall back to the font's full top-to-bottom extent.
	 */
	private float mCellHeight = -1f;  // comes from xml
	
	/**
	 * The string actually drawn: either the whole index string or its condensed form with
	 * separators. It is rebuilt by each updateBounds call.
	 */
	private StringBuffer mWorkingStr = new StringBuffer();
	private String mIndexStr = null;
	
	private TextPaint mTextPaint = new TextPaint();

	/**
	 * Indexes mWorkingStr, not mIndexStr, so after condensing it does not match a position in the
	 * original string.
	 */
	private int mCurrentIndex = -1; // pointer to the character  the touch currently points to.
	
	// the following 3 from xml string. Delays in msecs.
	private int mPressDelay = 200;
	private int mUnpressDelay = 1000;
	private int mAlphaAnimDuration = 500;
	
	private GLChildSurface mSurface = new GLChildSurface(this);
	
	private char mOverflowGrpSepChar = '.'; // comes from xml.
	private boolean mFirstCharPreMatches = false; // comes from xml.
	private boolean mTextUppercase = false;		  // comes from xml.

	private boolean mAllowWiggle = true;
	
	/**
	 * Measured once in the constructor with the final text size; draw lifts each separator by this
	 * height.
	 */
	private Rect mOverflowGrpSepCharBounds = new Rect();
	
	/**
	 * The strip's rectangle in view coordinates, including padding; cell i starts at top +
	 * paddingTop + i * cellHeight.
	 */
	private RectF mDrawBounds = new RectF();
				
	private UnPressRunnable mToUnPressedState = new UnPressRunnable();
	private PressRunnable mToPressedState = new PressRunnable();

	private ScalarAnimator mAlphaAnim = new ScalarAnimator();

	private Drawable mBg = null;

	// font metrics used to position the text.
	private Paint.FontMetrics mTextMetrics = mTextPaint.getFontMetrics();
	private int mTextColor;
	private int mSelTextColor;

	
	/**
	 * This constructor reads no attributes, so mIndexStr stays null and updateBounds returns false
	 * until setIndexStr is called; both text colors stay 0, which is fully transparent.
	 */
	public GLFastScrollIndexView(Context context) {
		super(context);
	}

	public GLFastScrollIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);		
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GLFastScrollIndexView);		
		
        mAlphaAnimDuration = a.getInteger(R.styleable.GLFastScrollIndexView_alphaAnimDuration, 500);
        mPressDelay = a.getInteger(R.styleable.GLFastScrollIndexView_pressDelay, 200);
        mUnpressDelay = a.getInteger(R.styleable.GLFastScrollIndexView_unpressDelay, 1000);
        mFirstCharPreMatches = a.getBoolean(R.styleable.GLFastScrollIndexView_firstCharPreMatches, false);
        mTextUppercase = a.getBoolean(R.styleable.GLFastScrollIndexView_textUppercase, false);
        
        mCellHeight = a.getDimension(R.styleable.GLFastScrollIndexView_cellHeight, -1f);
		
        mTouchAlpha = a.getFloat(R.styleable.GLFastScrollIndexView_touchAlpha, 1.0f);		
        mNormalAlpha = a.getFloat(R.styleable.GLFastScrollIndexView_normalAlpha, 1.0f);
        
        // Only the first character of the attribute string is used as the separator.
        String temp = a.getString(R.styleable.GLFastScrollIndexView_overflowGroupSeparator);
        if (temp != null) { // set to '.' by default.
        	mOverflowGrpSepChar = temp.charAt(0);
        }
        
        mBg = a.getDrawable(R.styleable.GLFastScrollIndexView_indexBackground);
        
        // A default of -1 is the ARGB int for opaque white.
        mTextColor = a.getColor(R.styleable.GLFastScrollIndexView_textColor, -1);
        mSelTextColor = a.getColor(R.styleable.GLFastScrollIndexView_selectedTextColor, -1);
        
        String typeFace = a.getString(R.styleable.GLFastScrollIndexView_textTypeface);
        if (typeFace == null) typeFace = "default";
        int typeFaceStyle = a.getInteger(R.styleable.GLFastScrollIndexView_textStyle, Typeface.NORMAL);
        mTextPaint.setTypeface(Typeface.create(typeFace, typeFaceStyle));
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(a.getDimension(R.styleable.GLFastScrollIndexView_textSize, 10f));

        // Re-read here because the field initializer captured the metrics of the paint before its
        // typeface and size were set.
        mTextMetrics = mTextPaint.getFontMetrics();

        char[] ch = { mOverflowGrpSepChar };
        mTextPaint.getTextBounds(ch, 0, ch.length, mOverflowGrpSepCharBounds);

        mIndexStr = a.getString(R.styleable.GLFastScrollIndexView_indexString);
        a.recycle();
	}

	/**
	 * aPt is passed on to compute, which moves its y up by half a cell in place.
	 */
	public void setIndexStr(String aStr, PointF aPt) {
		mIndexStr = aStr;
		// causes a relayout.
		updateBounds(aPt);
	}

	/**
	 * Clears the working string and current index first, so if compute fails nothing is drawn but
	 * the background, while mDrawBounds keeps its old value.
	 */
	public boolean updateBounds(PointF aPt) {
		mWorkingStr.setLength(0);
		mCurrentIndex = -1;
		
		if (mIndexStr == null) return false;
		
		PointF pt = aPt;
		// A null point becomes the origin; compute shifts it to minus half a cell, which is always
		// above the top padding, so computeBounds takes its top-anchored branch.
		if (pt == null) pt = new PointF();
		
		RectF bounds = new RectF();
		
		if (!compute(mIndexStr, mWorkingStr, bounds, pt, mAllowWiggle)) return false;
					
		if (mBg != null) mBg.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);

		mDrawBounds.set(bounds);
		
        invalidate();
		return true;
	}
	
	
	public void setAllowWiggle(boolean aWiggle) {
		mAllowWiggle = aWiggle;
	}
	
	/**
	 * getFontMetrics' top is negative, so -top + bottom gives the positive height; for example top
	 * -12 and bottom 3 give 15.
	 */
	public float getCellHeight() {
		if (mCellHeight < 1f) return -mTextMetrics.top + mTextMetrics.bottom;
		return mCellHeight;
	}
	
	/**
	 * Result codes: 4 means the strip is empty, 3 means the same cell or a separator cell
	 * (mCurrentIndex is left unchanged), 1 means a new character, and 2 means the new character is
	 * the pre-matching first one.
	 */
	public int feedPt(PointF aPt) {
		int result = 3; // no new match.
		
		int charIndex = getCellIndexForPt(mDrawBounds, aPt, mWorkingStr);
		
		if (charIndex == -1) result = 4;
		else if (charIndex != mCurrentIndex) {
			char ch = mWorkingStr.charAt(charIndex);
			if (ch != mOverflowGrpSepChar) {
				mCurrentIndex = charIndex;
				invalidate();
				result = mCurrentIndex == 0 && mFirstCharPreMatches ? 2 : 1;	 // it is a match. Result 2 happens if this is the first char and it is a pre-match
			}
		}
		return result;
	}
	
	public void clearCurrentChar() {
		mCurrentIndex = -1;
		invalidate();
	}
	
	
	/**
	 * Returns the stored character before any uppercase conversion, because mTextUppercase is
	 * applied only while drawing.
	 */
	public Character getCurrentChar() {
		if (mCurrentIndex < 0 || mCurrentIndex >= mWorkingStr.length()) return null;
		char ch = mWorkingStr.charAt(mCurrentIndex);
		if (ch == mOverflowGrpSepChar) return null;
		return new Character(ch);
	}
	
	/**
	 * getLeft and the other edges are in the parent's coordinates, so aPt must be in that space
	 * too.
	 */
	public boolean contains(PointF aPt) {
		RectF bounds = new RectF(getLeft(), getTop(), getRight(), getBottom());
		return bounds.contains(aPt.x,  aPt.y);
	}
	
	// is the first char a pre-match, and the current pt is on it.
	public boolean isPreMatching() {
		return mCurrentIndex == 0 && mFirstCharPreMatches;
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		Rect pad = new Rect(getPaddingLeft(), getPaddingTop(), 
							getPaddingRight(), getPaddingBottom());

		if (mBg != null) mBg.draw(canvas);

		if (mWorkingStr == null || mWorkingStr.length() < 1) return;
		
		float cellHt = getCellHeight();
		
		// gap centres the ascent-to-descent span inside the cell; for a cell of 20 and a text
		// height of 14 it is 3.
		float textHt = -mTextMetrics.ascent + mTextMetrics.descent;
		float gap = (cellHt - textHt) / 2f;

		int len = mWorkingStr.length();
		float width = getWidth() - (pad.left + pad.right);
		PointF pos = new PointF(pad.left  + width / 2f, mDrawBounds.top + getPaddingTop());
		
		char[] ch = new char[1];
		
		for (int i = 0; i < len; ++i) {
			// y is advanced first, so pos.y is the bottom of cell i, and the baseline sits descent
			// + gap above it.
			pos.y += cellHt;
			float drawY = pos.y - (mTextMetrics.descent + gap);
			ch[0] = mWorkingStr.charAt(i);
			
			if (mTextUppercase) ch[0] = Character.toUpperCase(ch[0]);
			
			// The selected color appears only while the view is pressed, even when mCurrentIndex
			// is set.
			if (i == mCurrentIndex && isPressed()) mTextPaint.setColor(mSelTextColor);
			else mTextPaint.setColor(mTextColor);
			
			if (ch[0] == mOverflowGrpSepChar) {				
				int bndsHt = mOverflowGrpSepCharBounds.height();
				drawY -= bndsHt;
			}
			
			canvas.drawText(ch, 0, ch.length, pos.x, drawY, mTextPaint);
		}
	}
	
	/**
	 * Example: 26 characters, a capacity of 10 and no pre-match give 3 groups of 26/3 = 8
	 * characters. The result is chars 0,sep,7 then 8,sep,15 then 16,sep,25, nine cells in all.
	 */
	private boolean computeWorkingStr(String aIndexStr, StringBuffer aWorkingStr, int aCapacity) {
		boolean result = true;
		
		int numWouldFit = aCapacity;
		
		if (aIndexStr.length() <= numWouldFit) {
			aWorkingStr.append(aIndexStr);
		}
		else {
			// If the first character is a pre-match it takes one cell of its own on top of the
			// minimum single group.
			int minNeeded = 3;   // one to print, 2 for separator on both sides.
			if (mFirstCharPreMatches) minNeeded++; // we need one more to point out that the char matches. Otherwise it is omitted.
			
			if (numWouldFit < minNeeded) return false; // error.

			int startIndex = 0;
			int len = aIndexStr.length();
							
			if (mFirstCharPreMatches) {
				aWorkingStr.append(aIndexStr.charAt(0)); ++startIndex; --numWouldFit;
			}
			
			// Each group uses three cells: a first character, a separator and a last character.
			int numPossibleGrps = (int) (numWouldFit / 3f);
			int charsPerGrp = (int) ((float) (len - startIndex) / numPossibleGrps);
			
			int index = startIndex;
			
			// This loop writes every group except the last one; the last group is closed with the
			// final character of the string, so the truncation in charsPerGrp never drops the end.
			for (int i = numPossibleGrps - 2; i >= 0; --i) {
				aWorkingStr.append(aIndexStr.charAt(index));
				aWorkingStr.append(mOverflowGrpSepChar);
				index += charsPerGrp - 1;
				aWorkingStr.append(aIndexStr.charAt(index));

				++index;
			}
			
			aWorkingStr.append(aIndexStr.charAt(index));
			aWorkingStr.append(mOverflowGrpSepChar);
			aWorkingStr.append(aIndexStr.charAt(len - 1));
		}
		return result;
	}
	
	// returns -1 if there is no current char.
	public float getMidYForCurrentChar() {
		// Example: index 3, cell 20, top 50 and padding 10 give 3*20 + 50 + 10 + 10 = 130.
		if (mCurrentIndex == -1) return -1;
		
		float cellHt = getCellHeight();
		
		return mCurrentIndex * cellHt + mDrawBounds.top + getPaddingTop() + cellHt / 2f;
	}
	
	/**
	 * Example: top 50, padding 10, y 125 and cell 20 give relY 65, which is cell 3. Points outside
	 * the strip are clamped to its first or last cell rather than rejected.
	 */
	private int getCellIndexForPt(RectF aBounds, PointF aPt, StringBuffer aWorkingStr) {
		int len = aWorkingStr.length();
		int result;
		
		if (len < 1) result = -1;
		else {
			float top = aBounds.top + getPaddingTop();
			float relY = aPt.y - top;

			result = (int) (relY / getCellHeight());
			
			if (result < 0) result = 0;
			else if (result >= len) result = len - 1;
		}
		
		return result;
	}
	
	/**
	 * Chooses among three placements: anchored at the top when the touch is above the padding,
	 * anchored at the bottom when it is below the usable area, and otherwise aligned with the
	 * touch. aCapacity is not read.
	 */
	private boolean computeBounds(int aLength, int aCapacity, RectF aBounds, PointF aTouchPt) {
		RectF padding = new RectF(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
		float ht = getHeight();		
		float cellHt = getCellHeight();
		float fitHt = aLength * cellHt;
		float padHt = padding.bottom + padding.top;

		float availHt = ht - padHt;
				
		aBounds.left = padding.left;
		aBounds.right = getWidth() - padding.right;
		
		if (aTouchPt.y < padding.top) {
			aBounds.top = 0f;
			aBounds.bottom = aBounds.top + padHt + fitHt;
		}
		else if (aTouchPt.y > (padding.top + availHt)) {
			aBounds.bottom = ht;
			aBounds.top = aBounds.bottom - (fitHt + padHt);			
		}
		else {
			// Counts the rows that fit between the touch y and the bottom padding.
			int charsWouldFitFromY = getCharsWouldFit(aTouchPt.y);
			
			if (aLength <= charsWouldFitFromY) {
				// format it on the pressed point.
				aBounds.top = aTouchPt.y - padding.top;
				aBounds.bottom = aBounds.top + padHt + fitHt;
			}
			else if (charsWouldFitFromY > 0) {
				// When only some rows fit, the bottom is set just past those rows below the touch
				// and the strip extends upward from there.
				aBounds.bottom = aTouchPt.y + (charsWouldFitFromY * cellHt) + padding.bottom;
				aBounds.top = aBounds.bottom - (fitHt + padHt);	
			}
			else {
				aBounds.bottom = ht;
				aBounds.top = aBounds.bottom - (fitHt + padHt);	
			}
		}
		return true;
	}

	/**
	 * Example: height 400, bottom padding 10, offset 100 and cell 20 give 290/20 = 14.5, which
	 * truncates to 14.
	 */
	private int getCharsWouldFit(float aYOffset) {
		float availHt = getHeight() - aYOffset - getPaddingBottom();
		
		float cellHt = getCellHeight();
		
		int charsWouldFit = (int) (availHt / cellHt);
		
		return charsWouldFit;
	}
	
	private boolean compute(String aIndexStr, StringBuffer aWorkingStr, RectF aDrawBounds, PointF aTouchPt, boolean aAllowWiggle) {
		boolean result = false;
		
		// the prelim computation of how many chars would fit excludes padding.
		int charsWouldFit = getCharsWouldFit(getPaddingTop());

		// Reserving one row leaves room for the one-cell upward shift below without pushing the
		// strip past the view edge.
		if (charsWouldFit < aIndexStr.length() && aAllowWiggle) {
			--charsWouldFit;  // account for a '.' ellipsis to be drawn. Decrement only if we allow this.
		}
		
		if (charsWouldFit >= 1) {
			PointF touchPt;
		
			aWorkingStr.ensureCapacity(charsWouldFit);
			
			if (computeWorkingStr(aIndexStr, aWorkingStr, charsWouldFit)) {
				// 1) for alignment purposes, shift the touch point up by half a cell.
				float cellHt = getCellHeight();
				float cellHtHalf = cellHt / 2f;
				
				// This is the caller's own PointF, not a copy, so the half-cell shift is visible
				// to the caller.
				touchPt = aTouchPt;
				touchPt.y -= (cellHtHalf);
			
				// 2) Place the widget on the touch point
				if (computeBounds(aWorkingStr.length(), charsWouldFit, aDrawBounds, touchPt)) {
					// 3) project onto <whole char> window AKA wiggle if needed.
					int touchIndex = getCellIndexForPt(aDrawBounds, touchPt, aWorkingStr);
									
					// If the touch lands on a separator, the strip moves up one cell so the point
					// falls on the real character that follows it; separators are never adjacent,
					// so one shift is enough.
					if (aAllowWiggle && touchIndex != -1) { // don't wiggle if we are invalid anyway!
						char ch = aWorkingStr.charAt(touchIndex);
						if (ch == mOverflowGrpSepChar) {
							aDrawBounds.top -= cellHt;
							aDrawBounds.bottom -= cellHt;
						}
					}
										
					result = true;
				}
			}
		}
		return result;
	}
	
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Bounds depend on the view's height and width, so they are recomputed whenever the layout
        // changes size or position.
        if (changed) {
        	// the argument is intentionally set to null so the layout does not
        	// follow a user touch point.
            updateBounds(null);
        }
    }
    
    
	/**
	 * save and restore keep the accumulated alpha from leaking into later drawing; returning true
	 * while the animation runs asks for another frame.
	 */
	@Override
	public boolean dispatchDrawGL(GLCanvas canvas) {
		boolean mustRedraw = false;
		canvas.save();

		// draw alpha-animated bg.
		if (mAlphaAnim.isAnimating()) {
			canvas.accumulateAlpha(mAlphaAnim.get());
			mustRedraw = true;
		}
		else if (isPressed()) canvas.accumulateAlpha(mTouchAlpha);
		else canvas.accumulateAlpha(mNormalAlpha);		
		
		// upload the surface if it changed.
		mSurface.postUploadIfNeeded();
		canvas.drawSurface(mSurface, 0f, 0f, mSurface.getWidth(), mSurface.getHeight());
		
		canvas.restore();
		return mustRedraw;
	}
	
	/**
	 * Cancels a pending press, then posts the unpress only if none is pending and the view is
	 * pressed; pressDelayed mirrors this.
	 */
	public boolean unPressDelayed() {
		boolean res = false;
		mToPressedState.abort();
		if (!mToUnPressedState.isRunning() && isPressed()) {
			mToUnPressedState.postToQueue(mUnpressDelay);
			res = true;
		}
		return res;
	}
	
	public boolean pressDelayed() {
		boolean res = false;
		mToUnPressedState.abort();
		if (!mToPressedState.isRunning() && !isPressed()) {
			mToPressedState.postToQueue(mPressDelay);
			res = true;
		}
		return res;
	}
	
	// removes any delayed or animation runnables, then applies the pressed state.
	public void setPressedImmediate(boolean aPressed) {
		// The redraw happens only if a pending change or animation was cancelled or the pressed
		// state actually flips.
		boolean mustRedraw = false;
		
		mustRedraw |= mAlphaAnim.abort();
		mustRedraw |= mToUnPressedState.abort();
		mustRedraw |= mToPressedState.abort();
		
		mustRedraw |= (aPressed != isPressed());
		
		setPressed(aPressed);
		if (mustRedraw) invalidate();
	}

	
	// redraw requests are routed to the GL surface.
	
	@Override
	public void invalidate() {
		setReloadRequired();
	}
	
	@Override
	public void invalidate(Rect dirty) {
		setReloadRequired();
	}
	
	@Override
	public void invalidate(int l, int t, int r, int b) {
		setReloadRequired();
	}
	
	/**
	 * The null check covers calls made during the superclass constructor, which runs before field
	 * initializers have assigned mSurface.
	 */
	private void setReloadRequired() {
		if (mSurface != null) {
			mSurface.invalidate(); // also forces a re-upload.
			
			// request a new GL frame.
			GLSurfaceViewGroup.requestFrame(this);
		}
	}
	
	
	// utility classes.
	
    class PressRunnable extends StateChanger {		
		PressRunnable() {};
		/**
		 * super.run() clears the running flag first, so isRunning already returns false while the
		 * state change is applied.
		 */
		@Override public void run() {
			super.run();
			mAlphaAnim.start(mNormalAlpha, mTouchAlpha, mAlphaAnimDuration);
			setPressed(true);
			invalidate();
		}
	}
	
	class UnPressRunnable extends StateChanger {
		UnPressRunnable() {};
		@Override public void run() {
			super.run();
			mAlphaAnim.start(mTouchAlpha, mNormalAlpha, mAlphaAnimDuration);
			setPressed(false);
			invalidate();
		}
	}

	/**
	 * Tracks whether this runnable is queued on the view. mRunning is set only when postDelayed
	 * succeeds and is cleared by run or abort.
	 */
	class StateChanger implements Runnable {
		private boolean mRunning = false;
		
		public void postToQueue(int aDelay) {
			if (postDelayed(this, aDelay)) {
				mRunning = true;
			}
		}
		public boolean isRunning() {
			return mRunning;
		}
		
		@Override
		public void run() {
			mRunning = false;
		}
		
		/**
		 * Returns true only if a queued run was actually removed, which setPressedImmediate uses
		 * to decide whether to redraw.
		 */
		public boolean abort() {
			boolean result = false;
			if (mRunning) {
				removeCallbacks(this);
				mRunning = false;
				result = true;
			}
			return result;
		}
	}
}
