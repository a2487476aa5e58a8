/*
 * Stand-in for the Walden filter of the Instagram-style filter pack for GPUImage (not served); the
 * GPUImage stand-in applies no filter.
 */
package filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class IFWaldenFilter extends GPUImageFilter {
	public IFWaldenFilter(Context context) {
	}
}
