/*
 * Stand-in for the support library's LinearLayoutManager: one column of the GridView-based
 * RecyclerView stand-in. Lists here scroll vertically only.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {
	public static final int VERTICAL = 1;

	RecyclerView mRecyclerView;
	int mPosition;

	public LinearLayoutManager(Context context) {
	}

	/**
	 * The orientation is ignored, unlike the support library.
	 */
	public void setOrientation(int orientation) {
	}

	public void scrollToPosition(int position) {
		mPosition = position;
		if (mRecyclerView != null)
			mRecyclerView.setSelection(position);
	}

	int getSpanCount() {
		return 1;
	}
}
