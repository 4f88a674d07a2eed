/*
 * Draws a folder's base bitmap and overlays a preview of its contents: the number of contained
 * items as centred text, and up to six item icons laid out in a grid. Each icon is first rendered
 * into an offscreen bitmap half the folder-content size on each side, then scaled into its grid
 * cell. When a contained item's icon is itself a FolderDrawable, it is flagged so that its next
 * draw paints only its base bitmap, which stops previews from nesting. That flag clears itself
 * after the one draw it affects.
 */
package com.sec.android.app.twlauncher;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class FolderDrawable extends BitmapDrawable {
    private final Paint mPaint = new Paint();
    private ArrayList<ApplicationInfo> mAppInfoList;
    private int mAppInfoListSize;
    private float mPreviewOffsetX;
    private float mPreviewOffsetY;
    private float mIconSize;
    private float mIconXGap;
    private float mIconYGap;
    private float mIconYOffset;
    private float mTextOffset;
    private float mTextSizeLarge;
    private float mTextSizeSmall;
    private int mTextColor;
    
    private int mIconNum;
    private int mFolderContentSize;
    
    private boolean mDrawFolderOnly = false;

    public FolderDrawable(Resources res, UserFolderInfo fInfo,
            Bitmap folderIcon, float previewOffsetX, float previewOffsetY,
            float iconSize, float iconXGap, float iconYGap, float iconYOffset,
            int textColor) {
        super(res, folderIcon);
        mFolderContentSize = res.getDimensionPixelSize(R.dimen.FolderContentSize);
        mIconNum = res.getInteger(R.integer.IconNum);
        mTextOffset = res.getDimensionPixelSize(R.dimen.Text_Offset);
        mTextSizeSmall = res.getDimensionPixelSize(R.dimen.Text_Size_Small);
        mTextSizeLarge = res.getDimensionPixelSize(R.dimen.Text_Size_Large);
        mAppInfoList = fInfo.getContents(); // app info contained in the folder
        mPreviewOffsetX = previewOffsetX;
        mPreviewOffsetY = previewOffsetY;
        mIconSize = iconSize;
        mIconXGap = iconXGap;
        mIconYGap = iconYGap;
        mIconYOffset = iconYOffset;
        mTextColor = textColor;
    }
    
    public void draw(Canvas canvas) {
        super.draw(canvas);
        
        // The size is reread on every draw, so the count and the previews follow the list's
        // current contents rather than its size at construction.
        mAppInfoListSize = mAppInfoList.size();
        // The flag is one-shot: a parent folder sets it, it suppresses the overlay for exactly
        // this call, and it is reset at once.
        if (mDrawFolderOnly)
        {
            setDrawFolderOnly(false);
        }
        else
        {
            // An empty folder shows only its base bitmap.
            if (mAppInfoListSize != 0) {
                canvas.save();
                canvas.translate(mPreviewOffsetX, mPreviewOffsetY);
                
                //Draw content number
                String numberText = String.valueOf(mAppInfoListSize);
    
                mPaint.setAntiAlias(true);
                mPaint.setColor(mTextColor);
                // Counts up to 99 use the large text size, and 100 or more use the small one.
                if (mAppInfoListSize < 100)
                    mPaint.setTextSize(mTextSizeLarge);
                else
                    mPaint.setTextSize(mTextSizeSmall);
                mPaint.setTextAlign(Paint.Align.CENTER);
                
                float textX = 0;
                float textY = 0;
                textX += mTextOffset;
                // Ascent is negative, so descent minus ascent is the full text height, and the
                // baseline sits that far below the translated origin.
                textY += (mPaint.descent() - mPaint.ascent());
                canvas.drawText(numberText, textX, textY, mPaint);
    
                //Draw icon
                mPaint.setColor(Color.BLUE);
                // No more than six previews are drawn; with 10 items, only items 0 to 5 appear.
                int previewIconDisplayCnt = Math.min(mAppInfoListSize, 6);
    
                ApplicationInfo appInfo;
                BitmapDrawable iconPreviewDrawable;
    
                Rect bounds = new Rect();
                Rect dst;
                for (int i = 0; i < previewIconDisplayCnt; i++) {
                    dst = getIconPreviewRect(i, 1.0f);
    
                    appInfo = mAppInfoList.get(i);
                    if (appInfo.icon == null) {
                        // An item with no icon gets a filled blue placeholder square in its cell.
                        canvas.drawRect(dst, mPaint);
                    } else {
                        // Without this flag, a nested folder would draw its own count and icons
                        // into the intermediate bitmap.
                        if (appInfo.icon instanceof FolderDrawable) {
                            ((FolderDrawable)appInfo.icon).setDrawFolderOnly(true);
                        }
                        
                        Bitmap bmIntermediate = createIntermediateBitmap(appInfo.icon);
                        iconPreviewDrawable = new BitmapDrawable(bmIntermediate);
    
                        iconPreviewDrawable.setBounds(dst);
                        iconPreviewDrawable.draw(canvas);
                        // The intermediate bitmap has already been drawn onto the canvas, so its
                        // pixels can be released right away.
                        bmIntermediate.recycle();
                    }
                }
    
                canvas.restore();
            }
        }
    }
    
    /**
     * Positions slot i in a grid with mIconNum columns. For example, with mIconNum 3 and i 4, the
     * column is 1 and the row is 1, so left is (size+xGap)*density and top is
     * (size+yGap+yOffset)*density. Density scales only the position, not the cell's width or
     * height.
     */
    private Rect getIconPreviewRect(int i, float density) {
        int left = (int) (i % mIconNum * (mIconSize + mIconXGap)*density);
        int top = (int) ((i / mIconNum * (mIconSize + mIconYGap) + mIconYOffset)*density);
        return new Rect(left, top, left + (int)mIconSize, top + (int)mIconSize);
    }
    
    /**
     * The drawable is drawn at the origin into a new ARGB bitmap; a content size of 100 gives a
     * 50x50 bitmap. Its bounds are put back afterwards so its placement elsewhere stays the same.
     */
    private Bitmap createIntermediateBitmap(Drawable dr) {
        //Keep original bounds
        Rect oldBounds = dr.copyBounds();
        
        int halfWidth =  mFolderContentSize/2;
        int halfHeight =  mFolderContentSize/2;
        Rect drBounds = new Rect(0, 0, halfWidth, halfHeight);
        
        Bitmap bm = Bitmap.createBitmap(halfWidth, halfHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas();
        
        cv.setBitmap(bm);
        
        dr.setBounds(drBounds);
        dr.draw(cv);
        
        //Restore
        dr.setBounds(oldBounds);
        // This goes beyond restoring: any color filter on the source drawable is removed.
        dr.clearColorFilter();
        
        return bm;
    }
    
    private void setDrawFolderOnly(boolean draw){
        mDrawFolderOnly = draw;
    }
}
