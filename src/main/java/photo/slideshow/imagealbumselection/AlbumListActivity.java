/*
 * Lists the phone's image buckets as a two-column album grid; tapping one (functionToRun) swaps
 * the same RecyclerView to a three-column grid of that bucket's photos, and back or showAlbums
 * swaps it again. getAlbums fills Utils.imageUri and albums in step, so an album's position is
 * also its bucket's index, which bucketPos relies on. Done folds the open album's picks into its
 * badge, gathers every picked image by pick number into the Utils lists and opens the selection
 * list.
 */
package photo.slideshow.imagealbumselection;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.videomaker.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import photo.slideshow.adapter.RecyclerAlbumGridAdapter;
import photo.slideshow.adapter.RecyclerGallaryAlbumAdapter;
import photo.slideshow.object.AlbumImages;
import photo.slideshow.object.GallaryAlbum;
import photo.slideshow.object.SelectBucketImage;
import photo.slideshow.utils.Utils;

/**
 * The launcher: the phone's photo albums, then one album's photos to pick from.
 */
public class AlbumListActivity extends Activity {
	/**
	 * Set to the running instance in onCreate.
	 */
	public static AlbumListActivity act;

	RecyclerView rvAlbum;
	View btnBack;
	ImageLoader imageLoader;
	/**
	 * Parallel to Utils.imageUri: entry i is the cover and name of bucket i.
	 */
	ArrayList<GallaryAlbum> albums = new ArrayList<GallaryAlbum>();
	// The album whose photos are shown, -1 while the albums are.
	int bucketPos = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_album_list);
		act = this;

		DisplayMetrics om = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(om);
		// Screen size shared through Utils; the slide writer decodes photos at Utils.width.
		Utils.width = om.widthPixels;
		Utils.height = om.heightPixels;

		imageLoader = ImageLoader.getInstance();

		rvAlbum = (RecyclerView) findViewById(R.id.rvAlbum);
		btnBack = findViewById(R.id.btnAlbumBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// showAlbums runs first so the open album's picks reach its badge and coming back
				// here shows the albums.
				showAlbums();
				selectImages();
				startActivity(new Intent(AlbumListActivity.this, SelectionListActivity.class));
			}
		});
		getAlbums();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the badges as the selection list left them.
		if (bucketPos < 0)
			showAlbums();
	}

	/**
	 * Reads the phone's images into Utils.imageUri, one entry per bucket, and the albums in the
	 * same order.
	 */
	private void getAlbums() {
		Utils.imageUri.clear();
		// Only rows whose MIME type starts with image/ are read; column 0 is the file path, 1 the
		// bucket id, 2 the bucket name.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				MediaStore.Images.Media.MIME_TYPE + " like ?", new String[] { "image/%" }, null);
		while (cursor.moveToNext()) {
			Uri uri = Uri.parse("file://" + cursor.getString(0));
			String bucketId = cursor.getString(1);
			SelectBucketImage bucket = null;
			// Linear search over the buckets seen so far; the first image of a new bucket becomes
			// its album cover, so buckets and albums are appended together and stay index-aligned.
			for (SelectBucketImage b : Utils.imageUri) {
				if (b.bucketid.equals(bucketId))
					bucket = b;
			}
			if (bucket == null) {
				bucket = new SelectBucketImage(bucketId);
				Utils.imageUri.add(bucket);
				albums.add(new GallaryAlbum(uri, bucketId, cursor.getString(2)));
			}
			// Every image starts unpicked, with pick number -1.
			bucket.imgUri.add(new AlbumImages(uri, -1));
		}
		cursor.close();
	}

	/**
	 * Shows the albums; coming from an album's photos, adds what was picked there to its badge.
	 */
	private void showAlbums() {
		// Adds the open grid adapter's count to that bucket's badge; bucketPos can index
		// Utils.imageUri because albums shares its order.
		if (bucketPos >= 0)
			Utils.imageUri.get(bucketPos).count += RecyclerAlbumGridAdapter.count;
		bucketPos = -1;
		btnBack.setVisibility(View.GONE);
		rvAlbum.setLayoutManager(new GridLayoutManager(this, 2));
		rvAlbum.setAdapter(new RecyclerGallaryAlbumAdapter(this, albums, imageLoader));
	}

	public void functionToRun(int position) {
		bucketPos = position;
		btnBack.setVisibility(View.VISIBLE);
		rvAlbum.setLayoutManager(new GridLayoutManager(this, 3));
		rvAlbum.setAdapter(new RecyclerAlbumGridAdapter(this, position, imageLoader));
	}

	@Override
	public void onBackPressed() {
		// Inside an album, back returns to the albums instead of leaving the activity.
		if (bucketPos >= 0)
			showAlbums();
		else
			super.onBackPressed();
	}

	/**
	 * Puts the picked images, in pick order, into Utils.selectedImagesUri and
	 * Utils.createImageList.
	 */
	private void selectImages() {
		ArrayList<AlbumImages> picked = new ArrayList<AlbumImages>();
		for (SelectBucketImage bucket : Utils.imageUri) {
			for (AlbumImages image : bucket.imgUri) {
				if (image.imgPos >= 0)
					picked.add(image);
			}
		}
		Collections.sort(picked, new Comparator<AlbumImages>() {
			@Override
			public int compare(AlbumImages a, AlbumImages b) {
				// Ascending pick number, e.g. picks numbered 2, 0, 1 come out 0, 1, 2, with images
				// from different buckets interleaved by that number.
				return a.imgPos - b.imgPos;
			}
		});
		// Cleared and refilled together so the two lists stay index-aligned, the uri string and
		// the file path of each pick.
		Utils.selectedImagesUri.clear();
		Utils.createImageList.clear();
		for (AlbumImages image : picked) {
			Utils.selectedImagesUri.add(image.imgUri.toString());
			Utils.createImageList.add(image.imgUri.getPath());
		}
	}
}
