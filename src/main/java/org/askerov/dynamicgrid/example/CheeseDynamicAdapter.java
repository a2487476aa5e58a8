/*
 * Supplies the rows of a reorderable grid of selected images. Each row shows a thumbnail, loaded
 * through the shared Universal Image Loader instance, plus edit and delete buttons. getView reuses
 * a row's holder through the view tag and calls build with the item's path and position. Edit
 * clears both image caches and opens the image editor, which writes back over the same path.
 * Delete, after confirmation, removes the entry at that position from the adapter's items and the
 * shared Utils lists, clears the matching album pick and deletes the file.
 */
package org.askerov.dynamicgrid.example;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.escrow.editorpack.ImageEditorActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tellerex.videomaker.R;

import java.io.File;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

import photo.slideshow.imagealbumselection.SelectionListActivity;
import photo.slideshow.object.AlbumImages;
import photo.slideshow.object.SelectBucketImage;
import photo.slideshow.utils.Utils;

public class CheeseDynamicAdapter extends BaseDynamicGridAdapter {

	/**
	 * Read by build on every bind, so a change made through setScaleType only reaches rows as they
	 * are rebound.
	 */
	ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One option set shared by all rows. It caches in memory and on disk, stretches exactly to the
	 * view, honours EXIF orientation and decodes as RGB_565, which takes two bytes per pixel
	 * instead of four.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true).cacheOnDisk(true)
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
	.build();
	int imgWidth = 0;

	public CheeseDynamicAdapter(Context context, List<?> items, int columnCount) {
		super(context, items, columnCount);
		imgWidth = dp2px((int)mContext.getResources().getDimension(R.dimen.row_select_imgsize));
	}

	public void setScaleType(ImageView.ScaleType type) {
		scaleType = type;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CheeseViewHolder holder;
		// Inflating with a null parent means the row root's layout params are not applied; a
		// recycled view already carries its holder in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.row_lvselect_list, null);
			holder = new CheeseViewHolder(convertView);
			convertView.setTag(holder);
		} else
			holder = (CheeseViewHolder) convertView.getTag();

		// The item is passed on through toString, so each item's string form must be a file path.
		holder.build(getItem(position).toString(), position);

		return convertView;
	}

	/**
	 * Finds the three child views once per inflated row; build replaces the listeners on every
	 * bind so that they capture the current path and position.
	 */
	private class CheeseViewHolder {
		ImageView ivThumb;
		Button btnEdit, btnDelete;

		private CheeseViewHolder(View convertView) {
			ivThumb = (ImageView) convertView.findViewById(R.id.ivThumbImg);
			btnEdit = (Button) convertView.findViewById(R.id.btnEdit);
			btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
		}

		void build(String path, final int position) {

			Uri uri = Uri.parse("file://" + path);
			ivThumb.setScaleType(scaleType);
			imageLoader.displayImage(uri.toString(), ivThumb, options);

			btnEdit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Both caches are emptied before editing, so that once the editor writes over
					// the same path the old cached bitmap is not shown again.
					imageLoader.clearDiskCache();
					imageLoader.clearMemoryCache();
					// The same path is given as input and output, so the edit replaces the file in
					// place; the context is cast to SelectionListActivity to start it with request
					// code 99, so the adapter must be built with that activity.
					Intent intent = new Intent(mContext,
							ImageEditorActivity.class);
					intent.putExtra("urltype", "gallerypath");
					intent.putExtra("mpath", path);
					intent.putExtra("output", path);
					((SelectionListActivity) mContext).startActivityForResult(intent,99);
				}
			});

			btnDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A new confirmation dialog is built on each tap, with no title and a
					// transparent window background so only the layout's own drawing shows.
					final Dialog dialog = new Dialog(mContext);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawableResource(
							android.R.color.transparent);
					dialog.setContentView(R.layout.lay_delete_dialog);

					final LinearLayout dialogOk = (LinearLayout) dialog
							.findViewById(R.id.llYes);
					LinearLayout dialogCancel = (LinearLayout) dialog
							.findViewById(R.id.llNo);

					dialogOk.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// position is the value captured at the last bind. The same index
							// addresses Utils.selectedImagesUri, Utils.createImageList and the
							// adapter's items, so the three lists must stay aligned.
							String curPath = Utils.selectedImagesUri
									.get(position);
							final Uri mUri = Uri.parse(curPath);
							Utils.createImageList.remove(position);
							getItems().remove(position);

							int selectedBucket = -1;
							int selectedAlbum = 0;
							// When no bucket image matches, no pick is cleared. The break leaves
							// only the inner loop, so a later match in another bucket overrides an
							// earlier one.
							for (int i = 0; i < Utils.imageUri.size(); i++) {
								SelectBucketImage bucket = Utils.imageUri.get(i);
								for (int j = 0; j < bucket.imgUri.size(); j++) {
									AlbumImages image = bucket.imgUri.get(j);
									if (image.imgUri.equals(mUri)) {
										selectedBucket = i;
										selectedAlbum = j;
										break;
									}
								}
							}

							// Setting imgPos to -1 marks the image as unpicked for the album grid,
							// and the bucket's count drops by one.
							if (selectedBucket >= 0) {
								SelectBucketImage mselectedBucket = Utils.imageUri
										.get(selectedBucket);
								mselectedBucket.imgUri.get(selectedAlbum).imgPos = -1;
								mselectedBucket.count--;
							}

							// The path is read here before the removal below, because removing the
							// entry shifts later paths down to this index.
							File file = new File(Utils.selectedImagesUri
									.get(position));

							file.delete();
							Utils.selectedImagesUri.remove(position);

							// Redraws the grid so that the rows after the removed one are rebound
							// and capture their new, lower positions.
							notifyDataSetChanged();
							Toast.makeText(mContext, "Delete Successfully",
									Toast.LENGTH_SHORT).show();

							dialog.dismiss();
						}
					});
					
					dialogCancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					
					dialog.show();

				}
			});
		}
	}
	
	/**
	 * Scales by the display density and truncates to an int, e.g. 48 at density 2.0 gives 96, and
	 * at 1.5 gives 72.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, mContext.getResources().getDisplayMetrics());
	}

	/**
	 * Removes the file only if it exists; the result of delete is ignored, so a failed delete goes
	 * unreported.
	 */
	protected void deleteImage(String path) {

		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Queries the content resolver for the DATA column of the given URI and returns the first
	 * row's value, or null if no row comes back; the cursor is closed before returning.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String res = null;
		String[] proj = {MediaStore.Images.Media.DATA};
		@SuppressWarnings("deprecation")
		Cursor cursor = mContext.getContentResolver().query(contentUri, proj,
				null, null, null);
		if (cursor.moveToFirst()) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			res = cursor.getString(column_index);
		}
		cursor.close();
		return res;
	}
}
