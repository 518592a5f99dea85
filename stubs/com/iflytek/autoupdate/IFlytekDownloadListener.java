// Stand-in for the closed iFlytek auto-update SDK: progress of IFlytekUpdate.startDownload, called on the main thread.
package com.iflytek.autoupdate;

public interface IFlytekDownloadListener {
    void onDownloadStart();

    /** progress is a percent, 0 to 100. */
    void onDownloadUpdate(int progress);

    /** errorcode 0 with the saved file's path on success; see common.UpdateConstants for the others. */
    void onDownloadEnd(int errorcode, String filePath);
}
