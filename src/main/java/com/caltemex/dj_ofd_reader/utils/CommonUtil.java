/*
 * Maps file paths to the reader's three document types and supplies the sorting, formatting,
 * renaming and UI helpers that the file lists use. getFileType is the single place extensions are
 * recognised; checkFileType and the file search rely on it. sortFolder sorts a list in place from
 * a two-character code, with a default chosen from the folder being shown. The virtual-folder keys
 * it checks are the same ones isVirtualFolder tests. makeText and showInput act on an Activity;
 * the rest are static functions with no shared state.
 */
package com.caltemex.dj_ofd_reader.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.caltemex.dj_ofd_reader.bean.EFileBean;
import com.caltemex.dj_ofd_reader.filemanager.util.FileSearcherUtil;
import com.caltemex.showpdf.DJContentView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 文件类型、时间大小格式化、文件排序与重命名、阅读器登录等通用方法
 */
public class CommonUtil {

    /**
     * @return 1 ofd, 2 pdf, 3 aip, 其它 0
     */
    public static int getFileType(String path) {
        // Lower-cased with Locale.ROOT so the match does not depend on the device language. Only
        // the extension counts, so report.PDF gives 2 and a name with no extension gives 0.
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".ofd")) {
            return 1;
        } else if (p.endsWith(".pdf")) {
            return 2;
        } else if (p.endsWith(".aip")) {
            return 3;
        }
        return 0;
    }

    public static boolean checkFileType(String path) {
        // True for .ofd, .pdf and .aip, ignoring case.
        return getFileType(path) != 0;
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * 最近浏览和收藏是数据库里的虚拟文件夹
     */
    public static boolean isVirtualFolder(String path) {
        // These keys stand for folders with no directory behind them, so callers test them before
        // treating a path as a file path.
        return "DJ_ROOT_RECENT".equals(path) || "DJ_ROOT_FAVORITES".equals(path);
    }

    public static String getFormatTime(int seconds) {
        // Multiplying by 1000L makes the product a long; an int product would overflow for any
        // value past about 2,147,483 seconds. The result uses the device time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000L));
    }

    public static String getFormatSize(int size) {
        return FileSearcherUtil.byteSizeFormatter(size);
    }

    /**
     * 在磁盘上重命名文件
     *
     * @return 1 成功，-1 文件不存在，-2 名称已存在
     */
    public static int updateFileName(String path, String newName) {
        File file = new File(path);
        if (!file.exists()) {
            return -1;
        }
        // The new name is resolved against the file's own parent folder.
        File newFile = new File(file.getParent(), newName);
        if (newFile.exists()) {
            return -2;
        }
        // A refused rename also returns -1, so -1 covers both a missing file and a failed rename.
        // The -2 check comes first, so an existing target is reported instead of replaced.
        return file.renameTo(newFile) ? 1 : -1;
    }

    /**
     * 文件夹在前；sortType 为 DOC_SORT_TYPE 编码：首位 1 时间 2 名称 3 大小 4 创建时间，次位 0 正序 1 倒序。
     * sortType 为空时最近浏览按时间倒序，其它按名称。
     */
    public static void sortFolder(List<EFileBean> list, String dirPath, String sortType) {
        // Sorts in place; a null list is left alone.
        if (list == null) {
            return;
        }
        if (sortType == null) {
            // The defaults are 11, last-open time newest first, for the recent list, and 20, name
            // A to Z, everywhere else.
            sortType = "DJ_ROOT_RECENT".equals(dirPath) ? "11" : "20";
        }
        // sortType needs at least two characters, or charAt(1) throws
        // StringIndexOutOfBoundsException. Any second character other than 1 means ascending.
        final int item = sortType.charAt(0) - '0';
        final boolean desc = sortType.charAt(1) == '1';
        Collections.sort(list, new Comparator<EFileBean>() {
            @Override
            public int compare(EFileBean a, EFileBean b) {
                if (a.getType() != b.getType()) {
                    // Larger getType() values come first in both directions, because this return
                    // skips the desc negation. The folders-first rule holds only if folders carry
                    // the larger type value.
                    return b.getType() - a.getType();
                }
                int r;
                switch (item) {
                    case 1:
                        r = Integer.compare(a.getLastOpenTime(), b.getLastOpenTime());
                        break;
                    case 3:
                        r = Integer.compare(a.getLength(), b.getLength());
                        break;
                    case 4:
                        r = Integer.compare(a.getCreateTime(), b.getCreateTime());
                        break;
                    default:
                        // Code 2 and any unknown first digit end up here, comparing names without
                        // regard to case.
                        r = a.getName().compareToIgnoreCase(b.getName());
                }
                // Example with code 31: sizes 10 and 20 compare to -1, which is negated to 1, so
                // the 20-byte file comes first.
                return desc ? -r : r;
            }
        });
    }

    /**
     * 以 account 登录阅读器
     *
     * @return "ok" 或错误信息
     */
    public static String login(Context context, DJContentView contentView, String account) {
        int result = contentView.login(account, 2, "");
        // Zero from the reader means success; any other code is put into the error text returned
        // to the caller.
        return result == 0 ? "ok" : "阅读器登录失败，result=" + result;
    }

    /**
     * 在界面线程弹出提示，网络线程中也可调用
     */
    public static void makeText(final Activity activity, final String msg) {
        if (activity == null) {
            return;
        }
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise, which is why background callbacks can call this.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showInput(Activity activity, EditText editText) {
        // Focus comes first so the keyboard attaches to this field.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * MainActivity 解压 static.zip 的目录，带结尾分隔符
     */
    public static String getAppZipPath(Context context) {
        // getDir creates the folder if needed; Android stores it as app_static under the app's
        // data folder. The trailing separator lets callers append file names directly.
        return context.getDir("static", Context.MODE_PRIVATE).getAbsolutePath() + File.separator;
    }
}
