/*
 * Stand-in for the 1977 filter of the Instagram-style filter pack for GPUImage (not served); the
 * GPUImage stand-in applies no filter.
 */
package filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class IF1977Filter extends GPUImageFilter {
	public IF1977Filter(Context context) {
	}
}
