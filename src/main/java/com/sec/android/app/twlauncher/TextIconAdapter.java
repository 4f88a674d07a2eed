/*
 * Adapts a list of Item objects to rows that are TextViews inflated from one layout resource. Each
 * row gets the item's text, a left icon and a background chosen by the enabled state.
 * areAllItemsEnabled is served from a flag kept in step by the constructor, addItem and
 * insertItem. The adapter also serves as the comparator for its own case-insensitive sort().
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TextIconAdapter<T extends TextIconAdapter.Item> extends BaseAdapter implements Comparator<T> {

	public interface Item {
		long getId(int position);

		Drawable getImage();

		CharSequence getText();

		boolean isEnabled();
	}

	private final LayoutInflater mInflater;
	/**
	 * The caller's list is stored as is; edits made to it directly skip the enabled check and the
	 * change notification.
	 */
	private final List<T> mItems;
	private final int mTextViewResourceId;
	private Drawable mEnabledBackground;
	private Drawable mDisabledBackground;
	/**
	 * Only ever cleared, since the adapter offers no way to remove items.
	 */
	private boolean mAllItemsEnabled = true;

	public TextIconAdapter(Context context, int textViewResourceId) {
		this(context, textViewResourceId, new ArrayList<T>());
	}

	public TextIconAdapter(Context context, int textViewResourceId, List<T> items) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItems = items;
		mTextViewResourceId = textViewResourceId;
		for (T item : mItems) {
			if (!item.isEnabled()) {
				mAllItemsEnabled = false;
				break;
			}
		}

		try {
			// Inflated once up front to check that the layout root is a TextView and to capture
			// its default background for enabled rows.
			TextView text = (TextView) mInflater.inflate(mTextViewResourceId, null, false);
			mEnabledBackground = text.getBackground();

		} catch (ClassCastException e) {
			throw new IllegalStateException("StaticArrayAdapter requires a TextView resource Id", e);
		}
	}

	public void addItem(T item) {
		mItems.add(item);
		if (!item.isEnabled()) {
			mAllItemsEnabled = false;
		}
		notifyDataSetChanged();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mAllItemsEnabled;
	}

	/**
	 * Nulls sort first and null text counts as empty, e.g. "apple" vs "Banana" gives a negative
	 * result despite the case difference.
	 */
	public int compare(T a, T b) {
		if (a == b) {
			return 0;
		} else if (a == null) {
			return -1;
		} else if (b == null) {
			return 1;
		}
		CharSequence aText = a.getText();
		CharSequence bText = b.getText();
		if (aText == null) {
			aText = "";
		}
		if (bText == null) {
			bText = "";
		}
		return aText.toString().compareToIgnoreCase(bText.toString());
	}

	public int getCount() {
		return mItems.size();
	}

	public T getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		// The id comes from the item, which is told its position.
		return getItem(position).getId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T item = getItem(position);
		if (convertView == null) {
			// Recycled rows are reused; the cast below relies on the TextView check made in the
			// constructor.
			convertView = mInflater.inflate(mTextViewResourceId, parent, false);
		}
		TextView text = (TextView) convertView;
		text.setText(item.getText());
		// Icon goes left of the text at its intrinsic size; a null image clears it.
		text.setCompoundDrawablesWithIntrinsicBounds(item.getImage(), null, null, null);
		final Drawable background = item.isEnabled() ? mEnabledBackground : mDisabledBackground;
		// A drawable serves one view at a time, so each row gets its own copy.
		text.setBackgroundDrawable(background == null ? null : background.getConstantState().newDrawable());

		return convertView;
	}

	public void insertItem(T item, int position) {
		// position may range from 0 to getCount(); the list rejects anything outside that.
		mItems.add(position, item);
		if (!item.isEnabled()) {
			mAllItemsEnabled = false;
		}
		notifyDataSetChanged();
	}

	@Override
	public boolean isEnabled(int position) {
		return mItems.get(position).isEnabled();
	}

	public void sort() {
		Collections.sort(mItems, this);
		notifyDataSetChanged();
	}
}
