// Stand-in for the closed iFlytek auto-update SDK (internal): logging.
package com.iflytek.autoupdate.util;

import android.util.Log;

public class LogUtil {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
