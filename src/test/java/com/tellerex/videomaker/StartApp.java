/*
 * Makes a screenshot of the app's first screen from a real folder of photos and tracks. putOnPhone
 * walks the folder tree in sorted order, registering each photo under the album of its folder and
 * each track with its length measured by ffprobe. start then routes HTTP through a local frame
 * server and opens the launcher activity. It waits until every album row has a thumbnail and draws
 * the window into a PNG.
 */
package com.tellerex.videomaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import frameserver.FrameServer;

/**
 * The start: puts the photos (.jpg/.png, one album per folder) and tracks (.mp3/.m4a) of the folder
 * -Dphotos (default stubs/sample) on the phone, runs the frame server, opens the manifest's launcher
 * and saves what it shows as target/start.png. Run: mvn -B test -Dtest=StartApp [-Dphotos=FOLDER]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Made absolute so that the album name taken from it is the folder's real name, even for a
		// relative path like the default.
		File photos = new File(System.getProperty("photos", "stubs/sample")).getAbsoluteFile();
		putOnPhone(photos, photos.getName());
		FrameServer server = new FrameServer(new File("stubs/frameserver/frames"), 0);
		// These standard Java proxy properties send plain HTTP connections in this JVM to the
		// frame server on the port it reports.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));

		Context app = RuntimeEnvironment.getApplication();
		// The activity class is read from the manifest, so the shot follows whichever activity is
		// the launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		ViewGroup albums = (ViewGroup) activity.findViewById(R.id.rvAlbum);
		// Rows load thumbnails in the background; the wait ends when no row's ivThumb is empty,
		// which holds at once if there are no rows.
		TestUtil.idleMainUntil(() -> {
			for (int i = 0; i < albums.getChildCount(); i++)
				if (((ImageView) albums.getChildAt(i).findViewById(R.id.ivThumb)).getDrawable() == null)
					return false;
			return true;
		}, 10000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // Picasso's fade-in

		View decor = activity.getWindow().getDecorView();
		// The size comes from the laid-out decor view, so the shot matches the simulated screen.
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/start.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		server.stop();
	}

	private static void putOnPhone(File folder, String album) throws Exception {
		File[] files = folder.listFiles();
		// listFiles returns no set order; sorting fixes album and insertion order from run to run.
		Arrays.sort(files);
		for (File f : files) {
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				// A subfolder becomes an album named after itself, at any depth.
				putOnPhone(f, f.getName());
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				copy(f, TestUtil.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album + "/", f.getName(), album));
			} else if (name.endsWith(".mp3") || name.endsWith(".m4a")) {
				Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
						"-of", "csv=p=0", f.getPath()).start();
				// ffprobe prints the duration in seconds, such as 3.5, which becomes 3500 ms for
				// the player and metadata shadows.
				double seconds = Double.parseDouble(new String(p.getInputStream().readAllBytes()).trim());
				copy(f, TestUtil.addTrack(f.getName(), (int) (seconds * 1000)));
			}
		}
	}

	private static void copy(File from, File to) throws IOException {
		// The media store only names the destination, so its folder may not exist yet.
		to.getParentFile().mkdirs();
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
