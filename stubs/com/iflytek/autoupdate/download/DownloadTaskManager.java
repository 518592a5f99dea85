// Stand-in for the closed iFlytek auto-update SDK (internal): the update downloads, one per URL.
package com.iflytek.autoupdate.download;

import android.content.Context;

import com.iflytek.autoupdate.IFlytekDownloadListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadTaskManager {
    private static final DownloadTaskManager instance = new DownloadTaskManager();

    private final Map<String, DownloadTask> tasks = new HashMap<>();

    public static DownloadTaskManager getInstance(Context context) {
        return instance;
    }

    /** The latest download of url, or null when there was none. */
    public synchronized DownloadTask getTask(String url) {
        return tasks.get(url);
    }

    /** Downloads url into file on a new thread; fileMd5 may be "" to skip the check. */
    public synchronized void startTask(String url, String fileMd5, File file, IFlytekDownloadListener listener) {
        DownloadTask task = new DownloadTask(url, fileMd5, file, listener);
        tasks.put(url, task);
        new Thread(task, "update-download").start();
    }
}
