package com.sec.android.app.twlauncher;

import android.view.View;

public interface DragSource {

    /**
     * @param target The view that has received the drop.
     * @param x X coordinate of the drop location
     * @param y Y coordinate of the drop location
     * @param xOffset Horizontal offset with the object being dragged where the original touch happened
     * @param yOffset Vertical offset with the object being dragged where the original touch happened
     * @param success Whether the drop was accepted
     * @param dragInfo Data associated with the object being dragged
     * 
     */
    void onDropCompleted(View target, float x, float y, float xOffset, float yOffset, boolean success, Object dragInfo);
    /**
     * Called before a drag starts, with the view and drag action, so the source can prepare.
     */
    void onPreDragStart(View target, int dragAction);
}
