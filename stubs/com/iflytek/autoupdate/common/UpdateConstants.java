// Stand-in for the closed iFlytek auto-update SDK (internal constants): log tag and error codes of the listeners.
package com.iflytek.autoupdate.common;

public class UpdateConstants {
    public static final String TAG = "IFlytekUpdate";

    /** The version service or the file could not be reached or read. */
    public static final int ERROR_NETWORK = 1;
    /** The version service answered, but not with a usable version. */
    public static final int ERROR_SERVER = 2;
    /** The downloaded file does not match the MD5 of the update. */
    public static final int ERROR_FILE_MD5 = 3;
}
