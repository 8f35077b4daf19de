/*
 * Stateless helpers for the photo editors: temporary and saved files and their Uris, EXIF
 * rotation, size limits taken from the screen metrics, store links, seek bar and tab styling, and
 * the sticker blur mapping. Files handed to other apps live under cache/images and get content
 * Uris from the FileProvider. Finished pictures go to the public save folder and are announced to
 * the media scanner. saveAndShare chains saveImage into the share screen, and every method works
 * only on its arguments and the context.
 */
package app.photo.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.garreza.photo.activity.SaveAndShareActivity;
import com.google.android.material.tabs.TabLayout;

import beautyroom.easy.blur.photo.auto.background.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AppUtils {

    /** Authority of the app's FileProvider: the manifest declares it as "${applicationId}.fileprovider". */
    private static String getFileProviderAuthority(Context context) {
        // This must match the provider's authority exactly, or getUriForFile throws
        // IllegalArgumentException.
        return context.getPackageName() + ".fileprovider";
    }

    /**
     * Returns the file {@code name + extension} in the FileProvider-covered folder
     * cache/images/{@code folder}. The same arguments always give the same file, so a result
     * handler can find what was handed to another app.
     */
    public static File createTempFile(String name, Context context, String folder, String extension) {
        File dir = new File(context.getCacheDir(), "images");
        // A null or empty folder puts the file straight into cache/images.
        if (folder != null && folder.length() > 0) {
            dir = new File(dir, folder);
        }
        // mkdirs also creates missing parents; an existing folder is left as it is.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Only the path is built; the file itself is not created. A null extension means name is
        // used as given. Example: "edit", "crop" and ".jpg" give cache/images/crop/edit.jpg.
        return new File(dir, extension == null ? name : name + extension);
    }

    /**
     * With fileScheme true, or below API 24, a file:// Uri whose getPath() is the file's path.
     * Otherwise a content:// Uri of the FileProvider that other apps may be granted.
     */
    public static Uri getFileUri(Context context, File file, boolean fileScheme) {
        // Below API 24 file Uris may be passed to other apps; from API 24 doing so throws
        // FileUriExposedException, hence the content Uri.
        if (fileScheme || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        return FileProvider.getUriForFile(context, getFileProviderAuthority(context), file);
    }

    /**
     * Rotation in degrees (0, 90, 180, 270) stored in the EXIF data of the image at path. A null
     * path gives 0.
     */
    public static int readExifOrientation(String path) throws IOException {
        if (path == null) {
            return 0;
        }
        // Throws IOException when the file cannot be read, and callers must handle it.
        ExifInterface exif = new ExifInterface(path);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // Only the pure rotations are mapped; flipped or transposed orientations, and a missing
        // tag, which defaults to ORIENTATION_NORMAL, all give 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Turns the bitmap decoded from path upright by orientation degrees. Returns the bitmap itself
     * when there is nothing to turn.
     */
    public static Bitmap applyRotation(Bitmap bitmap, String path, int orientation) {
        // Any multiple of 360, including 0 and -360, needs no turn, so the same object comes back
        // and is not recycled.
        if (bitmap == null || orientation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        // filter true smooths the turned pixels; at 90 or 270 degrees width and height swap, so
        // 4000x3000 becomes 3000x4000.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The source is recycled only when a new bitmap was made, so callers must drop the
        // argument and use the returned bitmap.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Longest side, in pixels, for a picture edited on this screen: the screen's longest side
     * divided by parts, at most limit.
     */
    public static int getMaxSize(Context context, int parts, float limit) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Math.max keeps a parts value of 0 or less from dividing by zero. Example: a 1080x2400
        // screen with parts 2 gives 1200, and a limit of 1000 then caps it to 1000.
        int longest = Math.max(metrics.widthPixels, metrics.heightPixels) / Math.max(1, parts);
        // The float limit is truncated to an int after the min is taken.
        return (int) Math.min(longest, limit);
    }

    /**
     * Hides the soft keyboard of the activity's focused view (or of its window when nothing has
     * focus).
     */
    public static void dismissKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view still supplies the window's token, so the hide
            // reaches the right window.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Opens the store page of packageName: the Play Store app if present, else the web page. */
    public static void openStore(String packageName, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            if (!(context instanceof Activity)) {
                web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // If no browser can open the page either, the failure is swallowed and nothing
            // happens.
            try {
                context.startActivity(web);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /**
     * Gives the effect panel's tab bar its three tabs: 0 light (overlay), 1 texture, 2 beauty
     * filter. Tabs already there are replaced.
     */
    public static void setupTabLayout(TabLayout tabLayout, Context context) {
        // Repeated calls therefore always end with exactly three tabs, at positions 0 to 2.
        tabLayout.removeAllTabs();
        tabLayout.addTab(tabLayout.newTab().setText(context.getString(R.string.filter_tab_light)));
        tabLayout.addTab(tabLayout.newTab().setText(context.getString(R.string.filter_tab_texture)));
        tabLayout.addTab(tabLayout.newTab().setText(context.getString(R.string.filter_tab_beauty)));
    }

    public static boolean isEmpty(String text) {
        // Whitespace-only text counts as empty: "  " gives true, " a " gives false.
        return text == null || text.trim().length() == 0;
    }

    /**
     * The folder the editors save finished pictures to: external storage + R.string.directory
     * (the same place FrameEditorActivity's save task writes to). GalleryActivity lists it.
     */
    public static File getSaveFolder(Context context) {
        // The resource is appended to the storage path as is, so it must begin with a path
        // separator.
        return new File(Environment.getExternalStorageDirectory().toString()
                + context.getString(R.string.directory));
    }

    /**
     * Writes the bitmap as a new PNG (keeps transparency) or JPEG file in the save folder, lets the
     * media scanner know, and returns the file; null when it cannot be written.
     */
    public static File saveImage(Context context, Bitmap bitmap, boolean png) {
        // The file is named after the current time in milliseconds plus the extension.
        File file = new File(getSaveFolder(context), System.currentTimeMillis() + (png ? ".png" : ".jpg"));
        // Creates the save folder the first time it is needed.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality value, while JPEG uses 90; try-with-resources closes the
            // stream even when writing fails.
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, png ? 100 : 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Scanning makes the picture appear in gallery apps; it runs asynchronously and is not
        // awaited.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        return file;
    }

    /**
     * Saves the picture as a JPEG (saveImage) and shows it in SaveAndShareActivity in place of the
     * activity; when it cannot be saved, a toast says so and the activity stays.
     */
    public static void saveAndShare(Activity activity, Bitmap bitmap) {
        // JPEG keeps no alpha, so any transparency is lost in the shared picture.
        File file = saveImage(activity, bitmap, false);
        if (file == null) {
            Toast.makeText(activity, R.string.image_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(activity, SaveAndShareActivity.class);
        // The path travels under the "KEY_CHOOSE" extra, so the receiving screen must read that
        // key.
        intent.putExtra("KEY_CHOOSE", file.getAbsolutePath());
        activity.startActivity(intent);
        // finish takes this activity off the back stack, so Back from the share screen does not
        // return to it.
        activity.finish();
    }

    // Members used by FrameEditorActivity (and its helpers).

    /**
     * Sticker blur bar progress (0..100) to the blur radius StickerView.setBlurSticker takes
     * (0..25). getBlurRadius is the inverse.
     */
    public static float mapProgress(int progress) {
        // Float division keeps quarter steps: 50 gives 12.5 and 100 gives 25.
        return progress / 4.0f;
    }

    /** Blur radius (0..25) back to the sticker blur bar's progress (0..100). */
    public static int getBlurRadius(int radius) {
        // The round trip drops fractions: progress 50 maps to 12.5, and 12 passed back here gives
        // 48.
        return radius * 4;
    }

    /** A picture narrower than 500 px is scaled up to 500 px wide (aspect kept). */
    public static Bitmap scaleUp(Bitmap bitmap) {
        return scaleToWidth(bitmap, 500);
    }

    /** A picture wider than 1500 px is scaled down to 1500 px wide (aspect kept). */
    public static Bitmap scaleDown(Bitmap bitmap) {
        return scaleToWidth(bitmap, 1500);
    }

    private static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        // Any width other than the target is rescaled, up or down; only a null bitmap, an exact
        // match or a zero width comes back unchanged.
        if (bitmap == null || bitmap.getWidth() == width || bitmap.getWidth() <= 0) {
            return bitmap;
        }
        // Height keeps the aspect ratio, rounded and at least 1. Example: 3000x2000 scaled to
        // width 1500 becomes 1500x1000.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
        // The source bitmap is not recycled, so the caller still owns it.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Folder of downloaded materials inside the app's files folder: kind "/s/" stickers, "/f/"
     * frames (the backgrounds live in "bg/"), name an entry in it ("" for the folder itself).
     */
    public static File getStorageDir(Context context, String kind, String name) {
        // Plain string concatenation, so kind must carry its own slashes: "/s/" and "pack" give
        // files/s/pack.
        return new File(context.getFilesDir().getAbsolutePath() + kind + name);
    }

    /**
     * True for the folder of an unpacked sticker pack: a visible name that is not a file name
     * (archives and temporary files carry an extension).
     */
    public static boolean isStickerFolder(String name) {
        // Example: "hearts" is a folder, while "hearts.zip", ".tmp" and "" are not; "v1.2" is not
        // either, because its "2" reads as an extension.
        return name != null && name.length() > 0 && !name.startsWith(".") && !hasFileExtension(name);
    }

    /** True when the name ends in an extension of 1 to 4 characters, like "a.png". */
    public static boolean hasFileExtension(String name) {
        if (name == null) {
            return false;
        }
        int dot = name.lastIndexOf('.');
        // dot > 0 means a lone leading dot is no extension. Example: "a.png" and "a.jpeg" give
        // true; "a.backup" (6 characters), "a." and ".png" give false.
        return dot > 0 && name.length() - dot - 1 >= 1 && name.length() - dot - 1 <= 4;
    }

    /**
     * Tells the app that the editor changed its frame: a broadcast with action
     * "<package>.FRAME_CHANGED" kept inside the app.
     */
    public static void notifyFrameChanged(Context context) {
        // The action string is built from the package name, so receivers must register that same
        // string; setPackage keeps the broadcast inside the app.
        Intent intent = new Intent(context.getPackageName() + ".FRAME_CHANGED");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** Tints the seek bar's track and thumb with R.color.button_tint. */
    public static void styleSeekBar(Context context, SeekBar seekBar) {
        int color = ContextCompat.getColor(context, R.color.button_tint);
        // SRC_ATOP keeps each drawable's shape and transparency and only replaces its colour.
        seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        if (seekBar.getThumb() != null) {
            seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /** A seek bar listener that runs action once per drag, when the finger lifts. */
    public static SeekBar.OnSeekBarChangeListener onRelease(final Runnable action) {
        // Progress steps do nothing, so action runs once per drag instead of once per step;
        // setProgress from code calls only onProgressChanged and never runs it.
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                action.run();
            }
        };
    }

    /**
     * Longest side of a saved picture: the screen's longest side, at least base and at most twice
     * base. Example: base 1280 on a 1920 px screen gives 1920.
     */
    public static int getTargetSize(Context context, int base) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int longest = Math.max(metrics.widthPixels, metrics.heightPixels);
        // Clamps the screen's longest side into base..2*base: with base 1280, a 720 px screen
        // gives 1280 and a 3200 px screen gives 2560.
        return Math.max(base, Math.min(2 * base, longest));
    }
}
