/*
 * Declares left and right drag scrolling plus a pending scroll direction that can be set and
 * cleared.
 */
package com.sec.android.app.twlauncher;

public interface DragScroller {
    public void setPendingDragScroll(int direction);
    public void clearPendingDragScroll();
    public void scrollLeft();
    public void scrollRight();
}
