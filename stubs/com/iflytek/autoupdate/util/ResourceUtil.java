// Stand-in for the closed iFlytek auto-update SDK (internal): finds the app's resources by name.
package com.iflytek.autoupdate.util;

import android.content.Context;

public class ResourceUtil {
    private final Context context;

    private ResourceUtil(Context context) {
        this.context = context;
    }

    public static ResourceUtil getInstance(Context context) {
        return new ResourceUtil(context);
    }

    public int getId(String name) {
        return find(name, "id");
    }

    public int getLayoutId(String name) {
        return find(name, "layout");
    }

    public int getStringId(String name) {
        return find(name, "string");
    }

    private int find(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
