package com.sec.android.app.twlauncher;

import android.graphics.PointF;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

/**
 * Some of the design animations consists of multiple components.
 * They can be started independently, but it will be good if started in parallel,
 * but still at the moment there is potential that they might be out-of-sync.
 * This is handler to synchronize all those animations. 
 * 
 */
public class UnPhanAnimInfo {
	private ArrayList<GLAnim> mUnPhanAnim;
	private boolean mFirstDraw;
	private UnPhanAnimInfoLstnr mLstnr = null;
	
	public static interface UnPhanAnimInfoLstnr {
		void onAnimStart( UnPhanAnimInfo aObject);
		void onAnimEnd( UnPhanAnimInfo aObject);
		void onAnimProgress( UnPhanAnimInfo aObject, float aProgress );
	}
	
	public UnPhanAnimInfo() {
		mUnPhanAnim = new ArrayList<GLAnim>();
		mLstnr = null;
		mFirstDraw = true;
	}
	
	public void setListener( UnPhanAnimInfoLstnr aLstnr ) {
		mLstnr = aLstnr;
		mFirstDraw = true;
	}

	public boolean addAnim( View aView, GLSurfaceViewGroup.DispatchDrawGL aGLDrawHndlr,
								  View aTransView, 
								  GLAnim.GLAnimLstnr aLstnr,
							      PointF aSrc, PointF aDst, int aDuration )
	{
		GLAnim anim = new GLAnim(new LinearInterpolator());
    	anim.setParams( aView, aGLDrawHndlr, aTransView, aSrc, aDst,  aDuration );
    	anim.setLstnr( aLstnr );
    	return mUnPhanAnim.add( anim );
	}
	
	public boolean removeAnim( GLAnim aAnim ) {
		return mUnPhanAnim.remove( aAnim );
	}
	
	/**
	 * Returns false when nothing is left to draw, so the caller can stop requesting frames.
	 */
	public boolean drawGL( GLCanvas aCanvas ) {
		if( isEmpty() ) {
			return false; // no work
		}
		// onAnimStart fires once per listener assignment, on the first frame that has animations.
		if( mFirstDraw && mLstnr != null ) {
			mLstnr.onAnimStart( this );
			mFirstDraw = false;
		}
		float totProgress=0;
		int count=0;
		// Walks backwards so removing a finished animation does not skip the next one.
		for(int i=(mUnPhanAnim.size()-1); 0<=i; --i ) {
			GLAnim anim = mUnPhanAnim.get(i);
			anim.drawGL( aCanvas );
			
			// STATE_NONE: animation finished
			if( GLAnim.STATE_NONE == anim.getState() ) {
				removeAnim( anim );
				// onAnimEnd fires in the frame where the last animation finishes, before that
				// frame's progress report.
				if( isEmpty() && mLstnr!=null ) { 
					mLstnr.onAnimEnd(this);
				}
			}
			else {
				totProgress += anim.getProgress();
				++count;
			}
		}
		if( mLstnr!= null ) {
			// Reports the average progress over unfinished animations; it is 0 in the final frame.
			mLstnr.onAnimProgress( this, count > 0 ? totProgress / count : totProgress );
		}
		return true;
	}
	
	public boolean isEmpty() {
		return mUnPhanAnim.size()<=0;
	}
}
