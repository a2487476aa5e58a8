/*
 * Stand-in for the GPUImage renderer (an OpenGL filter library whose version 1.x is not served):
 * it draws nothing and hands each picture back unchanged, whatever filter is set.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

public class GPUImage {
	private Bitmap mBitmap;

	public GPUImage(Context context) {
	}

	public void setFilter(GPUImageFilter filter) {
	}

	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public Bitmap getBitmapWithFilterApplied() {
		return mBitmap;
	}

	/** Hands the picture to the listener once per filter, in the filters' order. */
	public static void getBitmapForMultipleFilters(Bitmap bitmap, List<GPUImageFilter> filters,
			ResponseListener<Bitmap> listener) {
		for (int i = 0; i < filters.size(); i++) {
			listener.response(bitmap);
		}
	}

	public interface ResponseListener<T> {
		void response(T item);
	}
}
