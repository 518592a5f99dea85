package com.sylalio.kdw.util;

import android.util.Log;

import com.sylalio.kdw.AppConfig;

/**
 * 日志工具：错误日志总是输出，调试日志只在 AppConfig.DEBUG 时输出
 */
public class Logger {
    private static final String TAG = "KDW";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        // String.valueOf: Log refuses a null message, and callers pass e.getMessage().
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        if (AppConfig.DEBUG) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void log(String msg) {
        d(msg);
    }
}
