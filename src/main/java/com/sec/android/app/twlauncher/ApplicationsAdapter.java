/*
 * Binds ApplicationInfo items to MenuItemView rows, from the adapter's own list or from a
 * caller-chosen layout. When the row's icon view uses a matrix scale type, it scales each icon to
 * a fixed default size. Two static helpers append every item of another adapter or of a folder
 * list into a destination adapter.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApplicationsAdapter extends ArrayAdapter<ApplicationInfo> {
	private final LayoutInflater mInflater;

	public ApplicationsAdapter(Context context, ArrayList<ApplicationInfo> apps) {
		// Resource id 0 is passed because getView inflates its own layout.
		super(context, 0, apps);
		mInflater = LayoutInflater.from(context);
	}

	public ApplicationsAdapter(Context context) {
		super(context, 0);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ApplicationInfo info = getItem(position);
		return getView(info, convertView, parent, R.layout.drawer_menu_item);
	}

	/**
	 * Reuses convertView when one is given, which must then be a MenuItemView; otherwise inflates
	 * aLayoutResId without attaching it to parent.
	 */
	public View getView(ApplicationInfo info, View convertView, ViewGroup parent, int aLayoutResId) {
		MenuItemView itemview;
		if (convertView == null) {
			itemview = (MenuItemView) mInflater.inflate(aLayoutResId, parent, false);
		} else {
			itemview = (MenuItemView) convertView;
		}
		itemview.setAppInfo(info);

		ImageView iconView = (ImageView) itemview.findViewById(R.id.app_listitem_icon);
		// Icons in other scale types are left to the ImageView's own scaling.
		if (iconView.getScaleType() == ImageView.ScaleType.MATRIX) {
			if (info.icon != null) {
				final float iconWidth = info.icon.getIntrinsicWidth();
				final float iconHeight = info.icon.getIntrinsicHeight();
				final float boxWidth = getContext().getResources().getDimensionPixelSize(R.dimen.app_listitem_icon_width);
				final float boxHeight = boxWidth;
				final float defaultIconSize = getContext().getResources().getDimensionPixelSize(
						R.dimen.app_listitem_default_icon_width);

				Matrix m = iconView.getImageMatrix();
				if (null == m) {
					m = new Matrix();
				} else {
					// A recycled row's matrix already holds the last scale, so it starts again.
					m.reset();
				}
				// Scales the intrinsic size to defaultIconSize, then centres it in a square box of
				// side boxWidth. For example, a 96x96 icon with default 48 and box 64 gives scale
				// 0.5 and an 8 px offset on each axis.
				m.preScale(defaultIconSize / iconWidth, defaultIconSize / iconHeight);
				m.postTranslate((boxWidth - defaultIconSize) / 2.0f, (boxHeight - defaultIconSize) / 2.0f);
				iconView.setImageMatrix(m);
			}
		}

		return itemview;
	}

	/**
	 * Appends rather than replaces, so items already in aDst stay; the result is always true.
	 */
	public static boolean copyFromAppInfoAdapter(ArrayAdapter<ApplicationInfo> aDst,
			ArrayAdapter<ApplicationInfo> aSrc) {
		int size = aSrc.getCount();
		for (int i = 0; i < size; i++) {
			aDst.add(aSrc.getItem(i));
		}

		return true;
	}

	public static boolean copyFromFolderInfoList(ArrayAdapter<ApplicationInfo> aDst,
			CopyOnWriteArrayList<UserFolderInfo> aSrc) {
		for (UserFolderInfo info : aSrc) {
			// UserFolderInfo entries go in directly as ApplicationInfo items.
			aDst.add(info);
		}

		return true;
	}
}
