package com.tellerex.videomaker;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

final class TestUtil {
	private TestUtil() {
	}

	/**
	 * Waits for work that finishes on a real background thread and then posts to the main looper
	 * (AsyncTask, Universal-Image-Loader, Picasso): each round advances the fake clock a little,
	 * runs what is due, and sleeps a little in real time to let the background threads work.
	 */
	static void idleMainUntil(BooleanSupplier condition, long timeoutMs) {
		// The deadline is in real time, not fake looper time.
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Posted work runs before each check, so a condition met in the last round still
			// passes.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("condition not met within " + timeoutMs + " ms");
			}
			try {
				// Gives the background threads real time to post their results.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Restores the interrupt flag before failing.
				Thread.currentThread().interrupt();
				throw new AssertionError(e);
			}
		}
	}

	/** The app folder on external storage, created. */
	static File appFolder() {
		File dir = new File(Environment.getExternalStorageDirectory(), "VideoMaker");
		dir.mkdirs();
		return dir;
	}

	/** Writes a solid-colour JPEG picture. */
	static File writePicture(File file, int width, int height, int color) throws IOException {
		file.getParentFile().mkdirs();
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		// JPEG is lossy even at quality 100, so tests compare colours with a tolerance.
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		return file;
	}

	/**
	 * Puts a file on the phone through the media store (FakeMediaProvider), which makes the file
	 * RELATIVE_PATH/DISPLAY_NAME on external storage (not written yet), names the bucket after the
	 * path's first folder and holds all kinds in one table; returns the file.
	 */
	static File addMedia(Uri collection, String relativePath, String displayName, String bucketId) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
		values.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Querying the inserted row reads back the file path the provider assigned.
		Cursor c = resolver.query(resolver.insert(collection, values),
				new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		c.moveToFirst();
		File file = new File(c.getString(0));
		c.close();
		return file;
	}

	/**
	 * Puts a track on the phone, known to the phone's player and metadata reader; returns its file,
	 * not written yet.
	 */
	static File addTrack(String displayName, int durationMs) {
		// Tracks carry no bucket id.
		File file = addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/", displayName, null);
		// Both the player and the metadata reader are keyed by absolute path. A file added only
		// through addMedia has no duration and can't be played.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
				MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
		return file;
	}
}
