/*
 * Turns a picker result into a file path. The work is split across threads: handleResult picks the
 * Uri and calls onLoading right away on the calling thread, then a new background thread resolves
 * the Uri or copies the picture. finish posts the outcome to the main looper. selectedPath is
 * written there just before onSelected, so listeners read it on the main thread. A failed pick
 * still gets onLoaded, so loading UI always closes.
 */
package app.common.core.kit.media.image.picker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.photo.core.util.UriUtils;

/**
 * Turns a picked picture (the result Intent of a picker) into a readable file path. When the
 * picker's Uri has no readable file behind it, the picture is copied into the app's cache.
 * Listener calls come on the main thread: onLoading, then onLoaded, then onSelected (only when a
 * path was found, with selectedPath set).
 */
public class ImageSelector {

    public interface Listener {
        void onSelected();

        void onLoading();

        void onLoaded();
    }

    /**
     * Keeps the previous path when a later pick fails, because finish only writes it on success.
     */
    public String selectedPath;
    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Listener listener;

    public ImageSelector(Activity activity) {
        this.activity = activity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** index: which picture of a multiple pick (ClipData) to take; 0 for a single pick. */
    public void handleResult(Intent data, int index) {
        Uri uri = null;
        if (data != null) {
            ClipData clip = data.getClipData();
            // An index outside the ClipData falls back to getData(), the single-pick Uri.
            if (clip != null && index >= 0 && index < clip.getItemCount()) {
                uri = clip.getItemAt(index).getUri();
            } else {
                uri = data.getData();
            }
        }
        if (listener != null) {
            listener.onLoading();
        }
        if (uri == null) {
            // No background work is needed here, yet the listener still gets onLoaded through the
            // main handler.
            finish(null);
            return;
        }
        final Uri pickedUri = uri;
        new Thread(() -> finish(resolve(pickedUri))).start();
    }

    private String resolve(Uri uri) {
        String path = UriUtils.getRealPath(activity, uri);
        // A real path that cannot be read, for example because of storage permissions, falls
        // through to the copy below.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        // A name of its own, so a later pick does not overwrite a picture that is still in use.
        File copy = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
        return copy.getAbsolutePath();
    }

    private void finish(final String path) {
        // Posting keeps all of these calls on the main thread, even when finish runs on the worker
        // thread.
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onLoaded();
            }
            if (path != null) {
                selectedPath = path;
                if (listener != null) {
                    listener.onSelected();
                }
            }
        });
    }
}
