/*
 * Draws a drop icon for the launcher manager panel: a dimmer item count, preview thumbnails on a
 * fixed three-column grid, and a fade while the menu fast-scrolls. It scales around its bottom
 * centre, and on an accepted drop it adds the dragged application to the UserFolderInfo in its
 * tag.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

public class LauncherManagerFolderItemView extends UserFolderItemView {
	public LauncherManagerFolderItemView(Context context) {
		this(context, null);
	}

	public LauncherManagerFolderItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getFolderItemCountColor() {
		return 0x99FFFFFF;
	}

	@Override
	protected float getFolderPreviewXOffset() {
		return 8.0f;
	}

	@Override
	protected float getFolderPreviewYOffset() {
		return 7.0f;
	}
	
	@Override
	public boolean dispatchDrawGL(GLCanvas canvas) {
		canvas.save();

		float scrollF = mLauncher.getMenuManager().getFastScrollFactor();
		
		// The alpha changes only while scrolling; scrollF 1 gives 0.3, and 0.5 gives 0.45.
		if(scrollF != 0.0f)
		 canvas.setAlpha(0.3f + ((1.0f - scrollF) * 0.3f));
		
		super.dispatchDrawGL(canvas);
		canvas.restore();
		return false;
	}
	
	@Override
    protected void applyScale(GLCanvas canvas, float factor)
    {
        // Pivot at bottom centre, so the icon grows upward from its base.
        canvas.translate(getWidth() / 2, getHeight());
        canvas.scale(factor, factor);
        canvas.translate(-getWidth() / 2, -getHeight());
    }

	// DropTarget
	@Override
	public boolean onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		
		// Leaving the hover state first clears feedback even when the drop is refused.
		onDragExit(source, x, y, xOffset, yOffset, dragInfo);
		if (!acceptDrop(source, x, y, xOffset, yOffset, dragInfo)) {
			return false;
		}

		// 드롭되었다.
		// 현재 드래그 중인 아이디의 UserFolderInfo ApplicationInfo를 가져온다. ( 연쇄참조가 아니니까 add를 써도 된다. )
		ItemInfo appInfo = ((LauncherDragInfo)dragInfo).getDraggingItemInfo();
		UserFolderInfo folderInfo = (UserFolderInfo)getTag();
		// Relies on acceptDrop having admitted a LauncherDragInfo that carries an ApplicationInfo.
		folderInfo.add((ApplicationInfo)appInfo, false);

		return true;
	}
	
	@Override
	protected PointF getIconPreviewXY(int i, float density) {
		// LauncherManager에서는 해당 사이즈로 간다.
		return new PointF((7 + 25*(i%3)) * density, (21 + 22*(i/3)) * density);
	}
}
