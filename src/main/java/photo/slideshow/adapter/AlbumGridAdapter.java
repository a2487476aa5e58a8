/*
 * Shows the images of one album bucket, taken from Utils.imageUri at the bucket position, as a
 * grid of thumbnails with a selection frame, and lets a tap toggle each image's pick. A picked
 * image holds a non-negative imgPos taken from the PreferenceManager counter, which is then
 * advanced so that later picks get higher numbers. Unpicking sets imgPos back to -1. The static
 * count rises and falls with these taps and is reset to zero whenever an adapter is built.
 */
package photo.slideshow.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tellerex.videomaker.R;

import photo.slideshow.utils.BitmapCompression;
import photo.slideshow.utils.PreferenceManager;
import photo.slideshow.utils.Utils;

public class AlbumGridAdapter extends BaseAdapter {

	private final Context mContext;
	private LayoutInflater inflater;
	public static int count = 0;
	ImageLoader imageLoader;
	String bucket;
	String id;
	int bucketPos = 0;

	public AlbumGridAdapter(Context c, int bucketPosition, ImageLoader imageLoader) {
		mContext = c;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		count = 0;
		bucketPos = bucketPosition;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		int len = 0;
		try {
			// Any exception here, such as an out-of-range bucket position, yields zero rows
			// instead of a crash.
			len = Utils.imageUri.get(bucketPos).imgUri.size();
		} catch (Exception e) {
		}

		return len;
	}

	@Override
	public Object getItem(int position) {

		return Utils.imageUri.get(bucketPos).imgUri.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	private class ViewHolder {
		ImageView ivThumb, ivImgSelection;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder finalHolder;
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_gvalbum_list, null);

			holder = new ViewHolder();

			holder.ivThumb = (ImageView) convertView
					.findViewById(R.id.ivThumbImg);
			holder.ivImgSelection = (ImageView) convertView
					.findViewById(R.id.ivImgSelection);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		// Options are rebuilt on every bind: a transparent stub while loading or for an empty URI,
		// both caches on, power-of-two downsampling, full ARGB_8888 colour and a 200 ms delay
		// before loading.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.color.trans)
				.showImageForEmptyUri(R.color.trans).cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888).delayBeforeLoading(200)
				.displayer(new SimpleBitmapDisplayer()).build();

		String uri = Utils.imageUri.get(bucketPos).imgUri.get(position).imgUri
				.toString();

		finalHolder = holder;
		imageLoader.displayImage(uri, holder.ivThumb, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					// The loaded bitmap goes through BitmapCompression.adjustImageOrientationUri
					// with its URI and is set directly, replacing what the loader put in the view.
					@Override
					public void onLoadingComplete(String path, View view,
							Bitmap bmp) {
						finalHolder.ivThumb.setImageBitmap(BitmapCompression
								.adjustImageOrientationUri(mContext,
										Uri.parse(path), bmp));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

		// The frame is set from the stored pick state on each bind; otherwise a recycled row would
		// keep the previous image's frame.
		if (Utils.imageUri.get(bucketPos).imgUri.get(position).imgPos >= 0) {
			holder.ivImgSelection
					.setImageResource(R.drawable.album_gridimage_frameselect);
		} else {
			holder.ivImgSelection
					.setImageResource(R.drawable.album_gridimage_frame);
		}

		holder.ivThumb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The pick state is read when tapped rather than at bind time. Example: with the
				// counter at 5 and imgPos -1, a tap stores 5, saves 6 and raises count by one; a
				// second tap sets -1 and lowers count.
				int imgPos = Utils.imageUri.get(bucketPos).imgUri.get(position).imgPos;
				if (imgPos >= 0) {
					finalHolder.ivImgSelection
							.setImageResource(R.drawable.album_gridimage_frame);
					Utils.imageUri.get(bucketPos).imgUri.get(position).imgPos = -1;
					count--;
				} else {
					finalHolder.ivImgSelection
							.setImageResource(R.drawable.album_gridimage_frameselect);
					imgPos = PreferenceManager.getCounter();
					Utils.imageUri.get(bucketPos).imgUri.get(position).imgPos = imgPos;
					PreferenceManager.setCounter(imgPos + 1);
					count++;
				}
			}
		});
		return convertView;
	}

}
