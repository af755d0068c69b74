/*
 * Holds the app's fixed paths, all built once at class load by appending names to the external
 * storage root. It also holds default user values and a font folder under internal storage.
 */
package com.caltemex.dj_ofd_reader.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 常量：应用目录、印章与签名目录、默认用户信息
 */
public class Constant {
    /** 外部存储根目录，本地文件夹的根，不带结尾分隔符 */
    public static final String DJ_ROOT_LOCAL = Environment.getExternalStorageDirectory().getAbsolutePath();
    /** 文件查找的根目录 */
    public static final String SEARCH_PATH = DJ_ROOT_LOCAL;
    /** 应用目录，带结尾分隔符 */
    public static final String PROJECT_PATH = DJ_ROOT_LOCAL + File.separator + "DJOFDReader" + File.separator;
    /** 印章目录 */
    public static final String SALE_PATH = PROJECT_PATH + "sales" + File.separator;
    /** 签名目录 */
    public static final String SIGN_PATH = PROJECT_PATH + "signs" + File.separator;
    /** 手写签名图片 */
    public static final String PNG_PATH = PROJECT_PATH + "sign.png";

    /** 新用户的默认头像和名称 */
    public static final String avatar = "";
    public static final String userName = "新用户";

    /** 字体目录，带结尾分隔符；首次启动拷贝字体之前它是空目录 */
    public static String getFontsPath(Context context) {
        File fonts = new File(context.getFilesDir(), "fonts");
        // mkdirs runs on every call and its result is ignored, so a folder that already exists is
        // fine.
        fonts.mkdirs();
        return fonts.getAbsolutePath() + File.separator;
    }
}
