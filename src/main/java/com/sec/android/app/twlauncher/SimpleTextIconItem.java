/*
 * Holds one row for TextIconAdapter: an id, text, an optional icon and an enabled flag. The text
 * is the only value that can change after construction.
 */
package com.sec.android.app.twlauncher;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class SimpleTextIconItem implements TextIconAdapter.Item {

	private final int mId;
	private CharSequence mText;
	private final Drawable mImage;
	private final boolean mEnabled;

	public SimpleTextIconItem(int id, CharSequence text, Drawable image, boolean enabled) {
		super();
		mId = id;
		mText = text;
		mImage = image;
		mEnabled = enabled;
	}

	public SimpleTextIconItem(Resources res, int textResourceId, int imageResourceId, boolean enabled) {
		// The text resource id doubles as the item id.
		this(res, textResourceId, textResourceId, imageResourceId, enabled);
	}

	public SimpleTextIconItem(Resources res, int id, int textResourceId, int imageResourceId, boolean enabled) {
		mId = id;
		// If the resource is not found, the text falls back to "???" instead of failing.
		mText = res.getText(textResourceId, "???");
		// 0 means no icon; otherwise a theme file from ThemeManager wins, and the packaged
		// drawable is used when it returns null.
		if (imageResourceId == 0) {
			mImage = null;
		} else {
			Drawable drawable = ThemeManager.getThemedDrawable(imageResourceId);
			if (drawable == null)
				drawable = res.getDrawable(imageResourceId);
			mImage = drawable;
		}
		mEnabled = enabled;
	}

	@Override
	public long getId(int position) {
		// Every position reports the same id.
		return mId;
	}

	@Override
	public Drawable getImage() {
		return mImage;
	}

	@Override
	public CharSequence getText() {
		return mText;
	}

	public void setText(CharSequence aText) {
		mText = aText;
	}

	@Override
	public boolean isEnabled() {
		return mEnabled;
	}

}
