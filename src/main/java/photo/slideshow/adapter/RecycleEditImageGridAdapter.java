/*
 * RecyclerView list of the chosen images: rows come from Utils.createImageList and show a
 * thumbnail with edit and delete buttons. Edit clears the image loader's caches and starts the
 * image editor with the same path as input and output. Delete, once confirmed, removes the file
 * and the entries at that position from Utils.createImageList and Utils.selectedImagesUri. It also
 * clears the matching pick in Utils.imageUri so the album grid shows the image as unselected.
 */
package photo.slideshow.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.escrow.editorpack.ImageEditorActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.videomaker.R;

import java.io.File;

import photo.slideshow.imagealbumselection.SelectionListActivity;
import photo.slideshow.object.AlbumImages;
import photo.slideshow.object.SelectBucketImage;
import photo.slideshow.utils.Utils;

public class RecycleEditImageGridAdapter extends RecyclerView.Adapter<RecycleEditImageGridAdapter.ViewHolder> {

	private LayoutInflater inflater;
	public ImageLoader imageLoader;
	Context mContext;

	public RecycleEditImageGridAdapter(Context c, ImageLoader imgloader) {

		inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = imgloader;
		mContext = c;
	}

	/**
	 * Deletes only an existing file; a failed delete is ignored.
	 */
	protected void deleteImage(String path) {

		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
	
	@Override
	public int getItemCount() {
		return Utils.createImageList.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		Uri uri = Uri.parse("file://" + Utils.createImageList.get(position));

		// No options are passed, so the loader's configured defaults apply.
		imageLoader.displayImage(uri.toString(), holder.ivThumb);

		holder.btnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				final String path = Utils.createImageList.get(position);
				// Emptying both caches makes the image reload from the file once the editor
				// overwrites it.
				imageLoader.clearDiskCache();
				imageLoader.clearMemoryCache();
				// The cast requires the context to be SelectionListActivity; request code 99 marks
				// this result there.
				Intent intent = new Intent(mContext, ImageEditorActivity.class);
				intent.putExtra("urltype", "gallerypath");
				intent.putExtra("mpath", path);
				intent.putExtra("output", path);
				((SelectionListActivity) mContext).startActivityForResult(intent,99);
			}
		});

		holder.btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A new untitled dialog with a transparent window background is built for each
				// delete tap.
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
						// The path to delete and match comes from selectedImagesUri, while the row
						// shown comes from createImageList, so both lists must share indexes.
						String curPath = Utils.selectedImagesUri.get(position);
						final Uri mUri = Uri.parse(curPath);
						deleteImage(curPath);
						Utils.createImageList.remove(position);

						int selectedBucket = -1;
						int selectedAlbum = 0;
						// With no match, no album's pick is cleared.
						// The break exits only the inner loop, so a later match wins.
						for (int i = 0; i < Utils.imageUri.size(); i++) {
							SelectBucketImage bucket = Utils.imageUri.get(i);
							for (int j = 0; j < bucket.imgUri.size(); j++) {
								AlbumImages image = bucket.imgUri.get(j);
								if (image.imgUri.equals(mUri)) {
									selectedBucket = i;
									selectedAlbum = j;
									Log.d("main", "Bucket: " + i + "   Image: "
											+ selectedAlbum);
									break;
								}
							}
						}

						// imgPos -1 marks the image as unpicked for the album grid, and the
						// bucket's count drops by one.
						if (selectedBucket >= 0) {
							SelectBucketImage mselectedBucket = Utils.imageUri
									.get(selectedBucket);
							mselectedBucket.imgUri.get(selectedAlbum).imgPos = -1;
							mselectedBucket.count--;
						}

						// Removed last, after its path was read and the file deleted, so this list
						// stays aligned with createImageList.
						Utils.selectedImagesUri.remove(position);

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

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup convertView, int arg1) {
		// Passing the parent with attachToRoot false gives the row the parent's layout params
		// while leaving attachment to the RecyclerView.
		View v = inflater.inflate(R.layout.row_lvselect_list, convertView, false);
		return new ViewHolder(v);
	}

	/**
	 * Finds the three child views once per created row, so binds only set content and listeners.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {
		ImageView ivThumb;
		Button btnEdit, btnDelete;

		public ViewHolder(View convertView) {
			super(convertView);
			ivThumb = (ImageView) convertView.findViewById(R.id.ivThumbImg);
			btnEdit = (Button) convertView.findViewById(R.id.btnEdit);
			btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
		}
	}
}
