// Stand-in for the closed iFlytek auto-update SDK (internal): the download of one update file, run on its own
// thread; the listener hears of it on the main thread.
package com.iflytek.autoupdate.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.iflytek.autoupdate.IFlytekDownloadListener;
import com.iflytek.autoupdate.common.UpdateConstants;
import com.iflytek.autoupdate.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DownloadTask implements Runnable {
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_DONE = 3;
    public static final int STATUS_FAILED = 4;

    private final String url;
    private final String fileMd5;
    private final File file;
    private final IFlytekDownloadListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int status = STATUS_RUNNING;

    DownloadTask(String url, String fileMd5, File file, IFlytekDownloadListener listener) {
        this.url = url;
        this.fileMd5 = fileMd5;
        this.file = file;
        this.listener = listener;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public void run() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadStart();
            }
        });
        int code;
        try {
            code = download();
        } catch (IOException | NoSuchAlgorithmException e) {
            LogUtil.log(UpdateConstants.TAG, "download failed: " + e);
            code = UpdateConstants.ERROR_NETWORK;
        }
        status = code == 0 ? STATUS_DONE : STATUS_FAILED;
        final int errorcode = code;
        final String path = code == 0 ? file.getAbsolutePath() : null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadEnd(errorcode, path);
            }
        });
    }

    private int download() throws IOException, NoSuchAlgorithmException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + conn.getResponseCode());
        }
        long total = conn.getContentLength();
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] buffer = new byte[8192];
        long done = 0;
        int lastPercent = -1;
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                md5.update(buffer, 0, n);
                done += n;
                // Without a known length there is no percent to report.
                if (total > 0 && (int) (100 * done / total) != lastPercent) {
                    lastPercent = (int) (100 * done / total);
                    final int percent = lastPercent;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadUpdate(percent);
                        }
                    });
                }
            }
        } finally {
            conn.disconnect();
        }
        if (!TextUtils.isEmpty(fileMd5) && !fileMd5.equalsIgnoreCase(toHex(md5.digest()))) {
            return UpdateConstants.ERROR_FILE_MD5;
        }
        return 0;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }
}
