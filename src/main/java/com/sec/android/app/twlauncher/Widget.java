/*
 * Launcher item with a layout resource; makeSearch builds the 4 by 1 search widget entry.
 */
package com.sec.android.app.twlauncher;

class Widget extends ItemInfo {
	int layoutResource;

	static Widget makeSearch() {
		final Widget w = new Widget();
		w.itemType = 1001;
		w.spanX = 4;
		w.spanY = 1;
		w.layoutResource = R.layout.widget_search;
		return w;
	}
}
