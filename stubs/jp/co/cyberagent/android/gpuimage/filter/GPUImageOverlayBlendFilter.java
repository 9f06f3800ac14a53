// Stand-in for the GPU renderer's filter: it is kept by the view and not rendered.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageOverlayBlendFilter extends GPUImageTwoInputFilter {
}
