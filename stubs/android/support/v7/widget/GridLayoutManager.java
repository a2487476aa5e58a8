/*
 * Stand-in for the support library's GridLayoutManager: spanCount columns of the GridView-based
 * RecyclerView stand-in.
 */
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
	private final int mSpanCount;

	public GridLayoutManager(Context context, int spanCount) {
		super(context);
		mSpanCount = spanCount;
	}

	@Override
	int getSpanCount() {
		return mSpanCount;
	}
}
