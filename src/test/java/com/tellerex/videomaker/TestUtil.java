package com.tellerex.videomaker;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

final class TestUtil {
	private TestUtil() {
	}

	/**
	 * Waits for work that finishes on a real background thread and then posts to the main looper
	 * (AsyncTask, Universal-Image-Loader, Picasso): each round advances the fake clock a little,
	 * runs what is due, and sleeps a little in real time to let the background threads work.
	 */
	static void idleMainUntil(BooleanSupplier condition, long timeoutMs) {
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("condition not met within " + timeoutMs + " ms");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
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
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		return file;
	}
}
