/*
 * Stand-in for the DynamicGrid library's BaseDynamicGridAdapter (not served on Maven Central):
 * a BaseAdapter over its own copy of the items.
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {
	protected Context mContext;
	private final ArrayList<Object> mItems = new ArrayList<Object>();

	/**
	 * columnCount is dropped here; the library keeps it.
	 */
	protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
		mContext = context;
		mItems.addAll(items);
	}

	public Context getContext() {
		return mContext;
	}

	public List<Object> getItems() {
		return mItems;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
