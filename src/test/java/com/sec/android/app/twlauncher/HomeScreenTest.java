/*
 * Drives a launcher started under Robolectric with synthetic touches on its workspace, then checks
 * page switching, the page indicator, the indicator's seek-bar mode and the long press that shows
 * Add to home. Each test gets a fresh launcher from startLauncher. Gestures go through the private
 * touch helper, which reuses one down time for a whole gesture. indicatorIcon finds an indicator
 * icon by probing getPageIndicatorArea, and pageBackgroundsDrawn counts matching draws in the last
 * rendered scene graph. After each gesture the main looper is advanced with idleFor, so the
 * animations and timers have run before the asserts.
 */
package com.sec.android.app.twlauncher;

import static com.sec.android.app.twlauncher.LauncherDriver.LONG_PRESS_MS;
import static com.sec.android.app.twlauncher.LauncherDriver.at;
import static com.sec.android.app.twlauncher.LauncherDriver.idleFor;
import static com.sec.android.app.twlauncher.LauncherDriver.press;
import static com.sec.android.app.twlauncher.LauncherDriver.start;
import static com.sec.android.app.twlauncher.LauncherDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The home screen: swiping its pages, the page indicator's icons and seek bar, and the long
 * press that opens Add to home.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private Launcher mLauncher;
    private Workspace mWorkspace;
    /**
     * Down time of the gesture in progress: set on ACTION_DOWN and reused by the following moves
     * and the up, so a gesture must begin with ACTION_DOWN.
     */
    private long mDownTime;

    @Before
    public void startLauncher() {
        mLauncher = start();
        mWorkspace = mLauncher.getWorkspace();
    }

    /** A touch at a point of the workspace. */
    private void touch(int action, float x, float y) {
        // Only a down starts a new gesture time; moves and the up keep the earlier value.
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = SystemClock.uptimeMillis();
        }
        // at turns workspace coordinates into window coordinates by adding the workspace's
        // location in the window.
        LauncherDriver.touch(mLauncher, action, mDownTime, at(mWorkspace, x, y));
    }

    /** The centre, in workspace coordinates, of the indicator icon of a page. */
    private int[] indicatorIcon(int page) {
        // Probes one row 4 pixels below the indicator's top, where the icons are hit-tested.
        int y = mWorkspace.mPageIndicatorTop + 4;
        int first = -1;
        int last = -1;
        // Scans every column of the workspace and keeps the first and last x that fall in the
        // page's area; for example, an area spanning x 300 to 339 gives a centre of (300 + 339) /
        // 2 = 319.
        for (int x = 0; x < mWorkspace.getWidth(); x++) {
            if (mWorkspace.getPageIndicatorArea(x, y) == page) {
                if (first == -1) {
                    first = x;
                }
                last = x;
            }
        }
        // Fails the test with a message, rather than returning -1 coordinates, when no column maps
        // to the page.
        assertTrue("no indicator icon for page " + page, first != -1);
        return new int[] { (first + last) / 2, y };
    }

    /** Pages drawn with their background (its shader samples the highlight) in the last frame. */
    private static int pageBackgroundsDrawn() {
        int count = 0;
        // Counts draws whose shader surfaces include the key "highlightSurface"; draws with no
        // shader map are skipped.
        for (ShadowSceneGraph.Draw d : ShadowSceneGraph.getLastRendered().getDraws()) {
            if (d.shaderSurfaces != null && d.shaderSurfaces.containsKey("highlightSurface")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aLongPressOnAnEmptyPlaceOpensAddToHomeOverShrunkPages() {
        // Before any press, no page is drawn with its background.
        assertEquals(0, pageBackgroundsDrawn());

        // The hold lasts LONG_PRESS_MS, longer than the long-press and tap timeouts together, so
        // the long press fires before the finger lifts.
        press(mLauncher, at(mWorkspace, 240, 300), LONG_PRESS_MS);

        assertEquals(View.VISIBLE, mLauncher.findViewById(R.id.scroll_menu).getVisibility());
        assertEquals(View.VISIBLE, mLauncher.findViewById(R.id.add_to_workspace_background).getVisibility());
        // Shrunk, the current page leaves room for a part of the next one; both show their
        // backgrounds.
        assertEquals(2, pageBackgroundsDrawn());
    }

    @Test
    public void aSwipeGoesToTheNextPageAndBack() {
        // The launcher starts with three pages and shows page 0.
        assertEquals(3, mWorkspace.getScreenCount());
        assertEquals(0, mWorkspace.getCurrentScreen());

        touch(MotionEvent.ACTION_DOWN, 400, 300);
        // Ten moves, 20 pixels apart and 10 ms apart, drag the finger 200 pixels to the left.
        for (int x = 380; x >= 200; x -= 20) {
            idleFor(10);
            touch(MotionEvent.ACTION_MOVE, x, 300);
        }
        touch(MotionEvent.ACTION_UP, 200, 300);
        // A full second lets the page finish snapping before its position is read.
        idleFor(1000);
        assertEquals(1, mWorkspace.getCurrentScreen());
        // Page n rests at scrollX n times the workspace width, here 1 × width.
        assertEquals(mWorkspace.getWidth(), mWorkspace.getScrollX());
        assertEquals(1, mWorkspace.getPageIndicator().getCurrentPage());

        // The mirror gesture, from x 100 to 300, drags to the right and returns to page 0.
        touch(MotionEvent.ACTION_DOWN, 100, 300);
        for (int x = 120; x <= 300; x += 20) {
            idleFor(10);
            touch(MotionEvent.ACTION_MOVE, x, 300);
        }
        touch(MotionEvent.ACTION_UP, 300, 300);
        idleFor(1000);
        assertEquals(0, mWorkspace.getCurrentScreen());
        assertEquals(0, mWorkspace.getScrollX());
    }

    @Test
    public void aTapOnAnIndicatorIconGoesToItsPage() {
        // The icon of the third page, index 2, two pages away from the current one.
        int[] icon = indicatorIcon(2);
        tap(mLauncher, at(mWorkspace, icon[0], icon[1]));
        idleFor(500);

        assertEquals(2, mWorkspace.getCurrentScreen());
        // The workspace must land exactly on page 2, at 2 × width.
        assertEquals(2 * mWorkspace.getWidth(), mWorkspace.getScrollX());
        assertEquals(2, mWorkspace.getPageIndicator().getCurrentPage());
    }

    @Test
    public void aLongPressOnTheIndicatorMakesASeekBarThatMovesThePages() {
        PageIndicator indicator = mWorkspace.getPageIndicator();
        int[] current = indicatorIcon(0);
        int[] last = indicatorIcon(2);

        touch(MotionEvent.ACTION_DOWN, current[0], current[1]);
        // The finger stays down for 300 ms without lifting, which is enough to enter seek-bar
        // mode.
        idleFor(300);
        assertTrue(indicator.inSeekBarMode());

        // The thumb follows the finger to the far end of the bar and the pages follow it.
        for (int x = current[0]; x <= last[0] + 40; x += 10) {
            // Steps of 10 pixels carry the finger 40 pixels beyond the last icon's centre.
            touch(MotionEvent.ACTION_MOVE, x, current[1]);
            idleFor(10);
        }
        // The pages are already on page 2 while the finger is still down.
        assertEquals(2 * mWorkspace.getWidth(), mWorkspace.getScrollX());
        assertEquals(2, indicator.getCurrentPage());

        // Lifts at the last move's point so that the up does not jump the thumb.
        touch(MotionEvent.ACTION_UP, last[0] + 40, current[1]);
        idleFor(1000);
        // Lifting ends seek-bar mode, and page 2 stays current.
        assertFalse(indicator.inSeekBarMode());
        assertEquals(2, mWorkspace.getCurrentScreen());
        assertEquals(2 * mWorkspace.getWidth(), mWorkspace.getScrollX());
    }

    @Test
    public void aShortPressOnTheIndicatorIsNoSeekBar() {
        int[] current = indicatorIcon(0);
        // A 100 ms hold is shorter than the 300 ms that entered seek-bar mode above.
        press(mLauncher, at(mWorkspace, current[0], current[1]), 100);
        assertFalse(mWorkspace.getPageIndicator().inSeekBarMode());
        assertEquals(0, mWorkspace.getCurrentScreen());
    }
}
