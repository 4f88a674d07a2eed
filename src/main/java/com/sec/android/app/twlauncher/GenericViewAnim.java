package com.sec.android.app.twlauncher;

import android.graphics.PointF;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

/**
 * Runs a set of GLAnim nodes together and reports start, combined progress and end to one
 * listener.
 */
public class GenericViewAnim {
	private ArrayList<GLAnim> mAnims = new ArrayList<GLAnim>();
	private GenericViewAnimLstnr mLstnr = null; 
	private boolean mFirstDraw = true; 
	private boolean mOwnerDrawn = false;
	
	public void setOwnerDrawn(boolean aOwnerDrawn) { 
		mOwnerDrawn = aOwnerDrawn; 
	}
	
	public boolean isOwnerDrawn() { 
		return mOwnerDrawn;
	}
	
	/**
	 * Adds an animation node. 
	 * @param aSrcView View that's being animated. 
	 * @param aSrcDrawGL Object that draws the source view. 
	 * @param aDstView Destination view. 
	 * @param aGLAnimLstnr GLAnim listener. 
	 * @param aSrc Source point of the animation. 
	 * @param aDst Destination point of the animation. 
	 * @param aDuration Duration of the animation. 
	 * @return True if the animation was added, false otherwise. 
	 */
	public boolean addAnim(View aSrcView, GLSurfaceViewGroup.DispatchDrawGL aSrcDrawGL, 
			View aDstView, GLAnim.GLAnimLstnr aGLAnimLstnr, 
			PointF aSrc, PointF aDst, int aDuration) { 
		GLAnim newAnim = new GLAnim(new LinearInterpolator());
		newAnim.setParams(aSrcView, aSrcDrawGL, aDstView, aSrc, aDst, aDuration);
		newAnim.setLstnr(aGLAnimLstnr); 
		return mAnims.add(newAnim); 
	}
	
	/**
	 * Removes an animation node from this view. 
	 * @param aAnim Animation node. 
	 * @return True if this collection contains the specified element. 
	 */
	public boolean removeAnim(GLAnim aAnim) { 
		boolean removed = false;  
		if (mAnims.remove(aAnim)) { 
			aAnim.forceEnd(); 
			removed = true; 
		}
		return removed; 
	}
	
	/**
	 * Removes all of the elements from this list. The list will be empty after this call returns.
	 */
	public void clear() { 
		while (mAnims.size() > 0) { 
			GLAnim toRemove = mAnims.remove(0); 
			toRemove.forceEnd(); 
		}
	}
	
	/**
	 * Returns true while any animation remains, so the caller keeps requesting frames.
	 */
	public boolean drawGL(GLCanvas aGLCanvas) {
		boolean ret = false; 
		if (!isEmpty()) {
			// mFirstDraw is never reset, so onAnimStart fires only once for the life of this
			// object.
			if (mFirstDraw && null != mLstnr) { 
				mLstnr.onAnimStart(this); 
	            mFirstDraw = false; 
			}
			float progress = 0.0f;
			int numAnims = 0;
			// Iterates backwards so that removing a finished animation does not skip the next one.
			for (int i = mAnims.size() - 1; i >= 0; i--) {
				GLAnim anim = mAnims.get(i);
				anim.drawGL(aGLCanvas);
				// An ended animation (STATE_NONE) is treated as finished; the node is removed and force-ended.
				if (GLAnim.STATE_NONE == anim.getState()) {
					removeAnim(anim);
					if (isEmpty() && null != mLstnr) { 
						mLstnr.onAnimEnd(this); 
					}
				} else { 
					// Progress is summed across the running animations, then averaged.
					progress += anim.getProgress();
					numAnims++; 
				}
			}
			if (null != mLstnr) { 
				mLstnr.onAnimProgress(this, numAnims > 0 ? progress / numAnims : progress); 
			}
			ret = true; 
		}
		return ret; 
	}
	
	public boolean isEmpty() { 
		return (mAnims.size() <= 0); 
	}
	
	/**
	 * Generic View Animation listener. 
	 */
	public static interface GenericViewAnimLstnr { 
		public void onAnimStart(GenericViewAnim aAnim); 
		public void onAnimProgress(GenericViewAnim aAnim, float aProgress);
		public void onAnimEnd(GenericViewAnim aAnim);
	}
}
