/*
 * Stand-in for the Sierra filter of the Instagram-style filter pack for GPUImage (not served); the
 * GPUImage stand-in applies no filter.
 */
package filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class IFSierraFilter extends GPUImageFilter {
	public IFSierraFilter(Context context) {
	}
}
