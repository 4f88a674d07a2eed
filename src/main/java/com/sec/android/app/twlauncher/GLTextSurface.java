package com.sec.android.app.twlauncher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/**
 * Renders text, optionally over a background drawable, into a GL surface. 
 * The typeface defaults to "default", the text size to 30 and the text color to black. 
 * Character spacing strategies: 0 uses each character's own width (default), 
 * 1 gives every character a fixed custom width (falls back to 0 if that width is less than 1), 
 * 2 gives every character the width of the widest character. 
 * Extra padding may be added to the left and right of each character. 
 */
class GLTextSurface extends View implements GLSurfaceViewGroup.DispatchDrawGL {
	/**
	 * Starts true so the first GL draw renders the bitmap; after that, invalidate sets it again.
	 */
	private boolean mReloadSurface = true;
	private boolean mTextUppercase = false; 
	private String mText = null;	
	private String mDrawText = null;	
	private RectF mDrawBounds = new RectF(); 
	private RectF mTextBounds = new RectF(); 	
	private TextPaint mTextPaint = new TextPaint(); 
	private Paint.FontMetrics mTextPaintMetrics = null; 
	private float[] mDrawTextAdv = null; 
	private Drawable mBg = null; 
	private int mTextCharSpacingStrategy = 0; 
	private float mTextCharSpacingWidth = 0.0f; 
	private float mTextCharPaddingLeft = 0.0f; 
	private float mTextCharPaddingRight = 0.0f; 
	private SparseArray<CharacterStyle> mStyles = new SparseArray<CharacterStyle>(); 
	/**
	 * RECYCLE policy; when the GL context is lost the text has to be redrawn, so the view posts an
	 * invalidate.
	 */
	private GLCanvas.RetainedSurface mSurface = new GLCanvas.RetainedSurface(GLCanvas.RetainedSurface.BitmapPolicy.RECYCLE) { 
		@Override
		public void onContextLost() {
			super.onContextLost();
			GLTextSurface.this.postInvalidate();
		}
	};
	
	public GLTextSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GLTextSurface);
        mBg = a.getDrawable(R.styleable.GLTextSurface_textBackground);
        String textTypeface = a.getString(R.styleable.GLTextSurface_textTypeface);
        if (null == textTypeface) { 
        	textTypeface = "default";
        }
        int textStyle = a.getInteger(R.styleable.GLTextSurface_textStyle, Typeface.NORMAL);
        mTextUppercase = a.getBoolean(R.styleable.GLTextSurface_textUppercase, false); 
        mTextPaint.setTypeface(Typeface.create(textTypeface, textStyle));
        mTextPaint.setTextSize(a.getDimension(R.styleable.GLTextSurface_textSize, 30.0f));
        mTextPaint.setColor(a.getColor(R.styleable.GLTextSurface_textColor, Color.BLACK));
        mTextCharSpacingStrategy = a.getInteger(R.styleable.GLTextSurface_charSpacingStrategy, 0); 
        mTextCharSpacingWidth = a.getDimension(R.styleable.GLTextSurface_charSpacingWidth, 0.0f);
        // A custom width under one pixel would collapse the glyphs, so strategy 1 falls back to
        // the natural widths.
        if (1 == mTextCharSpacingStrategy && 
        		mTextCharSpacingWidth < 1.0f) { 
        	mTextCharSpacingStrategy = 0; 
        }
        mTextCharPaddingLeft = a.getDimension(R.styleable.GLTextSurface_charPaddingLeft, 0.0f);
        mTextCharPaddingRight = a.getDimension(R.styleable.GLTextSurface_charPaddingRight, 0.0f);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaintMetrics = mTextPaint.getFontMetrics();
        a.recycle();
	}
	
	/**
	 * Sets the style for the character at the specified index. 
	 * @param aIndex Index of the character. 
	 * @param aStyle Character style object indicating how to style the character. 
	 */
	public void setStyle(int aIndex, CharacterStyle aStyle) { 
		mStyles.put(aIndex, aStyle); 
	}
	
	/**
	 * Clears all character styles. 
	 */
	public void clearStyles() { 
		mStyles.clear(); 
	}
	
	@Override 
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) { 
			PointF padding = new PointF(getPaddingLeft(), getPaddingTop());
			// The bounds are the view less its padding on every side.
			setDrawBounds(padding.x, padding.y, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom()); 
		}
	}
	
	/**
	 * Sets the draw bounds for this text surface. 
	 * @param aLeft Left. 
	 * @param aTop  Top. 
	 * @param aRight Right. 
	 * @param aBottom  Bottom. 
	 */
	public void setDrawBounds(float aLeft, float aTop, float aRight, float aBottom) { 
		mDrawBounds.set(aLeft, aTop, aRight, aBottom);
		updateBounds(); 
	}
	
	/**
	 * Sets the draw bounds for this text surface. The bounds are automatically centered within the view. 
	 * @param aSize Size of the draw area. 
	 */
	public void setDrawBounds(PointF aSize) { 
		// This RectF stores the four paddings as left, top, right and bottom values, not as a
		// rectangle.
		RectF padding = new RectF(getPaddingLeft(), getPaddingTop(), 
				getPaddingRight(), getPaddingBottom()); 
		PointF availSize = new PointF(
		    getWidth() - (padding.left + padding.right),
		    getHeight() - (padding.top + padding.bottom)); 
		SamsungUtils.centerChildInParent(mDrawBounds, availSize, aSize); 
		updateBounds(); 
	}
	
	/**
	 * Sets the text that this view reflects. 
	 * @param aText Text. 
	 */
	public void setText(String aText) { 
		mText = aText; 
		mDrawText = mText; 
		// Upper-casing can change the length, and character style indices apply to mDrawText.
		if (null != mText && mTextUppercase) { 
			mDrawText = mText.toUpperCase(); 
		}
		updateBounds();
	}	
	
	/* Sets the bounds for the text and the background. 
	 * The bounds are determined by the padding and the text size. 
	 */
	private void updateBounds() { 
		RectF availRect = new RectF(); 
		availRect.set(mDrawBounds);
		// The background's own padding shrinks the area that the text is centred in.
		if (null != mBg) { 
			mBg.setBounds(new Rect(
					(int)mDrawBounds.left, (int)mDrawBounds.top, 
					(int)mDrawBounds.right, (int)mDrawBounds.bottom));
			Rect padding = new Rect(); 
			mBg.getPadding(padding);
			availRect.left += padding.left;
			availRect.top += padding.top;
			availRect.bottom -= padding.bottom;
			availRect.right -= padding.right;
		}		
		if (null != mDrawText) {
			final int kTextSize = mDrawText.length();
			mDrawTextAdv = new float[kTextSize]; 
			mTextPaint.getTextWidths(mDrawText, mDrawTextAdv);
			// Width starts with the per-character padding, e.g. 5 characters with 2 px each side
			// gives 20, and height is ascent plus descent.
			PointF textSize = new PointF(kTextSize * (mTextCharPaddingLeft + mTextCharPaddingRight), 
					-mTextPaintMetrics.ascent + mTextPaintMetrics.descent); 
			switch (mTextCharSpacingStrategy) { 
			case 0: // Each character's own width 
				textSize.x += mTextPaint.measureText(mDrawText);
				break;
			case 1: // Custom character width 
				textSize.x += kTextSize * mTextCharSpacingWidth;
				break;
			case 2: // Spacing is determined by widest character 
				// Overwrites mTextCharSpacingWidth, so the widest character is recomputed every
				// time the text changes.
				if (kTextSize > 0) { 
					mTextCharSpacingWidth = mDrawTextAdv[0]; 
				}
				for (int i = 1; i < mDrawTextAdv.length; i++) { 
					if (mDrawTextAdv[i] > mTextCharSpacingWidth) { 
						mTextCharSpacingWidth = mDrawTextAdv[i]; 
					}
				}
				textSize.x += kTextSize * mTextCharSpacingWidth;
				break;
			}
			SamsungUtils.centerChildInParent(mTextBounds, availRect, textSize);
		}
		invalidate(); 
	}
	
	@Override
	public void invalidate() {
		super.invalidate();
		setReloadRequired();
	}

	@Override
	public void invalidate(Rect dirty) {
		super.invalidate(dirty);
		setReloadRequired();
	}

	@Override
	public void invalidate(int l, int t, int r, int b) {
		super.invalidate(l, t, r, b);
		setReloadRequired();
	}
	
	/**
	 * Requests a frame only on the change from clean to dirty, so many invalidates within one
	 * frame cost one request.
	 */
	private void setReloadRequired() { 
		if (!mReloadSurface) { 
			mReloadSurface = true;
			GLSurfaceViewGroup.requestFrame(this);
		}
	}
	
	/**
	 * @return The color of the text. <tt>BLACK</tt> if color was not specified at the time of creation. 
	 */
	public int getTextColor() { 
		return mTextPaint.getColor();
	}
	
	@Override 
	public void draw(Canvas skCanvas) {
		super.draw(skCanvas); 
		if (mDrawBounds.width() < 0.0f || 
			mDrawBounds.height() < 0.0f) { 
			return; 
		}
		
		if (null != mBg) { 
			mBg.draw(skCanvas); 
		}
		if (null != mDrawText) { 
			final int kTextSize = mDrawText.length();
			float xPos = mTextBounds.left; 
			// The baseline sits descent above the bottom of the text bounds.
			float yPos = mTextBounds.bottom - mTextPaintMetrics.descent; 
			// A copy of the paint for each character, so a style applies to its own character only
			// and never changes the shared paint.
			CharacterStyle style = null; 
			for (int i = 0; i < kTextSize; i++) {
				TextPaint temp = new TextPaint(mTextPaint);
				style = mStyles.get(i); 
				if (null != style) { 
					style.updateDrawState(temp); 
				}
				xPos += mTextCharPaddingLeft; 
				if (mTextCharSpacingStrategy == 0) {
					skCanvas.drawText(mDrawText, i, i + 1, 
							xPos, yPos, temp);
					xPos += mDrawTextAdv[i];
				} else { 
					// Centres each glyph in its fixed cell, e.g. cell 20 and glyph 12 leaves 4 on
					// each side.
					final float kPreSpc = (mTextCharSpacingWidth - mDrawTextAdv[i]) / 2.0f; 
					skCanvas.drawText(mDrawText, i, i + 1, 
							xPos + kPreSpc, yPos, temp); 
					xPos += mTextCharSpacingWidth; 
				}
				xPos += mTextCharPaddingRight; 
			}
		}
	}
	
	@Override
	public boolean dispatchDrawGL(GLCanvas aGLCanvas) {
		Point textureSize = new Point(getWidth(), getHeight());
		if (mReloadSurface) { 
			// Rasterised at view size; when not dirty, the uploaded surface is reused as it is.
			Bitmap b = Bitmap.createBitmap(textureSize.x, textureSize.y, Bitmap.Config.ARGB_8888);
			Canvas skCanvas = new Canvas(b);
			draw(skCanvas);
			mSurface.postUpload(b);
			mReloadSurface = false; 
		}
		aGLCanvas.drawSurface(mSurface, 0.0f, 0.0f, textureSize.x, textureSize.y); 
		return false; 
	}
}
