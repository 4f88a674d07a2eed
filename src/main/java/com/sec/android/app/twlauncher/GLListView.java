/*
 * A ListView that renders itself through a GLCanvas rather than the platform Canvas. draw and
 * dispatchDraw do nothing, and dispatchDrawGL paints an optional background fill, then each child
 * that implements DispatchDrawGL, with horizontal dividers between rows and the selector around
 * pressed or selected children, then the scroll bars. Styled attributes feed setters that keep
 * colour fractions and a derived divider height in sync. Every invalidate also requests a GL
 * frame, at most once until dispatchDrawGL clears the pending flag. GLScrollBars handles
 * scroll-bar awakening, scroll-bar drawing and the fading-edge shader.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

public class GLListView extends ListView implements GLSurfaceViewGroup.DispatchDrawGL {	
    private static String LOG_TAG = "GLListView";
    
    /**
     * One surface is shared by every drawSelector call, so each selected child re-uploads its
     * selector bitmap into it.
     */
    private GLCanvas.RetainedSurface mSurface = new GLCanvas.RetainedSurface(); 
    /**
     * Set once a frame has been requested after an invalidate, and cleared when drawing starts, so
     * repeated invalidates between frames post a single request.
     */
    private boolean mRequestFramePending = false; 
    
    private boolean mDrawSelectorOnTop = false; 
    private int mMaxHeight = 0; 
    private int mDividerThickness = 0; 
    private int mVerticalSpacing = 0; 
    /**
     * Height actually used for dividers, derived by setHorizontalDividerHeight; 0 means no
     * dividers are drawn.
     */
    private int mHDividerHeight = 0; 
    
    /**
     * Background channels as 0..1 fractions; an opacity of 0 skips the background rect entirely.
     */
    private float mBgRed = 0.0f;
    private float mBgGreen = 0.0f;
    private float mBgBlue = 0.0f;
    private float mBgOpacity = 0.0f; 
    private float mDividerRed = 0.0f;
    private float mDividerGreen = 0.0f;
    private float mDividerBlue = 0.0f;
    private float mDividerOpacity = 0.0f; 
    /**
     * Only indices 1 (top) and 3 (bottom) of these two arrays are ever written, by
     * startFadingEdgesShader.
     */
    private float[] mFadingEdgeStrength = {0.0f, 0.0f, 0.0f, 0.0f}; 
    private int[] mPaddingOffset = {0, 0, 0, 0}; 
    
    private GLScrollBars mGLScrollBars; 
    
	public GLListView(Context context) {
        super(context);
        
        // With no attributes every style value keeps its default: no background, no dividers and
        // no height cap.
        mGLScrollBars = new GLScrollBars(this);
    }

    public GLListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public GLListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        mGLScrollBars = new GLScrollBars(this, context, attrs);
        
        // Each value read by index goes straight to the setter it is passed to; the transparent,
        // zero and false defaults leave that feature off. The three divider setters each recompute
        // mHDividerHeight, so after setVerticalSpacing it reflects all three values.
        TypedArray a = context.obtainStyledAttributes(attrs, 
        		R.styleable.GLGridView, defStyle, 0);
        setBackgroundColor(a.getColor(
        		4, 
        		Color.argb(0, 0, 0, 0)));
        setDividerThickness(a.getDimensionPixelSize(
        		5, 0));
        setDividerColor(a.getColor(
        		6, 
        		Color.argb(0, 0, 0, 0)));
        setDrawSelectorOnTop(a.getBoolean(
        		0, 
        		false));
        setMaxHeight(a.getDimensionPixelSize(
        		3, 0));
        setVerticalSpacing(a.getDimensionPixelSize(
        		2, 0));
        a.recycle();
    }
    
    @Override
	public boolean awakenScrollBars() {
		return mGLScrollBars.awakenScrollBars();
	}
    
    @Override 
    protected boolean awakenScrollBars(int aScrollBarFadeDuration, boolean aInvalidate) {
    	// The fade duration and invalidate flag are ignored; GLScrollBars alone decides the
    	// result.
    	return mGLScrollBars.awakenScrollBars();
    }  
    
    @Override 
    public void dispatchDraw(Canvas aSkCanvas) {
    	/* Do nothing */        
    }
    
    @SuppressWarnings("unused")
    @Override
    public boolean dispatchDrawGL(GLCanvas aGLCanvas) {
    	// Cleared first so that invalidates raised while children draw request a fresh frame.
    	mRequestFramePending = false;
    	
        boolean invalidate = false;
        final int kCWidth = getWidth();
        final int kCHeight = getHeight();
        final int kChildCount = getChildCount();
        if (0.0f < mBgOpacity) {
        	aGLCanvas.save();
        	aGLCanvas.accumulateColor(mBgRed, mBgGreen, mBgBlue, mBgOpacity);
        	aGLCanvas.drawRect(0.0f, 0.0f, kCWidth, kCHeight);
        	aGLCanvas.restore();
        }
        // The background fill is painted before the view's clip region is added to the canvas;
        // children and dividers come after.
        aGLCanvas.accumulateClipRegion(this, true); 
        
        final int kLPadding = getListPaddingLeft();
        final int kRPadding = getWidth() - getListPaddingRight();
        // Centres the divider in the gap between rows: spacing 10 with a divider of 4 gives an
        // offset of 3, so the divider spans 3..7 px below the finished row.
        final int kYDividerAdjustment = (mVerticalSpacing - mHDividerHeight) / 2;
        // Sentinel values: no left edge is below Integer.MIN_VALUE, so the first child never
        // triggers a divider and dividers fall only between rows.
        int yRowTop = Integer.MAX_VALUE; 
        int yRowBottom = Integer.MIN_VALUE; 
        int xMin = Integer.MAX_VALUE;
        int xMax = Integer.MIN_VALUE;
        aGLCanvas.save();
        // Started after the save, so it is bracketed together with the children by the restore
        // after the loop.
        startFadingEdgesShader(aGLCanvas);
        for (int i = 0; i < kChildCount; i++) { 
        	View child = getChildAt(i);
        	final int kVisibility = child.getVisibility();
        	if (kVisibility != View.GONE) {
        		try {
	        		// The cast runs before anything is drawn; a child without DispatchDrawGL
	        		// throws, is logged and skipped, and leaves the row tracking unchanged.
	        		GLSurfaceViewGroup.DispatchDrawGL childGLDraw = (GLSurfaceViewGroup.DispatchDrawGL)child;
	        		child.computeScroll();
			        final int kChildLeft = child.getLeft();
			        final int kChildTop = child.getTop();
			        final int kChildRight = child.getRight();
			        final int kChildBottom = child.getBottom();
			        
			        // A child starting left of the previous one begins a new row.
			        if (kChildLeft < xMax) { 
			        	if (0 < mHDividerHeight) { 
				        	aGLCanvas.save();
			        		aGLCanvas.accumulateColor(mDividerRed, mDividerGreen, mDividerBlue, mDividerOpacity);
			        		// yRowBottom holds the bottom of the row just finished, so the divider
			        		// is drawn below that row, shifted by the centring offset.
			        		yRowBottom += kYDividerAdjustment;
			        		// Example: a finished row with bottom 100, spacing 10 and divider 4
			        		// gives a rect from y 103 to 107, spanning the list's inner width.
			        		yRowTop = yRowBottom + mHDividerHeight;
			        		aGLCanvas.drawRect(kLPadding, yRowBottom, kRPadding, yRowTop);
			        		aGLCanvas.restore();
			        	}
			        	// Reset to the new row's first child so the max below tracks only this
			        	// row.
			        	yRowBottom = kChildBottom;
			        	xMin = kChildLeft;
			        }
			        xMax = kChildRight;
			        xMin = (kChildLeft < xMin) ? kChildLeft : xMin;
			        yRowTop = (kChildTop < yRowTop) ? kChildTop : yRowTop;
			        yRowBottom = (kChildBottom > yRowBottom) ? kChildBottom : yRowBottom;
			        
			        // INVISIBLE children still shape rows and dividers but are not drawn.
			        if (View.VISIBLE == kVisibility) { 
				        final boolean kHasFocus = child.isPressed() || child.isSelected();
			            aGLCanvas.save();
			            // Children draw in their own coordinates, offset by their position and
			            // their scroll.
			            aGLCanvas.translate(kChildLeft - child.getScrollX(), kChildTop - child.getScrollY());
			            if (kHasFocus && !mDrawSelectorOnTop) {
			            	drawSelector(aGLCanvas, child);
			            }
			            // If any child reports that it needs another frame, the whole method
			            // returns true.
			            invalidate |= childGLDraw.dispatchDrawGL(aGLCanvas);
			            if (kHasFocus && mDrawSelectorOnTop) {
			            	drawSelector(aGLCanvas, child);
			            }
			            aGLCanvas.restore();
			        }
     	        } catch(ClassCastException CCE) { 
	        		Log.e(LOG_TAG, "Child is not of type GLSurfaceViewGroup.DispatchDrawGL", CCE);
	        	}	        	
	        }
        }
        aGLCanvas.restore();
        
        // Scroll bars are drawn after the restore, outside the state set up for the children.
        if (mGLScrollBars.isHorizontalScrollBarDrawing()) {
        	invalidate |= mGLScrollBars.drawHorizontalScrollBar(
        			aGLCanvas, 
        			computeHorizontalScrollRange(), 
        			computeHorizontalScrollOffset(), 
        			computeHorizontalScrollExtent());
        }
        if (mGLScrollBars.isVerticalScrollBarDrawing()) {        	        
        	invalidate |= mGLScrollBars.drawVerticalScrollBar(
        			aGLCanvas, 
        			computeVerticalScrollRange(), 
        			computeVerticalScrollOffset(), 
        			computeVerticalScrollExtent());
        }
        
        return invalidate;
    }
    
    @Override
    public void draw(Canvas canvas) {
    	/* Do nothing */
    }
    
    /**
     * Each call renders the selector into a new bitmap the size of the child and draws it at the
     * current origin, which the caller has translated to the child's top-left corner.
     */
    private void drawSelector(GLCanvas aGLCanvas, View aChild) {
    	Drawable selector = getSelector();
    	if (null != selector) {
        	final int kChildWidth = aChild.getWidth();
        	final int kChildHeight = aChild.getHeight();
        	selector.setBounds(0, 0, kChildWidth, kChildHeight);
    		Bitmap b = Bitmap.createBitmap(kChildWidth, kChildHeight, Bitmap.Config.ARGB_8888);
    		Canvas c = new Canvas(b);
    		selector.draw(c);
    		mSurface.postUpload(b);
    		aGLCanvas.drawSurface(mSurface, 0.0f, 0.0f);
    	}
    }
    
	@Override
	public void invalidate() {
		super.invalidate();
		// Every invalidate variant both runs the normal view invalidation and asks for a GL frame.
		setRequestFramePending();
	}

	@Override
	public void invalidate(Rect dirty) {
		super.invalidate(dirty);
		setRequestFramePending();
	}

	@Override
	public void invalidate(int l, int t, int r, int b) {
		super.invalidate(l, t, r, b);
		setRequestFramePending();
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// A max height of 0 or less disables the cap. UNSPECIFIED becomes AT_MOST max, and a
    	// larger AT_MOST is lowered: AT_MOST 800 with max 500 becomes AT_MOST 500, while AT_MOST
    	// 300 and any EXACTLY spec pass through unchanged.
    	if (0 < mMaxHeight) { 
        	int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        	int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        	if (heightSpecMode == MeasureSpec.UNSPECIFIED) { 
        		heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, 
        				MeasureSpec.AT_MOST);
        	} else if (heightSpecMode == MeasureSpec.AT_MOST &&
        				mMaxHeight < heightSpecSize) { 
        		heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, 
        				MeasureSpec.AT_MOST);
        	}
    	}
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
	
	@Override
	public void setBackgroundColor(int color) {
		// Example: 0x80FF0000 gives red 1.0, green and blue 0, and opacity 128/255 ≈ 0.502.
		mBgRed = Color.red(color) / 255.0f;
		mBgGreen = Color.green(color) / 255.0f;
		mBgBlue = Color.blue(color) / 255.0f;
		mBgOpacity = Color.alpha(color) / 255.0f;
		super.setBackgroundColor(color);
	}
	
	/**
	 * Sets the divider's color. 
	 * @param dividerColor The new color. 
	 */
	public void setDividerColor(int dividerColor) { 
		mDividerRed = Color.red(dividerColor) / 255.0f;
		mDividerGreen = Color.green(dividerColor) / 255.0f;
		mDividerBlue = Color.blue(dividerColor) / 255.0f;
		mDividerOpacity = Color.alpha(dividerColor) / 255.0f;
		setHorizontalDividerHeight();
	}	
	
	/**
	 * Sets the thickness of the divider lines. 
	 * @param dividerThickness New thickness in pixels. A value of 0 is allowed and causes dividers to NOT be drawn. 
	 */
	public void setDividerThickness(int dividerThickness) { 
		mDividerThickness = dividerThickness; 
		setHorizontalDividerHeight();
	}
	
	@Override
	public void setDrawSelectorOnTop(boolean aOnTop) {
		mDrawSelectorOnTop = aOnTop;
		super.setDrawSelectorOnTop(aOnTop);
	}
	
	private void setHorizontalDividerHeight() {
		// Example: spacing 10 with thickness 4 gives 4, and thickness 20 gives 10; a fully
		// transparent divider colour gives 0 whatever the sizes.
		mHDividerHeight = (mDividerOpacity <= 0.0f) ? 0 : 
			Math.min(mVerticalSpacing, mDividerThickness);
	}
	
	/**
	 * Sets the maximum height for this view. If set then onMeasure will 
	 * use this as the upper limit of the specified height in 
	 * heightMeasureSpec. 
	 *     
	 * @param aMaxHeight The new maximum height. 
	 */
	public void setMaxHeight(int aMaxHeight) { 
    	mMaxHeight = aMaxHeight;
	}
	
	private void setRequestFramePending() { 
		// Only the first invalidate after a draw posts a frame request.
		if (!mRequestFramePending) { 
			mRequestFramePending = true; 
			GLSurfaceViewGroup.requestFrame(this);
		}
	}
	
	/**
	 * Sets the vertical spacing between rows, in which the dividers are drawn. 
	 * @param verticalSpacing  The new spacing, in pixels. 
	 */
	public void setVerticalSpacing(int verticalSpacing) { 
		mVerticalSpacing = verticalSpacing;
		setHorizontalDividerHeight(); 
	}
	
    /**
     * The shader starts only when vertical fading is enabled and the top or bottom strength is
     * positive. Padding offsets are reset to 0 unless isPaddingOffsetRequired, and the method
     * returns whether GLScrollBars started the shader.
     */
    private boolean startFadingEdgesShader(GLCanvas aGLCanvas) {
    	boolean started = false;
    	if (isVerticalFadingEdgeEnabled()) { 
    		mFadingEdgeStrength[1] = getTopFadingEdgeStrength();
    		mFadingEdgeStrength[3] = getBottomFadingEdgeStrength();
    		if (mFadingEdgeStrength[1] > 0.0f || mFadingEdgeStrength[3] > 0.0f) { 
    			mPaddingOffset[3] = mPaddingOffset[1] = 0;
                if (isPaddingOffsetRequired()) {
                	mPaddingOffset[1] = getTopPaddingOffset();
                	mPaddingOffset[3] = getBottomPaddingOffset();
                } 
                started = mGLScrollBars.startFadingEdgesShader(aGLCanvas, mFadingEdgeStrength, mPaddingOffset);
    		}
    	}
    	return started;
    }	
}
