package com.sec.android.app.twlauncher;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a couple of rectangles.
 * One is on some transformable view with unknown scale.
 * One is on absolute screen.
 * The two rectangles are proportional.
 * Can be used to correctly transform motion event from
 * some resized animated view to views under it.
 * 
 */
public class TransRef {
	/*
	 * AbsRefRect.left , AbsRefRect.top mean x, y relative to the drag layer's parent.
	 * TransRefRect.left, TransRefRect.top mean relative to view and scaled/moved/rotated/etc.
	 * 
	 */
	static private final List<TransRef> mObjects = new ArrayList<TransRef>( 50 );
	
	/**
	 * Rectangle on the transformed view, in the coordinates of incoming events.
	 */
	private Rect mTransRect;
	/**
	 * Matching rectangle in the drag layer parent's coordinates.
	 */
	private Rect mAbsRect;
	private View mView;
	
	private TransRef( ) {
		mTransRect = new Rect();
		mAbsRect = new Rect();
		mView = null;
	}
	public boolean detectTransCollision( MotionEvent ev ) {
		return mTransRect.contains((int) ev.getX(), (int)ev.getY() );
	}
	
	public boolean detectTransCollision( Point p ) {
		return mTransRect.contains(p.x, p.y);
	}
	
	
	public boolean detectAbsCollision( MotionEvent ev ) {
		return mAbsRect.contains( (int)ev.getX(), (int)ev.getY() );
	}
	public Rect getTransRefRect() {
		return mTransRect;
	}
	
	public Rect getAbsRefRect() {
		return mAbsRect;
	}
	
	public void adjustEventToView( MotionEvent ev ) {
		int newX = mapXToOriginal( (int)ev.getX() );
		int newY = mapYToOriginal( (int)ev.getY() );
		ev.setLocation( newX , newY );
	}
	
	public View getView() { 
		return mView;
	}
	
	/**
	 * Linear rescale between the rectangles; e.g. trans 0..50 and abs 100..200 maps x=25 to
	 * 100+100*25/50=150. A zero-width trans rectangle divides by zero.
	 */
	public int mapXToOriginal(int x) {
		int newX;
		newX = x - mTransRect.left;	
		// Multiplies before dividing so integer division loses as little precision as possible.
		newX = mAbsRect.width()*newX / mTransRect.width();
		return newX + mAbsRect.left;
	}
	
	public int mapYToOriginal(int y) {
		int newY;
		newY = y - mTransRect.top;
		newY = mAbsRect.height()*newY / mTransRect.height();
		return newY + mAbsRect.top;
	}
	
	/**
	 * Reuses a released instance when the pool has one to avoid allocation in event handling.
	 */
	public static TransRef requestTransRef(View v,  int left,  int top, int  right,  int bottom )
	{
		int[] vloc = new int[2];
		int[] ploc = new int[2];
		TransRef object;
		final int s  = mObjects.size( );
		if( s > 0 ) {
			object = mObjects.remove( s - 1 );
		} else {
			object = new TransRef();
		}
		((View) ((Launcher) v.getContext()).getDragLayer().getParent()).getLocationOnScreen(ploc);
		v.getLocationOnScreen(vloc);
		// Offset of the view from the drag layer's parent, giving the absolute rectangle's origin.
		int tx = vloc[0] - ploc[0];
		int ty = vloc[1] - ploc[1];
		object.mTransRect.set( left, top, right, bottom);
		object.mAbsRect.set( tx,  ty ,
							 tx + v.getWidth(), ty + v.getHeight() ); 
		object.mView = v;
		return object;
	}
	
	public static TransRef requestTransRef(int  absLeft,  int  absTop, int  absRight,  int absBottom,
											int  transLeft,  int  transTop, int  transRight,  int transBottom )
	{
		TransRef object;
		final int s  = mObjects.size( );
		if( s > 0 ) {
			object = mObjects.remove( s - 1 );
		} else {
			object = new TransRef();
		}
		
		object.mTransRect.set( transLeft, transTop, transRight, transBottom );
		object.mAbsRect.set( absLeft, absTop, absRight, absBottom );
		object.mView = null;
		return object;
	}
	
	/**
	 * The caller must not use the object after release; it may be handed out again and
	 * overwritten.
	 */
	public static void releaseTransRef( TransRef object ) {
		mObjects.add( object );
		object.mView = null;
	}
	
	
}
