// Stand-in for the closed Umeng push SDK: receives the tap on a push notification (posted by UmengMessageHandler)
// inside the app process and runs the registered UmengNotificationClickHandler. Manifest:
// <receiver android:name="com.umeng.message.NotificationProxyBroadcastReceiver" android:exported="false" />
package com.umeng.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.message.entity.UMessage;

import java.util.HashMap;

public class NotificationProxyBroadcastReceiver extends BroadcastReceiver {
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_TEXT = "text";
    static final String EXTRA_EXTRA = "extra";

    @Override
    public void onReceive(Context context, Intent intent) {
        UMessage msg = new UMessage();
        msg.title = intent.getStringExtra(EXTRA_TITLE);
        msg.text = intent.getStringExtra(EXTRA_TEXT);
        Bundle extra = intent.getBundleExtra(EXTRA_EXTRA);
        if (extra != null) {
            msg.extra = new HashMap<>();
            for (String key : extra.keySet()) {
                msg.extra.put(key, extra.getString(key));
            }
        }
        PushAgent.getInstance(context).getNotificationClickHandler().dealWithCustomAction(context, msg);
    }
}
