/*
 * Drives the photo-picking screens as a user would. Photos and a track are put on the simulated
 * phone, the album list opens, taps pick photos inside albums, and Done opens the selection list.
 * The helpers share one flow: row and rows first let the main looper run so list rows exist, tap
 * opens an album, picks photos by row and goes back, and done replays the started intent into a
 * newly built selection screen. The tests then check pick numbers, album badges and the lists that
 * the app keeps in Utils across screens.
 */
package com.tellerex.videomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.escrow.editorpack.ImageEditorActivity;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import photo.slideshow.imagealbumselection.AlbumListActivity;
import photo.slideshow.imagealbumselection.SelectionListActivity;
import photo.slideshow.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class PickPhotosTest {
	/**
	 * Solid-colour photos whose paths the tests compare against the app's lists; red is 40 by 20
	 * so a rotation shows in its width, while blue and yellow are 20 by 20.
	 */
	private File red, blue, yellow;
	private AlbumListActivity albums;

	/**
	 * Runs before each test, so the album list is built over two albums, Camera with red then blue
	 * and the longer-named album with yellow, plus one 3-second track.
	 */
	@Before
	public void putPhotosOnPhone() throws IOException {
		red = photo("Camera", "red.jpg", 40, 20, Color.RED);
		blue = photo("Camera", "blue.jpg", 20, 20, Color.BLUE);
		yellow = photo("Holidays at the seaside", "yellow.jpg", 20, 20, Color.YELLOW);
		TestUtil.addTrack("tune.mp3", 3000);
		albums = Robolectric.setupActivity(AlbumListActivity.class);
	}

	/**
	 * The media store is asked first and only names the path; the picture is then written there,
	 * with the album name serving as folder and bucket id.
	 */
	private static File photo(String album, String name, int w, int h, int color) throws IOException {
		File file = TestUtil.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album + "/", name, album);
		return TestUtil.writePicture(file, w, h, color);
	}

	/**
	 * The same list id holds album rows or photo rows depending on what was last tapped; i counts
	 * laid-out children.
	 */
	private static View row(Activity activity, int list, int i) {
		rows(activity, list);
		return ((ViewGroup) activity.findViewById(list)).getChildAt(i);
	}

	/**
	 * Idling the main looper first lets pending layout and adapter posts run, so the count
	 * reflects the latest data.
	 */
	private static int rows(Activity activity, int list) {
		shadowOf(Looper.getMainLooper()).idle();
		return ((ViewGroup) activity.findViewById(list)).getChildCount();
	}

	/**
	 * A photo counts as picked when its overlay was inflated from the frame-select drawable; photo
	 * is a row index in the open album.
	 */
	private boolean picked(int photo) {
		ImageView frame = (ImageView) row(albums, R.id.rvAlbum, photo).findViewById(R.id.ivImgSelection);
		return shadowOf(frame.getDrawable()).getCreatedFromResId() == R.drawable.album_gridimage_frameselect;
	}

	/**
	 * Opens album row album, taps each listed photo row's thumbnail in the given order, then
	 * returns to the album list; tap(0, 1, 0) picks blue then red.
	 */
	private void tap(int album, int... photos) {
		row(albums, R.id.rvAlbum, album).performClick();
		for (int photo : photos)
			row(albums, R.id.rvAlbum, photo).findViewById(R.id.ivThumbImg).performClick();
		albums.findViewById(R.id.btnAlbumBack).performClick();
	}

	/**
	 * Done only records the start of the next screen here, so its intent is handed to a fresh
	 * SelectionListActivity run through setup.
	 */
	private SelectionListActivity done() {
		albums.findViewById(R.id.btnDone).performClick();
		Intent next = shadowOf(albums).getNextStartedActivity();
		return Robolectric.buildActivity(SelectionListActivity.class, next).setup().get();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void launcherListsPhotoAlbumsWithShortNamesAndNoBadges() {
		// Camera holds two photos but is one row, so two rows means two albums.
		assertEquals(2, rows(albums, R.id.rvAlbum));
		assertEquals("Camera", text(row(albums, R.id.rvAlbum, 0), R.id.tvAlbumTitle));
		// The longer name is expected cut to its first fifteen characters followed by two dots.
		assertEquals("Holidays at the..", text(row(albums, R.id.rvAlbum, 1), R.id.tvAlbumTitle));
		// No badge shows before anything is picked.
		assertEquals(View.GONE, row(albums, R.id.rvAlbum, 0).findViewById(R.id.flCount).getVisibility());
	}

	@Test
	public void tapTogglesPickAndBackShowsAlbumBadge() {
		// Opens Camera; its rows are now red at 0 and blue at 1.
		row(albums, R.id.rvAlbum, 0).performClick();
		row(albums, R.id.rvAlbum, 1).findViewById(R.id.ivThumbImg).performClick();
		row(albums, R.id.rvAlbum, 0).findViewById(R.id.ivThumbImg).performClick();
		// Blue was picked first, so red, picked second, holds pick number 1.
		assertEquals(1, Utils.imageUri.get(0).imgUri.get(0).imgPos);
		row(albums, R.id.rvAlbum, 0).findViewById(R.id.ivThumbImg).performClick();
		assertFalse(picked(0));
		// Unpicking resets the pick number to -1.
		assertEquals(-1, Utils.imageUri.get(0).imgUri.get(0).imgPos);
		// Back returns to the album list, where Camera's badge counts the one photo still picked,
		// blue.
		albums.onBackPressed();

		View camera = row(albums, R.id.rvAlbum, 0);
		assertEquals(View.VISIBLE, camera.findViewById(R.id.flCount).getVisibility());
		assertEquals("1", text(camera, R.id.tvCount));
		// The first photo picked holds pick number 0 and still shows picked.
		camera.performClick();
		assertTrue(picked(1));
	}

	@Test
	public void doneListsPickedPhotosInPickOrder() {
		// Yellow first from the second album, then blue and red from Camera; the expected lists
		// follow this pick order, not album order.
		tap(1, 0);
		tap(0, 1, 0);
		SelectionListActivity selection = done();

		assertEquals(Arrays.asList(yellow.getPath(), blue.getPath(), red.getPath()), Utils.createImageList);
		// The same order again, as file URIs.
		assertEquals(Arrays.asList("file://" + yellow, "file://" + blue, "file://" + red), Utils.selectedImagesUri);
		assertEquals(3, rows(selection, R.id.rvSelection));
		// Camera's badge still counts its two picks after Done.
		assertEquals("2", text(row(albums, R.id.rvAlbum, 0), R.id.tvCount));
	}

	@Test
	public void editReturnsAndTheListShowsTheRotatedPicture() {
		tap(0, 0);
		SelectionListActivity selection = done();
		ImageView thumb = (ImageView) row(selection, R.id.rvSelection, 0).findViewById(R.id.ivThumbImg);
		// The thumbnail loads on a background thread, so the test waits for a bitmap before
		// tapping Edit.
		TestUtil.idleMainUntil(() -> thumb.getDrawable() instanceof BitmapDrawable, 5000);

		row(selection, R.id.rvSelection, 0).findViewById(R.id.btnEdit).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(selection).getNextStartedActivityForResult();
		// The edit request uses request code 99, and its output extra names red's own file, so
		// saving writes over the original.
		assertEquals(99, edit.requestCode);
		assertEquals(red.getPath(), edit.intent.getStringExtra("output"));
		ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, edit.intent).setup().get();
		editor.findViewById(R.id.btnRotate).performClick();
		editor.findViewById(R.id.btnSave).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// The editor's result is not routed back by itself, so the same intent is delivered to the
		// selection screen by hand.
		shadowOf(selection).receiveResult(edit.intent, Activity.RESULT_OK, null);

		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(red.getPath(), o);
		// Red was 40 wide and 20 high; after one rotation its file decodes as 20 wide.
		assertEquals(20, o.outWidth);
		ImageView shown = (ImageView) row(selection, R.id.rvSelection, 0).findViewById(R.id.ivThumbImg);
		// The row reloads the edited file, and a drawable taller than wide shows the rotated
		// picture.
		TestUtil.idleMainUntil(() -> shown.getDrawable() instanceof BitmapDrawable
				&& shown.getDrawable().getIntrinsicHeight() > shown.getDrawable().getIntrinsicWidth(), 5000);
	}

	@Test
	public void deleteNoKeepsThePhotoAndYesDropsItAndItsPick() {
		// Picks red then blue, so selection row 0 is red.
		tap(0, 0, 1);
		SelectionListActivity selection = done();

		row(selection, R.id.rvSelection, 0).findViewById(R.id.btnDelete).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.llNo).performClick();
		assertFalse(dialog.isShowing());
		// No closes the dialog and keeps both photos.
		assertEquals(2, Utils.createImageList.size());

		row(selection, R.id.rvSelection, 0).findViewById(R.id.btnDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.llYes).performClick();
		assertEquals("Delete Successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(blue.getPath()), Utils.createImageList);
		assertEquals(Arrays.asList("file://" + blue), Utils.selectedImagesUri);
		// Red is Camera's photo 0: its pick number goes back to -1, and the album count drops from
		// 2 to 1.
		assertEquals(-1, Utils.imageUri.get(0).imgUri.get(0).imgPos);
		assertEquals(1, Utils.imageUri.get(0).count);
		assertEquals(1, rows(selection, R.id.rvSelection));
		// The photo leaves the slideshow, not the phone.
		assertTrue(red.exists());
	}

	@Test
	public void nextWritesSlidesInListOrderAndOpensMovieScreen() throws IOException {
		// A leftover third slide sits in the app folder before the run.
		File folder = TestUtil.appFolder();
		File stale = TestUtil.writePicture(new File(folder, "slide_00003.jpg"), 8, 8, Color.GREEN);
		// Blue then red, so slide 1 must be blue and slide 2 red.
		tap(0, 1, 0);
		SelectionListActivity selection = done();

		selection.findViewById(R.id.btnNext).performClick();
		// Slides are written off the main thread, and the movie screen is started only after that,
		// so the test waits for the start.
		TestUtil.idleMainUntil(() -> shadowOf(selection).peekNextStartedActivity() != null, 5000);
		assertEquals(VideoMakerMain.class.getName(),
				shadowOf(selection).getNextStartedActivity().getComponent().getClassName());
		// The app folder and its temp subfolder must each hold the same two slides.
		for (File dir : new File[] { folder, new File(folder, "temp") }) {
			Bitmap first = BitmapFactory.decodeFile(new File(dir, "slide_00001.jpg").getPath());
			Bitmap second = BitmapFactory.decodeFile(new File(dir, "slide_00002.jpg").getPath());
			assertTrue(Color.blue(first.getPixel(10, 10)) > 200);
			// Each check asks only for one channel above 200, since JPEG coding shifts solid
			// colours slightly.
			assertTrue(Color.red(second.getPixel(20, 10)) > 200);
		}
		// Only two photos were picked, so the stale third slide must be removed rather than shown
		// as a third slide.
		assertFalse(stale.exists());
	}
}
