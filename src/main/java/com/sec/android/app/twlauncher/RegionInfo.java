/*
 * Keeps an ordered list of id-tagged rectangles and maps a point to the id of a rectangle that
 * contains it.
 */
package com.sec.android.app.twlauncher;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * Represents the region information for a whole surface.
 */
class RegionInfo {

	private ArrayList<RegionInfoData> mRegions = new ArrayList<RegionInfoData>();
	
	public void clear() {
		mRegions.clear();
	}
	
	public boolean addF(int aId, RectF aRect) {
		RegionInfoData data = new RegionInfoData();
		data.mId = aId;
		data.mRect = new RectF(aRect);
		
		return mRegions.add(data);
	}
	
	/**
	 * Scans newest first, so a later-added region wins where regions overlap. Returns -1 if no
	 * region contains the point.
	 */
	public int getF(PointF aPoint) {
		//Start from the end
		for (int i = mRegions.size()-1;i>=0;--i) {
			RegionInfoData data = mRegions.get(i);
			if (data.mRect.contains(aPoint.x, aPoint.y))
				return data.mId;
		}
		
		return -1;
	}
	
	private class RegionInfoData {
		protected int mId;
		protected RectF mRect;
	}
}
