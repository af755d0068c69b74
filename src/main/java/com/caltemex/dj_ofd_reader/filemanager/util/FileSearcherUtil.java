/*
 * Turns a byte count into a short size string with up to two decimals and a b, kb, mb or gb
 * suffix.
 */
package com.caltemex.dj_ofd_reader.filemanager.util;

import java.text.DecimalFormat;

public class FileSearcherUtil {

    // 将文件大小（字节）转换成字符串(b/kb/mb/gb)
    public static String byteSizeFormatter(long byteSize) {
        if (byteSize == 0) {
            return "0b";
        }
        String[] flags = new String[]{"b", "kb", "mb", "gb"};
        double base = 1024d;
        // The base-1024 logarithm picks the unit: 1536 gives about 1.06, so unit 1 and 1536/1024
        // prints "1.5kb"; negative input gives NaN, which casts to 0 and prints in bytes.
        double logResult = Math.log10(byteSize) / Math.log10(base);
        // Sizes at or above 1024^4 bytes stay in gb, so 2 TiB prints as "2048gb".
        int floorResult = Math.min((int) logResult, flags.length - 1);
        double powResult = Math.pow(base, floorResult);
        DecimalFormat df = new DecimalFormat("#.##");
        double result = byteSize / powResult;
        return df.format(result) + flags[floorResult];
    }
}
