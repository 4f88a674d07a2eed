package com.sec.android.app.twlauncher;

import android.graphics.Rect;

/**
 * A view that can receive dropped objects. Drag coordinates arrive as ints here, while
 * DragSource.onDropCompleted gets floats.
 */
public interface DropTarget {
    /**
     * Handle an object being dropped on the DropTarget
     * @param source DragSource where the drag started
     * @param x X coordinate of the drop location
     * @param y Y coordinate of the drop location
     * @param xOffset Horizontal offset with the object being dragged where the original touch happened
     * @param yOffset Vertical offset with the object being dragged where the original touch happened
     * @param dragInfo Data associated with the object being dragged
     *
     */
    boolean onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);
    /**
     * Enter, over and exit follow the drag as it moves into, across and out of this target.
     */
    void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);
    void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);
    void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);

    /**
     * Check if a drop action can occur at, or near, the requested location.
     * @return True if the drop will be accepted, false otherwise.
     */
    boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);

    /**
     * Fills the given Rect with the area that counts as a hit for drops.
     */
    public void getDropHitRect(Rect r);
}
