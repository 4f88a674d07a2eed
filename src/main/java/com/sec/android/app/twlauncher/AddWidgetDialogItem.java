/*
 * Backs one entry of the add-widget dialog, showing an icon or preview image, a label and a detail
 * line for either a platform AppWidgetProviderInfo or an alternate widget item. onFinishInflate
 * wraps the two TextViews in GLChildSurfaces, and drawGL uploads and draws them through a GLCanvas
 * after the icon frame. An expanded factor, taken from mGroupingAnimator when one is set and from
 * visibility otherwise, drives the depth offset, the fading and getLayoutWidth. When the factor is
 * zero, items sit stacked and take no width.
 */
package com.sec.android.app.twlauncher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class AddWidgetDialogItem extends LinearLayout implements AddWidgetDialog.Child {
    private ImageView mIcon;
    private TextView mLabelView;
    private TextView mTypeView;
    private AppWidgetProviderInfo mInfo;
    private SamsungAppWidgetItem mSamsungInfo;
    /**
     * When true, drawGL draws the whole item at 0.2 alpha.
     */
    private boolean mPhantom;
    private PackageManager mPackageManager;
    private GLChildSurface mLabelSurface;
    private GLChildSurface mTypeSurface;
    private ScalarAnimator mGroupingAnimator;
    /**
     * Depth index within a collapsed group; each step pushes the item 20 units back and fades it
     * by 0.2, and positions above 3 are not drawn while fully collapsed.
     */
    private int mGroupingPosition = 0;
    private AddWidgetDialogItemFrame mFrame;

    public AddWidgetDialogItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPackageManager = context.getPackageManager();
    }

    @Override
    public void onFinishInflate() {
        mIcon = (ImageView) findViewById(R.id.appwidget_icon);

        mLabelView = (TextView) findViewById(R.id.item_label);
        mTypeView = (TextView) findViewById(R.id.item_detail);

        mLabelSurface = new GLChildSurface(mLabelView, GLCanvas.RetainedSurface.BitmapPolicy.RECYCLE);
        mTypeSurface = new GLChildSurface(mTypeView, GLCanvas.RetainedSurface.BitmapPolicy.RECYCLE);

        // Marks both surfaces invalid at once so the first drawGL pass has text content for
        // postUploadIfNeeded to upload.
        mLabelSurface.invalidate();
        mTypeSurface.invalidate();

        mFrame = (AddWidgetDialogItemFrame) findViewById(R.id.frame);
    }

    public void setPhantom() {
        mPhantom = true;
    }

    public void clearPhantom() {
        mPhantom = false;
    }

    /**
     * Starts from the item's icon; when a nonzero preview resource id is given, it loads that
     * drawable from the widget's own package. If the package or resource is not found, the icon is
     * kept. The label prefers the description over the title.
     */
    public void setSamsungAppWidgetInfo(SamsungAppWidgetItem info) {
        Drawable drawable = info.mWidgetIcon;

        int previewImageId = 0;
        if ((previewImageId = info.mWidgetPreview) != 0) {
            Context remoteContext = null;
            Resources resources = null;
            try {
                // The preview id is a resource of the widget's package, so it must be resolved
                // through that package's context, not this one.
                remoteContext = getContext().createPackageContext(info.mPackageName,
                        Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (remoteContext != null) {
                try {

                    resources = remoteContext.getResources();
                    drawable = resources.getDrawable(previewImageId);

                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }

        }
        mIcon.setImageDrawable(drawable);
        if (info.mDescription != null) {
            mLabelView.setText(info.mDescription);
        } else {
            mLabelView.setText(info.mWidgetTitle);
        }

        mSamsungInfo = info;
    }

    public boolean isSamsungAppWidget() {
        return mSamsungInfo != null ? true : false;
    }

    public SamsungAppWidgetItem getSamsungAppWidgetInfo() {
        return mSamsungInfo;
    }

    public void setInfo(AppWidgetProviderInfo info) {
        // The label is set before the resource lookup, so a missing package still leaves the label
        // in place while the previous icon stays.
        mLabelView.setText(info.label);

        mInfo = info;

        try {
            Resources r = mPackageManager.getResourcesForApplication(info.provider.getPackageName());
            mIcon.setImageDrawable(r.getDrawable(info.icon));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("AddWidgetDialogItem", "Unable to find icon resource in package for AppWidget " + info.label);
        }
    }

    public AppWidgetProviderInfo getInfo() {
        return mInfo;
    }

    public View getDragView() {
        return mIcon;
    }

    @Override
    public boolean drawGL(GLCanvas canvas) {
        boolean more = false;

        float alphaFactor = 1.0f;
        if (mPhantom) {
            alphaFactor *= 0.2f;
            canvas.accumulateAlpha(alphaFactor);
        }

        float expandedFactor = getExpandedFactor();
        // Draws while expanding, or for the first four grouped positions (0 to 3). Example:
        // position 2 at factor 0 gives z = -40 and alpha 0.6, and at factor 1 gives z = 0 and
        // alpha 1.
        if (expandedFactor != 0.0f || mGroupingPosition <= 3) {
            // Grouping
            float translationZ = -20 * mGroupingPosition * (1.0f - expandedFactor);
            canvas.translate(0.0f, 0.0f, translationZ);

            // Clamped at zero, for example position 6 at factor 0.1 gives 1 - 1.2 * 0.9 = -0.08,
            // which becomes 0.
            float groupingAlpha = Math.max(0f, 1.0f - (mGroupingPosition * 0.2f) * (1.0f - expandedFactor));
            canvas.accumulateAlpha(groupingAlpha);

            mFrame.drawGL(canvas);

            // Expand
            canvas.accumulateAlpha(expandedFactor);
            mLabelSurface.postUploadIfNeeded();
            canvas.drawSurface(mLabelSurface, mLabelView.getLeft(), mLabelView.getTop(), mLabelView.getRight(), mLabelView.getBottom());

            mTypeSurface.postUploadIfNeeded();
            canvas.drawSurface(mTypeSurface, mTypeView.getLeft(), mTypeView.getTop(), mTypeView.getRight(), mTypeView.getBottom());

            // While the animator runs, returning true asks for another frame, and the parent
            // relayouts because getLayoutWidth changes every frame.
            if (mGroupingAnimator != null && mGroupingAnimator.isAnimating()) {
                more = true;
                ((View) getParent()).requestLayout();
            }
        }
        return more;
    }

    @Override
    public void drawReflection(GLCanvas canvas) {
    }

    public float getExpandedFactor() {
        // Without an animator, this is 1 when VISIBLE and 0 for INVISIBLE or GONE.
        return mGroupingAnimator == null ? getVisibility() == VISIBLE ? 1.0f : 0.0f : mGroupingAnimator.get(SystemClock
                .uptimeMillis());
    }

    @Override
    public float getLayoutWidth() {
        // Scales with expansion, so a fully collapsed item takes no horizontal space.
        return getMeasuredWidth() * getExpandedFactor();
    }

}
