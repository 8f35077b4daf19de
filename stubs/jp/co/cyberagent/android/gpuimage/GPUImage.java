// Stand-in: a small working replacement for GPUImage for Android (jp.co.cyberagent.android.gpuimage),
// which is not served to this build. Written from its callers. Filters run on the CPU (Bitmap pixels),
// since OpenGL ES is not available everywhere the app runs (e.g. on the build host).
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {
    private GPUImageFilter filter;
    private Bitmap currentBitmap;

    public GPUImage(Context context) {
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
