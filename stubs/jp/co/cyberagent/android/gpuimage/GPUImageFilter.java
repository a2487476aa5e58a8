/*
 * Stand-in for GPUImage's filter base class; the GPUImage stand-in applies no filter.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
