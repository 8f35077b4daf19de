/*
 * Turns a picture Uri into a file-system path. File Uris give their own path. Document Uris from
 * the external-storage, downloads and media providers are mapped through their document id. Any
 * other content Uri is queried for its data column through queryDataColumn, and a runtime failure
 * anywhere yields null rather than an exception.
 */
package app.photo.core.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

public class UriUtils {

    /**
     * Absolute file path behind uri, or null when the provider does not expose one (cloud
     * documents, most Downloads entries on new Android versions).
     */
    public static String getRealPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other scheme, such as http, has no local path.
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        try {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                String authority = uri.getAuthority();
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.externalstorage.documents".equals(authority)) {
                    // Ids here read volume:relative path, e.g. primary:DCIM/a.jpg becomes
                    // DCIM/a.jpg under the external storage directory; a volume other than primary
                    // gives null.
                    String[] split = docId.split(":");
                    if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                        return new File(Environment.getExternalStorageDirectory(), split[1]).getAbsolutePath();
                    }
                    return null;
                }
                if ("com.android.providers.downloads.documents".equals(authority)) {
                    // A raw: id carries the path itself after its four-character prefix.
                    if (docId.startsWith("raw:")) {
                        return docId.substring(4);
                    }
                    try {
                        // Otherwise the id must be a number addressing a row of the public
                        // downloads table; a non-numeric id ends in null.
                        Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                        return queryDataColumn(context, contentUri, null, null);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }
                if ("com.android.providers.media.documents".equals(authority)) {
                    // Media ids read type:row id, e.g. image:42 queries the images table for _ID
                    // 42; video and audio pick their own tables, and any other type gives null.
                    String[] split = docId.split(":");
                    if (split.length != 2) {
                        return null;
                    }
                    Uri contentUri;
                    if ("image".equals(split[0])) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(split[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(split[0])) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        return null;
                    }
                    return queryDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
                }
                return null;
            }
            // Content Uris that are not documents, such as a MediaStore row, are queried directly.
            return queryDataColumn(context, uri, null, null);
        } catch (RuntimeException e) {
            // Any runtime exception from the document or provider calls also ends in null.
            return null;
        }
    }

    /**
     * Reads the DATA column of the first row matching the optional selection. It returns null when
     * the cursor is null or empty, lacks the column, or the query throws, and it closes the cursor
     * in every case.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.MediaColumns.DATA;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
