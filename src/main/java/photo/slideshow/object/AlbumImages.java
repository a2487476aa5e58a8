package photo.slideshow.object;

import android.net.Uri;

/**
 * One image of an album; imgPos is its pick number, or -1 while it is not picked.
 */
public class AlbumImages {
	public Uri imgUri;
	/**
	 * Pick numbers start at 0 and set the order of the picked lists.
	 */
	public int imgPos;

	public AlbumImages(Uri imgUri, int imgPos) {
		this.imgUri = imgUri;
		this.imgPos = imgPos;
	}
}
