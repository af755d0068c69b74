/*
 * Extracts a zip stored in the app's assets onto disk, streaming one entry at a time.
 */
package com.caltemex.dj_ofd_reader.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    /**
     * Unpacks the zip at assetPath in the assets into outDir, keeping its folders.
     */
    public static void unzipFileFromAssets(Context context, String assetPath, String outDir) throws IOException {
        try (ZipInputStream zis = new ZipInputStream(context.getAssets().open(assetPath))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // Entry names are taken relative to outDir as they stand.
                File file = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Zips may list files without their folder entries, so the parent folder is
                // created for each file.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int len;
                    // read returns -1 at the end of the current entry, not of the whole archive.
                    // Closing out leaves zis open for the next entry.
                    while ((len = zis.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
        }
    }
}
