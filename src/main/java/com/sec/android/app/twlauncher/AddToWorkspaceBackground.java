/*
 * A FrameLayout that paints nothing through the Canvas path and renders only through
 * dispatchDrawGL. It first draws a translucent black band along its bottom edge, whose height is
 * the sum reported by the registered height providers, and then draws each child that implements
 * the GL draw interface at its position. Once no child needs another frame and the band height is
 * zero, the view hides itself.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.util.LinkedList;

class AddToWorkspaceBackground extends FrameLayout implements GLSurfaceViewGroup.DispatchDrawGL {

    public interface HeightProvider {
        public float getBackgroundHeight();
    }
    
    private LinkedList<HeightProvider> mHeightProviders = new LinkedList<HeightProvider>();

    public AddToWorkspaceBackground(Context context) {
        super(context);
    }
    
    public AddToWorkspaceBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public AddToWorkspaceBackground(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void addHeightProvider(HeightProvider provider) {
        mHeightProviders.add(provider);
    }
    
    @Override
    public void draw(Canvas canvas) {
        // Drawing is done through dispatchDrawGL
        return;
    }
    
    /**
     * Children are drawn only in dispatchDrawGL, not through the Canvas path.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        return;
    }
    
    private float getHeightSum() {
        float sum = 0;
        for (HeightProvider provider : mHeightProviders) {
            sum += provider.getBackgroundHeight();
        }
        return sum;
    }

    @Override
    public boolean dispatchDrawGL(GLCanvas canvas) {
        float height = getHeightSum();
        if (height > 0) {
            canvas.save();
            canvas.setColor(0, 0, 0, 0.8f);
            // The band spans the full width and rises from the bottom; e.g. a view height of 800
            // and a sum of 120 give a rect from y 680 to 800.
            canvas.drawRect(0, getHeight() - height, getWidth(), getHeight());
            canvas.restore();
        }
        
        int count = getChildCount();
        boolean more = false;
        canvas.save();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // Hidden children are still drawn while they carry an animation.
            if ((child.getVisibility() == VISIBLE) || (child.getAnimation() != null)) {
                try {
                    GLSurfaceViewGroup.DispatchDrawGL glChild 
                        = (GLSurfaceViewGroup.DispatchDrawGL) child; 
                    child.computeScroll();
                    // The scroll offset shifts the child's content, and the translate is undone
                    // after each child so offsets do not accumulate.
                    final int cl = child.getLeft() - child.getScrollX();
                    final int ct = child.getTop() - child.getScrollY();
                    canvas.translate(cl, ct);
                    more |= glChild.dispatchDrawGL(canvas);
                    canvas.translate(-cl, -ct);
                } catch (ClassCastException e) {
                    Log.e("AddToWorkspaceBackground", 
                            "Child is not of type GLSurfaceViewGroup.DispatchDrawGL", e);
                }
            }
        }
        canvas.restore();
        
        // A negative height sum draws no band but also keeps the view visible.
        if ((!more) && (height == 0)) {
            this.setVisibility(View.INVISIBLE);
        }
        
        // True tells the caller that a child needs more frames.
        return more;
    }
}
