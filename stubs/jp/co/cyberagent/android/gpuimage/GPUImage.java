// Stand-in: a small working replacement for GPUImage for Android (jp.co.cyberagent.android.gpuimage),
// which draws with OpenGL ES, and OpenGL ES does not run in the host. Written from its callers. Filters run
// on the CPU (Bitmap pixels).
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {
    private GPUImageFilter filter;
    private Bitmap currentBitmap;

    public GPUImage(Context context) {
        // The context is ignored here; GPUImage itself throws when the device lacks OpenGL ES 2.0.
        this.filter = new GPUImageFilter();
    }

    public void setImage(Bitmap bitmap) {
        currentBitmap = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** A new bitmap: the current image with the current filter applied. The current image is not changed. */
    public Bitmap getBitmapWithFilterApplied() {
        return filter.applyTo(currentBitmap);
    }
}
