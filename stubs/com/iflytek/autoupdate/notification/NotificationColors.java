// Stand-in for the closed iFlytek auto-update SDK (internal): text colours of the download notification layout.
package com.iflytek.autoupdate.notification;

import android.graphics.Color;

public class NotificationColors {
    private static final NotificationColors instance = new NotificationColors();

    public static NotificationColors getInstance() {
        return instance;
    }

    public int getTitleColor() {
        return Color.BLACK;
    }

    public int getProgressTextColor() {
        return Color.DKGRAY;
    }
}
