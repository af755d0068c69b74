/*
 * Lets the user send one file to another app through the system chooser.
 */
package com.caltemex.dj_ofd_reader.utils.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class ShareHelper {

    /**
     * Offers the file to other apps through the FileProvider, with read permission on its URI.
     */
    public static void shareFile(Context context, String path) {
        // The authority must match the FileProvider declared for this package, and the file must
        // lie in a folder that provider exposes; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "分享文件"));
    }
}
