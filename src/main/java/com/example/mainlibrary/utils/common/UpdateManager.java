/*
 * Decides whether a server version is newer, asks the user, then downloads the package and opens
 * Android's installer on it. checkUpdateInfo leads to download, which shows a progress dialog and
 * starts a thread that runs save; save streams the file and posts progress through a main-looper
 * Handler. When the thread ends it posts once more to the main thread, which dismisses the dialog,
 * reports the result and, on success, calls install. mContext serves both threads: the dialogs,
 * the files directory and the installer all use it.
 */
package com.example.mainlibrary.utils.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.example.mainlibrary.GlobalVar;
import com.example.mainlibrary.utils.net.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jiaoshi11.lian.com.dialoglibrary.AlertDialog;

/**
 * 版本更新：比较版本号，提示，下载安装包到 files/{@link GlobalVar#APP_INSTALL_FOLDER}，交给系统安装
 */
public class UpdateManager {
    private Context mContext;
    private String mDownUrl;
    private String mMessage;

    /**
     * @param message text of the update dialog
     */
    public UpdateManager(Context context, String downUrl, String message) {
        this.mContext = context;
        this.mDownUrl = downUrl;
        this.mMessage = message;
    }

    /**
     * True when serverVer is newer than localVer, compared number by number ("1.10" > "1.9").
     */
    public boolean compareVersion(String serverVer, String localVer) {
        // null gives no parts, so every position counts as 0; missing positions count as 0 too, so
        // "1.0" equals "1".
        String[] s = serverVer == null ? new String[0] : serverVer.trim().split("\\.");
        String[] l = localVer == null ? new String[0] : localVer.trim().split("\\.");
        // "1.10" against "1.9": position 0 gives 1 and 1, position 1 gives 10 and 9, so the answer
        // is true.
        for (int i = 0; i < Math.max(s.length, l.length); i++) {
            int a = i < s.length ? toInt(s[i]) : 0;
            int b = i < l.length ? toInt(l[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        // Equal versions need no update.
        return false;
    }

    private static int toInt(String part) {
        // Drops everything from the first non-digit on: "3-beta" gives 3, "rc1" gives "" and so 0.
        String digits = part.replaceAll("\\D.*$", "");
        return digits.length() == 0 ? 0 : Integer.parseInt(digits);
    }

    /**
     * Shows the update dialog; "立即更新" downloads the package.
     */
    public void checkUpdateInfo() {
        new AlertDialog(mContext).builder()
                .setTitle("发现新版本")
                .setMsg(mMessage)
                .setNegativeButton("以后再说", null)
                .setPositiveButton("立即更新", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        download();
                    }
                }).show();
    }

    private void download() {
        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage("正在下载");
        // Not cancelable: the dialog stays until the background thread posts its result.
        dialog.setCancelable(false);
        dialog.show();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = null;
                try {
                    // An IOException leaves path null, which the main thread reports as a failed
                    // download.
                    path = save(dialog, main);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final String result = path;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Once the activity is destroyed nothing else is done: no dismiss, no
                        // toast, no installer.
                        if (mContext instanceof Activity && ((Activity) mContext).isDestroyed()) {
                            return;
                        }
                        dialog.dismiss();
                        ToastUtil.toast2_bottom(mContext, result == null ? "下载失败" : "下载完成：" + result);
                        if (result != null) {
                            install(new File(result));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Hands the saved package to Android's installer, through the app's FileProvider.
     */
    private void install(File apk) {
        // getUriForFile throws IllegalArgumentException unless a provider with this authority is
        // declared and its paths include the install folder.
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-Activity context start the installer; the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent);
    }

    /**
     * Runs in the background; returns the saved file's path.
     */
    private String save(final ProgressDialog dialog, Handler main) throws IOException {
        File dir = new File(mContext.getFilesDir(), GlobalVar.APP_INSTALL_FOLDER);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // The last path segment names the file: ".../app-2.apk" gives "app-2.apk"; an address
        // ending in '/' gives "" and so "update.apk".
        String name = mDownUrl.substring(mDownUrl.lastIndexOf('/') + 1);
        File file = new File(dir, name.length() == 0 ? "update.apk" : name);
        HttpURLConnection conn = (HttpURLConnection) new URL(HttpUtil.url(mDownUrl)).openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // -1 when the server sends no length; percent then stays 0 and no progress is posted.
            int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int len;
                int done = 0;
                int shown = 0;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    done += len;
                    // Long arithmetic, since done 30,000,000 times 100 would overflow int. With
                    // total 2,000,000 and done 1,000,000 the percent is 50.
                    final int percent = total > 0 ? (int) (done * 100L / total) : 0;
                    // Posts only when the percent changes, so the dialog gets one update per
                    // percent step rather than one per 8 KB chunk.
                    if (percent == shown) {
                        continue;
                    }
                    shown = percent;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.setProgress(percent);
                        }
                    });
                }
            } finally {
                in.close();
                out.close();
            }
        } finally {
            conn.disconnect();
        }
        return file.getAbsolutePath();
    }
}
