/*
 * Stand-in for the Amaro filter of the Instagram-style filter pack for GPUImage (not served); the
 * GPUImage stand-in applies no filter.
 */
package filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class IFAmaroFilter extends GPUImageFilter {
	public IFAmaroFilter(Context context) {
	}
}
