package photo.slideshow.object;

import android.net.Uri;

/**
 * An album as the album list shows it: cover image, bucket id and name.
 */
public class GallaryAlbum {
	/**
	 * The bucket's first image in the MediaStore query's order.
	 */
	public Uri imgUri;
	public String bucketId, bucketName;

	public GallaryAlbum(Uri imgUri, String bucketId, String bucketName) {
		this.imgUri = imgUri;
		this.bucketId = bucketId;
		this.bucketName = bucketName;
	}
}
