// Stand-in for the closed Umeng online-parameters SDK (com.umeng.onlineconfig.OnlineConfigAgent). There is no
// parameter service: a value comes from the system property "umeng.online.<key>", and an unknown key gives "".
package com.umeng.onlineconfig;

import android.content.Context;
import android.util.Log;

public class OnlineConfigAgent {
    private static final OnlineConfigAgent instance = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return instance;
    }

    public void updateOnlineConfig(Context context) {
        Log.d("OnlineConfigAgent", "updateOnlineConfig");
    }

    public void setDebugMode(boolean debug) {
    }

    public String getConfigParams(Context context, String key) {
        return System.getProperty("umeng.online." + key, "");
    }
}
