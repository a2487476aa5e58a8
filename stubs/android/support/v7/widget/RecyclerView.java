/*
 * Stand-in for the support library's RecyclerView (android.support is not served on Maven Central):
 * a GridView that shows a RecyclerView.Adapter, with as many columns as its layout manager spans.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

/**
 * Unlike the library's RecyclerView, a ViewGroup, this stub is a GridView that takes its column
 * count from the layout manager once, when the manager is set.
 */
public class RecyclerView extends GridView {

	public RecyclerView(Context context) {
		super(context);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLayoutManager(LinearLayoutManager layout) {
		setNumColumns(layout.getSpanCount());
		layout.mRecyclerView = this;
		setSelection(layout.mPosition);
	}

	public void setHasFixedSize(boolean hasFixedSize) {
	}

	public void setAdapter(Adapter<?> adapter) {
		super.setAdapter(adapter == null ? null : adapter.mListAdapter);
	}

	public int getChildPosition(View child) {
		return getPositionForView(child);
	}

	public abstract static class ViewHolder {
		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	public abstract static class Adapter<VH extends ViewHolder> {

		final BaseAdapter mListAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return getItemCount();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@SuppressWarnings("unchecked")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				VH holder;
				if (convertView == null) {
					// The view type is always 0 here, while the library passes
					// getItemViewType(position).
					holder = onCreateViewHolder(parent, 0);
					holder.itemView.setTag(holder);
				} else {
					holder = (VH) convertView.getTag();
				}
				onBindViewHolder(holder, position);
				return holder.itemView;
			}
		};

		public abstract int getItemCount();

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public void notifyDataSetChanged() {
			mListAdapter.notifyDataSetChanged();
		}
	}
}
