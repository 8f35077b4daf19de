// Stand-in: a small working replacement for GPUImage for Android (jp.co.cyberagent.android.gpuimage),
// which draws with OpenGL ES, and OpenGL ES does not run in the host. Written from its callers. Filters run
// on the CPU (Bitmap pixels).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/** A filter that combines the image with a second bitmap. The second bitmap is read when the filter is applied. */
public class GPUImageTwoInputFilter extends GPUImageFilter {
    private Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        // A recycled bitmap is stored here; the library ignores it.
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
