/*
 * A vertical panel with a title, a paged drawer of widget preview images, and previous, next and
 * done buttons lets the user pick one widget from a list. setSamsungWidgetList stores the id, list
 * and listener and gives the drawer one image page per item, in list order. From then on the
 * drawer's current screen index is the shared state. Previous and next move it by one within
 * bounds, dispatchDraw sets the title from the entry at that index on every draw, and done reports
 * the entry at that index to the listener.
 */
package com.sec.android.app.twlauncher;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SamsungWidgetPreview extends LinearLayout {
    private boolean USE_APPWIDGET_METADATA = false;

    /**
     * Callbacks fired by the done button: the first one in mode 1 with the shown item, the second
     * one in mode 2 with a component built from the shown ResolveInfo plus the stored cell info.
     */
    public interface OnSamsungWidgetPreviewSelectListener {
        void OnSamsungWidgetPreviewSelect(int launcherProviderId, SamsungAppWidgetItem widget);
        void OnSamsungAppWidgetPreviewSelect(int launcherProviderId, ComponentName component, CellLayout.CellInfo cellInfo);
    }
    
    private TextView mTitle;
    private SamsungWidgetPreviewDrawer mPreview;
    private PackageManager mPackageManager;
    /**
     * Stays -1 until setSamsungWidgetList sets it; it is handed back unchanged with every
     * selection.
     */
    private int mId = -1;
    private ArrayList<SamsungAppWidgetItem> mList = new ArrayList<SamsungAppWidgetItem>(); 
    private ArrayList<Drawable> mPreviews = new ArrayList<Drawable>(); 
    private List<ResolveInfo> mAppWidgetList = null;
    private OnSamsungWidgetPreviewSelectListener mOnSamsungWidgetPreviewSelectListener;
    // 1 = Samsung widget items (mList), 2 = app widgets (mAppWidgetList)
    private int mPreviewMode;
    /**
     * Passed through untouched with app-widget selections.
     */
    private CellLayout.CellInfo mCellInfo;
    
    public SamsungWidgetPreview(Context context) {
        this(context, null);
    }
    
    public SamsungWidgetPreview(Context context, AttributeSet attr) {
        super(context,attr);
        init(context);
    }
    
    private void init(Context context) {
        
        setOrientation(VERTICAL);

        // Inflating with this as root attaches the layout's views to this panel and returns this
        // panel, so the later lookups on container and on this search the same tree.
        ViewGroup container = 
            (ViewGroup) ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.widget_preview, this);
        
        mTitle = (TextView) container.findViewById(R.id.title);

        mPreview = (SamsungWidgetPreviewDrawer) container.findViewById(R.id.preview);
        
        final Button done = (Button) container.findViewById(R.id.done);
        // Each button is optional; a layout without it just leaves that action unwired.
        if (done != null) {
            done.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mOnSamsungWidgetPreviewSelectListener != null) {
                        // The drawer's screen index can be used as a list index because pages are
                        // added one per item in list order.
                        if (mPreviewMode == 1) {
                            mOnSamsungWidgetPreviewSelectListener.OnSamsungWidgetPreviewSelect(mId, 
                                    mList.get(mPreview.getCurrentScreen()));
                        } else if (mPreviewMode == 2) {
                            ResolveInfo info = mAppWidgetList.get(mPreview.getCurrentScreen()); 
                            ComponentName component = new ComponentName(info.activityInfo.packageName,
                                info.activityInfo.name);
                            mOnSamsungWidgetPreviewSelectListener.OnSamsungAppWidgetPreviewSelect(mId, 
                                    component, mCellInfo);
                        }
                    }
                }
            });
        }
        
        final Button previous = (Button) findViewById(R.id.previous);
        if (previous != null) {
            previous.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mPreview != null) {
                        int current = mPreview.getCurrentScreen();
                        // At the first page previous does nothing; there is no wrap-around.
                        if (current > 0) {
                            mPreview.snapToScreen(current - 1);
                        }
                    }
                }
            });
        }

        final Button next = (Button) findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mPreview != null) {
                        int current = mPreview.getCurrentScreen();
                        // With no mode set, max equals current, so the test below fails and next
                        // does nothing. Example: with 3 items on page 2, 2 + 1 < 3 is false, so
                        // the panel stays on the last page.
                        int max = current;
                        if (mPreviewMode == 1) {
                            max = mList.size();
                        } else if (mPreviewMode == 2) {
                            max = mAppWidgetList.size();
                        }
                        if (current + 1 < max) {
                            mPreview.snapToScreen(current + 1);
                        }
                    }
                }
            });
        }

    }
    
    /**
     * Pages through the launcher widget items of list (mode 1), one page per item showing its
     * preview, a drawable of the item's package; done hands the shown item and id to listener.
     */
    void setSamsungWidgetList(int id, ArrayList<SamsungAppWidgetItem> list, OnSamsungWidgetPreviewSelectListener listener) {
        mId = id;
        mList = list;
        mPreviewMode = 1;
        // Kept in a field because updatePageTitle also uses it to load labels in mode 2.
        mPackageManager = getContext().getPackageManager();
        mOnSamsungWidgetPreviewSelectListener = listener;
        // Old pages are dropped and the scroll is reset, so a new list always opens on page 0; the
        // drawer's removeAllViews also sets its current screen back to 0.
        mPreview.removeAllViews();
        mPreview.scrollTo(0, 0);
        for (SamsungAppWidgetItem item : list) {
            ImageView page = new ImageView(getContext());
            try {
                // The drawable is read from the item's own package resources, with no theme.
                page.setImageDrawable(mPackageManager.getResourcesForApplication(item.mPackageName)
                        .getDrawable(item.mWidgetPreview, null));
            } catch (PackageManager.NameNotFoundException e) {
                // A package that is gone leaves its page empty.
            }
            // The page is added even if loading failed, so page indices stay aligned with list
            // indices.
            mPreview.addView(page);
        }
    }
    
    private void updatePageTitle() {
        int current = mPreview.getCurrentScreen();
        if (mTitle != null) {
                if (mPreviewMode == 1) {
                mTitle.setText(mList.get(current).mDescription);
            } else if (mPreviewMode == 2) {
                mTitle.setText(mAppWidgetList.get(current).loadLabel(mPackageManager).toString());
            }
        }
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The title is refreshed before the children draw, so each frame shows the description of
        // the drawer's current screen.
        updatePageTitle();
        super.dispatchDraw(canvas);
    }
}
