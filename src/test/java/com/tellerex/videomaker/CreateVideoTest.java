/*
 * Robolectric tests that drive the movie screen and the player, checking output with the host's
 * ffmpeg and ffprobe. slides lays out input as Next would, the record button starts the encode,
 * and video waits for the queued process-ending runnable, removes it and returns the file named by
 * videoname. Frames are checked by shrinking each to one pixel, sound by reading raw samples.
 */
package com.tellerex.videomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import photo.slideshow.imagealbumselection.VideoViewActivity;

@RunWith(RobolectricTestRunner.class)
public class CreateVideoTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// An odd screen width gives odd-sized slides
	@Test
	@Config(qualifiers = "w321dp-h480dp")
	public void createEncodesSlidesInOrderAndCleansUp() throws Exception {
		// One-colour slides, so each video frame's colour tells which slide it came from.
		File dir = slides(Color.RED, Color.GREEN, Color.BLUE);
		VideoMakerMain a = Robolectric.setupActivity(VideoMakerMain.class);
		a.findViewById(R.id.RecordButton).performClick();
		File video = video(a);

		assertEquals(dir, video.getParentFile());
		assertTrue(video.getName().matches("video_[0-9_]+\\.mkv"));
		// Only the video is left in the app folder, so the slides were removed.
		assertArrayEquals(new String[] { video.getName() }, dir.list());
		assertEquals("video", probe(video));
		// scale=1:1 shrinks every frame to one pixel, written as three rgb24 bytes, giving one
		// triple per frame.
		byte[] rgb = run("ffmpeg", "-i", video.getPath(), "-vf", "scale=1:1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
		StringBuilder order = new StringBuilder();
		for (int i = 0; i < rgb.length; i += 3) {
			int r = rgb[i] & 255, g = rgb[i + 1] & 255, b = rgb[i + 2] & 255;
			// Names the strongest channel, e.g. bytes 250, 12, 8 give R.
			order.append(r > g && r > b ? 'R' : g > b ? 'G' : 'B');
		}
		// ProcessImage repeats the last slide once
		assertEquals("RGBB", order.toString());
	}

	@Test
	public void createWithMusicCutsTrackFromSeekPosition() throws Exception {
		File dir = slides(Color.RED, Color.GREEN, Color.BLUE);
		// Silent for 3 s, then a tone
		File mp3 = new File(tmp.getRoot(), "tune.mp3");
		// Ten seconds at 44.1 kHz; the expression gives zero before t = 3 and a 440 Hz sine after.
		run("ffmpeg", "-f", "lavfi", "-i", "aevalsrc=if(lt(t\\,3)\\,0\\,sin(2*PI*440*t)):d=10:s=44100", mp3.getPath());
		File track = TestUtil.addTrack("tune.mp3", 10000);
		track.getParentFile().mkdirs();
		// The generated mp3 is copied to the file TestUtil.addTrack returns for this name and
		// length.
		Files.copy(mp3.toPath(), track.toPath());
		final VideoMakerMain a = Robolectric.setupActivity(VideoMakerMain.class);
		final RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerView);
		TestUtil.idleMainUntil(() -> list.getAdapter() != null, 10000);
		a.findViewById(R.id.selectmusic).performClick();
		// Waits for the music list to show the one track before tapping it.
		TestUtil.idleMainUntil(() -> list.getChildCount() == 1, 5000);
		list.getChildAt(0).performClick();
		a.findViewById(R.id.btnSecond).performClick();
		((SeekBar) a.findViewById(R.id.sbMusic)).setProgress(3000);

		// With the seek bar at 3000 the track should start where the tone begins, at 3 s.
		a.findViewById(R.id.RecordButton).performClick();
		File video = video(a);
		assertEquals("video\naudio", probe(video));
		assertArrayEquals(new String[] { video.getName() }, dir.list());
		byte[] pcm = run("ffmpeg", "-i", video.getPath(), "-t", "0.5", "-f", "s16le", "-ac", "1", "-");
		int peak = 0;
		// Each mono 16-bit little-endian sample is rebuilt low byte first with the high byte's
		// sign kept, so bytes 0x00 0x80 give -32768, magnitude 32768. A peak above 8000 in the
		// first half second means the tone, not the silence, opens the video.
		for (int i = 0; i < pcm.length; i += 2)
			peak = Math.max(peak, Math.abs((short) ((pcm[i] & 255) | pcm[i + 1] << 8)));
		assertTrue("sound starts at the seek position, peak " + peak, peak > 8000);
	}

	@Test
	public void createRendersChosenFrameOverSlides() throws Exception {
		File dir = slides(Color.GREEN);
		final VideoMakerMain a = Robolectric.setupActivity(VideoMakerMain.class);
		final LinearLayout frames = (LinearLayout) a.findViewById(R.id.llFrameList);
		// Waits for three frame thumbs; index 2 is the frame the assertions describe.
		TestUtil.idleMainUntil(() -> frames.getChildCount() == 3, 5000);
		frames.getChildAt(2).findViewById(R.id.llThumb).performClick();
		a.findViewById(R.id.RecordButton).performClick();
		// ProcessImage writes the repeated last slide after the rendered one; with the looper held,
		// nothing after it runs yet
		File repeated = new File(dir, "temp/slide_00002.jpg");
		// Polls up to 3000 times 10 ms, about 30 s.
		for (int t = 0; !repeated.exists() && t < 3000; t++)
			Thread.sleep(10);
		Bitmap slide = BitmapFactory.decodeFile(new File(dir, "temp/slide_00001.jpg").getPath());
		// Both coordinates come from the width, so the checks take the slide as square: 5 % across
		// lies in the 15 % left border, 90 % down in the 20 % bottom border, and the centre shows
		// the green slide.
		int w = slide.getWidth();
		// Frame 2 is red with a window 15/25/10/20 % from left/top/right/bottom
		assertColour(Color.RED, slide.getPixel(w * 5 / 100, w / 2));
		assertColour(Color.RED, slide.getPixel(w / 2, w * 90 / 100));
		assertColour(Color.GREEN, slide.getPixel(w / 2, w / 2));
		// Still waits for the encode so its process-ending runnable is removed before the test
		// ends.
		video(a);
	}

	@Test
	public void playerPlaysGivenVideoAndTappedMovie() throws Exception {
		File dir = TestUtil.appFolder();
		File v1 = new File(dir, "video_1.mkv"), v2 = new File(dir, "video_2.mkv");
		v1.createNewFile();
		v2.createNewFile();
		// A slide in the same folder must not show among the movies.
		new File(dir, "slide_00001.jpg").createNewFile();
		Intent in = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class)
				.putExtra("videourl", v1.getPath());
		VideoViewActivity p = Robolectric.buildActivity(VideoViewActivity.class, in).setup().get();
		VideoView view = (VideoView) p.findViewById(R.id.videoView);
		assertEquals(v1.getPath(), shadowOf(view).getVideoPath());

		final RecyclerView movies = (RecyclerView) p.findViewById(R.id.rvMovies);
		TestUtil.idleMainUntil(() -> movies.getChildCount() == 2, 5000);
		HashSet<String> played = new HashSet<>();
		// Paths go into a set because row order follows the folder listing, which is not fixed.
		for (int i = 0; i < 2; i++) {
			movies.getChildAt(i).performClick();
			played.add(shadowOf(view).getVideoPath());
		}
		assertEquals(new HashSet<>(Arrays.asList(v1.getPath(), v2.getPath())), played);
	}

	/** Writes the slides as Next leaves them, in the app folder and its temp folder. */
	private static File slides(int... colours) throws Exception {
		File dir = TestUtil.appFolder();
		for (int i = 0; i < colours.length; i++) {
			String name = String.format("slide_%05d.jpg", i + 1);
			TestUtil.writePicture(new File(dir, name), 64, 64, colours[i]);
			TestUtil.writePicture(new File(dir, "temp/" + name), 64, 64, colours[i]);
		}
		return dir;
	}

	/** Waits for the video; the runnable that would end the process is removed. */
	private static File video(final VideoMakerMain a) {
		// Waits up to 60 s for the activity to queue its runnable on handler, then removes it
		// before it can run.
		TestUtil.idleMainUntil(() -> a.handler.hasCallbacks(a.runnable), 60000);
		a.handler.removeCallbacks(a.runnable);
		return new File(a.videoname);
	}

	private static String probe(File video) throws Exception {
		return new String(run("ffprobe", "-show_entries", "stream=codec_type", "-of", "csv=p=0", video.getPath())).trim();
	}

	private static void assertColour(int expected, int pixel) {
		// Each channel within 59 of the expected one, room for JPEG loss; the message is the pixel
		// in hex.
		assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(expected) - Color.red(pixel)) < 60
				&& Math.abs(Color.green(expected) - Color.green(pixel)) < 60
				&& Math.abs(Color.blue(expected) - Color.blue(pixel)) < 60);
	}

	private static byte[] run(String... cmd) throws Exception {
		// Inserts -v error after the tool name: full is tool, -v, error, then the rest of cmd, two
		// longer than cmd.
		String[] full = new String[cmd.length + 2];
		full[0] = cmd[0];
		full[1] = "-v";
		full[2] = "error";
		System.arraycopy(cmd, 1, full, 3, cmd.length - 1);
		Process p = new ProcessBuilder(full).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Standard output is drained before waitFor so a large output cannot fill the pipe and
		// stall the tool; errors go to the test's own stderr.
		try (InputStream in = p.getInputStream()) {
			in.transferTo(out);
		}
		assertEquals(0, p.waitFor());
		return out.toByteArray();
	}
}
