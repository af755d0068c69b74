/*
 * Converts bitmaps to and from Base64 text, reads a bitmap from a URI, and shrinks a bitmap by
 * re-encoding it as JPEG; each method stands alone.
 */
package com.caltemex.dj_ofd_reader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片与 Base64 之间的转换、图片读取和压缩
 */
public class FileUtil {

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. NO_WRAP keeps the Base64 text
        // on one line.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap base64ToBitmap(String base64) {
        // DEFAULT decoding tolerates line breaks. decodeByteArray returns null when the bytes are
        // not an image.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap getBitmapFormUri(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("无法读取 " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            // The stream closes even if decoding throws.
            in.close();
        }
    }

    /**
     * 质量压缩到 100KB 以内
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Integer division means the loop stops once the size is under 101 × 1024 = 103,424 bytes,
        // or at quality 10. So at most ten encodings run, and the result may stay above the
        // target.
        while (out.size() / 1024 > 100 && quality > 10) {
            out.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        // The result is a new bitmap decoded from the JPEG bytes, so it carries the quality loss;
        // the input bitmap is not changed.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
