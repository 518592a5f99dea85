// Stand-in for the closed iFlytek auto-update SDK (internal): facts about the host app.
package com.iflytek.autoupdate.util;

import android.content.Context;

public class AppUtils {

    /** The app's icon, 0 when it has none. */
    public static int getIconId(Context context) {
        return context.getApplicationInfo().icon;
    }
}
