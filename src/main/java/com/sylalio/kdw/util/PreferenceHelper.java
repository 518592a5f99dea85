/*
 * Reads and writes string, boolean and long values by key in one private SharedPreferences file,
 * and the key constants name the entries stored there. Every write opens a fresh editor and calls
 * commit. Because commit persists synchronously on the calling thread, each put or remove costs
 * one disk write, so callers on the main thread block until it finishes.
 */
package com.sylalio.kdw.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 轻配置<br>
 */
public class PreferenceHelper {
    /**
     * Every method uses this file name, so values saved under a different name would not be seen
     * here.
     */
    public static final String CONFIG_FILE = "config";
    /**
     * Entries are stored under these string values rather than the constant names, so changing a
     * value orphans data already saved under the old one.
     */
    public static final String IS_FIRST_START = "is_first_start";
    public static final String GESTURE = "gesture";
    public static final String COUNT_DOWN_START_TIME = "count_down_start_time";
    public static final String USER_PHONE = "user_phone";
    public static final String OAUTH_TOKEN = "oauth_token";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String IM_TOKEN = "im_token";
    public static final String IS_FOREGROUND_KEY = "isforeground_key";
    public static final String HEAD_URL = "head_url";
    public static final String SEARCH_HISTORY = "serch_history";
    public static final String VERSION_CODE = "version_code";
    public static final String DEVICE_ID = "device_id";
    public static final String NOTIFY_SWITCH = "notify_switch";
    public static final String HAS_NOTIFY = "has_notify";
    public static final String RESTORE_IM = "restore_im";

    /**
     * The boolean returned by commit is not passed back, so callers cannot tell whether the write
     * reached disk.
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * 取值
     */

    public static String getString(Context pContext, String pKey, String pValue) {
        // pValue is returned when the key is absent. Reading a key that was stored with a
        // different type throws ClassCastException.
        SharedPreferences preference = pContext.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        return preference.getString(pKey, pValue);
    }

    public static boolean getBoolean(Context pContext, String pKey, boolean pValue) {
        SharedPreferences preference = pContext
                .getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        return preference.getBoolean(pKey, pValue);
    }

    public static long getLong(Context pContext, String pKey, long pValue) {
        SharedPreferences preference = pContext
                .getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        return preference.getLong(pKey, pValue);
    }

    /**
     * 删除值
     */
    public static void remove(Context pContext, String pKey) {
        SharedPreferences.Editor editor = pContext.getSharedPreferences(
                CONFIG_FILE, Context.MODE_PRIVATE).edit();
        // Removing a key that is not present leaves the stored values unchanged.
        editor.remove(pKey);
        editor.commit();
    }

}
