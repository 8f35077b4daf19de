package app.common.core.toolkit.media.picker.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the Uri an image chooser returned into a file the editor can open by path. The picture
 * is copied into the app's cache on a worker thread; {@link #path} holds the copy once
 * Callback.onImageReady runs (on the main thread).
 */
public class ImagePicker {

    public interface Callback {
        void onImageReady();

        void onProcessingStarted();

        void onProcessingFinished();
    }

    public String path;
    private final Activity activity;
    private Callback callback;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * intent is the chooser result; its data Uri is read. requestCode names the request the result
     * belongs to and only becomes part of the copy's file name. Without a Uri, or when the copy
     * fails, onImageReady is not called.
     */
    public void handleResult(Intent intent, int requestCode) {
        final Uri uri = intent == null ? null : intent.getData();
        if (uri == null) {
            return;
        }
        if (callback != null) {
            callback.onProcessingStarted();
        }
        final File target = new File(activity.getCacheDir(), "picked_" + requestCode + "_" + System.currentTimeMillis() + ".jpg");
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean copied = copy(uri, target);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onProcessingFinished();
                        }
                        if (copied) {
                            path = target.getAbsolutePath();
                            if (callback != null && !activity.isFinishing()) {
                                callback.onImageReady();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private boolean copy(Uri uri, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            if ("file".equals(uri.getScheme())) {
                in = new FileInputStream(uri.getPath());
            } else {
                in = activity.getContentResolver().openInputStream(uri);
            }
            if (in == null) {
                return false;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException | SecurityException e) {
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}
