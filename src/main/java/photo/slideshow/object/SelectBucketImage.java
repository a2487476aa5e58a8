package photo.slideshow.object;

import java.util.ArrayList;

/**
 * The images of one album bucket and how many of them are picked.
 */
public class SelectBucketImage {
	public String bucketid;
	/**
	 * Raised by AlbumListActivity.showAlbums when the album is left.
	 */
	public int count;
	public ArrayList<AlbumImages> imgUri = new ArrayList<AlbumImages>();

	public SelectBucketImage(String bucketid) {
		this.bucketid = bucketid;
	}
}
