/*
 * Lists the paths in Utils.createImageList as thumbnail rows with edit and delete buttons. The
 * list is read directly on each call, so the count, items and views follow its current contents.
 * Edit clears the image loader's caches and opens the image editor, which writes its output over
 * the same path. Delete, after a confirmation dialog, removes the file and the list entry and then
 * refreshes the grid.
 */
package photo.slideshow.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.escrow.editorpack.ImageEditorActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.tellerex.videomaker.R;

import java.io.File;

import photo.slideshow.imagealbumselection.SelectionListActivity;
import photo.slideshow.utils.Utils;

public class EditImageGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	public ImageLoader imageLoader;
	Context mContext;

	public EditImageGridAdapter(Context c, ImageLoader imgloader) {

		inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = imgloader;
		mContext = c;
	}

	@Override
	public int getCount() {
		return Utils.createImageList.size();
	}

	@Override
	public Object getItem(int position) {
		return Utils.createImageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		ImageView ivThumb;
		Button btnEdit, btnDelete;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row gets its holder here; a recycled row brings back the holder stored in its tag.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.row_lvselect_list, null);
			holder = new ViewHolder();

			holder.ivThumb = (ImageView) convertView
					.findViewById(R.id.ivThumbImg);
			holder.btnEdit = (Button) convertView
					.findViewById(R.id.btnEdit);
			holder.btnDelete = (Button) convertView
					.findViewById(R.id.btnDelete);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		Uri uri = Uri.parse("file://" + Utils.createImageList.get(position));

		// The no-argument cacheInMemory and cacheOnDisc calls turn both caches on; a transparent
		// stub shows while loading, and loading waits 100 ms.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.color.trans)
				.showImageForEmptyUri(R.color.trans).cacheInMemory()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888).delayBeforeLoading(100)
				.displayer(new SimpleBitmapDisplayer()).build();

		imageLoader.displayImage(uri.toString(), holder.ivThumb, options);

		holder.btnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The path is looked up when tapped, using the position captured at bind time.
				final String path = Utils.createImageList.get(position);
				// The caches are emptied so that, once the editor overwrites this path, the stale
				// cached image is not shown.
				imageLoader.clearDiscCache();
				imageLoader.clearMemoryCache();
				// Input and output are the same path. The cast requires the context to be
				// SelectionListActivity, and request code 99 identifies the result there.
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
				// A fresh, untitled dialog with a transparent background is built on each delete
				// tap.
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
						// The file is deleted first because removing the entry shifts later paths
						// down to this index. Only createImageList changes here; Utils.imageUri
						// and Utils.selectedImagesUri are left as they are.
						deleteImage(Utils.createImageList.get(position));
						Utils.createImageList.remove(position);
						// Rebinds every row so that the buttons capture positions shifted by the
						// removal.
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

		return convertView;
	}

	/**
	 * Deletes only an existing file and ignores whether delete succeeds.
	 */
	protected void deleteImage(String path) {

		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

}
