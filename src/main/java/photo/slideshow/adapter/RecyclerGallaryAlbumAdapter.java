/*
 * Lists photo albums as a grid of cover thumbnails, each with a title and, when the album has a
 * nonzero selection count, a badge showing that count. The albums come from the constructor's
 * list, and each bind looks up the counts by bucket id in the shared Utils.imageUri list. Tapping
 * an album passes its position to the static AlbumListActivity.act through functionToRun. The
 * ViewHolder sizes covers from Utils.width, and onCreateViewHolder fills that value from the
 * display metrics before building a holder.
 */
package photo.slideshow.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.tellerex.videomaker.R;

import java.util.ArrayList;

import photo.slideshow.imagealbumselection.AlbumListActivity;
import photo.slideshow.object.GallaryAlbum;
import photo.slideshow.utils.Utils;

public class RecyclerGallaryAlbumAdapter extends RecyclerView.Adapter<RecyclerGallaryAlbumAdapter.ViewHolder> {

	ArrayList<GallaryAlbum>	data = new ArrayList<>();
	private final Context	mContext;
	String					bucket, id;
	ImageLoader				imageLoader;

	public RecyclerGallaryAlbumAdapter(Context c, ArrayList<GallaryAlbum> albums, ImageLoader imgloader) {
		mContext = c;
		// The adapter keeps its own list, so albums added to the caller's list later are not
		// shown.
		data.addAll(albums);
		imageLoader = imgloader;
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		holder.tvAlbumTitle.setTypeface(Utils.tf);
		// Covers are squares half the screen wide, for two per row; with a width of 1080, each
		// cover is loaded at 540 by 540 pixels.
		Picasso.with(mContext).load(data.get(position).imgUri.toString()).resize(Utils.width / 2, Utils.width / 2).into(holder.ivThumb);

		// Finds the selection entry whose bucket id matches this album; with no match the count
		// badge stays hidden.
		holder.flCount.setVisibility(View.GONE);
		int length = Utils.imageUri.size();
		if (length > 0) {
			// The loop does not stop at a match, so if two entries share a bucket id, the last one
			// decides. Hiding the badge before the loop stops a recycled row from keeping the
			// badge of the album it showed before.
			for (int i = 0; i < length; i++) {
				if (Utils.imageUri.get(i).bucketid.equals(data.get(position).bucketId)) {
					// An entry that matches but has a count of 0 hides the badge rather than
					// showing "0".
					if (Utils.imageUri.get(i).count == 0) {
						holder.flCount.setVisibility(View.GONE);
					} else {
						holder.flCount.setVisibility(View.VISIBLE);
						holder.tvCount.setText(Utils.imageUri.get(i).count + "");
					}
				}
			}
		}

		String bucketName = data.get(position).bucketName;
		// Names longer than 15 characters are cut to 15 and given "..", so a 20-character name
		// shows as 17 characters. A name of exactly 15 characters stays whole.
		if (bucketName.length() > 15) {
			bucketName = bucketName.substring(0, 15) + "..";
		}
		holder.tvAlbumTitle.setText(bucketName);

		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The position captured at bind time is the one passed on.
				AlbumListActivity.act.functionToRun(position);
			}
		});

	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Screen size may not be stored yet; it is filled from display metrics before the first
		// cover needs it.
		if (Utils.width < 1) {
			DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
			Utils.width = metrics.widthPixels;
			Utils.height = metrics.heightPixels;
		}
		// Inflating against the parent without attaching lets the row's layout parameters from XML
		// apply, and RecyclerView attaches the row itself.
		View v = LayoutInflater.from(mContext).inflate(R.layout.row_gallary_list, parent, false);

		return new ViewHolder(v);
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		TextView	tvAlbumTitle,tvCount;
		FrameLayout		flCount;
		ImageView	ivThumb;

		public ViewHolder(View convertView) {
			super(convertView);
			tvAlbumTitle = (TextView) convertView.findViewById(R.id.tvAlbumTitle);
			flCount=(FrameLayout) convertView.findViewById(R.id.flCount);
			tvCount=(TextView) convertView.findViewById(R.id.tvCount);
			tvCount.setTypeface(Utils.tf);
			tvAlbumTitle.setTypeface(Utils.tf);
			ivThumb = (ImageView) convertView.findViewById(R.id.ivThumb);
			// The cover's height equals its half-width column, so it matches the square size that
			// Picasso resizes to.
			ivThumb.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utils.width / 2));

		}
	}
}
