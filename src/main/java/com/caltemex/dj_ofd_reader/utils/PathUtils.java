/*
 * Turns a URI from a picker or another app into a path on disk that the reader can open, either
 * directly or by copying the content into the cache folder.
 */
package com.caltemex.dj_ofd_reader.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathUtils {

    /**
     * A readable path for a file or content URI: the provider's "_data" path when it exists,
     * otherwise a copy in the cache folder under the display name; null when the copy fails.
     */
    public static String getFilePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            // file URIs already carry the path.
            return uri.getPath();
        }
        // This is the fallback name used when the provider offers no display name.
        String name = uri.getLastPathSegment();
        // try-with-resources closes the cursor; a null or empty cursor goes straight to the copy.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex("_data");
                String data = dataIndex >= 0 ? cursor.getString(dataIndex) : null;
                // The _data path is used only when a file exists there; a stale or missing path
                // falls through to the copy.
                if (data != null && new File(data).exists()) {
                    return data;
                }
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0 && cursor.getString(nameIndex) != null) {
                    name = cursor.getString(nameIndex);
                }
            }
        }
        // getName() strips any folder part from the name, so the copy lands directly in the cache
        // folder. A later copy with the same name overwrites it.
        File file = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            // Any read or write failure returns null instead of a partly written path.
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}
