/*
 * Keeps an off-screen GL copy of each child view of a watched ViewGroup, plus a shadow built from
 * that copy, so the children and their shadows can be drawn as textures. Children are registered
 * through the hierarchy callbacks, so this object must be the group's hierarchy-change listener
 * before drawChild is called for a view. A per-child flag marks a stale copy. It is set when the
 * child is added, when the GL context is lost, and by invalidate or invalidateAtLocation.
 * drawView, drawShadow and preload each re-render a stale view into a bitmap first.
 */
package com.sec.android.app.twlauncher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.IdentityHashMap;

class ShadowedChildManager implements ViewGroup.OnHierarchyChangeListener {

	/**
	 * Keyed by reference identity, so views that override equals never collide.
	 */
	private IdentityHashMap<View, Child> mChildren = new IdentityHashMap<View, Child>();
	/**
	 * Read when each Child is constructed, so a later change affects only children added
	 * afterwards.
	 */
	private GLCanvas.RetainedSurface.BitmapPolicy mPolicy = GLCanvas.RetainedSurface.BitmapPolicy.RECYCLE;

	class Child implements GLCanvas.Preloadable {

		View mView;

		boolean mInvalidated = false;
		GLCanvas.RetainedSurface mSurface = new GLCanvas.RetainedSurface(mPolicy) {
			@Override
			public void onContextLost() {
				super.onContextLost();
				// The texture died with the context, so the next update must render the view
				// again.
				mInvalidated = true; // need to recreate view
			}
		};

		ShadowSurface mShadow = new ShadowSurface();

		public Child(View view) {
			mView = view;
		}

		public void updateIfNeeded(GLCanvas glCanvas) {
			if (mInvalidated) {
				int width = mView.getWidth();
				int height = mView.getHeight();
				// A view that is not yet laid out is skipped with the flag left set, so a later
				// draw or preload retries it; createBitmap rejects zero sizes.
				if ((width > 0) && (height > 0)) {
					mInvalidated = false;

					Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(b);
					// Shifts the scrolled content to the bitmap origin, e.g. scrollY 200 puts
					// content row 200 at bitmap row 0.
					canvas.translate(-mView.getScrollX(), -mView.getScrollY());
					mView.draw(canvas);
					mSurface.postUpload(b);
					// The shadow is derived from the surface, so it must follow the upload
					// request.
					mShadow.update(glCanvas, mSurface);
				} else {
					Log.d("ShadowedChildManager", "Attempting to create texture for view with dimensions " + width + "x" + height);
				}
			}
		}

		public void invalidate() {
			mInvalidated = true;
		}

		public void drawView(GLCanvas canvas) {
			updateIfNeeded(canvas);
			canvas.drawSurface(mSurface, mView.getLeft(), mView.getTop(), mView.getRight(), mView.getBottom());
		}

		public void drawShadow(GLCanvas canvas) {
			updateIfNeeded(canvas);
			mShadow.draw(canvas, mView.getLeft(), mView.getTop());
		}

		@Override
		public void preload(GLCanvas canvas) {
			updateIfNeeded(canvas);
			canvas.preloadSurface(mSurface);
			mShadow.preload(canvas);
		}

	}

	@Override
	public void onChildViewAdded(View parent, View child) {
		// Starts stale so the first preload renders it; the nearest GL group is located from the
		// parent.
		Child shadowedChild = new Child(child);
		shadowedChild.invalidate();
		mChildren.put(child, shadowedChild);
		GLSurfaceViewGroup root = GLSurfaceViewGroup.findGLSurfaceViewGroup(parent);
		root.queuePreload(shadowedChild);
	}

	@Override
	public void onChildViewRemoved(View parent, View child) {
		mChildren.remove(child);
	}

	public void drawChild(GLCanvas canvas, View child) {
		// The child must have been added first, or get returns null here.
		mChildren.get(child).drawView(canvas);
	}

	public void drawAllShadowsWithClipping(GLCanvas canvas, int clipLeft, int clipRight) {
		for (Child shadowedChild : mChildren.values()) {
			View child = shadowedChild.mView;
			if (child.getVisibility() == View.VISIBLE) {
				shadowedChild.drawShadow(canvas);
			}
		}
	}

	/**
	 * location holds {left, top} in parent coordinates; matching children are only flagged and
	 * re-render on their next draw or preload.
	 */
	public void invalidateAtLocation(int[] location) {
		for (Child shadowedChild : mChildren.values()) {
			if (shadowedChild.mView.getLeft() == location[0] && shadowedChild.mView.getTop() == location[1]) {
				shadowedChild.invalidate();
				// keep searching when the location touches an edge
				if (location[0] != 0 && location[1] != 0)
					return;
			}
		}
	}

}
