package photo.slideshow.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes pictures at a sample size near the wanted size, and scales and turns them.
 */
public class BitmapCompression {

	/**
	 * Turns the bitmap as the EXIF orientation of the file behind uri says; an unreadable file
	 * leaves it as it is.
	 */
	public static Bitmap adjustImageOrientationUri(Context context, Uri uri, Bitmap bmp) {
		// Other orientations, mirrored ones included, leave the bitmap unturned.
		int degrees = 0;
		try {
			switch (new ExifInterface(uri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			}
		} catch (IOException e) {
		}
		// A null bitmap passes through, so a failed decode reaches the caller as null.
		if (degrees == 0 || bmp == null)
			return bmp;
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// For 90 and 270 the result has width and height swapped; filter true smooths the turn.
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}

	/**
	 * Scales the bitmap, keeping its shape, to fit a Utils.width square.
	 */
	public static Bitmap getResizedBitmap(Bitmap bmp) {
		// A 2000x1000 bitmap with width 1080: scale = min(0.54, 1.08) = 0.54, giving 1080x540.
		float scale = Math.min((float) Utils.width / bmp.getWidth(), (float) Utils.width / bmp.getHeight());
		// The max with 1 keeps a very thin picture's short side from rounding to 0, which
		// createScaledBitmap rejects.
		return getResizedBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
				Math.max(1, Math.round(bmp.getHeight() * scale)));
	}

	public static Bitmap getResizedBitmap(Bitmap bmp, int newWidth, int newHeight) {
		return Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
	}

	public static Bitmap decodeFile(File f, int reqWidth, int reqHeight) {
		// The context is unused by the local decode, so null is passed.
		return decodeSampledBitmapFromLocal(null, f.getAbsolutePath(), reqWidth, reqHeight);
	}

	/**
	 * The largest power of two that keeps both sides at or above the wanted size.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 4000x3000 wanted at 1080x1080: 2 gives 2000x1500, 4 would give 1000x750, so 2. An
		// unreadable file leaves outWidth at -1, giving 1.
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	public static Bitmap decodeSampledBitmapFromAssets(Context context, String path, int reqWidth, int reqHeight)
			throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size, no pixels.
		options.inJustDecodeBounds = true;
		InputStream in = context.getAssets().open(path);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// The asset is opened again below because the first pass consumed the stream.
		options.inJustDecodeBounds = false;
		in = context.getAssets().open(path);
		Bitmap bmp = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bmp;
	}

	public static Bitmap decodeSampledBitmapFromLocal(Context context, String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		// null when the file can't be decoded.
		return BitmapFactory.decodeFile(path, options);
	}
}
