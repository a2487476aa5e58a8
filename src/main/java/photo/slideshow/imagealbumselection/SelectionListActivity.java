/*
 * Shows the picked photos in a vertical list; an OK result for request 99 redraws it. Next runs
 * CreateSlides in the background, which turns Utils.createImageList into numbered JPEG slides and
 * only then starts the movie screen, so the slides exist before that screen opens.
 */
package photo.slideshow.imagealbumselection;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.videomaker.R;
import com.tellerex.videomaker.VideoMakerMain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import photo.slideshow.adapter.RecycleEditImageGridAdapter;
import photo.slideshow.utils.BitmapCompression;
import photo.slideshow.utils.Utils;

/**
 * The picked photos in pick order, to edit or delete; Next makes them the movie's slides.
 */
public class SelectionListActivity extends Activity {

	RecycleEditImageGridAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_selection_list);

		RecyclerView rvSelection = (RecyclerView) findViewById(R.id.rvSelection);
		rvSelection.setLayoutManager(new LinearLayoutManager(this));
		mAdapter = new RecycleEditImageGridAdapter(this, ImageLoader.getInstance());
		rvSelection.setAdapter(mAdapter);

		findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CreateSlides().execute();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The editor wrote over the file; the adapter cleared the image caches before it opened.
		if (requestCode == 99 && resultCode == RESULT_OK)
			mAdapter.notifyDataSetChanged();
	}

	/**
	 * Writes the listed photos as slide_00001.jpg onward into the app folder and its temp folder,
	 * after removing the slides of an earlier run, then opens the movie screen.
	 */
	class CreateSlides extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// External storage app folder; temp.mkdirs also creates it, so both folders exist for
			// the listFiles calls below.
			File folder = new File(Environment.getExternalStorageDirectory(),
					getResources().getString(R.string.app_folder_name));
			File temp = new File(folder, "temp");
			temp.mkdirs();
			// Removes every .jpg left in either folder so an earlier, longer run cannot leave
			// extra slides behind.
			for (File dir : new File[] { folder, temp }) {
				for (File f : dir.listFiles()) {
					if (f.getName().endsWith(".jpg"))
						f.delete();
				}
			}
			for (int i = 0; i < Utils.createImageList.size(); i++) {
				String path = Utils.createImageList.get(i);
				// Decoded at a power-of-two sample size keeping both sides at or above
				// Utils.width, then turned per the photo's EXIF orientation.
				Bitmap bmp = BitmapCompression.adjustImageOrientationUri(SelectionListActivity.this,
						Uri.parse("file://" + path), BitmapCompression.decodeSampledBitmapFromLocal(
								SelectionListActivity.this, path, Utils.width, Utils.width));
				// One-based and zero-padded to five digits: index 0 gives slide_00001.jpg, index
				// 11 gives slide_00012.jpg; Locale.US keeps the digits ASCII.
				String name = "slide_" + String.format(Locale.US, "%05d", i + 1) + ".jpg";
				// The same bitmap goes to both folders at JPEG quality 100; a failed write is
				// printed and the remaining writes go on.
				for (File dir : new File[] { folder, temp }) {
					try {
						FileOutputStream fos = new FileOutputStream(new File(dir, name));
						bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after every slide is written.
			startActivity(new Intent(SelectionListActivity.this, VideoMakerMain.class));
		}
	}
}
