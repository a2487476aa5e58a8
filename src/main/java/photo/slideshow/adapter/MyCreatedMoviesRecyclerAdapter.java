/*
 * Shows saved movie thumbnails in a RecyclerView, loading each entry of listPaths through the
 * image loader, and reports a tap to a listener as the item's position. The list passed in is held
 * as given, so changes the caller makes show after the adapter is notified. A listener must be set
 * with setOnItemClickListener before any tap, because onClick calls it without a null check.
 */
package photo.slideshow.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.videomaker.R;

import java.util.ArrayList;

import photo.slideshow.utils.Utils;

public class MyCreatedMoviesRecyclerAdapter 
extends RecyclerView.Adapter<MyCreatedMoviesRecyclerAdapter.ViewHolder> {

	ImageLoader imageLoader;
	ArrayList<String> listPaths;
	onItemClickedListener mOnItemClickListener;
	RecyclerView rv;
	
	public MyCreatedMoviesRecyclerAdapter(ImageLoader imgLoader, ArrayList<String> listPaths, RecyclerView rv){
		this.imageLoader=imgLoader;
		this.listPaths=listPaths;
		this.rv = rv;
	}
	
	@Override
	public int getItemCount() {
		return listPaths.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// The string is passed unchanged, so each entry must already be a URI form the loader
		// accepts.
		imageLoader.displayImage(listPaths.get(position), holder.ivThumb);
	}

	@Override
	public MyCreatedMoviesRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View v =LayoutInflater.from(parent.getContext())
				.inflate(R.layout.row_video_list, parent, false);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The position is looked up from the view at tap time rather than stored at
				// creation, because one row view is rebound to many positions.
				int pos = rv.getChildPosition(v);
				mOnItemClickListener.itemClicked(pos);
			}
		});
		return new ViewHolder(v);
	}

	public void setOnItemClickListener(onItemClickedListener mItemClickedListener){
		this.mOnItemClickListener = mItemClickedListener;
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder {

		ImageView ivThumb;

		public ViewHolder(View itemView) {
			super(itemView);

			ivThumb=(ImageView) itemView.findViewById(R.id.ivVideolistImage);
			// Every thumbnail is a third of Utils.width tall, e.g. 360 px for a width of 1080.
			ivThumb.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, Utils.width / 3));
		}
	}
	
	public interface onItemClickedListener{
		public void itemClicked(int position);
	}
	
}
