package photo.slideshow.utils;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import java.util.ArrayList;

import photo.slideshow.object.SelectBucketImage;

/**
 * State shared by the screens: screen size, the albums and the picked photos, and the movie
 * screen's choices. The selection indices are -1 while nothing is chosen.
 */
public class Utils {
	/**
	 * Set from the display in AlbumListActivity and again in VideoViewActivity.
	 */
	public static int width, height;
	public static Typeface tf;
	public static Bitmap bitmap;

	/**
	 * Same order as the album list, indexed by album position.
	 */
	public static ArrayList<SelectBucketImage> imageUri = new ArrayList<SelectBucketImage>();
	// Picked photos in pick order: their uri strings and their file paths, index-aligned.
	public static ArrayList<String> selectedImagesUri = new ArrayList<String>();
	public static ArrayList<String> createImageList = new ArrayList<String>();

	public static int audioSelected = -1;
	public static String audioName;
	public static int audioDuration;

	public static int filterIndex = -1;
	public static int framePosition = -1;
	public static boolean isFromOnlineFrame;
	public static String onlineFramePath;
}
