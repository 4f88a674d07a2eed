/*
 * Draws a folder entry in the app menu as a GL view and makes it a drag-and-drop target. The
 * folder preview, an item count plus up to six icon thumbnails, is rendered into a bitmap and
 * uploaded to a retained GL surface. It is redrawn from that surface until the folder reports
 * changed contents through onContentsChanged. Drag callbacks start a short linear zoom whose
 * current value is read back in dispatchDrawGL, which scales, tints and highlights the view.
 * acceptDrop decides which dragged items qualify, and onDrop adds them to the folder held as the
 * view's tag; setLauncher must come before any drag callback, since those use the launcher's menu
 * manager.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

public class UserFolderItemView extends MenuItemView implements DropTarget,
		UserFolderInfo.UserFolderInfoUpdate {
	/**
	 * Created by the first zoomIn or zoomOut; its value is sampled only while it is animating.
	 */
	private ScalarAnimator mZoomAnimation = null;
	private float mScale = 1.0f;
	private final int ZOOM_DURATION = 100;
	private final float MAX_ZOOM = 1.2f;
	private boolean mDDEnabled = true;
	private boolean mFoldersAllowed = false;
	/**
	 * Starts true so the first draw builds the preview; setTag and onContentsChanged set it again,
	 * and drawGLFolderPreview clears it.
	 */
	private boolean mIsSurfaceInvalid = true;
	private Bitmap mHighlightBitmap;
	private final Paint mPaint = new Paint();
	private GLCanvas.RetainedSurface mFolderPreviewSurface;
	/**
	 * Where the preview surface is drawn; onLayout sets it to the icon's left plus 7 across and a
	 * fixed 10 down.
	 */
	private float mPreviewOffsetX = 0.0f;
	private float mPreviewOffsetY = 0.0f;
	protected Launcher mLauncher;

	public UserFolderItemView(Context context) {
		this(context, null);
	}

	public UserFolderItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		View icon = getIconView();
		if (icon != null) {
			setPreviewOffset(
					(icon.getLeft() + getFolderPreviewXOffset()),
					getFolderPreviewYOffset());
		}
	}

	protected float getFolderPreviewXOffset() {
		return 7.0f;
	}

	protected float getFolderPreviewYOffset() {
		return 10.0f;
	}

	@Override
	public void setTag(final Object tag) {
		// Registering as listener makes later content changes reach onContentsChanged, and a new
		// folder tag also forces the preview to be rebuilt.
		if (tag instanceof UserFolderInfo) {
			((UserFolderInfo) tag).setOnContentsChangedListener(this);
			mIsSurfaceInvalid = true;
		}
		super.setTag(tag);
	}

	public void setHighlightBitmap(int drawable) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Turns off density scaling so the bitmap keeps the resource's own pixel size.
		opts.inScaled = false;
		mHighlightBitmap = BitmapFactory.decodeResource(this.getResources(),
				drawable, opts);
	}

	public void setDragDropEnabled(boolean aEnabled) {
		mDDEnabled = aEnabled;
	}

	public void setLauncher(Launcher aLauncher) {
		mLauncher = aLauncher;
	}

	/**
	 * Rebuilds the preview only when it is marked invalid, then draws the cached surface at the
	 * layout offset; an empty folder or a tag that is not a UserFolderInfo draws nothing.
	 */
	protected void drawChildrenFromAppInfo(GLCanvas canvas) {
		final Object tag = getTag();
		if (tag != null && tag instanceof UserFolderInfo) {
			UserFolderInfo ufi = (UserFolderInfo) tag;
			if (mIsSurfaceInvalid) {
				drawGLFolderPreview(canvas, ufi);
			}
			if (mFolderPreviewSurface != null) {
				canvas.drawSurface(mFolderPreviewSurface, mPreviewOffsetX, mPreviewOffsetY);
			}
		}
	}

	private void setPreviewOffset(float x, float y) {
		mPreviewOffsetX = x;
		mPreviewOffsetY = y;
	}

	@Override
	public boolean dispatchDrawGL(GLCanvas canvas) {
		canvas.save();

		// mScale only advances here, while drawing, so the zoom progresses frame by frame and
		// keeps its last value once the animation ends.
		if (mZoomAnimation != null && mZoomAnimation.isAnimating()) {
			mScale = mZoomAnimation.get(SystemClock.uptimeMillis());
		}

		// Passes 1 - (scale - 1) for each channel, e.g. 0.8 at the full 1.2 zoom, and skips the
		// call entirely at rest.
		if (mScale - 1.0f > 0) {
			canvas.accumulateColor(1.0f - (mScale - 1.0f),
					1.0f - (mScale - 1.0f), 1.0f - (mScale - 1.0f));
		}

		// Scaling is applied about the view's centre before the children and the preview are
		// drawn, so both grow together.
		applyScale(canvas, mScale);

		super.dispatchDrawGL(canvas);

		drawChildrenFromAppInfo(canvas);

		// (mScale - 1) * 4.999999 maps the 1.0 to 1.2 zoom range to an alpha of about 0 to 1; e.g.
		// a scale of 1.1 gives about 0.5, so the highlight fades in with the zoom.
		final float kInverseFactor = 4.999999f;
		canvas.accumulateColor(1.0f, 1.0f, 1.0f, (mScale - 1.0f)
				* kInverseFactor);
		if (mHighlightBitmap != null && mScale > 1.0f) {
			// Centred horizontally in the whole view but vertically only within the icon view.
			int x = (getWidth() - mHighlightBitmap.getWidth()) / 2;
			int y = (getIconView().getHeight() - mHighlightBitmap.getHeight()) / 2;
			canvas.drawBitmap(mHighlightBitmap, x, y);
		}
		// Restoring drops the tint and scale set above so they do not apply to later drawing.
		canvas.restore();
		return false;
	}

	protected int getFolderItemCountColor() {
		return getResources().getColor(R.color.folder_item_count_color);
	}

	protected void drawGLFolderPreview(GLCanvas glc, UserFolderInfo ufi) {
		final ArrayList<ApplicationInfo> aai = ufi.getContents();

		// An empty folder drops the surface and clears the flag, so nothing is drawn until its
		// contents change.
		if (aai.size() == 0) {
			mIsSurfaceInvalid = false;
			mFolderPreviewSurface = null;
			return;
		}

		final String number = String.valueOf(aai.size());
		mPaint.setAntiAlias(true);
		mPaint.setColor(getFolderItemCountColor());
		// Counts of 100 or more use the smaller text size.
		if (aai.size() < 100)
			mPaint.setTextSize(getResources().getDimensionPixelSize(
					R.dimen.folder_item_count_text_size));
		else
			mPaint.setTextSize(getResources().getDimensionPixelSize(
					R.dimen.folder_item_count_text_size_small));
		mPaint.setTextAlign(Paint.Align.CENTER);

		final Bitmap b = Bitmap.createBitmap(73, 73,
				Bitmap.Config.ARGB_8888);

		final Canvas c = new Canvas(b);
		// Centre-aligned at x = 15 with the baseline one text height down, so the count sits above
		// the icon grid, which starts at y = 21.
		c.drawText(number,
				15f, 0.0f + mPaint.descent() - mPaint.ascent(), mPaint);
		// This colour is used only for the placeholder squares of apps that have no icon.
		mPaint.setColor(0xff0000ff);

		// At most six thumbnails, laid out by getIconPreviewXY as three columns and two rows.
		int iconCnt = Math.min(aai.size(), 6);
		Rect iconRect = new Rect();
		for (int i = 0; i < iconCnt; i++) {
			final PointF pt = getIconPreviewXY(i, 1.0f);
			iconRect.set((int) pt.x, (int) pt.y, (int) (pt.x + 18.0f),
					(int) (pt.y + 18.0f));
			final ApplicationInfo ai = aai.get(i);
			if (ai.icon == null) {
				c.drawRect(iconRect, mPaint);
			} else {
				// The drawable's bounds are borrowed and then put back, so other drawing of the
				// same icon keeps its size.
				final Rect oldBounds = ai.icon.copyBounds();
				ai.icon.setBounds(iconRect);
				ai.icon.draw(c);
				ai.icon.setBounds(oldBounds);
			}
		}

		// The surface object is reused across rebuilds; only the bitmap it uploads changes.
		if (mFolderPreviewSurface == null) {
			mFolderPreviewSurface = new GLCanvas.RetainedSurface();
		}

		mFolderPreviewSurface.postUpload(b);
		mIsSurfaceInvalid = false;
	}

	/**
	 * Places thumbnail i in a 3-column grid with a 22 pixel pitch, offset 5 across and 21 down;
	 * e.g. i = 4 is column 1, row 1, giving (27, 43) at density 1, and its 18 pixel square ends at
	 * (45, 61), inside the 73 pixel bitmap.
	 */
	protected PointF getIconPreviewXY(int i, float density) {
		return new PointF((((i % 3) * 22f) + 5f) * density,
				(((i / 3) * 22f) + 21f) * density);
	}

	protected void applyScale(GLCanvas canvas, float scale) {
		canvas.translate(getWidth() / 2, getHeight() / 2);
		canvas.scale(scale, scale);
		canvas.translate(-getWidth() / 2, -(getHeight() / 2));
	}

	@Override
	public boolean onDrop(final DragSource source, final int x, final int y,
			final int xOffset, final int yOffset, final Object dragInfo) {
		// Calling onDragExit first runs zoomOut whether or not the drop is then accepted.
		onDragExit(source, x, y, xOffset, yOffset, dragInfo);

		// acceptDrop has checked that dragInfo is a LauncherDragInfo carrying an ApplicationInfo,
		// which is what makes the casts below valid.
		if (!acceptDrop(source, x, y, xOffset, yOffset, dragInfo))
			return false;

		final ItemInfo appInfo = ((LauncherDragInfo) dragInfo)
				.getDraggingItemInfo();

		final UserFolderInfo folderInfo = (UserFolderInfo) getTag();

		folderInfo.add((ApplicationInfo) appInfo, false);

		// A drop coming from an open folder view also asks the menu manager for a delayed return
		// to normal mode.
		if (source instanceof UserFolder) {
			mLauncher.getMenuManager().switchToNormalModeDelayed();
		}

		return true;
	}

	@Override
	public void onDragEnter(final DragSource source, final int x, final int y,
			final int xOffset, final int yOffset, final Object dragInfo) {
		mLauncher.getMenuManager().cancelDragOverDelayed(
				"UserfolderItemView onDragEnter");

		if (mDDEnabled)
			zoomIn();
	}

	/**
	 * Starting from the current mScale keeps a reversal mid-zoom continuous instead of jumping to
	 * the other end.
	 */
	private void zoomIn() {
		if (mZoomAnimation == null) {
			mZoomAnimation = new ScalarAnimator(new LinearInterpolator());
		}

		if (mZoomAnimation.isAnimating()) {
			mZoomAnimation.abort();
		}

		mZoomAnimation.start(mScale, MAX_ZOOM, ZOOM_DURATION);
	}

	private void zoomOut() {
		if (mZoomAnimation == null) {
			mZoomAnimation = new ScalarAnimator(new LinearInterpolator());
		}

		if (mZoomAnimation.isAnimating()) {
			mZoomAnimation.abort();
		}

		mZoomAnimation.start(mScale, 1.0f, ZOOM_DURATION);
	}

	@Override
	public void onDragOver(final DragSource source, final int x, final int y,
			final int xOffset, final int yOffset, final Object dragInfo) {
		mLauncher.getMenuManager().cancelDragOverDelayed(
				"UserFolderItemView onDragOver");
	}

	@Override
	public void onDragExit(final DragSource source, final int x, final int y,
			final int xOffset, final int yOffset, final Object dragInfo) {
		mLauncher.getMenuManager().cancelDragOverDelayed(
				"UserFolderItemView onDragExit");

		if (mDDEnabled)
			zoomOut();
	}

	public void setFoldersAllowed(final boolean aAllowed) {
		mFoldersAllowed = aAllowed;
	}

	@Override
	public boolean acceptDrop(final DragSource source, final int x, final int y,
			final int xOffset, final int yOffset, final Object dragInfo) {

		mLauncher.getMenuManager().cancelDragOverDelayed(
				"UserFolderItemView acceptDrop");

		// Only allow drops if drag drop is enabled..
		if (!mDDEnabled)
			return false;

		if (!(dragInfo instanceof LauncherDragInfo))
			return false;

		final ItemInfo itemInfo = ((LauncherDragInfo) dragInfo)
				.getDraggingItemInfo();
		if (itemInfo == null)
			return false;

		// Don't accept drops of DragInfo in the same item
		if (itemInfo == getTag())
			return false;

		// Check that we allow folders to be dropped on us...
		if (!mFoldersAllowed && itemInfo instanceof UserFolderInfo)
			return false;

		// Check that the item being dropped is an ApplicationInfo.
		if (!(itemInfo instanceof ApplicationInfo))
			return false;

		return true;
	}

	@Override
	public void getDropHitRect(final Rect outRect) {
		// Only rescale when our parent is an AppMenu; elsewhere the plain
		// hit rect is used for hit testing.
		if (getParent() instanceof AppMenu) {
			// The user folder item view is on the app menu, so rescale the
			// rect to account for this
			final RectF scaled = mLauncher.getMenuManager()
					.getCurrentScaledRect();

			final RectF unscaled = new RectF();
			mLauncher.getMenuManager().getHitRect(outRect);
			unscaled.set(outRect.left, outRect.top, outRect.right, outRect.bottom);

			// Ratio of the menu's unscaled hit rect to its scaled rect; e.g. a menu 480 wide drawn
			// 240 wide gives scaleX 2.
			final float scaleX = unscaled.width() / scaled.width();
			final float scaleY = unscaled.height() / scaled.height();

			// Map our rect into the menu's scaled coordinates.
			getHitRect(outRect);
			// Dividing by the ratio and adding the scaled origin maps this view's hit rect into
			// the scaled menu; with scaleX 2 and scaled.left 120, a left of 100 becomes 170 and a
			// width of 80 becomes 40.
			final int newX = (int) (outRect.left / scaleX) + (int) scaled.left;
			final int newY = (int) (outRect.top / scaleY) + (int) scaled.top;
			final int newWidth = (int) (outRect.width() / scaleX);
			final int newHeight = (int) (outRect.height() / scaleY);

			outRect.set(newX, newY, newX + newWidth, newY + newHeight);
		} else {
			getHitRect(outRect);
		}
	}

	@Override
	public void onContentsChanged() {
		// Only marks the preview stale; the bitmap is rebuilt on the next dispatchDrawGL.
		mIsSurfaceInvalid = true;
	}
}
