/*
 * Runs the update flow. updateApk asks the backend for the latest version and stores it. If that
 * version beats the installed versionCode, it shows doNewVersionUpdate's dialog. Accepting
 * downloads the APK under a progress dialog and hands it to the system installer. isUpdateApk
 * later answers from the stored value alone. flag passes through the dialog and the download, so a
 * caller passing 1 is taken on to MainActivity whenever no install starts.
 */
package com.caltemex.dj_ofd_reader.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.caltemex.dj_ofd_reader.MainActivity;
import com.caltemex.dj_ofd_reader.httpProxy.HttpProxy;
import com.caltemex.dj_ofd_reader.httpProxy.NameValue;
import com.caltemex.dj_ofd_reader.httpProxy.callback.DownloadCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks the backend for a newer version, keeps its versionCode in NEW_VERSION_CODE, and downloads
 * and installs the new APK when the user agrees.
 */
public class UpdateApp {

    private static final String TAG = "UpdateApp";
    /**
     * Written by updateApk and read by isUpdateApk, so both rely on this one preference key.
     */
    private static final String NEW_VERSION_CODE = "NEW_VERSION_CODE";

    public void updateApk(final Activity activity) {
        List<NameValue> nameValues = new ArrayList<>();
        nameValues.add(new NameValue("app", "app"));
        nameValues.add(new NameValue("getVersion", "getVersion"));
        // UI work in this callback goes through runOnUiThread, or through CommonUtil.makeText,
        // which does the same.
        HttpProxy.getJsonString(nameValues, msg -> {
            try {
                JSONObject json = new JSONObject(msg);
                // A non-zero code shows the backend's msg and leaves the stored version unchanged.
                if (json.getInt("code") != 0) {
                    CommonUtil.makeText(activity, json.optString("msg"));
                    return;
                }
                int newCode = json.getInt("versionCode");
                // Stored before the comparison, so isUpdateApk reflects the latest answer even
                // when no dialog is shown.
                ClfUtil.addSP(activity, NEW_VERSION_CODE, newCode);
                // Example: a stored 12 against an installed 11 opens the dialog; 11 against 11
                // shows the up-to-date toast.
                if (newCode > getVersionCode(activity)) {
                    activity.runOnUiThread(() -> doNewVersionUpdate(activity, 0));
                } else {
                    CommonUtil.makeText(activity, "已是最新版本");
                }
            } catch (JSONException e) {
                // Malformed text or a missing key is only logged; the user sees nothing.
                Log.e(TAG, "updateApk: " + msg, e);
            }
        });
    }

    /**
     * Answers from the version kept by the last check, without asking the backend.
     */
    public boolean isUpdateApk(Context context) {
        // The default of 0 makes this false before any successful check.
        return ClfUtil.getSPInt(context, NEW_VERSION_CODE, 0) > getVersionCode(context);
    }

    /**
     * Asks whether to update; flag 1 goes on to MainActivity when the user declines or the
     * download fails.
     */
    public void doNewVersionUpdate(final Activity activity, final int flag) {
        // Not cancelable, so the dialog closes only through one of its two buttons. With flag 0,
        // declining just closes it.
        new AlertDialog.Builder(activity)
                .setTitle("软件更新")
                .setMessage("发现新版本，是否更新？")
                .setCancelable(false)
                .setPositiveButton("更新", (dialog, which) -> download(activity, flag))
                .setNegativeButton("暂不更新", (dialog, which) -> {
                    if (flag == 1) {
                        goMain(activity);
                    }
                })
                .show();
    }

    private void download(final Activity activity, final int flag) {
        // Progress runs from 0 to 100 and the dialog cannot be cancelled, so it stays until the
        // success or error callback dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("正在下载");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The file name is the same every time, so a new download replaces the last one.
        final File apk = new File(activity.getExternalFilesDir(null), "update.apk");
        List<NameValue> nameValues = new ArrayList<>();
        nameValues.add(new NameValue("app", "app"));
        nameValues.add(new NameValue("download", "download"));
        HttpProxy.downloadFile(nameValues, apk.getAbsolutePath(), new DownloadCallback() {
            @Override
            public void onSuccess(String msg) {
                activity.runOnUiThread(() -> {
                    progressDialog.dismiss();
                    // The progress dialog is dismissed first, then the installer opens with the
                    // downloaded file.
                    install(activity, apk);
                });
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "download", e);
                activity.runOnUiThread(() -> {
                    progressDialog.dismiss();
                    CommonUtil.makeText(activity, "下载失败");
                    if (flag == 1) {
                        goMain(activity);
                    }
                });
            }

            @Override
            public void onLoading(int progress) {
                // setMax(100) makes the bar treat each reported value as a percentage.
                activity.runOnUiThread(() -> progressDialog.setProgress(progress));
            }
        });
    }

    private void install(Activity activity, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match a FileProvider declared for this package with that suffix;
        // ShareHelper uses the same one.
        intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk),
                "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private void goMain(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        // finish() removes this screen so that back does not return to it.
        activity.finish();
    }

    private static int getVersionCode(Context context) {
        try {
            // Missing package info gives 0, which makes any positive stored version look newer.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
