// Stand-in for the closed iFlytek auto-update SDK (com.iflytek.autoupdate.IFlytekUpdate). The check asks the app's
// backend (POST <kdw.api.base>appVersion, answered with versionCode, versionName, updateDetail, downloadUrl,
// fileMd5 and force) and compares its versionCode with the installed one; the download and the installer are real.
package com.iflytek.autoupdate;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.iflytek.autoupdate.common.UpdateConstants;
import com.iflytek.autoupdate.download.DownloadTaskManager;
import com.iflytek.autoupdate.notification.NotificationBuilder;
import com.iflytek.autoupdate.util.LogUtil;
import com.iflytek.autoupdate.util.UpdateChecker;
import com.iflytek.autoupdate.util.UpdateParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IFlytekUpdate {
    private static final int DOWNLOAD_NOTIFICATION_ID = 0x1f1e;
    private static final IFlytekUpdate instance = new IFlytekUpdate();

    public static IFlytekUpdate getInstance(Context context) {
        return instance;
    }

    /** The stand-in shows UI only from showUpdateInfo, so "update_style" needs no keeping. */
    public void setParameter(String key, String value) {
    }

    /**
     * Checks on a new thread; the listener hears the result on the main thread: 0 and the update (its type NoNeed
     * when the installed version is the newest), or an error code of UpdateConstants and null.
     */
    public void forceUpdate(Context context, final IFlytekUpdateListener listener) {
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpdateInfo info = null;
                int code = 0;
                try {
                    info = check(app);
                } catch (IOException e) {
                    LogUtil.log(UpdateConstants.TAG, "check failed: " + e);
                    code = UpdateConstants.ERROR_NETWORK;
                } catch (JSONException | PackageManager.NameNotFoundException e) {
                    LogUtil.log(UpdateConstants.TAG, "check failed: " + e);
                    code = UpdateConstants.ERROR_SERVER;
                }
                final int errorcode = code;
                final UpdateInfo result = info;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(errorcode, result);
                    }
                });
            }
        }, "update-check").start();
    }

    private UpdateInfo check(Context app) throws IOException, JSONException, PackageManager.NameNotFoundException {
        PackageInfo installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        String base = System.getProperty("kdw.api.base", "http://127.0.0.1:8080/");
        HttpURLConnection conn = (HttpURLConnection) new URL(base + "appVersion").openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        String boundary = "----update" + System.currentTimeMillis();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        StringBuilder body = new StringBuilder();
        String[][] fields = {{"packageName", installed.packageName}, {"versionCode", String.valueOf(installed.versionCode)}};
        for (String[] field : fields) {
            body.append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(field[0]).append("\"\r\n\r\n")
                    .append(field[1]).append("\r\n");
        }
        body.append("--").append(boundary).append("--\r\n");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + conn.getResponseCode());
        }
        JSONObject json;
        try (InputStream in = conn.getInputStream()) {
            json = new JSONObject(readText(in));
        } finally {
            conn.disconnect();
        }
        if (!"0".equals(json.optString("ret"))) {
            throw new JSONException("ret " + json.optString("ret") + " " + json.optString("msg"));
        }

        UpdateType type = UpdateType.NoNeed;
        if (json.getInt("versionCode") > installed.versionCode) {
            type = json.optBoolean("force") ? UpdateType.Force : UpdateType.Recommend;
        }
        String versionName = json.getString("versionName");
        String title = app.getApplicationInfo().loadLabel(app.getPackageManager()) + " " + versionName;
        return new UpdateInfo(type, versionName, json.optString("updateDetail"), title,
                json.optString("downloadUrl"), json.optString("fileMd5"));
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    /**
     * Offers the update in a plain dialog; on confirm it downloads with a progress notification and then starts
     * the installer. Nothing is shown when there is nothing to offer or the file is already being downloaded.
     */
    public void showUpdateInfo(Context context, final UpdateInfo info) {
        final UpdateParams params = new UpdateParams();
        if (!UpdateChecker.fillUpdateParams(context, info, params)) {
            return;
        }
        final Context app = context.getApplicationContext();
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + info.getUpdateVersion())
                .setMessage(TextUtils.isEmpty(info.getUpdateDetail()) ? "是否下载并安装新版本？" : info.getUpdateDetail())
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadWithNotification(app, info, params.get("title"));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private void downloadWithNotification(final Context app, UpdateInfo info, final String title) {
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final int icon = NotificationBuilder.getNotificationIcon(app, false, true);
        startDownload(app, info, new IFlytekDownloadListener() {
            @Override
            public void onDownloadStart() {
                manager.notify(DOWNLOAD_NOTIFICATION_ID, NotificationBuilder.createProgressNotification(app, icon, null,
                        null, title, "正在下载新版本", 0, 0));
            }

            @Override
            public void onDownloadUpdate(int progress) {
                manager.notify(DOWNLOAD_NOTIFICATION_ID, NotificationBuilder.createProgressNotification(app, icon, null,
                        null, title, "正在下载新版本", progress, 100));
            }

            @Override
            public void onDownloadEnd(int errorcode, String filePath) {
                manager.cancel(DOWNLOAD_NOTIFICATION_ID);
                if (errorcode == 0) {
                    startInstall(app, filePath);
                } else {
                    Toast.makeText(app, "新版本下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Downloads the update's file into the app's external files folder (or its internal one) on a new thread;
     * the listener hears of it on the main thread.
     */
    public void startDownload(Context context, UpdateInfo info, IFlytekDownloadListener listener) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        String name = Uri.parse(info.getDownloadUrl()).getLastPathSegment();
        File file = new File(dir, TextUtils.isEmpty(name) ? "update.apk" : name);
        DownloadTaskManager.getInstance(context).startTask(info.getDownloadUrl(), info.getFileMd5(), file, listener);
    }

    /** Hands the downloaded package to the system installer. */
    public void startInstall(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
