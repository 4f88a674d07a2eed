/*
 * Draws one main-menu item through GL from a cached raster. dispatchDrawGL draws the whole view
 * into a bitmap, posts it to the retained surface, and then draws that surface each frame. The
 * normal pass draws the icon child, and dispatchDraw adds the title and badges. The raster is
 * redone when setText, either badge setter or forceReload sets mReload, or when the tagged app's
 * badge count differs from mDrawnBadgeCount. The layout must hold an ImageView with id
 * app_listitem_icon, which setAppInfo and dispatchDraw both use.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * One item of the main menu: an app's icon and title, drawn through GL. The view is rasterised
 * once into a retained surface (icon child, title under it, badges on top) and drawn from there
 * until something it shows changes.
 */
public class MenuItemView extends LinearLayout implements GLSurfaceViewGroup.DispatchDrawGL {
    private GLCanvas.RetainedSurface mSurface = new GLCanvas.RetainedSurface();
    /**
     * Starts true so the first draw rasterises the item.
     */
    private boolean mReload = true;
    private CharSequence mTitle;
    private boolean mDrawBadgeCountOn = true;
    private boolean mDeleteBadgeOn = false;
    private boolean mIgnoreDrawableStateChanges = false;
    /**
     * The count the surface was drawn with, so a changed count is drawn without a reload call.
     */
    private int mDrawnBadgeCount;
    private final TextPaint mTitlePaint = new TextPaint();
    private final Paint mBadgePaint = new Paint();

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTitlePaint.setAntiAlias(true);
        mTitlePaint.setColor(Color.WHITE);
        mTitlePaint.setTextSize(14 * getResources().getDisplayMetrics().density);
        mTitlePaint.setTextAlign(Paint.Align.CENTER);
        mTitlePaint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        mBadgePaint.setAntiAlias(true);
        mBadgePaint.setTextAlign(Paint.Align.CENTER);
        mBadgePaint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public boolean dispatchDrawGL(GLCanvas canvas) {
        final int w = getWidth();
        final int h = getHeight();
        // An item not yet laid out has nothing to draw, and Bitmap.createBitmap rejects a zero
        // size, so nothing is drawn and no frame is asked for.
        if (w <= 0 || h <= 0) {
            return false;
        }
        // The badge count is compared on every frame, so a changed count shows without a
        // forceReload call.
        if (mReload || getBadgeCount() != mDrawnBadgeCount) {
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // draw runs the full view pass into the bitmap, and that pass reaches dispatchDraw for
            // the title and badges.
            draw(new Canvas(b));
            mSurface.postUpload(b);
            mReload = false;
        }
        canvas.save();
        // A pressed item is drawn darker.
        if (isPressed() && !mIgnoreDrawableStateChanges) {
            canvas.accumulateColor(0.6f, 0.6f, 0.6f);
        }
        canvas.drawSurface(mSurface, 0, 0, w, h);
        canvas.restore();
        // No further frame is needed for this item; later changes ask for one through
        // requestFrame.
        return false;
    }

    /**
     * Draws the title under the icon view and the badges over its top corners; the icon itself
     * is the child drawn by the normal pass.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View icon = getIconView();
        final int iconLeft = icon.getLeft();
        final int iconRight = icon.getRight();
        final int iconTop = icon.getTop();
        if (mTitle != null) {
            float avail = getWidth() - getPaddingLeft() - getPaddingRight();
            // The title is cut with an ellipsis to the width inside the padding; a 100px view with
            // 8px padding on each side leaves 84px.
            CharSequence title = TextUtils.ellipsize(mTitle, mTitlePaint, avail, TextUtils.TruncateAt.END);
            // The text is centred horizontally, and its baseline sits -ascent below the icon's
            // bottom, so the top of the text meets the icon's bottom.
            canvas.drawText(title, 0, title.length(), getWidth() / 2f,
                    icon.getBottom() - mTitlePaint.ascent(), mTitlePaint);
        }
        // The badge radius follows the badge text size; 12dp text at density 1 gives 12 × 0.8 =
        // 9.6px.
        final float r = mBadgePaint.getTextSize() * 0.8f;
        final int count = getBadgeCount();
        if (mDrawBadgeCountOn && count > 0) {
            mBadgePaint.setColor(Color.RED);
            // The count badge sits in the icon's top-right corner, with its centre one radius in
            // from the right and down from the top.
            canvas.drawCircle(iconRight - r, iconTop + r, r, mBadgePaint);
            mBadgePaint.setColor(Color.WHITE);
            // Offsetting by -(ascent+descent)/2 centres the digits vertically on the circle.
            canvas.drawText(String.valueOf(count), iconRight - r,
                    iconTop + r - (mBadgePaint.ascent() + mBadgePaint.descent()) / 2f, mBadgePaint);
        }
        // This is recorded even when no badge is drawn, so a count of 0 still matches on the next
        // frame's check.
        mDrawnBadgeCount = count;
        if (mDeleteBadgeOn) {
            mBadgePaint.setColor(Color.RED);
            // The delete badge mirrors the count badge at the top-left corner, with a white bar
            // from 0.4r to 1.6r across and from 0.8r to 1.2r down.
            canvas.drawCircle(iconLeft + r, iconTop + r, r, mBadgePaint);
            mBadgePaint.setColor(Color.WHITE);
            canvas.drawRect(iconLeft + r * 0.4f, iconTop + r * 0.8f, iconLeft + r * 1.6f, iconTop + r * 1.2f, mBadgePaint);
        }
    }

    private int getBadgeCount() {
        Object tag = getTag();
        // A missing tag or a tag of any other type counts as no badge.
        return (tag instanceof ApplicationInfo) ? ((ApplicationInfo) tag).getBadgeCount() : 0;
    }

    public View getIconView() {
        return findViewById(R.id.app_listitem_icon);
    }

    public void setAppInfo(ApplicationInfo info) {
        setTag(info);
        ((ImageView) getIconView()).setImageDrawable(info.icon);
        setText(info.getTitle());
    }

    public void setText(CharSequence text) {
        mTitle = text;
        forceReload();
    }

    public void forceReload() {
        mReload = true;
        // This only schedules a GL frame; the raster is redone later, in dispatchDrawGL.
        GLSurfaceViewGroup.requestFrame(this);
    }

    public void setDrawBadgeCountOn(boolean on) {
        mDrawBadgeCountOn = on;
        forceReload();
    }

    public void setDeleteBadgeOn(boolean on) {
        mDeleteBadgeOn = on;
        forceReload();
    }

    public void setIgnoreDrawableStateChanges(boolean ignore) {
        // No reload is needed, because the pressed tint is applied per frame over the cached
        // surface.
        mIgnoreDrawableStateChanges = ignore;
    }

    @Override
    protected void drawableStateChanged() {
        // While state changes are ignored, they neither reach super nor ask for a frame.
        if (mIgnoreDrawableStateChanges) {
            return;
        }
        super.drawableStateChanged();
        // The pressed look is a tint over the cached surface, so a new frame is enough and no
        // reload is needed.
        GLSurfaceViewGroup.requestFrame(this);
    }
}
