/*
 * Robolectric tests of the movie screen's frame strip against a local FrameServer serving FRAMES.
 * startServer routes plain HTTP through it as a proxy, so the app's fixed server host reaches it;
 * tearDown stops it and clears both properties. The tests check that online frames follow the
 * local ones, download on tap, apply and list as local later, and that a failed download or down
 * server leaves local frames working.
 */
package com.tellerex.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import frameserver.FrameServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnlineFrameTest {
	private static final String ONLINE = "http://www.frameserver.example/frames/";
	private static final File FRAMES = new File("stubs/frameserver/frames");
	private FrameServer server;

	private void startServer() throws Exception {
		server = new FrameServer(FRAMES, 0);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Opens the movie screen and waits until its frame strip holds count thumbs. */
	private static VideoMakerMain open(int count) {
		VideoMakerMain activity = Robolectric.setupActivity(VideoMakerMain.class);
		LinearLayout strip = (LinearLayout) activity.findViewById(R.id.llFrameList);
		// Waits up to 5 s until the strip holds exactly count thumbs.
		TestUtil.idleMainUntil(() -> strip.getChildCount() == count, 5000);
		return activity;
	}

	private static void tapFrame(VideoMakerMain activity, int i) {
		LinearLayout strip = (LinearLayout) activity.findViewById(R.id.llFrameList);
		strip.getChildAt(i).findViewById(R.id.llThumb).performClick();
	}

	private static Bitmap shown(ImageView view) {
		// null until a bitmap has been set on the view.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	@Test
	public void onlineFrameIsListedDownloadedAppliedAndLocalNextTime() throws Exception {
		startServer();
		// Five thumbs: indexes 3 and 4 are the server's green and purple frames, listed by their
		// online thumb paths until downloaded.
		VideoMakerMain activity = open(5);
		assertEquals(ONLINE + "green/thumb.png", activity.list.get(3).path);
		assertEquals(ONLINE + "purple/thumb.png", activity.list.get(4).path);
		assertFalse(activity.list.get(3).isAvailable);
		LinearLayout strip = (LinearLayout) activity.findViewById(R.id.llFrameList);
		ImageView thumb = (ImageView) strip.getChildAt(3).findViewById(R.id.ivThumb);
		TestUtil.idleMainUntil(() -> shown(thumb) != null, 5000);
		// The thumb was loaded from the server: its corner pixel is green.
		int edge = shown(thumb).getPixel(1, 1);
		assertTrue(Color.green(edge) > 100 && Color.red(edge) < 100);

		// Tapping an unavailable frame downloads frame.png and dimen.txt into
		// files/VideoFrame/green before applying it.
		tapFrame(activity, 3);
		ImageView frame = (ImageView) activity.findViewById(R.id.slide_frame);
		TestUtil.idleMainUntil(() -> shown(frame) != null, 5000);
		File dir = new File(activity.getFilesDir(), "VideoFrame/green");
		assertEquals("10 10 10 10", new String(Files.readAllBytes(new File(dir, "dimen.txt").toPath())).trim());
		assertTrue(activity.list.get(3).isAvailable);
		FrameLayout preview = (FrameLayout) activity.findViewById(R.id.flPreview);
		// dimen.txt's four 10s become 10 % insets of the preview: with w = 400 the slide sits 40
		// in from the left and is 400 - 80 = 320 wide, and h works the same way.
		int w = preview.getWidth(), h = preview.getHeight();
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) activity.findViewById(R.id.slide_1).getLayoutParams();
		assertEquals(w * 10 / 100, lp.leftMargin);
		assertEquals(h * 10 / 100, lp.topMargin);
		assertEquals(w - 2 * (w * 10 / 100), lp.width);
		assertEquals(h - 2 * (h * 10 / 100), lp.height);

		// A fresh screen finds the downloaded folder, so entry 3 is now the local frame.png while
		// purple stays online.
		VideoMakerMain again = open(5);
		assertEquals("file://" + dir.getAbsolutePath() + "/frame.png", again.list.get(3).path);
		assertTrue(again.list.get(3).isAvailable);
		assertEquals(ONLINE + "purple/thumb.png", again.list.get(4).path);
	}

	@Test
	public void failedDownloadAndServerDownKeepTheLocalFrames() throws Exception {
		File green = new File(RuntimeEnvironment.getApplication().getFilesDir(), "VideoFrame/green");
		green.mkdirs();
		for (String name : new String[] { "frame.png", "dimen.txt" })
			Files.copy(new File(FRAMES, "green/" + name).toPath(), new File(green, name).toPath());
		startServer();
		VideoMakerMain activity = open(5);
		assertEquals("file://" + green.getAbsolutePath() + "/frame.png", activity.list.get(3).path);
		// Green is listed once, by its local file, not also by its online thumb.
		assertEquals(ONLINE + "purple/thumb.png", activity.list.get(4).path);

		server.stop();
		// With the server stopped, tapping purple fails; the toast, its still-unavailable flag and
		// the absent purple folder show nothing was kept.
		tapFrame(activity, 4);
		TestUtil.idleMainUntil(() -> "Download interrupted..".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertFalse(activity.list.get(4).isAvailable);
		assertFalse(new File(green.getParentFile(), "purple").exists());

		// Server down: only the first three entries plus the downloaded green.
		VideoMakerMain again = open(4);
		AtomicBoolean listFetched = new AtomicBoolean();
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs after a list
		// fetch queued there earlier; idling the main looper then delivers any result, and the
		// strip must still hold four.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> listFetched.set(true));
		TestUtil.idleMainUntil(listFetched::get, 5000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, ((LinearLayout) again.findViewById(R.id.llFrameList)).getChildCount());
		// The local green frame still applies with no server.
		tapFrame(again, 3);
		ImageView frame = (ImageView) again.findViewById(R.id.slide_frame);
		TestUtil.idleMainUntil(() -> shown(frame) != null, 5000);
	}
}
