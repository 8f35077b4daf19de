/*
 * download picks the host activity and calls onStart at once on the calling thread. It then runs
 * the transfer on a new plain Thread and posts the outcome back through a main-looper Handler.
 * open, downloadFile, downloadZip and copy are static steps that signal failure by IOException,
 * and download turns that into onError with no paths. Each call starts its own thread, and nothing
 * is shared between calls besides the handler.
 */
package app.blur.effect.util;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a material into the app's files folder on a background thread. A "zip" material is
 * unpacked into files/folder/name/; anything else is saved as files/folder/fileName. The
 * listener hears onStart, then onComplete with the local paths of the files, or onError; always
 * on the main thread.
 */
public class DownloadHelper {

    public interface DownloadListener {
        void onComplete(List<String> urls);

        void onError();

        void onStart();
    }

    private final FragmentActivity activity;
    /**
     * Bound to the main looper, so the listener is called on the main thread whatever thread
     * started the download.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DownloadHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    public void download(FragmentActivity context, final String url, final String folder, final String name,
                         final String fileName, final DownloadListener listener, final String fileType) {
        // The context argument wins; the activity given to the constructor is used only when it is
        // null.
        final FragmentActivity host = context != null ? context : activity;
        // A null folder means the files directory itself.
        final File baseDir = new File(host.getFilesDir(), folder == null ? "" : folder);
        if (listener != null) {
            listener.onStart();
        }
        new Thread(() -> {
            List<String> paths = null;
            try {
                // A missing URL becomes onError through the catch below, not an exception for the
                // caller.
                if (url == null || url.isEmpty()) {
                    throw new IOException("No download URL");
                }
                baseDir.mkdirs();
                // Takes the zip path when fileType is "zip" in any case, or when the URL ends in
                // ".zip", e.g. ".ZIP".
                if ("zip".equalsIgnoreCase(fileType) || url.toLowerCase().endsWith(".zip")) {
                    paths = downloadZip(url, new File(baseDir, name));
                } else {
                    String target = fileName;
                    // Adds the type only when fileName has no dot. "frame" with type "png" becomes
                    // "frame.png", while "frame.jpg" stays as it is.
                    if (fileType != null && !fileType.isEmpty() && !target.contains(".")) {
                        target = target + "." + fileType;
                    }
                    File file = new File(baseDir, target);
                    downloadFile(url, file);
                    paths = new ArrayList<>();
                    paths.add(file.getAbsolutePath());
                }
            } catch (IOException e) {
                // Any IOException, even after some files were written, reports onError.
                paths = null;
            }
            final List<String> result = paths;
            // Posted even when listener is null; the check runs on the main thread.
            handler.post(() -> {
                if (listener == null) {
                    return;
                }
                if (result != null) {
                    listener.onComplete(result);
                } else {
                    listener.onError();
                }
            });
        }).start();
    }

    private static InputStream open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 15 s to connect and 30 s between reads. A timeout throws IOException and so ends in
        // onError.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setInstanceFollowRedirects(true);
        int code = connection.getResponseCode();
        // Any status outside 200-299, e.g. 404, disconnects and fails the download.
        if (code < 200 || code >= 300) {
            connection.disconnect();
            throw new IOException("HTTP " + code);
        }
        return new BufferedInputStream(connection.getInputStream());
    }

    private static void downloadFile(String url, File file) throws IOException {
        try (InputStream in = open(url); OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
        }
    }

    private static List<String> downloadZip(String url, File dir) throws IOException {
        dir.mkdirs();
        // The trailing separator keeps a sibling folder that shares the prefix, such as "name2"
        // beside "name", from passing the check below.
        String root = dir.getCanonicalPath() + File.separator;
        List<String> paths = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(open(url))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // Entries may not leave the target folder.
                if (!out.getCanonicalPath().startsWith(root)) {
                    // One bad entry aborts the whole download with onError.
                    throw new IOException("Bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Creates the parents too, so a file entry whose folder entry is absent or comes
                // later can still be written.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    // copy stops at the end of the current entry, and the zip stream stays open
                    // for the next entry.
                    copy(zip, os);
                }
                // Only file entries are listed; directory entries are not.
                paths.add(out.getAbsolutePath());
            }
        }
        return paths;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // An 8 KB buffer. read may fill less than the buffer, and only the bytes read are written.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
