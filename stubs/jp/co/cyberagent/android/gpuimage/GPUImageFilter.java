// Stand-in: a small working replacement for GPUImage for Android (jp.co.cyberagent.android.gpuimage),
// which draws with OpenGL ES, and OpenGL ES does not run in the host. Written from its callers. Filters run
// on the CPU (Bitmap pixels).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/** The plain filter: leaves the image as it is. Subclasses change the pixels in {@link #applyTo(Bitmap)}. */
public class GPUImageFilter {

    public GPUImageFilter() {
    }

    /** Returns a new mutable ARGB_8888 bitmap holding the filtered image. */
    public Bitmap applyTo(Bitmap source) {
        // applyTo exists only in this stub; GPUImage's filters draw with OpenGL shaders instead.
        return source.copy(Bitmap.Config.ARGB_8888, true);
    }
}
