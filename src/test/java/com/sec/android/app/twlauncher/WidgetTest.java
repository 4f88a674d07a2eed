/*
 * These tests drive the launcher through LauncherDriver's touch helpers and check what widgets do
 * in the UI and in its stored rows. Before each test, install registers app widget providers and
 * launcher widgets with Robolectric's package manager and AppWidgetManager. Most tests then call
 * openWidgetStrip, which starts the launcher, keeps it in mLauncher and opens the strip. They pick
 * widgets with tapWidget, a drag or the preview's buttons, then read the CellLayout of page 0 and
 * the rows returned by workspaceRows. openWidgetStrip must run before tapWidget, because tapWidget
 * sends its touches to mLauncher.
 */
package com.sec.android.app.twlauncher;

import static com.sec.android.app.twlauncher.LauncherDriver.LONG_PRESS_MS;
import static com.sec.android.app.twlauncher.LauncherDriver.at;
import static com.sec.android.app.twlauncher.LauncherDriver.idleFor;
import static com.sec.android.app.twlauncher.LauncherDriver.longPress;
import static com.sec.android.app.twlauncher.LauncherDriver.middle;
import static com.sec.android.app.twlauncher.LauncherDriver.press;
import static com.sec.android.app.twlauncher.LauncherDriver.scrollMenuEntry;
import static com.sec.android.app.twlauncher.LauncherDriver.start;
import static com.sec.android.app.twlauncher.LauncherDriver.tap;
import static com.sec.android.app.twlauncher.LauncherDriver.touch;
import static com.sec.android.app.twlauncher.LauncherDriver.workspaceRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Add to home and its widget strip: the widgets listed, and a tapped one placed on the page and
 * stored.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /** The view class of a launcher widget, found through its package's class loader. */
    public static class ClockWidget extends TextView {
        /**
         * The only constructor takes just a Context. The fixed text gives the view something to
         * draw, and the tests recognise this widget by its class rather than its content.
         */
        public ClockWidget(Context context) {
            super(context);
            setText("12:00");
        }
    }

    /**
     * The application context, set in install. Every provider and receiver is registered against
     * its package manager.
     */
    private Context mContext;
    /**
     * Set by openWidgetStrip, or by start() directly. tapWidget and the assertions read from
     * whichever launcher was started last.
     */
    private Launcher mLauncher;

    /**
     * Runs before each test, so every test starts with the same six strip entries. Tests may add
     * more entries before they open the strip.
     */
    @Before
    public void install() {
        mContext = RuntimeEnvironment.getApplication();
        // Each minimum size is given in dp and packed by installProvider. The assertions later
        // show Notes (200x100) taking 2x1 cells, Weather and Battery (50x50) taking 1x1, and
        // Agenda (480x560) filling the page.
        installProvider("org.example.weather", "Weather", 50, 50);
        installProvider("org.example.battery", "Battery", 50, 50);
        installProvider("org.example.notes", "Notes", 200, 100);
        installProvider("org.example.agenda", "Agenda", 480, 560);
        // Providers of this package carry the sizes their widgets can take.
        ActivityInfo dualClock = installProvider("com.sec.android.widgetapp.dualclock", "Dual clock", 50, 50);
        // metaData is set on the receiver returned by installProvider, so only this provider
        // carries supportCellSizes.
        dualClock.metaData = new Bundle();
        dualClock.metaData.putString("supportCellSizes", "1x1,2x2");
        // This uses the test's own ClockWidget class name, so the launcher can build a real view
        // from it.
        installLauncherWidget("org.example.widgets", ClockWidget.class.getName(), "Clock");
        // Binding is allowed on the shadow AppWidgetManager so that placing an app widget can bind
        // a new widget id to its provider.
        shadowOf(AppWidgetManager.getInstance(mContext)).setAllowedToBindAppWidgets(true);
    }

    /**
     * Finds the installed provider by its label. A label that is not found fails the test with an
     * AssertionError naming it.
     */
    private AppWidgetProviderInfo providerInfo(String label) {
        for (AppWidgetProviderInfo info : AppWidgetManager.getInstance(mContext).getInstalledProviders()) {
            if (info.label.equals(label)) {
                return info;
            }
        }
        throw new AssertionError("no provider " + label);
    }

    /** An app widget provider; its minimum size is given in dp as the platform gives it. */
    private ActivityInfo installProvider(String pkg, String label, int minWidthDp, int minHeightDp) {
        // The provider's class name is always the package name plus ".Provider", which
        // aTappedWidgetLandsInVacantCellsAndIsStored checks after binding.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(pkg, pkg + ".Provider");
        info.label = label;
        info.icon = android.R.drawable.sym_def_app_icon;
        info.initialLayout = android.R.layout.simple_list_item_1;
        // The value is packed with TypedValue's complex-dimension format, so the launcher has to
        // unpack the dp value and unit before converting to pixels.
        info.minWidth = TypedValue.createComplexDimension(minWidthDp, TypedValue.COMPLEX_UNIT_DIP);
        info.minHeight = TypedValue.createComplexDimension(minHeightDp, TypedValue.COMPLEX_UNIT_DIP);
        // The provider's receiver is added to the shadow package manager, and its ActivityInfo
        // becomes providerInfo.
        info.providerInfo = shadowOf(mContext.getPackageManager()).addReceiverIfNotPresent(info.provider);
        shadowOf(AppWidgetManager.getInstance(mContext)).addInstalledProvider(info);
        // The receiver's ActivityInfo is returned so a caller can add metaData, as install does
        // for the dual clock.
        return info.providerInfo;
    }

    /** One of the launcher's own widgets: a receiver of their action naming the widget's class. */
    private ActivityInfo installLauncherWidget(String pkg, String className, String label) {
        // The component's class name is the widget's view class, not a receiver class.
        ComponentName cn = new ComponentName(pkg, className);
        ActivityInfo receiver = shadowOf(mContext.getPackageManager()).addReceiverIfNotPresent(cn);
        receiver.nonLocalizedLabel = label;
        receiver.metaData = new Bundle();
        // Every launcher widget gets the same 100 by 100 values under these metaData keys.
        receiver.metaData.putInt("verticalWidth", 100);
        receiver.metaData.putInt("verticalHeight", 100);
        // The intent filter with the launcher-widget action is what separates these receivers from
        // app widget providers.
        shadowOf(mContext.getPackageManager()).addIntentFilterForReceiver(cn,
                new IntentFilter(SamsungWidgetPackageManager.ACTION_SAMSUNG_APPWIDGET));
        // The receiver is returned so installFrameTheme can add its theme keys to the same
        // metaData.
        return receiver;
    }

    /** A theme of the launcher widget "Frame"; its preview is a drawable of its package. */
    private void installFrameTheme(String className, String theme, int order, int preview) {
        // Every theme shares the package org.example.frames and the label "Frame"; only the class
        // name and the keys below differ.
        Bundle metaData = installLauncherWidget("org.example.frames", className, "Frame").metaData;
        // Themes with the same widgetId are grouped into one preview. In
        // aLauncherWidgetThatFails... the order value puts Wood (order 1) on page 0 and Dark
        // (order 2) on page 1.
        metaData.putString("widgetId", "frame");
        metaData.putString("description", theme);
        metaData.putInt("order", order);
        metaData.putInt("preview", preview);
    }

    /** Starts the launcher, long-presses an empty place of the home screen and picks Widgets. */
    private AddWidgetDialog openWidgetStrip() {
        // Each call starts a fresh launcher and replaces mLauncher.
        mLauncher = start();
        // The point (240, 300) must be an empty spot on the workspace for the long press to bring
        // up the Add to home menu.
        press(mLauncher, at(mLauncher.getWorkspace(), 240, 300), LONG_PRESS_MS);

        // The scroll menu has to be showing before its Widgets entry can be found and tapped.
        assertEquals(View.VISIBLE, mLauncher.findViewById(R.id.scroll_menu).getVisibility());
        tap(mLauncher, middle(scrollMenuEntry(mLauncher, mLauncher.getString(R.string.add_to_home_widgets))));

        // The strip is looked up in the launcher's own view tree, and isActive confirms the tap
        // opened it.
        AddWidgetDialog strip = mLauncher.findViewById(R.id.add_widget_dialog);
        assertTrue(strip.isActive());
        return strip;
    }

    /**
     * Reads the text of an entry's item_label view. The ordering assertion and the lookups in item
     * both rely on it.
     */
    private static String label(View item) {
        return ((TextView) item.findViewById(R.id.item_label)).getText().toString();
    }

    /**
     * Returns the first child whose label matches, so with duplicate labels only the first is ever
     * found. A missing label fails the test.
     */
    private static View item(AddWidgetDialog strip, String label) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (label(strip.getChildAt(i)).equals(label)) {
                return strip.getChildAt(i);
            }
        }
        throw new AssertionError("no widget " + label);
    }

    /** Taps a widget of the strip, first swiping the strip along until the widget is in view. */
    private void tapWidget(AddWidgetDialog strip, String label) {
        // The loop's condition tests the item's left and right edges against the visible window of
        // the strip, from scrollX to scrollX plus the width.
        View item = item(strip, label);
        while (item.getLeft() < strip.getScrollX() || item.getRight() > strip.getScrollX() + strip.getWidth()) {
            // A swipe to the left brings later widgets in, one to the right earlier ones.
            int step = item.getLeft() < strip.getScrollX() ? 20 : -20;
            // Each swipe is 12 moves of 20 pixels centred on x = 240. With step 20 the finger goes
            // from 120 to 360, which is a right swipe that brings earlier widgets into view. With
            // step -20 it goes from 360 to 120.
            int x = 240 - step * 6;
            long down = SystemClock.uptimeMillis();
            touch(mLauncher, MotionEvent.ACTION_DOWN, down, at(strip, x, 50));
            // The 10 ms idle before each move gives the strip's velocity tracking time between
            // samples, so the motion reads as a swipe.
            for (int i = 0; i < 12; i++) {
                x += step;
                idleFor(10);
                touch(mLauncher, MotionEvent.ACTION_MOVE, down, at(strip, x, 50));
            }
            touch(mLauncher, MotionEvent.ACTION_UP, down, at(strip, x, 50));
            // The wait lets the strip's scroll settle before the loop checks the item's position
            // again.
            idleFor(1000);
        }
        // The item is tapped at its middle. This can only hit once the item is wholly inside the
        // strip's visible part.
        tap(mLauncher, middle(item));
    }

    /** The widget preview's title, which it sets from its page as it draws. */
    private static String title(View preview) {
        // The preview is drawn into an off-screen bitmap of its own size first, because the title
        // is only set during drawing.
        preview.draw(new Canvas(Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888)));
        return ((TextView) preview.findViewById(R.id.title)).getText().toString();
    }

    /**
     * The columns are listed in the order the expected strings use: itemType, container, screen,
     * cellX, cellY, spanX, spanY, appWidgetId.
     */
    private static ArrayList<String> rows() {
        return workspaceRows("itemType", "container", "screen", "cellX", "cellY", "spanX", "spanY", "appWidgetId");
    }

    /**
     * The expected order mixes app widget providers and launcher widgets. Clock (a launcher
     * widget) sits between Battery and Dual clock, so both kinds are sorted together by label.
     */
    @Test
    public void theStripListsAllWidgetsSortedByLabel() {
        AddWidgetDialog strip = openWidgetStrip();
        ArrayList<String> labels = new ArrayList<String>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            labels.add(label(strip.getChildAt(i)));
        }
        // Four widgets share the strip's width, whatever that is.
        strip.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(strip.getHeight(), View.MeasureSpec.EXACTLY));
        // The strip is measured at exactly 800 pixels, so 800 / 4 = 200 per child.
        assertEquals(200, strip.getChildAt(0).getMeasuredWidth());
        assertEquals(Arrays.asList("Agenda", "Battery", "Clock", "Dual clock", "Notes", "Weather"), labels);
    }

    /**
     * Notes is tapped first and takes cells (0, 0) to (1, 0). Battery is tapped next and lands in
     * the next vacant cell, (2, 0).
     */
    @Test
    public void aTappedWidgetLandsInVacantCellsAndIsStored() {
        AppWidgetManager awm = AppWidgetManager.getInstance(mContext);
        AddWidgetDialog strip = openWidgetStrip();
        tapWidget(strip, "Notes");
        CellLayout page = mLauncher.getWorkspace().getScreenAt(0);
        // The first child of page 0 is the first widget placed.
        LauncherAppWidgetHostView notes = (LauncherAppWidgetHostView) page.getChildAt(0);
        // The widget's id is bound to its provider.
        assertEquals("org.example.notes.Provider", awm.getAppWidgetInfo(notes.getAppWidgetId()).provider.getClassName());

        tapWidget(strip, "Battery");
        assertEquals(2, page.getChildCount());
        // Notes' 200x100 dp minimum gives a 2 by 1 span starting at (0, 0).
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) notes.getLayoutParams();
        assertEquals(0, lp.cellX);
        assertEquals(0, lp.cellY);
        assertEquals(2, lp.cellHSpan);
        assertEquals(1, lp.cellVSpan);
        LauncherAppWidgetHostView battery = (LauncherAppWidgetHostView) page.getChildAt(1);
        lp = (CellLayout.LayoutParams) battery.getLayoutParams();
        assertEquals(2, lp.cellX);
        assertEquals(0, lp.cellY);

        // Each expected row reads: itemType, container, screen 0, cellX, cellY, spanX, spanY, and
        // the bound widget id.
        assertEquals(Arrays.asList(
                "4 -100 0 0 0 2 1 " + notes.getAppWidgetId(),
                "4 -100 0 2 0 1 1 " + battery.getAppWidgetId()), rows());

        // The first draw after new content tells the update listener.
        boolean[] updated = new boolean[1];
        // The listener is set before updateAppWidget, so the draw that follows is the first one
        // after new content.
        notes.mOnUpdateListener = view -> updated[0] = true;
        // Passing null RemoteViews still counts as new content for the listener check.
        notes.updateAppWidget(null);
        notes.draw(new Canvas(Bitmap.createBitmap(notes.getWidth(), notes.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(updated[0]);
    }

    @Test
    public void aFlipAfterAnEndStartsFromItsNewFirstBitmap() {
        // The flipper is built with a null argument and never attached, so it is drawn directly.
        CustomViewFlipper flipper = new CustomViewFlipper(null);
        flipper.flipTo(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        flipper.flipTo(Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888));
        flipper.end();
        // These two flips come after end(), and they alone decide what gets drawn. The earlier 50
        // and 80 pixel bitmaps must not show up as clips.
        flipper.flipTo(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        flipper.flipTo(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));

        ArrayList<Rect> clips = new ArrayList<Rect>();
        // The Canvas subclass records every clipRect(Rect) call made during the draw. Each Rect is
        // copied so later changes to the passed object do not change the record.
        flipper.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public boolean clipRect(Rect rect) {
                clips.add(new Rect(rect));
                return true;
            }
        });
        // Exactly one clip is expected: the bounds of the 10 by 10 bitmap, which is the first one
        // flipped after end().
        assertEquals(Arrays.asList(new Rect(0, 0, 10, 10)), clips);
    }

    @Test
    public void aSwipeOnAPreviewWithoutPagesMovesNothing() {
        SamsungWidgetPreviewDrawer pages = new SamsungWidgetPreviewDrawer(mContext);
        // The drawer is laid out at 480 by 400 with no child pages.
        pages.layout(0, 0, 480, 400);
        long down = SystemClock.uptimeMillis();
        // A 200 pixel leftward swipe, from x = 300 to x = 100 at y = 100. All three events reuse
        // down as their event time.
        pages.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 100, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, 100, 100, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 100, 100, 0));
        // With no pages to move to, the scroll position has to stay at 0.
        assertEquals(0, pages.getScrollX());
    }

    @Test
    public void aWidgetDraggedFromTheStripLandsInTheCellItIsDroppedOn() {
        AddWidgetDialog strip = openWidgetStrip();
        // The drag starts from the entry's icon view, not from the whole item.
        View icon = item(strip, "Dual clock").findViewById(R.id.appwidget_icon);
        // longPress returns the down time, which the following MOVE and UP events must share to
        // belong to the same gesture.
        long down = longPress(mLauncher, at(icon, 1, 1));

        // While the strip is open the pages are drawn at 80% about the top centre and 65 pixels
        // up: the middle of cell (2, 1), at (300, 210) on the page, shows at (288, 103).
        Workspace workspace = mLauncher.getWorkspace();
        // The finger approaches from below. For i = 1 to 5, y is 344, 284, 224, 164 and then 104,
        // all at x = 289, one pixel right of and below the mapped point (288, 103).
        for (int i = 1; i <= 5; i++) {
            touch(mLauncher, MotionEvent.ACTION_MOVE, down, at(workspace, 289, 104 + (5 - i) * 60));
            idleFor(20);
        }
        // The release happens at the last move position, inside the scaled image of cell (2, 1).
        touch(mLauncher, MotionEvent.ACTION_UP, down, at(workspace, 289, 104));
        idleFor(500);

        // The dropped widget is the page's only child.
        LauncherAppWidgetHostView clock = (LauncherAppWidgetHostView) workspace.getScreenAt(0).getChildAt(0);
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) clock.getLayoutParams();
        assertEquals(2, lp.cellX);
        assertEquals(1, lp.cellY);
        assertEquals(Arrays.asList("4 -100 0 2 1 1 1 " + clock.getAppWidgetId()), rows());
        // Its provider's package names the sizes the widget can take: 1x1 and 2x2.
        MultipleSize sizes = new MultipleSize(((ItemInfo) clock.getTag()).longMs);
        // MultipleSize is read from the item's longMs field. The count of 2 and the two sizes
        // match the "1x1,2x2" value set in install.
        assertEquals(2, sizes.countAvailableSizes());
        assertTrue(sizes.isAvailableSize(1, 1));
        assertTrue(sizes.isAvailableSize(2, 2));
    }

    /**
     * Notes is placed first, at (0, 0) spanning 2 by 1. Clock follows at (2, 0) spanning 1 by 1. A
     * second start() must rebuild both from storage.
     */
    @Test
    public void placedWidgetsAreBackOnTheirPageAfterARestart() {
        AddWidgetDialog strip = openWidgetStrip();
        tapWidget(strip, "Notes");
        tapWidget(strip, "Clock");
        int notesId = ((LauncherAppWidgetHostView) mLauncher.getWorkspace().getScreenAt(0).getChildAt(0)).getAppWidgetId();

        // The second start() replaces mLauncher, so every assertion after this line reads views
        // rebuilt from stored rows.
        mLauncher = start();
        CellLayout page = mLauncher.getWorkspace().getScreenAt(0);
        LauncherAppWidgetHostView notes = (LauncherAppWidgetHostView) page.getChildAt(0);
        assertEquals(notesId, notes.getAppWidgetId());
        // text1 is the TextView id in android.R.layout.simple_list_item_1, the provider's
        // initialLayout. So the restored host shows the initial layout.
        assertEquals(android.R.id.text1, notes.getChildAt(0).getId());
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) notes.getLayoutParams();
        assertEquals(Arrays.asList(0, 0, 2, 1), Arrays.asList(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan));
        // A launcher widget comes back as a SamsungAppWidgetView whose child is a new ClockWidget.
        SamsungAppWidgetView clock = (SamsungAppWidgetView) page.getChildAt(1);
        assertTrue(clock.getChildAt(0) instanceof ClockWidget);
        lp = (CellLayout.LayoutParams) clock.getLayoutParams();
        assertEquals(Arrays.asList(2, 0, 1, 1), Arrays.asList(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan));
    }

    @Test
    public void aLauncherWidgetWithThemesIsChosenInItsPreview() {
        // Dark uses ClockWidget, so once chosen it can be built. Wood names a class that does not
        // exist, and it is only ever previewed.
        installFrameTheme(ClockWidget.class.getName(), "Dark", 2, android.R.drawable.ic_menu_camera);
        installFrameTheme("org.example.frames.Wood", "Wood", 1, android.R.drawable.ic_menu_gallery);
        AddWidgetDialog strip = openWidgetStrip();
        // The strip entry is tapped by its theme description "Dark", not by the shared label
        // "Frame".
        tapWidget(strip, "Dark");

        assertTrue(mLauncher.isAppWidgetPreviewVisible());
        SamsungWidgetPreviewDrawer pages = mLauncher.findViewById(R.id.preview);
        // One page per theme is expected, and page 0 must have its preview drawable set.
        assertEquals(2, pages.getChildCount());
        assertNotNull(((ImageView) pages.getChildAt(0)).getDrawable());
        // The preview opens on page 0, Wood (order 1), even though the tapped entry was Dark.
        assertEquals(0, pages.getCurrentScreen());
        View preview = (View) pages.getParent();
        assertEquals("Wood", title(preview));
        tap(mLauncher, middle(mLauncher.findViewById(R.id.next)));
        assertEquals(1, pages.getCurrentScreen());
        assertEquals("Dark", title(preview));
        // Done places the theme on the current page, Dark, and closes the preview.
        tap(mLauncher, middle(mLauncher.findViewById(R.id.done)));

        assertFalse(mLauncher.isAppWidgetPreviewVisible());
        SamsungAppWidgetView host = (SamsungAppWidgetView) mLauncher.getWorkspace().getScreenAt(0).getChildAt(0);
        assertTrue(host.getChildAt(0) instanceof ClockWidget);
        // The stored row carries the launcher widget's widgetId in the appWidgetId column, and a
        // different itemType from app widgets.
        assertEquals(Arrays.asList("5 -100 0 0 0 1 1 " + ((SamsungAppWidgetInfo) host.getTag()).widgetId), rows());
    }

    @Test
    public void anAppWidgetShowsItsInitialLayoutAndOneThatFailsTheErrorLayout() {
        installProvider("org.example.broken", "Broken", 50, 50);
        // The AppWidgetProviderInfo returned by providerInfo has its initialLayout cleared, so
        // this provider has no layout to inflate.
        providerInfo("Broken").initialLayout = 0;
        AddWidgetDialog strip = openWidgetStrip();
        tapWidget(strip, "Battery");
        tapWidget(strip, "Broken");

        CellLayout page = mLauncher.getWorkspace().getScreenAt(0);
        // Battery was tapped first, so it is child 0, and its content is the text1 view of
        // simple_list_item_1.
        TextView content = (TextView) ((ViewGroup) page.getChildAt(0)).getChildAt(0);
        assertEquals(android.R.id.text1, content.getId());
        // The second host's first child is expected to be the error TextView showing
        // appwidget_error_text.
        TextView error = (TextView) ((ViewGroup) page.getChildAt(1)).getChildAt(0);
        assertEquals(mContext.getString(R.string.appwidget_error_text), error.getText().toString());
    }

    @Test
    public void aLauncherWidgetThatFailsShowsTheErrorLayout() {
        // The class org.example.widgets.Missing does not exist, so building this widget's view has
        // to fail.
        installLauncherWidget("org.example.widgets", "org.example.widgets.Missing", "Broken");
        AddWidgetDialog strip = openWidgetStrip();
        tapWidget(strip, "Broken");

        SamsungAppWidgetView host = (SamsungAppWidgetView) mLauncher.getWorkspace().getScreenAt(0).getChildAt(0);
        // The host holds the error TextView in place of the widget view.
        TextView error = (TextView) host.getChildAt(0);
        assertEquals(mContext.getString(R.string.appwidget_error_text), error.getText().toString());
    }

    /**
     * Agenda's 480x560 dp minimum takes the whole page, so Battery's single cell cannot fit
     * anywhere.
     */
    @Test
    public void aFullPageRefusesAWidget() {
        AddWidgetDialog strip = openWidgetStrip();
        tapWidget(strip, "Agenda");
        CellLayout page = mLauncher.getWorkspace().getScreenAt(0);
        assertEquals(1, page.getChildCount());
        assertEquals(1, rows().size());

        tapWidget(strip, "Battery");
        // The refusal has to show the out_of_space toast and leave both the page and the stored
        // rows at one item.
        assertEquals(mContext.getString(R.string.out_of_space), ShadowToast.getTextOfLatestToast());
        assertEquals(1, page.getChildCount());
        assertEquals(1, rows().size());
    }
}
