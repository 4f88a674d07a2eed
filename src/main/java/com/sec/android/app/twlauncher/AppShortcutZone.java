package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The strip of app shortcuts at the bottom of the screen: a row of SLOT_COUNT slots, each holding
 * one app's MenuItemView; a tap starts the app. An app sent back from the edit-mode drop icons
 * lands here when the menu cannot take it.
 */
public class AppShortcutZone extends ViewGroup implements GLSurfaceViewGroup.DispatchDrawGL {
    /**
     * A child's index is its slot, so the children fill the slots from the left with no gaps.
     */
    private static final int SLOT_COUNT = 4;
    private static final int UNPHAN_ANIM_DURATION = 300;

    private final UnPhanAnimInfo mUnPhanAnimInfo = new UnPhanAnimInfo();

    public AppShortcutZone(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        final int slotWidth = MeasureSpec.makeMeasureSpec(width / SLOT_COUNT, MeasureSpec.EXACTLY);
        final int slotHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(slotWidth, slotHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int slotWidth = (r - l) / SLOT_COUNT;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * slotWidth, 0, (i + 1) * slotWidth, b - t);
        }
    }

    /**
     * Puts the app of view into the next free slot and flies it there from loc (a point in the
     * drag layer); the slot's item shows when it has arrived. False when every slot is taken.
     */
    boolean unPhanToASZWithAnim(MenuItemView view, PointF loc, Object arg3, Object arg4) {
        // A full strip adds nothing and leaves the view where it is.
        if (getChildCount() >= SLOT_COUNT) {
            return false;
        }
        final ApplicationInfo info = (ApplicationInfo) view.getTag();
        // The new item takes the slot after the last child, so it is always the rightmost one.
        final int slot = getChildCount();
        final MenuItemView item = (MenuItemView) new ApplicationsAdapter(getContext()).getView(info, null, this,
                R.layout.drawer_menu_item);
        item.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((Launcher) getContext()).startActivitySafely(info.getIntent());
            }
        });
        // The item stays hidden until onAnimEnd, so the slot shows it only after the flight has
        // landed.
        item.setVisibility(View.INVISIBLE);
        addView(item);

        // The item is laid out now, so the flight draws it at its size from the first frame.
        final int slotWidth = getWidth() / SLOT_COUNT;
        item.measure(MeasureSpec.makeMeasureSpec(slotWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        item.layout(slot * slotWidth, 0, (slot + 1) * slotWidth, getHeight());

        // loc is in the drag layer's frame. Subtracting this zone's left and top gives this zone's
        // frame only when the zone's parent sits at the drag layer's origin.
        PointF src = new PointF(loc.x - getLeft(), loc.y - getTop());
        PointF dst = new PointF(item.getLeft(), item.getTop());
        mUnPhanAnimInfo.addAnim(item, item, null, new GLAnim.GLAnimLstnr() {
            public void onAnimStart(GLAnim aAnim) {
            }

            public void onAnimEnd(GLAnim aAnim) {
                item.setVisibility(View.VISIBLE);
            }
        }, src, dst, UNPHAN_ANIM_DURATION);
        // dispatchDrawGL returns true while the flight runs, so this one request keeps frames
        // coming until it lands.
        GLSurfaceViewGroup.requestFrame(this);
        return true;
    }

    public boolean dispatchDrawGL(GLCanvas canvas) {
        boolean more = false;
        GLSurfaceViewGroup root = GLSurfaceViewGroup.findGLSurfaceViewGroup(this);
        if (root != null) {
            more |= root.drawChildrenDeep(canvas, this, 0, 0);
        }
        // This is true while any flight is still running.
        more |= mUnPhanAnimInfo.drawGL(canvas);
        return more;
    }
}
