// Stand-in for the closed iFlytek auto-update SDK: the newest version found by IFlytekUpdate.forceUpdate.
package com.iflytek.autoupdate;

public class UpdateInfo {
    private final UpdateType updateType;
    private final String updateVersion;
    private final String updateDetail;
    private final String updateInfo;
    private final String downloadUrl;
    private final String fileMd5;

    /**
     * updateVersion is the version name, updateDetail the release notes, updateInfo the title of the download
     * (notification), fileMd5 the hex MD5 of the file or "" when not known.
     */
    public UpdateInfo(UpdateType updateType, String updateVersion, String updateDetail, String updateInfo,
                      String downloadUrl, String fileMd5) {
        this.updateType = updateType;
        this.updateVersion = updateVersion;
        this.updateDetail = updateDetail;
        this.updateInfo = updateInfo;
        this.downloadUrl = downloadUrl;
        this.fileMd5 = fileMd5;
    }

    public UpdateType getUpdateType() {
        return updateType;
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    public String getUpdateDetail() {
        return updateDetail;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileMd5() {
        return fileMd5;
    }
}
