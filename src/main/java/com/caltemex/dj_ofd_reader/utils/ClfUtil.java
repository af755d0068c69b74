/*
 * Wraps one private SharedPreferences file for typed reads and writes, copies asset folders to
 * disk, checks phone and email formats and network state, and offers small helpers for dialogs, dp
 * conversion, colours and screen size. The methods do not call each other, except that every
 * preference method goes through sp(). That preference file is the only state they share. Nothing
 * is cached: each call looks up the preferences, assets or system service again.
 */
package com.caltemex.dj_ofd_reader.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

/**
 * 偏好设置、资源拷贝、格式校验、网络状态与对话框等通用方法
 */
public class ClfUtil {
    private static final String SP_NAME = "dj_ofd_reader";

    /**
     * Every typed addSP and getSP goes through this one file, so a key must be read back with the
     * getter of the type it was written with; SharedPreferences throws ClassCastException
     * otherwise.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void addSP(Context context, String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // getSP right after returns the new value.
        sp(context).edit().putString(key, value).apply();
    }

    public static void addSP(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static void addSP(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static String getSPString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static int getSPInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static boolean getSPBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    /**
     * 把 assets 下的目录 assetDir 递归拷贝到 destDir
     */
    public static void copyDJFileFromAssets(Context context, String assetDir, String destDir) throws IOException {
        // Lists one level of the asset tree. An entry that has children of its own is a folder and
        // is copied by recursion into a subfolder of the same name; any other entry is copied as a
        // file.
        String[] names = context.getAssets().list(assetDir);
        File dest = new File(destDir);
        if (!dest.exists()) {
            // Missing destination folders, parents included, are created first so FileOutputStream
            // can open files inside them.
            dest.mkdirs();
        }
        for (String name : names) {
            String assetPath = assetDir + File.separator + name;
            String[] children = context.getAssets().list(assetPath);
            if (children != null && children.length > 0) {
                copyDJFileFromAssets(context, assetPath, new File(dest, name).getAbsolutePath());
                continue;
            }
            InputStream in = context.getAssets().open(assetPath);
            // An existing file with the same name is overwritten; the copy moves up to 8 KB per
            // read until read() returns -1.
            OutputStream out = new FileOutputStream(new File(dest, name));
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
        }
    }

    /**
     * 大陆手机号
     */
    public static boolean isPhone(String phone) {
        // Eleven digits, a leading 1, then 3 to 9: 13800000001 passes, 12800000000 fails on the
        // second digit, 1380000 fails on length. Null gives false rather than an exception.
        return phone != null && Pattern.matches("^1[3-9]\\d{9}$", phone);
    }

    public static boolean isEmail(String email) {
        return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when the service is missing, when no network is active, or when the active one is
        // not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 弹出对话框；view 不为空时作为对话框内容
     */
    public static AlertDialog popDialog(Context context, String title, String msg, String ok, String cancel,
                                        DialogInterface.OnClickListener okListener, View view) {
        // Each part is set only when its argument is non-null, so callers pass null to leave out a
        // title, message, button or custom view. The cancel button has no listener and only closes
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        if (msg != null) {
            builder.setMessage(msg);
        }
        if (ok != null) {
            builder.setPositiveButton(ok, okListener);
        }
        if (cancel != null) {
            builder.setNegativeButton(cancel, null);
        }
        if (view != null) {
            builder.setView(view);
        }
        AlertDialog dialog = builder.create();
        // The dialog is already showing when returned; callers keep the reference to dismiss it.
        dialog.show();
        return dialog;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 1.5 gives 15.5, cast
        // to 15; at density 2.75 it gives 28.0, cast to 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 给颜色加上透明度，alpha 取 0-255
     */
    public static int getTransparentColor(String color, int alpha) {
        // parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
        // IllegalArgumentException on others. Any alpha in the string is replaced, so #FF0000 with
        // alpha 128 gives 0x80FF0000.
        int c = Color.parseColor(color);
        return Color.argb(alpha, Color.red(c), Color.green(c), Color.blue(c));
    }

    public static Point getScreenSize(Activity activity) {
        Point point = new Point();
        // getSize fills x with the width and y with the height of the default display, in pixels.
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        return point;
    }
}
