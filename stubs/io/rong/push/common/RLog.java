// Stand-in for the closed RongCloud push library (io.rong.push.common.RLog): logging.
package io.rong.push.common;

import android.util.Log;

public class RLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
