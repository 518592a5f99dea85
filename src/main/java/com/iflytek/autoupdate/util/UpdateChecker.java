/*
 * Turns a server UpdateInfo into download parameters. It rejects, with a log line, an update that
 * has no download URL, one marked UpdateType.NoNeed, or one whose URL already has a DownloadTask
 * in status 2. Otherwise it puts title, url, md5 and a type of "1" into params and returns true.
 */
package com.iflytek.autoupdate.util;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.autoupdate.UpdateInfo;
import com.iflytek.autoupdate.UpdateType;
import com.iflytek.autoupdate.common.UpdateConstants;
import com.iflytek.autoupdate.download.DownloadTask;
import com.iflytek.autoupdate.download.DownloadTaskManager;

public class UpdateChecker
{

  public static boolean fillUpdateParams(Context context, UpdateInfo info, UpdateParams params)
  {
    String updateInfo = info.getUpdateInfo();
    String downloadUrl = info.getDownloadUrl();
    String fileMd5 = info.getFileMd5();
    if ((TextUtils.isEmpty(downloadUrl)) || (info.getUpdateType() == UpdateType.NoNeed))
    {
      LogUtil.log(UpdateConstants.TAG, "update version url is null or noneed update");
      return false;
    }
    DownloadTask task = DownloadTaskManager.getInstance(context).getTask(downloadUrl);
    if ((task != null) && (task.getStatus() == 2))
    {
      LogUtil.log(UpdateConstants.TAG, "update version url is null or noneed update");
      return false;
    }
    params.put("title", updateInfo);
    params.put("url", downloadUrl);
    params.put("md5", fileMd5);
    params.put("type", "1");
    return true;
  }
}
