// Stand-in: a small working replacement for GPUImage for Android (jp.co.cyberagent.android.gpuimage),
// which draws with OpenGL ES, and OpenGL ES does not run in the host. Written from its callers. The blend
// is computed on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Colour blend: each result pixel keeps the luminosity of the image and takes hue and saturation from the
 * second bitmap (stretched over the image), mixed by the second bitmap's alpha; the image's alpha is kept.
 */
public class GPUImageColorBlendFilter extends GPUImageTwoInputFilter {

    @Override
    public Bitmap applyTo(Bitmap source) {
        Bitmap result = super.applyTo(source);
        Bitmap overlay = getBitmap();
        if (overlay == null) {
            return result;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int overlayWidth = overlay.getWidth();
        int overlayHeight = overlay.getHeight();
        int[] pixels = new int[width * height];
        int[] overlayPixels = new int[overlayWidth * overlayHeight];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        overlay.getPixels(overlayPixels, 0, overlayWidth, 0, 0, overlayWidth, overlayHeight);
        float[] color = new float[3];
        for (int y = 0; y < height; y++) {
            // Each result pixel takes the nearest overlay pixel, whereas GPUImage samples the
            // overlay texture with linear filtering between pixels.
            int overlayRow = (int) ((long) y * overlayHeight / height) * overlayWidth;
            for (int x = 0; x < width; x++) {
                int base = pixels[y * width + x];
                int over = overlayPixels[overlayRow + (int) ((long) x * overlayWidth / width)];
                float overAlpha = ((over >>> 24) & 0xFF) / 255f;
                float baseR = ((base >> 16) & 0xFF) / 255f;
                float baseG = ((base >> 8) & 0xFF) / 255f;
                float baseB = (base & 0xFF) / 255f;
                color[0] = ((over >> 16) & 0xFF) / 255f;
                color[1] = ((over >> 8) & 0xFF) / 255f;
                color[2] = (over & 0xFF) / 255f;
                setLum(color, lum(baseR, baseG, baseB));
                int r = toByte(baseR * (1f - overAlpha) + color[0] * overAlpha);
                int g = toByte(baseG * (1f - overAlpha) + color[1] * overAlpha);
                int b = toByte(baseB * (1f - overAlpha) + color[2] * overAlpha);
                pixels[y * width + x] = (base & 0xFF000000) | (r << 16) | (g << 8) | b;
            }
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static float lum(float r, float g, float b) {
        return 0.3f * r + 0.59f * g + 0.11f * b;
    }

    // Shifts the colour to luminosity l, then pulls it back into 0..1 keeping that luminosity.
    private static void setLum(float[] c, float l) {
        float d = l - lum(c[0], c[1], c[2]);
        c[0] += d;
        c[1] += d;
        c[2] += d;
        float lum = lum(c[0], c[1], c[2]);
        float min = Math.min(c[0], Math.min(c[1], c[2]));
        float max = Math.max(c[0], Math.max(c[1], c[2]));
        for (int i = 0; i < 3; i++) {
            if (min < 0f) {
                c[i] = lum + (c[i] - lum) * lum / (lum - min);
            }
        }
        for (int i = 0; i < 3; i++) {
            if (max > 1f) {
                c[i] = lum + (c[i] - lum) * (1f - lum) / (max - lum);
            }
        }
    }

    private static int toByte(float value) {
        int v = Math.round(value * 255f);
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
