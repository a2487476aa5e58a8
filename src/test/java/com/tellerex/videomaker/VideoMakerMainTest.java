/*
 * Tests the movie screen, VideoMakerMain, against slides written straight into the app folder
 * instead of through the picking screens. Each test writes slide_NNNNN.jpg files and opens the
 * screen. Helpers compare a slide's centre colour, drive its animation by hand, open the music
 * list once its adapter exists, and read the slide window that frames resize. The tests cover
 * slide time, preview playback with music, filters, frames from assets and from files, the music
 * list, the seek bar, and small parsing and formatting helpers.
 */
package com.tellerex.videomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import photo.slideshow.utils.PreferenceManager;
import photo.slideshow.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class VideoMakerMainTest {

	/**
	 * Colours are numbered from 1 with five digits, so the first becomes slide_00001.jpg; the
	 * files are written before setup because the first slide is expected on screen as soon as
	 * setup returns.
	 */
	private static VideoMakerMain open(int... colors) throws Exception {
		File dir = TestUtil.appFolder();
		for (int i = 0; i < colors.length; i++)
			TestUtil.writePicture(new File(dir, String.format("slide_%05d.jpg", i + 1)), 64, 64, colors[i]);
		return Robolectric.setupActivity(VideoMakerMain.class);
	}

	private static void assertShows(int color, ImageView view) {
		Bitmap bmp = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Only the centre pixel is read, and each channel may differ by up to 39, since JPEG
		// coding shifts solid colours.
		int pixel = bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
		assertTrue(Math.abs(Color.red(pixel) - Color.red(color)) < 40
				&& Math.abs(Color.green(pixel) - Color.green(color)) < 40
				&& Math.abs(Color.blue(pixel) - Color.blue(color)) < 40);
	}

	/** Runs the slide's current animation for ms of animation time, as the phone's clock would. */
	private static void elapse(ImageView slide, long ms) {
		Animation animation = slide.getAnimation();
		// Starting at 0 makes ms an offset into the animation; the call at 0 begins it, and the
		// call at ms carries it to that point, ending it once ms reaches its duration.
		animation.setStartTime(0);
		animation.getTransformation(0, new Transformation());
		animation.getTransformation(ms, new Transformation());
	}

	private static RecyclerView openMusicList(VideoMakerMain activity) {
		final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
		// The adapter arrives after a background load, so the music button is tapped only once the
		// adapter exists, and then the test waits for rows.
		TestUtil.idleMainUntil(() -> list.getAdapter() != null, 5000);
		activity.findViewById(R.id.selectmusic).performClick();
		TestUtil.idleMainUntil(() -> list.getChildCount() > 0, 5000);
		return list;
	}

	private static FrameLayout.LayoutParams slideWindow(VideoMakerMain activity) {
		// Frames change the margins and size of slide_1 inside the preview; a MATCH_PARENT width
		// means no frame.
		return (FrameLayout.LayoutParams) activity.findViewById(R.id.slide_1).getLayoutParams();
	}

	@Test
	public void movieScreenOpensOnSlideOneWithAssetFrames() throws Exception {
		VideoMakerMain activity = open(Color.RED, Color.BLUE);

		assertShows(Color.RED, (ImageView) activity.findViewById(R.id.slide_1));
		final LinearLayout frames = (LinearLayout) activity.findViewById(R.id.llFrameList);
		// Without a downloaded frame the strip holds three entries.
		TestUtil.idleMainUntil(() -> frames.getChildCount() == 3, 5000);
	}

	@Test
	public void slideTimeButtonsAndCustomDialog() throws Exception {
		VideoMakerMain activity = open(Color.RED);
		Button custom = (Button) activity.findViewById(R.id.btnCustom);

		activity.findViewById(R.id.btn4sec).performClick();
		// The fixed buttons store the seconds as text.
		assertEquals("4", activity.usersec);

		custom.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnDone).performClick();
		// Done on an empty field shows a toast and leaves the dialog open.
		assertEquals("Please Enter Value First", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.editText1)).setText("3");
		dialog.findViewById(R.id.btnDone).performClick();
		// An accepted value labels the custom button with its seconds.
		assertEquals("3 Sec", custom.getText().toString());
		assertEquals("3", activity.usersec);

		// A lone decimal point is no number of seconds
		custom.performClick();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText1)).setText(".");
		dialog.findViewById(R.id.btnDone).performClick();
		// The dialog stays open, and the earlier 3 seconds are kept.
		assertTrue(dialog.isShowing());
		assertEquals("3", activity.usersec);
		dialog.findViewById(R.id.btnCancel).performClick();

		custom.performClick();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText1)).setText("7");
		// Cancel discards the typed 7.
		dialog.findViewById(R.id.btnCancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("3 Sec", custom.getText().toString());
		assertEquals("3", activity.usersec);
	}

	@Test
	public void previewPlaysSlidesInOrderForTheChosenSecondsWithMusicAndPauses() throws Exception {
		// A 60-second track is long enough to play through all three slides.
		TestUtil.addTrack("song.mp3", 60000);
		VideoMakerMain activity = open(Color.RED, Color.GREEN, Color.BLUE);
		openMusicList(activity).getChildAt(0).performClick();
		activity.findViewById(R.id.btn4sec).performClick();
		ImageView slide = (ImageView) activity.findViewById(R.id.slide_1);

		activity.findViewById(R.id.btnPlay).performClick();
		assertShows(Color.RED, slide);
		assertTrue(activity.mp.isPlaying());
		// At 4 s per slide, 3999 ms is still inside red's time, while 4001 ms ends it and shows
		// green.
		elapse(slide, 3999);
		assertShows(Color.RED, slide);
		elapse(slide, 4001);
		assertShows(Color.GREEN, slide);

		// Tapping the slide pauses: the music stops, and running the animation again leaves green
		// in place.
		slide.performClick();
		assertFalse(activity.mp.isPlaying());
		elapse(slide, 4001);
		assertShows(Color.GREEN, slide);
		assertEquals(View.VISIBLE, slide.getVisibility());

		// A second tap resumes both the music and the slides.
		slide.performClick();
		assertTrue(activity.mp.isPlaying());
		elapse(slide, 4001);
		assertShows(Color.BLUE, slide);
		elapse(slide, 4001);
		// After blue the preview wraps to red, stops the music and shows the play button again.
		assertShows(Color.RED, slide);
		assertFalse(activity.mp.isPlaying());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPlay).getVisibility());
	}

	@Test
	public void filterTabBuildsNamedThumbsAndSelectsAFilter() throws Exception {
		VideoMakerMain activity = open(Color.RED);
		activity.findViewById(R.id.btnFilter).performClick();
		final LinearLayout strip = (LinearLayout) activity.findViewById(R.id.llhsList);
		// The strip fills in the background: fifteen entries, with Default first.
		TestUtil.idleMainUntil(() -> strip.getChildCount() == 15, 5000);
		assertEquals("Default", name(strip, 0));
		assertEquals("1977", name(strip, 1));
		assertEquals("Xp roll", name(strip, 14));

		// Strip entry 2 is filter 1, because the stored index is the entry position minus one,
		// which leaves Default at -1.
		strip.getChildAt(2).findViewById(R.id.llThumb).performClick();
		// Coming back to the screen keeps the chosen filter
		activity.onPause();
		activity.onResume();
		assertEquals(1, Utils.filterIndex);
		// The chosen entry keeps the selected background, and Default goes back to the plain
		// border.
		assertEquals(R.drawable.selected_frame, background(strip, 2));
		assertEquals(R.drawable.filter_border, background(strip, 0));

		strip.getChildAt(0).findViewById(R.id.llThumb).performClick();
		assertEquals(-1, Utils.filterIndex);
		assertEquals(R.drawable.selected_frame, background(strip, 0));
	}

	private static String name(ViewGroup strip, int i) {
		return ((TextView) strip.getChildAt(i).findViewById(R.id.tvEffectName)).getText().toString();
	}

	private static int background(ViewGroup strip, int i) {
		// The highlight is the background of the thumbnail's parent, not of the thumbnail itself.
		View frame = (View) strip.getChildAt(i).findViewById(R.id.ivThumb).getParent();
		return shadowOf(frame.getBackground()).getCreatedFromResId();
	}

	/** A frame downloaded before, in files/VideoFrame/blue. */
	private static File downloadedFrame() throws Exception {
		File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "VideoFrame/blue");
		TestUtil.writePicture(new File(local, "frame.png"), 100, 100, Color.BLUE);
		FileWriter dimen = new FileWriter(new File(local, "dimen.txt"));
		// Four numbers, which the frame test reads as left, top, right and bottom percentages of
		// the frame width.
		dimen.write("10 20 30 40\n");
		dimen.close();
		return local;
	}

	@Test
	public void frameTabLaysFramesOverThePreviewAndEntryZeroRemovesIt() throws Exception {
		downloadedFrame();
		VideoMakerMain activity = open(Color.RED);
		final LinearLayout strip = (LinearLayout) activity.findViewById(R.id.llFrameList);
		// With the downloaded frame the strip holds four entries, with the download last at 3.
		TestUtil.idleMainUntil(() -> strip.getChildCount() == 4, 5000);
		ImageView frame = (ImageView) activity.findViewById(R.id.slide_frame);
		View preview = activity.findViewById(R.id.flPreview);
		// The expected margins are integer percentages of these preview sizes.
		int w = preview.getWidth(), h = preview.getHeight();

		strip.getChildAt(2).findViewById(R.id.llThumb).performClick();
		assertTrue(frame.getDrawable() instanceof BitmapDrawable);
		FrameLayout.LayoutParams window = slideWindow(activity);
		// Entry 2 insets the slide by 15% left, 25% top, 10% right and 20% bottom of the preview;
		// with a 400 by 600 preview that gives left 60, top 150, width 400-(60+40)=300 and height
		// 600-(150+120)=330.
		assertEquals(w * 15 / 100, window.leftMargin);
		assertEquals(h * 25 / 100, window.topMargin);
		assertEquals(w - (w * 15 / 100 + w * 10 / 100), window.width);
		assertEquals(h - (h * 25 / 100 + h * 20 / 100), window.height);

		strip.getChildAt(1).findViewById(R.id.llThumb).performClick();
		window = slideWindow(activity);
		assertEquals(0, window.leftMargin);
		assertEquals(w, window.width);
		// Entry 1 keeps the full width and only takes 10% off the height.
		assertEquals(h - h * 10 / 100, window.height);

		strip.getChildAt(3).findViewById(R.id.llThumb).performClick();
		assertShows(Color.BLUE, frame);
		int fw = activity.frameWidth;
		window = slideWindow(activity);
		// The downloaded frame's numbers apply to frameWidth on both axes; with fw 500 that gives
		// left 50, top 100, width 500-(50+150)=300 and height 500-(100+200)=200.
		assertEquals(fw * 10 / 100, window.leftMargin);
		assertEquals(fw * 20 / 100, window.topMargin);
		assertEquals(fw - (fw * 10 / 100 + fw * 30 / 100), window.width);
		assertEquals(fw - (fw * 20 / 100 + fw * 40 / 100), window.height);

		strip.getChildAt(0).findViewById(R.id.llThumb).performClick();
		// Entry 0 leaves a bitmap drawable with no bitmap, so the frame view draws nothing.
		assertNull(((BitmapDrawable) frame.getDrawable()).getBitmap());
		assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, slideWindow(activity).width);
		assertEquals(-1, Utils.framePosition);
	}

	@Test
	public void openedWithADownloadedFrameSelectsItsListEntry() throws Exception {
		// Static values the screen reads as it opens, so they are set before open.
		Utils.isFromOnlineFrame = true;
		Utils.onlineFramePath = downloadedFrame().getAbsolutePath();
		VideoMakerMain activity = open(Color.RED);
		final LinearLayout strip = (LinearLayout) activity.findViewById(R.id.llFrameList);
		TestUtil.idleMainUntil(() -> strip.getChildCount() == 4, 5000);
		// After the three asset frames
		assertEquals(3, Utils.framePosition);
		// The downloaded entry carries the selected background.
		assertEquals(R.drawable.selected_frame, background(strip, 3));
	}

	@Test
	public void musicListPicksATrackShowsItAndClosesWithXAndBack() throws Exception {
		TestUtil.addTrack("b.mp3", 125000);
		TestUtil.addTrack("a.m4a", 3000);
		// c.mp3 is in the media store but gets no duration for the player or the metadata reader.
		TestUtil.addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/", "c.mp3", null);
		// An image in the same table must not show up in the music list.
		TestUtil.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/", "photo.jpg", "1");
		VideoMakerMain activity = open(Color.RED);
		RecyclerView list = openMusicList(activity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.flRecycle).getVisibility());
		// Three audio entries are listed, and the photo is left out.
		assertEquals(3, list.getAdapter().getCount());

		// A track that can't be read or played is not taken
		list.getChildAt(2).performClick();
		// Nothing is played or marked as music, and the track panel stays hidden.
		assertNull(activity.mp);
		assertFalse(PreferenceManager.getisMusic());
		assertEquals(View.GONE, activity.findViewById(R.id.llSelctedMusic).getVisibility());
		// Opens the list again to pick a readable track.
		activity.findViewById(R.id.selectmusic).performClick();
		TestUtil.idleMainUntil(() -> list.getChildCount() > 0, 5000);

		// Row 1 is b.mp3: its toggle turns on, the list hides and the chosen track's panel shows.
		View row = list.getChildAt(1);
		assertEquals("b.mp3", ((TextView) row.findViewById(R.id.row_title)).getText().toString());
		row.performClick();
		assertTrue(((ToggleButton) row.findViewById(R.id.toggleButton1)).isChecked());
		assertEquals(View.GONE, activity.findViewById(R.id.flRecycle).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llSelctedMusic).getVisibility());
		assertEquals("b.mp3", ((TextView) activity.findViewById(R.id.tvMusicTrackName)).getText().toString());
		assertEquals("Duration: 125s", ((TextView) activity.findViewById(R.id.tvTrackDuration)).getText().toString());
		// 125000 ms is 2 minutes 5 seconds.
		assertEquals("02:05", ((TextView) activity.findViewById(R.id.tvEndVideo)).getText().toString());
		assertTrue(PreferenceManager.getisMusic());

		// Closing the track drops the player and clears the music flag.
		activity.findViewById(R.id.btnCloseMusic).performClick();
		assertNull(activity.mp);
		assertFalse(PreferenceManager.getisMusic());
		assertEquals(View.GONE, activity.findViewById(R.id.llSelctedMusic).getVisibility());

		activity.findViewById(R.id.selectmusic).performClick();
		activity.onBackPressed();
		// The first back only hides the list, and the hiding runs on the main looper, so the test
		// waits for GONE; the second back finishes the screen.
		TestUtil.idleMainUntil(() -> activity.findViewById(R.id.flRecycle).getVisibility() == View.GONE, 5000);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void seekBarSetsWhereTheMusicStarts() throws Exception {
		TestUtil.addTrack("song.mp3", 125000);
		VideoMakerMain activity = open(Color.RED);
		openMusicList(activity).getChildAt(0).performClick();
		// btnSecond shows the seek bar that sets where the music starts.
		activity.findViewById(R.id.btnSecond).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llSeekbar).getVisibility());

		SeekBar seek = (SeekBar) activity.findViewById(R.id.sbMusic);
		activity.onStartTrackingTouch(seek);
		// Progress is in milliseconds, so 65000 shows as 01:05.
		seek.setProgress(65000);
		activity.onStopTrackingTouch(seek);
		assertEquals("01:05", ((TextView) activity.findViewById(R.id.tvStartVideo)).getText().toString());
		// The seek reaches the player through the main looper: it moves to 65 s but stays paused.
		TestUtil.idleMainUntil(() -> activity.mp.getCurrentPosition() == 65000, 5000);
		assertFalse(activity.mp.isPlaying());
	}

	@Test
	public void dimenLinesFileExtensionsAndTimes() {
		// Built but never created: the helpers tested below need no layout.
		VideoMakerMain activity = Robolectric.buildActivity(VideoMakerMain.class).get();
		assertArrayEquals(new int[] { 10, 20, 30, 40 }, activity.toIntArray("10 20 30 40"));
		// A token that is not a number comes back as -1 rather than failing.
		assertArrayEquals(new int[] { 10, -1 }, activity.toIntArray("10 x"));

		assertEquals("mp3", VideoMakerMain.getFileExt("song.mp3"));
		assertEquals("m4a", VideoMakerMain.getFileExt("my.song.m4a"));
		// A name with no dot is returned whole.
		assertEquals("abc", VideoMakerMain.getFileExt("abc"));
		assertEquals("noextension", VideoMakerMain.getFileExt("noextension"));

		assertEquals("02:05", VideoMakerMain.formatTimeUnit(125000));
		// 3725 s is 62 minutes 5 seconds; minutes do not roll over into hours.
		assertEquals("62:05", VideoMakerMain.formatTimeUnit(3725000));
	}
}
