/*
 * Shows the images of one album bucket as a grid of square thumbnails and lets the user toggle
 * each image's selection with a tap. The images come from the shared Utils.imageUri list, at the
 * bucket position given to the constructor. Each image's imgPos serves both as its selected flag
 * and as its place in selection order, and that place is taken from the counter kept by
 * PreferenceManager.
 */
package photo.slideshow.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.tellerex.videomaker.R;

import photo.slideshow.utils.PreferenceManager;
import photo.slideshow.utils.Utils;

public class RecyclerAlbumGridAdapter  extends RecyclerView.Adapter<RecyclerAlbumGridAdapter.ViewHolder>{
	private LayoutInflater	inflater;
	ImageLoader				imageLoader;
	String bucket;
	String id;
	/**
	 * Static, so every adapter shares one value. The constructor resets it to 0, and it drops
	 * below 0 when images selected before this grid opened are unselected here.
	 */
	public static int				count	= 0;
	int								bucketPos	= 0;
	int imgWidth;
	Context c;

	public RecyclerAlbumGridAdapter(Context c, int bucketPosition, ImageLoader imageLoader) {
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		count = 0;
		bucketPos = bucketPosition;
		this.imageLoader = imageLoader;
		this.c = c;
		// A third of the screen width, so three thumbnails fill a row; with Utils.width at 1080,
		// each image is loaded at 360 by 360 pixels.
		imgWidth=Utils.width / 3;
	}

	@Override
	public int getItemCount() {
		int i=0;
		// Any failure, such as a bucket position past the end of Utils.imageUri, leaves the count
		// at 0, so the grid shows empty instead of throwing.
		try{
			 i = Utils.imageUri.get(bucketPos).imgUri.size();
		}catch(Exception e){}
		
		return i;
	}


	@Override
	public void onBindViewHolder(final ViewHolder holder,  final int position) {
		String uri= Utils.imageUri.get(bucketPos).imgUri.get(position).imgUri.toString();
		Picasso.with(c).load(uri).resize(imgWidth, imgWidth).into(holder.ivThumb);
		// The frame is set on every bind because recycled holders still show the frame of the
		// image they held before.
		if (Utils.imageUri.get(bucketPos).imgUri.get(position).imgPos >= 0) {
			holder.ivImgSelection.setImageResource(R.drawable.album_gridimage_frameselect);
		} else {
			holder.ivImgSelection.setImageResource(R.drawable.album_gridimage_frame);
		}
		holder.ivThumb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// a non-negative imgPos marks the image as selected; -1 marks it as unselected
				int imgPos = Utils.imageUri.get(bucketPos).imgUri.get(position).imgPos;
				if (imgPos >= 0) {
					holder.ivImgSelection.setImageResource(R.drawable.album_gridimage_frame);
					Utils.imageUri.get(bucketPos).imgUri.get(position).imgPos = -1;
					count--;
				} else {
					holder.ivImgSelection.setImageResource(R.drawable.album_gridimage_frameselect);
					// Selecting stamps the image with the current counter and then advances it: if
					// the counter stands at 4, this image gets 4 and the next selected one gets 5.
					// Unselecting never lowers the counter.
					int counter = PreferenceManager.getCounter();
					Utils.imageUri.get(bucketPos).imgUri.get(position).imgPos = counter;
					PreferenceManager.setCounter(counter + 1);
					count++;
				}
			}
		});
	}
	
	class ViewHolder extends RecyclerView.ViewHolder{
		ImageView	 ivThumb,ivImgSelection;

		public ViewHolder(View convertView) {
			super(convertView);
			ivThumb = (ImageView) convertView.findViewById(R.id.ivThumbImg);
			ivImgSelection = (ImageView) convertView.findViewById(R.id.ivImgSelection);
			// The height matches imgWidth, so each cell is a square that fits its one-third-width
			// column.
			ivThumb.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.width / 3));
			}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View convertView = inflater.inflate(R.layout.row_gvalbum_list, null);
		return new ViewHolder(convertView);
	}
	
}
